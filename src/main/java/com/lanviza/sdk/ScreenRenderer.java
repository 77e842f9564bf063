/*
 * Capture callbacks. A captured frame is stored in fairy and handed to fairy.recordTask through
 * screenshotHandler, while onDraw paints the last read fairy.pixels onto a canvas.
 */
package com.lanviza.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.lanviza.capture.CaptureListener;
import com.lanviza.util.FrameResult;

import java.util.List;

class ScreenRenderer implements CaptureListener {

	final LanviZa fairy;
	private Paint paint;
	private Matrix matrix;

	ScreenRenderer(LanviZa fairy) {
		this.fairy = fairy;
		paint = new Paint();
		matrix = new Matrix();
	}

	@Override
	public void onBitmapWithViews(Bitmap bitmap, FrameResult frameResult, List assetList) {
		fairy.lastBitmap = bitmap;
		fairy.frameResult = frameResult;
		fairy.assetList = assetList;

		// Posts the record task only after all three fields are set.
		fairy.screenshotHandler.post(fairy.recordTask);
	}

	@Override
	public void onBitmap(Bitmap bitmap, FrameResult frameResult) {
		// A bitmap without views is stored with a null asset list, which clears any earlier one.
		onBitmapWithViews(bitmap, frameResult, null);
	}

	@Override
	public void onDraw(Canvas canvas, GLSurfaceView glView) {
		if (fairy.frameWidth > 0 && fairy.frameHeight > 0 && fairy.pixels != null) {
			try {
				Bitmap renderedBitmap = Bitmap.createBitmap(fairy.frameWidth, fairy.frameHeight,
						Bitmap.Config.ARGB_8888);
				// Uses the same bottom-up row order as BitmapSaveTask, flipping the frame
				// vertically.
				renderedBitmap.setPixels(fairy.pixels, fairy.frameWidth * (fairy.frameHeight - 1), -fairy.frameWidth, 0, 0,
						fairy.frameWidth, fairy.frameHeight);
				// The new Matrix is identity, so the bitmap is drawn unscaled at the canvas
				// origin.
				canvas.drawBitmap(renderedBitmap, matrix, paint);
			} catch (Exception ignored) {

			} catch (OutOfMemoryError ignored) {

			}
		}
	}

	@Override
	public SurfaceHolder transformHolder(SurfaceHolder outHolder) {
		return fairy.wrapChangedHolder(outHolder, -1, -1, -1);
	}
}
