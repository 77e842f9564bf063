/*
 * Hands each front camera frame and its microsecond timestamp straight to
 * fairy.sendFrontCameraCapture on the calling thread.
 */
package com.lanviza.sdk;

import android.graphics.Bitmap;

import com.lanviza.camera.FrameListener;

class FrontCameraListener implements FrameListener {

	final LanviZa fairy;

	FrontCameraListener(LanviZa fairy) {
		this.fairy = fairy;
	}

	@Override
	public void onFrame(long timestampUs, Bitmap bitmap) {
		fairy.sendFrontCameraCapture(timestampUs, bitmap);
	}
}
