/*
 * Binds a menu layout whose root is a ScrollView: twelve ListItemWidget entries, the llAddItems
 * LinearLayout, a divider view, and the root itself exposed as scroll. bind resolves the fourteen
 * child IDs in a fixed order and throws NullPointerException naming the first absent one, so the
 * layout passed in must contain every one of them. There is no inflate method, so the caller must
 * already hold the inflated view tree and pass its root to bind.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ListItemWidget;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для меню.
 */
public final class SettingsMenuBinding {
	/**
	 * Private, with no getter in this class. scroll holds the same ScrollView and is the public
	 * way to reach it.
	 */
	@NonNull private final ScrollView root;

	/**
	 * The twelve ListItemWidget fields each match one li ID. The binding only holds them and
	 * attaches no listeners.
	 */
	public final ListItemWidget aboutTariffs;
	public final ListItemWidget bonusAccount;
	public final ListItemWidget bonusInviteFriends;
	public final ListItemWidget bonusRegisterPromocode;
	public final ListItemWidget cardsInfo;
	public final ListItemWidget coupons;
	public final ListItemWidget exit;
	public final ListItemWidget favorites;
	public final ListItemWidget feedback;
	public final ListItemWidget history;
	public final ListItemWidget newOrder;
	public final ListItemWidget preferences;
	/**
	 * LinearLayout under llAddItems. The binding adds no children to it.
	 */
	public final LinearLayout addItemsLayout;
	/**
	 * The same object as root: bind sets both from the cast of the view passed in.
	 */
	public final ScrollView scroll;
	/**
	 * Plain View under vDividerBonus, so any View subclass in the layout satisfies the lookup.
	 */
	public final View dividerBonus;

	private SettingsMenuBinding(
			@NonNull ScrollView root,
			ListItemWidget aboutTariffs,
			ListItemWidget bonusAccount,
			ListItemWidget bonusInviteFriends,
			ListItemWidget bonusRegisterPromocode,
			ListItemWidget cardsInfo,
			ListItemWidget coupons,
			ListItemWidget exit,
			ListItemWidget favorites,
			ListItemWidget feedback,
			ListItemWidget history,
			ListItemWidget newOrder,
			ListItemWidget preferences,
			LinearLayout addItemsLayout,
			ScrollView scroll,
			View dividerBonus) {
		this.root = root;
		this.aboutTariffs = aboutTariffs;
		this.bonusAccount = bonusAccount;
		this.bonusInviteFriends = bonusInviteFriends;
		this.bonusRegisterPromocode = bonusRegisterPromocode;
		this.cardsInfo = cardsInfo;
		this.coupons = coupons;
		this.exit = exit;
		this.favorites = favorites;
		this.feedback = feedback;
		this.history = history;
		this.newOrder = newOrder;
		this.preferences = preferences;
		this.addItemsLayout = addItemsLayout;
		this.scroll = scroll;
		this.dividerBonus = dividerBonus;
	}

	@NonNull
	@Contract("_ -> new")
	public static SettingsMenuBinding bind(@NonNull View view) {
		// The R.id name is liAboutTarrifs, spelled as written here, while the field is
		// aboutTariffs; a search for the ID must use this spelling.
		@SuppressLint("NonConstantResourceId")
		int idLiAboutTariffs = R.id.liAboutTarrifs;
		// Each li lookup must find a ListItemWidget or a subclass. Another view type under the
		// same ID throws ClassCastException at the assignment, not the NullPointerException below.
		ListItemWidget aboutTariffs = view.findViewById(idLiAboutTariffs);
		if (aboutTariffs == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiAboutTariffs);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// Fourteen lookups follow one pattern: read the ID, find the view, and throw with the
		// resource name if it is absent. A new entry needs a field, a constructor parameter and a
		// block like this one.
		@SuppressLint("NonConstantResourceId")
		int idLiBonusAccount = R.id.liBonusAccount;
		ListItemWidget bonusAccount = view.findViewById(idLiBonusAccount);
		if (bonusAccount == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiBonusAccount);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiBonusInviteFriends = R.id.liBonusInviteFriends;
		ListItemWidget bonusInviteFriends = view.findViewById(idLiBonusInviteFriends);
		if (bonusInviteFriends == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiBonusInviteFriends);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiBonusRegisterPromocode = R.id.liBonusRegisterPromocode;
		ListItemWidget bonusRegisterPromocode = view.findViewById(idLiBonusRegisterPromocode);
		if (bonusRegisterPromocode == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiBonusRegisterPromocode);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiCardsInfo = R.id.liCardsInfo;
		ListItemWidget cardsInfo = view.findViewById(idLiCardsInfo);
		if (cardsInfo == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiCardsInfo);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiCoupons = R.id.liCoupons;
		ListItemWidget coupons = view.findViewById(idLiCoupons);
		if (coupons == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiCoupons);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// liExit is looked up and checked exactly like the other entries; the binding gives it no
		// special handling.
		@SuppressLint("NonConstantResourceId")
		int idLiExit = R.id.liExit;
		ListItemWidget exit = view.findViewById(idLiExit);
		if (exit == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiExit);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiFavorites = R.id.liFavorites;
		ListItemWidget favorites = view.findViewById(idLiFavorites);
		if (favorites == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiFavorites);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiFeedback = R.id.liFeedback;
		ListItemWidget feedback = view.findViewById(idLiFeedback);
		if (feedback == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiFeedback);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiHistory = R.id.liHistory;
		ListItemWidget history = view.findViewById(idLiHistory);
		if (history == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiHistory);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiNewOrder = R.id.liNewOrder;
		ListItemWidget newOrder = view.findViewById(idLiNewOrder);
		if (newOrder == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiNewOrder);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLiPreferences = R.id.liPreferences;
		ListItemWidget preferences = view.findViewById(idLiPreferences);
		if (preferences == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLiPreferences);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// The last LinearLayout lookup. Once it has passed, all twelve ListItemWidget entries have
		// been found.
		@SuppressLint("NonConstantResourceId")
		int idLlAddItems = R.id.llAddItems;
		// The view under llAddItems must be a LinearLayout or a subclass, or the assignment throws
		// ClassCastException.
		LinearLayout addItemsLayout = view.findViewById(idLlAddItems);
		if (addItemsLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlAddItems);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// Cast between lookups, so a root that is not a ScrollView fails here, after the first
		// thirteen lookups have passed and before the divider is checked.
		ScrollView scroll = (ScrollView) view;
		@SuppressLint("NonConstantResourceId")
		int idVDividerBonus = R.id.vDividerBonus;
		// The divider is the final required child. If it is missing, the exception comes after
		// every other lookup succeeded.
		View dividerBonus = view.findViewById(idVDividerBonus);
		if (dividerBonus == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idVDividerBonus);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// The view is cast to ScrollView again for root, giving the same object as scroll.
		return new SettingsMenuBinding(
				(ScrollView) view,
				aboutTariffs,
				bonusAccount,
				bonusInviteFriends,
				bonusRegisterPromocode,
				cardsInfo,
				coupons,
				exit,
				favorites,
				feedback,
				history,
				newOrder,
				preferences,
				addItemsLayout,
				scroll,
				dividerBonus
		);
	}
}
