package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button that can be held in the pressed state: while it is marked selected, every setPressed call
 * presses it. Its elevation stays at 2 whatever value is requested.
 */
public class TipButton extends androidx.appcompat.widget.AppCompatButton {
    private boolean selected = false;

    public TipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation((float) 2);
    }

    /**
     * Only stores the flag; the pressed look changes on the next setPressed call.
     */
    public void setIsButtonSelected(boolean b) {
        selected = b;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (selected) {
            super.setPressed(true);
        } else super.setPressed(pressed);
    }

}
