package com.lanviza.sdk;

/**
 * The frame timings plus the steps of the GL capture path: reading the pixels, processing them,
 * and encoding.
 */
class TimingStats extends FrameTimings {

	/**
	 * The GL path's three steps each keep their own time, so each can be measured apart.
	 */
	public long readPixelsTime;
	public long processTime;
	public long encodeTime;

}
