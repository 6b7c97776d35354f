package app.ui.home;

import android.content.Context;

import app.analytics.AnalyticsKeys;
import app.analytics.CompositeKeywordListener;
import app.analytics.KeywordListener;
import app.analytics.yandex.YandexAnalytics;

import kotlin.collections.CollectionsKt;

public final class AdapterFactory {

	private final Context context;
	private final AnalyticsKeys provider;

	public AdapterFactory(
		Context context,
		AnalyticsKeys provider
	) {
		this.context = context;
		this.provider = provider;
	}

	/**
	 * Builds a new listener on every call and reads both Yandex keys from the provider at that
	 * moment. The composite holds only the Yandex listener.
	 */
	public KeywordListener createAdapter() {
		return new CompositeKeywordListener(
			CollectionsKt.listOf(
				new YandexAnalytics(
					context,
					provider.getYandexDefaultKey(),
					provider.getYandexClientKey()
				)
			)
		);
	}
}
