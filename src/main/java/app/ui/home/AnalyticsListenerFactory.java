/*
 * Builds the analytics listener from a Context and an AnalyticsKeys provider.
 * createAnalyticsListener wraps one YandexAnalytics instance, given the provider's default and
 * client keys, in a CompositeAnalyticsListener.
 */
package app.ui.home;

import android.content.Context;

import app.analytics.AnalyticsKeys;
import app.analytics.CompositeAnalyticsListener;
import app.analytics.AnalyticsListener;
import app.analytics.yandex.YandexAnalytics;

import kotlin.collections.CollectionsKt;

public final class AnalyticsListenerFactory {

	private final Context context;
	private final AnalyticsKeys provider;

	public AnalyticsListenerFactory(
		Context context,
		AnalyticsKeys provider
	) {
		this.context = context;
		this.provider = provider;
	}

	/**
	 * Each call builds a new YandexAnalytics and a new composite, and reads both keys from the
	 * provider at call time.
	 */
	public AnalyticsListener createAnalyticsListener() {
		return new CompositeAnalyticsListener(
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
