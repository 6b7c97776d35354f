package lime.taxi.key.lib.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view that shows the car's photo on the order screens.
 */
public class ImageViewAuto extends AppCompatImageView {
    public ImageViewAuto(Context context) {
        super(context);
    }

    public ImageViewAuto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAuto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
