package com.lanviza.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.TextureView;
import android.view.View;

/**
 * View that draws the current content of a texture view.
 */
public class TextureOverlayView extends View {

    private TextureView texture;

    /**
     * @param context
     */
    public TextureOverlayView(Context context) {
        super(context);
    }

    /**
     * @param texture
     */
    public void setTextureView(TextureView texture) {
        this.texture = texture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            if (null != texture) {
                // getBitmap can fail or run out of memory on large textures; in that case the
                // frame is just left without the texture content.
                canvas.drawBitmap(texture.getBitmap(), new Matrix(), new Paint());
            }
        } catch (OutOfMemoryError ome) {
            // skip this frame
        } catch (Exception e) {
            // skip this frame
        }
    }

}
