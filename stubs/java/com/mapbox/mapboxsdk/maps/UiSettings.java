// Stand-in for the Mapbox Maps SDK (a native map renderer that can't run on the JVM): UiSettings,
// keeping the settings the code reads back.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private final MapView mapView;
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;
    private boolean compassEnabled = true;
    private final int[] logoMargins = new int[4];
    private final int[] attributionMargins = new int[4];
    /**
     * Gravities and margins start at 0 and only hold what was set; the SDK reads them from its
     * logo and attribution views, placed by default at the bottom-start corner with nonzero
     * margins.
     */
    private int logoGravity;
    private int attributionGravity;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * These flags are only stored; unlike the SDK, no logo, attribution or compass view is shown
     * or hidden.
     */
    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setLogoGravity(int gravity) {
        logoGravity = gravity;
    }

    public int getLogoGravity() {
        return logoGravity;
    }

    public void setAttributionGravity(int gravity) {
        attributionGravity = gravity;
    }

    public int getAttributionGravity() {
        return attributionGravity;
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        set(logoMargins, left, top, right, bottom);
    }

    public int getLogoMarginLeft() {
        return logoMargins[0];
    }

    public int getLogoMarginTop() {
        return logoMargins[1];
    }

    public int getLogoMarginRight() {
        return logoMargins[2];
    }

    public int getLogoMarginBottom() {
        return logoMargins[3];
    }

    public void setAttributionMargins(int left, int top, int right, int bottom) {
        set(attributionMargins, left, top, right, bottom);
    }

    public int getAttributionMarginLeft() {
        return attributionMargins[0];
    }

    public int getAttributionMarginTop() {
        return attributionMargins[1];
    }

    public int getAttributionMarginRight() {
        return attributionMargins[2];
    }

    public int getAttributionMarginBottom() {
        return attributionMargins[3];
    }

    public float getWidth() {
        return mapView.getWidth();
    }

    public float getHeight() {
        return mapView.getHeight();
    }

    private static void set(int[] margins, int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
    }
}
