/*
 * A single-digit input cell for a numeric code: centered bold 22 sp text, number keyboard, at most
 * one character, no cursor, and a fixed 35 dp square with 4 dp margins on each side.
 * updateBackground swaps a placeholder background in or out depending on whether the field is
 * empty; here it runs only once, from the constructor, so later changes need another call.
 */
package lime.taxi.key.lib.ngui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

public final class PasswordEditText extends AppCompatEditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        updateBackground();
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // LengthFilter(1) caps the field at one character; typed or pasted input beyond that is
        // cut off.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
        setTypeface(this.getTypeface(), Typeface.BOLD);
        setTextColor(ContextCompat.getColor(context, R.color.app_black));

        setClickable(false);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final int margin = dpToPx(4.0F);
        lp.setMargins(margin, margin, margin, margin);
        // Width and height are both set to 35 dp, overriding the WRAP_CONTENT values given above.
        lp.height = lp.width = dpToPx(35.0F);
        setPadding(0, 0, 0, 0);

        setLayoutParams(lp);
    }

    /**
     * Converts through ClientService's dipToPx and so needs its instance to exist when the view is
     * built.
     */
    private int dpToPx(float dp) {
        return ClientService.getInstance().dipToPx(dp);
    }


    // The placeholder background is shown only while the field is empty
    public final void updateBackground() {
        if (TextUtils.isEmpty(getText())) {
            this.setBackground(
                    ContextCompat.getDrawable(this.getContext(),
                            R.drawable.ic_password_background));
        } else {
            this.setBackground(null);
        }
    }

}
