package lime.taxi.key.lib.ngui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.maps.MapView;

import lime.taxi.key.lib.ngui.widgets.ActiveOrdersWidget;
import lime.taxi.key.lib.ngui.widgets.AddressInfoFrmFromMapWidget;

/**
 * The activity that owns the one map view and the views laid over it; the map fragments borrow
 * them from here.
 */
public interface IMapHolder {
    MapView getMap();

    FrameLayout getMapFrame();

    FrameLayout getMapOverlay();

    ImageView getCurrentImage();

    ImageView getRingImage();

    FloatingActionButton getAlignMapButton();

    AddressInfoFrmFromMapWidget getAddressInfoWidget();

    ImageView getCurrentFromMapIcon();

    ImageView getSearchIcon();

    ProgressBar getSearchProgress();

    ActiveOrdersWidget getActiveOrdersWidget();

    void updateActiveOrdersView();

    void hideActiveOrders();

    default void showMap() {
        getMap().setVisibility(View.VISIBLE);
    }

    /**
     * Readies the map for picking a point: the order widgets and markers over it go away.
     */
    default void prepare() {
        hideActiveOrders();
        clearMarkers();
    }

    /**
     * Hides the order markers laid over the map.
     */
    default void clearMarkers() {
        getRingImage().setVisibility(View.GONE);
        getCurrentImage().setVisibility(View.GONE);
    }

    default void refresh() {
        updateActiveOrdersView();
    }

    default void onCurrentOrderChanged() {
        updateActiveOrdersView();
    }

    /**
     * Lays the map frame out again after the views over the map changed their margins.
     */
    default void requestLayout() {
        getMapFrame().requestLayout();
    }
}
