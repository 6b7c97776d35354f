package app.ui.styles;

import lime.taxi.key.id14.R;

/**
 * Styleable attribute arrays read by the list-row widgets; each is an R.styleable array, so the
 * widgets' positional indices follow its attribute order.
 */
public final class StyleAttrs {
    private StyleAttrs() {
    }

    /** ListItemWidget: chevron, favorited, first line, first line add, header, icon, second line. */
    public static final int[] listItemWidgetAttrs = R.styleable.ListItemWidget;
    /** ListItemFeatureWidget reads the same attributes at the same indices. */
    public static final int[] listItemAttrs = R.styleable.ListItemWidget;
    /** PayItemWidget: first line, icon, second line. */
    public static final int[] attrsGroupUUpper = R.styleable.PayItemWidget;
}
