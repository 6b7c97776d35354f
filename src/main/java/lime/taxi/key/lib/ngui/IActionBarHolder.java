/*
 * Screens show and hide the host activity's bars through View visibility ints; implementers supply
 * the action bar and the two panels, and the defaults route the other setters onto them.
 */
package lime.taxi.key.lib.ngui;

import android.view.View;

import androidx.appcompat.app.ActionBar;

/**
 * The activity whose bars (action bar, drawer menu button, bonus or coupon panel) the screens
 * show and hide.
 */
public interface IActionBarHolder {
    ActionBar getSupportActionBar();

    void setDrawerMenuButtonVisibility(int visibility);

    void setBottomPanelVisibility(int visibility);

    void updateCouponOrBonusBar(boolean couponChanged);

    default void refreshActionBar(boolean couponChanged) {
        updateCouponOrBonusBar(couponChanged);
    }

    default void setHomeButtonVisibility(int visibility) {
        setDrawerMenuButtonVisibility(visibility);
    }

    default void setActionButtonsVisibility(int visibility) {
        setBottomPanelVisibility(visibility);
    }

    /**
     * Any value other than View.VISIBLE hides the bar, INVISIBLE as well as GONE; with no action
     * bar, this and the following defaults do nothing.
     */
    default void setActionBarVisibility(int visibility) {
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        if (visibility == View.VISIBLE) bar.show();
        else bar.hide();
    }

    default void setBackVisible(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(visible);
    }

    default void setTitleVisibility(int visibility) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayShowTitleEnabled(visibility == View.VISIBLE);
    }

    /**
     * This toggles the same display-title option as setTitleVisibility, so whichever of the two
     * runs last decides whether the title shows.
     */
    default void setSubtitleVisibility(int visibility) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayShowTitleEnabled(visibility == View.VISIBLE);
    }
}
