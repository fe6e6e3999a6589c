/*
 * Picasso transformation that redraws a bitmap with rounded corners of a fixed radius, identified
 * by a description string that holds that radius.
 */
package ir.briravik.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class RoundedCornersTransform implements Transformation {
    private final int radius;
    private final int margin;
    private final String description;

    /**
     * margin is always 0 here, so the rounded rectangle covers the whole bitmap; putting r in the
     * description gives each radius its own cache key.
     */
    public RoundedCornersTransform(int r) {
        this.radius = r;
        this.margin = 0;
        this.description = "rounded (radius=" + r + ", margin=0)";
    }

    /**
     * Draws the source bitmap with rounded corners into a new bitmap and recycles the source.
     */
    @Override
    public final Bitmap transform(Bitmap source) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The CLAMP shader paints source pixels one to one, so a 200x100 bitmap with radius 16
        // keeps its pixels except outside 16-pixel corner arcs, which stay transparent.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // Picasso expects the input bitmap to be recycled when a different bitmap is returned,
        // which is the case here since output is freshly created.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    /**
     * Key that identifies this transformation.
     */
    @Override
    public final String key() {
        return this.description;
    }

}
