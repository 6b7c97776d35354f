/*
 * Displays one bound payment card: its formatted number, a brand logo chosen from the card type,
 * an expired marker and an optional chevron. updateViews copies the current CardBindInfo and the
 * withChevron flag into the child views and stores the card as the view tag, so setWithChevron
 * takes effect only on the next updateViews. A card marked selected keeps its pressed look through
 * the setPressed override.
 */
package lime.taxi.key.lib.ngui.widgets;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import lime.taxi.key.id14.R;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

public class CardBindItemWidget extends FrameLayout{
    private ImageView logoView;
    private TextView panTextView;
    private ImageView chevron;
    private CardBindInfo cardBindInfo;
    private boolean withChevron;
    private boolean selected;
    private int defaultPanColor;
    private TextView expiredView;


    /**
     * Maps the numeric card type to a brand logo; any value other than 1, 2 or 3, e.g. 0, falls
     * back to the generic card logo.
     */
    public static int cardTypeToDrawable(int type) {
        switch (type) {
            case 1:
                return R.drawable.visa_logo;
            case 2:
                return R.drawable.mastercard_logo;
            case 3:
                return R.drawable.maestro_logo;
            default:
                return R.drawable.card_logo;
        }
    }

    private void setCardBindInfo(CardBindInfo cardBindInfo) {
        this.cardBindInfo = cardBindInfo;
        updateViews();
    }

    public CardBindInfo getCardBindInfo(){
        return this.cardBindInfo;
    }

    /**
     * Requires cardBindInfo to be set; the logo follows cardTypeByPan, the type derived from the
     * card number.
     */
    public void updateViews() {
        if (cardBindInfo.expired()) {
            expiredView.setVisibility(VISIBLE);
        } else {
            expiredView.setVisibility(GONE);
        }

        panTextView.setText(cardBindInfo.formattedPan());
        logoView.setImageDrawable(
                ContextCompat.getDrawable(getContext(), cardTypeToDrawable(cardBindInfo.cardTypeByPan())));
        if (withChevron) {
            chevron.setVisibility(VISIBLE);
        } else {
            chevron.setVisibility(GONE);
        }
        // The card is kept as the view tag so it can be read back from the view alone.
        setTag(cardBindInfo);
    }

    /**
     * Only records the flag; the pressed state changes at the next setPressed call.
     */
    public void setCardSelected(boolean isSelected) {
        selected = isSelected;
    }

    /**
     * Null restores defaultPanColor.
     */
    public void setPanTextColor(@Nullable Integer color) {
        if (color == null) {
            color = defaultPanColor;
        }
        panTextView.setTextColor(color);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A selected card always stays drawn as pressed
        if (selected) {
            super.setPressed(true);
            return;
        }
        super.setPressed(pressed);
    }

    public void setWithChevron(boolean withChevron) {
        this.withChevron = withChevron;
    }

    protected CardBindItemWidget() {
        super(null);
    }
}
