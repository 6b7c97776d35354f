/*
 * Inflates a list row into itself, made of a header line, first and second text lines, an extra
 * first-line text, a leading icon, a trailing chevron, and favorite and history markers. The
 * constructor reads custom attributes and theme colors. setAddress fills the row from an address
 * item, and bind either reuses a given row or creates one. The setters for text lines, header,
 * icon and chevron end with updateLayout, which recomputes the row's minimum height and top margin
 * from what is visible.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.IAddressListItemFvHist;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AddressLabels;

public class ListItemWidget
        extends
        LinearLayout {

    private ImageView chevron;
    private ImageView favorited;
    private ImageView history;

    protected TextView firstLine;
    private TextView firstLineAdd;
    protected TextView secondLine;
    private TextView headerLine;
    private ImageView icon;
    private LinearLayout container;

    private final LinearLayout textContainer;

    /**
     * Theme primary text color read in the constructor; setFirstLineTextColor(null) goes back to
     * it.
     */
    private int firstLineColor;

    /**
     * Theme secondary text color, also used for the header text and to tint the icon and chevron.
     */
    private int secondLineColor;

    public ListItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.listitem2lineicon, this);

        firstLine = findViewById(R.id.tvFirstLine);
        firstLineAdd = findViewById(R.id.tvFirstLineAdd);
        secondLine = findViewById(R.id.tvSecondLine);
        headerLine = findViewById(R.id.tvHeaderLine);
        // Assigned here although the field is declared further down, next to getIconContainer.
        iconContainer = findViewById(R.id.frIconContainer);
        icon = findViewById(R.id.ivIcon);
        chevron = findViewById(R.id.ivChevron);
        favorited = findViewById(R.id.ivFavorited);
        history = findViewById(R.id.ivHistory);
        container = findViewById(R.id.llContainer);
        textContainer = findViewById(R.id.llTextArea);

        // Indices refer to positions in R.styleable.ListItemWidget and must follow that
        // array's order.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ListItemWidget, 0, 0);
        try {
            setFirstLine(arr.getString(2));
            setFirstLineAdd(arr.getString(3));
            setSecondLine(arr.getString(6));
            setHeaderLine(arr.getString(4));
            setIcon(arr.getDrawable(5));
            setChevronIcon(arr.getDrawable(0));
            setFavorited(arr.getBoolean(1, false));
        } finally {
            arr.recycle();
        }

        // Indices 0, 1 and 2 below follow the order of this attribute array; each color falls back
        // to Black when the theme leaves it unset.
        TypedArray stdProps = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.selectableItemBackground}, 0, 0);
        try {
            firstLineColor = stdProps.getColor(0, ContextCompat.getColor(context, R.color.Black));
            // Passing null makes the setter apply the firstLineColor just read.
            setFirstLineTextColor(null);

            firstLineAdd.setTextColor(firstLineColor);

            secondLineColor = stdProps.getColor(1, ContextCompat.getColor(context, R.color.Black));
            secondLine.setTextColor(secondLineColor);
            headerLine.setTextColor(secondLineColor);

            icon.setColorFilter(secondLineColor, PorterDuff.Mode.SRC_IN);
            chevron.setColorFilter(secondLineColor, PorterDuff.Mode.SRC_IN);

            // A missing attribute yields resource id 0, and setBackgroundResource(0) removes the
            // background.
            setBackgroundResource(stdProps.getResourceId(2, 0));
        } finally {
            stdProps.recycle();
        }

        // Runs once more after every attribute and color is applied, so the final sizing reflects
        // all of them.
        updateLayout();
    }

    /**
     * With null attrs the styled lookups return no strings or drawables, so the icon and chevron
     * start hidden until setAddress fills the row.
     */
    public static ListItemWidget create(Context ctx, IAddressListItem address) {
        ListItemWidget widget = new ListItemWidget(ctx, null);
        widget.setAddress(address);
        return widget;
    }

    /**
     * A view that is already a ListItemWidget is reused and keeps its current chevron; any other
     * view, null included, is replaced by a new widget given a right-pointing chevron.
     */
    public static ListItemWidget bind(Context ctx, IAddressListItem address, View view) {

        if (!(view instanceof ListItemWidget)) {
            ListItemWidget widget = create(ctx, address);
            widget.setChevronIcon(ContextCompat.getDrawable(ctx, R.drawable.ic_chevron_right_black_18dp));

            return widget;
        } else {
            ListItemWidget widget = (ListItemWidget) view;
            widget.setAddress(address);
            return widget;
        }
    }

    private void setFavorited(boolean favorited) {
        this.favorited.setVisibility(favorited ? VISIBLE : GONE);
    }

    /**
     * Example: with an icon but no second or header line, iconTop is 20 and the minimum becomes
     * 56, so the container gets a minimum of 36dp and a 20dp top margin. With nothing but the
     * first line, the icon container is hidden and the minimum is 48, giving 32dp plus a 16dp
     * margin.
     */
    protected void updateLayout() {
        int iconTop;
        int minHeightDp;
        if (icon.getVisibility() == VISIBLE) {
            iconTop = 20;
            iconContainer.setVisibility(VISIBLE);
            minHeightDp = 72;
        } else {
            iconTop = 16;
            if (headerLine.getVisibility() == View.VISIBLE) {
                iconContainer.setVisibility(VISIBLE);
                minHeightDp = 72;
            } else {
                iconContainer.setVisibility(GONE);
                minHeightDp = 48;
            }
        }

        // This overrides the first block: any visible second or header line gives 72, and
        // otherwise a visible icon container gives 56, so an icon alone ends at 56 rather than 72.
        if (secondLine.getVisibility() == VISIBLE || headerLine.getVisibility() == VISIBLE) {
            minHeightDp = 72;
        } else if (iconContainer.getVisibility() == VISIBLE) {
            minHeightDp = 56;
        }

        {
            ClientService service = ClientService.getInstance();

            // The top margin is subtracted here so that margin plus minimum height equals the
            // target row height.
            container.setMinimumHeight(service.dipToPx(minHeightDp - iconTop));

            {
                // The cast requires the container's parent to be a LinearLayout; any other parent
                // throws ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();

                lp.topMargin = service.dipToPx(iconTop);

                container.setLayoutParams(lp);
            }
        }
    }

    protected View iconContainer;

    public View getIconContainer() {
        return iconContainer;
    }

    public View getTextContainer() {
        return textContainer;
    }

    /**
     * The item is stored as the view's tag. A house or work label in getExtra replaces the item's
     * icon with a home or work drawable, but only when the item supplies an icon of its own.
     */
    public void setAddress(IAddressListItem address) {

        setHeaderLine(address.getExtra());
        setFirstLine(address.getTitle());
        setSecondLine(address.getSubtitle());

        if (address.getIcon() != null) {
            // getIcon is compared with null and passed to getDrawable, so it holds a drawable
            // resource id.
            setIcon(ContextCompat.getDrawable(getContext(), address.getIcon()));

            if (address.getExtra() != null) {

                if (AddressLabels.isHouseAddress(address.getExtra())) {
                    setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_home_grey600_24dp));
                }

                if (AddressLabels.isWorkAddress(address.getExtra())) {
                    setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_work_grey600_24dp));
                }
            }
        } else {
            setIcon(null);
        }
        if (address instanceof IAddressListItemFvHist) {
            IAddressListItemFvHist addressFvHist = (IAddressListItemFvHist) address;
            setFavorited(addressFvHist.isFavorited());
            // A favorited item shows only the favorite marker, even when it is also a history
            // entry.
            setHistory(addressFvHist.isHistory() && !addressFvHist.isFavorited());
        } else {
            setFavorited(false);
            setHistory(false);
        }

        setTag(address);
    }

    public void setChevronIcon(Drawable drawable) {
        if (drawable == null) {
            chevron.setVisibility(GONE);
        } else {
            chevron.setVisibility(VISIBLE);
        }

        chevron.setImageDrawable(drawable);

        updateLayout();
    }

    public void setFirstLine(String text) {
        firstLine.setText(text);
        updateLayout();
    }

    public void setFirstLineAdd(String text) {
        firstLineAdd.setText(text);
        updateLayout();
    }

    /**
     * Null restores firstLineColor from the theme instead of leaving the last color set.
     */
    public void setFirstLineTextColor(Integer textColor) {
        if (textColor == null) {
            textColor = firstLineColor;
        }
        firstLine.setTextColor(textColor.intValue());
    }

    public void setHeaderLine(String headerLine) {

        // Null and empty text both hide the header and clear it, which updateLayout then treats as
        // no header.
        if (headerLine == null || "".equals(headerLine)) {
            this.headerLine.setVisibility(View.GONE);
            this.headerLine.setText(null);
        } else {
            this.headerLine.setVisibility(View.VISIBLE);
            this.headerLine.setText(headerLine);
        }

        updateLayout();
    }

    public void setHistory(boolean history) {
        this.history.setVisibility(history ? VISIBLE : GONE);
    }

    public void setIcon(Drawable drawable) {
        if (drawable == null) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
        }

        icon.setImageDrawable(drawable);

        updateLayout();
    }

    /**
     * This margin is set on the icon container itself; updateLayout sets the container's margin
     * and never resets this one.
     */
    public void setIconMarginTop(float dip) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();

        lp.topMargin = ClientService.getInstance().dipToPx(dip);

        iconContainer.setLayoutParams(lp);
    }

    public void setIvChevronColorFilter(int color) {
        this.chevron.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Takes a View visibility constant directly, unlike the boolean setFavorited.
     */
    public void setIvFavoritedVisible(int visibility) {
        this.favorited.setVisibility(visibility);
    }

    public void setSecondLine(String text) {
        if (text == null || "".equals(text)) {
            this.secondLine.setVisibility(View.GONE);
            this.secondLine.setText(null);
        } else {
            this.secondLine.setVisibility(View.VISIBLE);
            this.secondLine.setText(text);
        }

        updateLayout();
    }

    /**
     * Null restores secondLineColor, the theme secondary color.
     */
    public void setSecondLineTextColor(Integer textColor) {
        if (textColor == null) {
            textColor = secondLineColor;
        }
        secondLine.setTextColor(textColor.intValue());
    }

}
