/*
 * Shows one order feature as a list row: a name, an optional cost beside it, an optional comment
 * line, an optional header and a switch. The constructor inflates the layout, reads texts from XML
 * attributes and colors from the theme, then sizes the row; every text setter re-runs
 * adjustContainerHeight, so the height follows which lines are visible. setFeatureInfo binds a
 * FeatureInfo, and toggling the switch writes the value into the composing order's saved feature
 * list and asks the order to recheck its parameters asynchronously.
 */
package lime.taxi.key.lib.ngui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;


import app.client.ui.main.format.Formatters;

import java.math.BigDecimal;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.FeatureInfo;

public class ListItemFeatureWidget extends LinearLayout {
    private TextView firstLineView;
    private TextView firstLineAddView;
    private TextView secondLineView;
    private TextView headerView;
    private LinearLayout container;
    private SwitchCompat switchView;
    private int firstLineColor;
    private int secondLineColor;
    private FeatureInfo featureInfo;

    public ListItemFeatureWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root puts the layout's children directly inside the widget,
        // where findViewById finds them.
        inflater.inflate(R.layout.listitem2linefeature, this);

        firstLineView = findViewById(R.id.tvFirstLine);
        firstLineAddView = findViewById(R.id.tvFirstLineAdd);
        secondLineView = findViewById(R.id.tvSecondLine);
        headerView = findViewById(R.id.tvHeaderLine);
        container = findViewById(R.id.llContainer);
        switchView = findViewById(R.id.swValue);

        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs, R.styleable.ListItemWidget, 0, 0);

        try
        {
            // These are indices into R.styleable.ListItemWidget. An absent attribute gives null,
            // which hides the header and the second line.
            String first = styledAttributes.getString(2);
            setFirstLine(first);

            String firstAdd = styledAttributes.getString(3);
            setFirstLineAdd(firstAdd);

            String second = styledAttributes.getString(6);
            setSecondLine(second);

            String header = styledAttributes.getString(4);
            setHeaderLine(header);
        }
        finally
        {
            styledAttributes.recycle();
        }

        // Second lookup resolves the theme's primary and secondary text colors and its selectable
        // background; black is the fallback for a missing color and resource id 0 for a missing
        // background.
        styledAttributes = context.obtainStyledAttributes(
                attrs,
                new int[] { android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        android.R.attr.selectableItemBackground},
                0, 0);

        try
        {
            firstLineColor = styledAttributes.getColor(0, ContextCompat.getColor(context,R.color.Black));
            // firstLineColor must already be set here, since a null color falls back to it.
            setFirstLineTextColor(null);
            firstLineAddView.setTextColor(firstLineColor);
            secondLineColor = styledAttributes.getColor(1, ContextCompat.getColor(context, R.color.Black));
            secondLineView.setTextColor(secondLineColor);
            headerView.setTextColor(secondLineColor);
            // A resource id of 0 leaves the row without a background.
            setBackgroundResource(styledAttributes.getResourceId(2, 0));
        }
        finally
        {
            styledAttributes.recycle();
        }

        adjustContainerHeight();
    }

    /**
     * Updates every saved entry with the same idx as this widget's feature; only when none matches
     * is this feature given the value and appended. E.g. with a saved entry for idx 3, toggling
     * the idx 3 row updates that entry and adds nothing.
     */
    private void onSwitchChanged(CompoundButton b, boolean value) {
        ComposingOrderData composingOrderData = ClientService.getInstance().getOrderController().getComposingOrder();
        boolean isNew = true;
        for (FeatureInfo featureInfo : composingOrderData.getFeatureSavedValues()) {
            if (featureInfo.getIdx() == getFeatureInfo().getIdx()) {
                featureInfo.setValue(value);
                isNew = false;
            }
        }
        if (isNew) {
            getFeatureInfo().setValue(value);
            composingOrderData.getFeatureSavedValues().add(getFeatureInfo());
        }

        // Runs after the saved list is updated, so the check sees the new value.
        ClientService.getInstance().getOrderController().getComposingOrder().checkOrderParamsAsync();
    }

    /**
     * With both the second line and the header hidden h is 48, giving a 28 dp minimum container
     * height; otherwise 72 gives 52 dp. Either way a 20 dp top margin is added.
     */
    private void adjustContainerHeight() {
        // Taller row when a second line or a header is shown
        int h = 72;

        if (secondLineView.getVisibility() != VISIBLE && headerView.getVisibility() != VISIBLE)
            h = 48;

        ClientService cs = ClientService.getInstance();
        container.setMinimumHeight(cs.dipToPx(h - 20));
        LayoutParams lp = (LayoutParams)container.getLayoutParams();
        lp.topMargin = cs.dipToPx(20);
        container.setLayoutParams(lp);
    }

    public FeatureInfo getFeatureInfo() {
        return featureInfo;
    }

    public void setFeatureInfo(final FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
        setFirstLine(featureInfo.getName());
        setSecondLine(featureInfo.getComment());
        // The cost is shown only when present and not numerically zero; compareTo treats 0 and
        // 0.00 alike, where equals would not.
        if ((featureInfo.getCost() != null) && (featureInfo.getCost().compareTo(BigDecimal.ZERO) != 0)) {
            Formatters formatters = ClientService.getInstance().getSettings().getFormatters();
            setFirstLineAdd(getResources().getString(R.string.cost_exact, formatters.costFormatter.format(featureInfo.getCost())));
        } else {
            setFirstLineAdd(null);
        }

        switchView.setVisibility(VISIBLE);
        // The listener is detached before setChecked, so binding the stored value does not fire
        // onSwitchChanged and write it back into the order.
        switchView.setOnCheckedChangeListener(null);
        // Only a true value turns the switch on; null or false leave it off.
        switchView.setChecked(featureInfo.getValue() == Boolean.TRUE);
        switchView.setOnCheckedChangeListener((b, v) -> onSwitchChanged(b, v));
        setTag(featureInfo);
    }

    public void setFirstLine(String line) {
        firstLineView.setText(line);
        adjustContainerHeight();
    }

    public void setFirstLineAdd(String line) {
        firstLineAddView.setText(line);
        adjustContainerHeight();
    }

    /**
     * Null restores the theme's primary text color read in the constructor.
     */
    public void setFirstLineTextColor(@Nullable Integer color) {
        if (color == null) {
            color = firstLineColor;
        }
        firstLineView.setTextColor(color);
    }

    public void setHeaderLine(String line) {
        // Null and empty both hide the header and clear its text, which drops it from the height
        // calculation.
        if (line == null || "".equals(line)) {
            headerView.setVisibility(GONE);
            headerView.setText(null);
        } else {
            headerView.setVisibility(VISIBLE);
            headerView.setText(line);
        }
        adjustContainerHeight();
    }

    public void setSecondLine(String line) {
        // Same rule as the header: null or empty hides the line and lets the row shrink to the
        // short height if the header is hidden too.
        if (line == null || "".equals(line)) {
            secondLineView.setVisibility(GONE);
            secondLineView.setText(null);
        } else {
            secondLineView.setVisibility(VISIBLE);
            secondLineView.setText(line);
        }
        adjustContainerHeight();
    }

    /**
     * Null restores the theme's secondary text color read in the constructor.
     */
    public void setSecondLineTextColor(@Nullable Integer color) {
        if (color == null) {
            color = secondLineColor;
        }
        secondLineView.setTextColor(color);
    }
}
