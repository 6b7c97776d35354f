package lime.taxi.key.lib.service.background;

import android.widget.ImageView;

import java.lang.ref.WeakReference;

import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.utils.AppLogger;

/**
 * Fetches a car picture into ClientService's image cache; the screen then reads the cache for the
 * view it still holds.
 */
public class ImageLoadRunnable implements Runnable {
    public final int imageId;
    public final WeakReference<ImageView> imageRef;
    private final int mode;

    public ImageLoadRunnable(int imageId, ImageView imageView, int mode) {
        this.imageId = imageId;
        this.imageRef = new WeakReference<>(imageView);
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            ClientService.getInstance().loadAutoImage(imageId, mode);
        } catch (Exception e) {
            AppLogger.getInstance().reportException("loadAutoImage error ", e);
        }
    }
}
