/*
 * Turns fairy.pixels into fairy.lastBitmap and runs fairy.recordTask on this thread; the finally
 * block frees readingPixels even when a step fails.
 */
package com.lanviza.sdk;

import android.graphics.Bitmap;

import com.lanviza.util.BitmapUtils;

class BitmapSaveTask implements Runnable {

	final LanviZa fairy;

	BitmapSaveTask(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void run() {
		try {
			final long start = System.currentTimeMillis();
			BitmapUtils.processPixels(fairy.pixels);
			fairy.timingStats.bitmapTime += System.currentTimeMillis() - start;

			Bitmap bitmap = Bitmap.createBitmap(fairy.frameWidth, fairy.frameHeight,
					Bitmap.Config.ARGB_8888);
			// Offset width*(height-1) with stride -width fills rows bottom-up, flipping the image
			// vertically: for width 4 and height 3, row 0 takes pixels[8..11] and row 2 takes
			// pixels[0..3].
			bitmap.setPixels(fairy.pixels, fairy.frameWidth * (fairy.frameHeight - 1), -fairy.frameWidth, 0, 0,
					fairy.frameWidth, fairy.frameHeight);
			fairy.lastBitmap = bitmap;
			fairy.recordTask.run();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			fairy.readingPixels = false;
			fairy.lastFrameTime = System.currentTimeMillis();
		}
	}
}
