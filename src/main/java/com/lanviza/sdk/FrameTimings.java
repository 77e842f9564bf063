/*
 * Running millisecond totals that the capture, bitmap and compression steps add to.
 */
package com.lanviza.sdk;

class FrameTimings {

	public long bitmapTime;
	public long compressTime;
	public long uploadTime;
	public long captureTime;
	public long prepareTime;

}
