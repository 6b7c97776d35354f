/*
 * Crops a bitmap to its centred square and paints it as an anti-aliased circle. This works either
 * as a Picasso transformation or directly on a drawable resource. A shared Picasso instance is
 * also created on first use, downloading through the OkHttp client from WebClients.
 */
package lime.taxi.key.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;

import com.mapbox.mapboxsdk.Mapbox;

import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.web.WebClients;

public class CircleBitmaps {

    public static class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Example: a 200x100 source gives shortest 100 and crop offsets x = 50, y = 0.
            int shortest = Math.min(source.getWidth(), source.getHeight());
            Bitmap squaredBitmap = Bitmap.createBitmap(source, (source.getWidth()-shortest)/2, (source.getHeight() - shortest)/2, shortest, shortest);


            // Bitmap.createBitmap may return the source itself, so the source is recycled only
            // when a distinct copy was made; Picasso expects the input to be recycled when a new
            // bitmap is returned.
            if (squaredBitmap != source) {
                source.recycle();
            }
            
            Bitmap bitmap = Bitmap.createBitmap(shortest, shortest, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The circle is centred at (r, r) with radius r, so it touches all four edges of the
            // square; pixels outside it are left as the new bitmap was created.
            float r = shortest / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this string in its cache keys to tell transformed images apart.
            return "circle";
        }
    }

    /**
     * Decodes the resource through the Mapbox application context and returns a new circular
     * bitmap.
     */
    public static Bitmap loadCircleBitmap(int resId) {
        Resources r = Mapbox.getApplicationContext().getResources();

        Bitmap loadedBitmap = BitmapFactory.decodeResource(r, resId);

        CircleTransformation transformation =  new CircleTransformation();
        Bitmap bitmap = transformation.transform(loadedBitmap);
        return bitmap;
    }

    private static Picasso apiClient;
    /**
     * Built on the first call and reused after that.
     */
    public static Picasso getApiClient() {
        if (apiClient == null) {
            apiClient = new Picasso.Builder(ClientApplication.getInstance())
                    .downloader(new com.jakewharton.picasso.OkHttp3Downloader(WebClients.createOkHttpClient()))
                    .build();
        }
        return apiClient;
    }

}
