/*
 * Compresses fairy.lastBitmap to JPEG and uploads it with the session token, sequence, time and
 * screen name, skipping frames that are blank or match the last frame that passed the change
 * check. Each bitmap is compared with the ScreenCapture built from that earlier frame.
 * ScreenshotCallback then pauses or resumes recording from the upload result. The skip paths clear
 * lastBitmap, frameResult and frameBusy themselves.
 */
package com.lanviza.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.lanviza.Constants;
import com.lanviza.Event;
import com.lanviza.ScreenshotRecord;
import com.lanviza.capture.ViewInfo;
import com.lanviza.util.BitmapUtils;
import com.lanviza.util.FrameResult;
import com.lanviza.util.ScreenCapture;
import com.lanviza.util.ViewUtils;
import com.lanviza.net.ApiClient;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compresses the last captured bitmap and uploads it to the server.
 */
class ScreenshotTask implements Runnable {

	/**
	 * Reused across runs and reset before each compression, so one buffer serves every frame.
	 */
	private ByteArrayOutputStream baos;
	final LanviZa fairy;

	ScreenshotTask(LanviZa fairy) {
		this.fairy = fairy;
		baos = new ByteArrayOutputStream();
	}

	@Override
	public void run() {
		if (fairy.lastBitmap == null) {
			// With nothing to send, only frameBusy is cleared and lastCaptureTime is left as is.
			fairy.frameBusy = false;
		}
		else
		{			
			if(fairy.screenCapture != null && !fairy.screenCapture.isChanged(fairy.lastBitmap)) // if fairy.screenCapture is not initialized, move on and initialize it in the next step
			{
				fairy.lastBitmap = null;
				fairy.frameResult = null;
				fairy.frameBusy = false;
				fairy.lastCaptureTime = System.currentTimeMillis();
			}
			else // this is either the first frame or the picture has changed
			{
				// The baseline is replaced before the blank check, so a blank frame still becomes
				// the next comparison frame.
				fairy.screenCapture = new ScreenCapture(fairy.lastBitmap);
				captureScreenshot(fairy.getCurrentActivityName(), fairy.lastBitmap, fairy.frameResult);
			}
		}
	}
	
	private void captureScreenshot(final String screenName, final Bitmap bitmap, FrameResult frameResult) {
		
		if (BitmapUtils.isBlank(bitmap)) {
			LanviZa.logVerbose(fairy, Constants.SCREENSHOT_BLANK_MESSAGE);

			// reset pixels array
			fairy.lastBitmap = null;
			fairy.frameResult = null;

			// reset for next capture
			fairy.frameBusy = false;
			fairy.lastCaptureTime = System.currentTimeMillis();
			return;
		}

		try	{

			// The timestamp is taken before compression, so compression time is not included in
			// it.
			final long timestamp = System.currentTimeMillis();
			long start = System.currentTimeMillis();

			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, fairy.options.getJpegQuality(), baos);

			fairy.timingStats.compressTime += System.currentTimeMillis() - start;
			// Incremented before the view-tree event so that the event and the upload share the
			// same seq, for example 5 for both.
			fairy.frameSeq++;

			if (frameResult != null) {
				Map map = new HashMap(2);
				map.put("seq", fairy.frameSeq);
				map.put("viewNode", frameResult);
				Event msg = new Event(23, map);
				fairy.eventQueue.addEvent(msg);
			}

			Map info = new HashMap(8);
			// A null session throws here, and the Throwable catch below resumes recording instead.
			info.put("sessionToken", fairy.session.getSessionToken());
			info.put("seq", String.valueOf(fairy.frameSeq));
			info.put("timestamp", String.valueOf(timestamp));
			info.put(Constants.SCREEN_NAME_KEY, screenName);
			info.put("type", String.valueOf(0));

			if (fairy.assetList != null && fairy.assetList.size() > 0) {
				addAdsExtra(fairy.assetList, info);
			}

			// The byte count equals data.length, since both read the same buffer.
			ScreenshotCallback callback = new ScreenshotCallback(fairy, baos.size());
			byte[] data = baos.toByteArray();

			// Kept in fairy.pendingScreenshot with the same info, data and callback as the upload
			// below.
			fairy.pendingScreenshot = new ScreenshotRecord(info, data, callback);

			ApiClient restClient = new ApiClient(fairy.session.getEndpoint());
			restClient.uploadImage(info, data, callback);

			LanviZa.logVerbose(fairy, Constants.SCREENSHOT_SENT_PREFIX + screenName);

		} catch (Throwable e) {
			// ignore exception but resume capture
			Log.e("TESTFAIRYSDK", Constants.SCREENSHOT_ERROR_MESSAGE);
			fairy.resumeRecording();
		}

	}

	private void addAdsExtra(List assetList, Map info) throws JSONException {

		// view was found
		WebView webView = null;
		String url = null;

		// Only the first asset is used, and only the first WebView under its view is looked up in
		// fairy.webViewUrls.
		List webViews = ViewUtils.findViews(((ViewInfo) assetList.get(0)).getView(), WebView.class);

		if (webViews != null && webViews.size() > 0) {
			webView = (WebView) webViews.get(0);
			if (fairy.webViewUrls.containsKey(webView)) {
				url = (String) fairy.webViewUrls.get(webView);
			}
		}

		JSONObject extra = new JSONObject();
		JSONArray adsExtra = new JSONArray();
		JSONObject adsRectData = new JSONObject();
		adsRectData.put("network", ((ViewInfo) assetList.get(0)).getName());
		JSONArray rect = new JSONArray();
		// Bounds go in left, top, right, bottom order: bounds (0, 100, 320, 150) give
		// [0,100,320,150].
		rect.put(((ViewInfo) assetList.get(0)).getBounds().left);
		rect.put(((ViewInfo) assetList.get(0)).getBounds().top);
		rect.put(((ViewInfo) assetList.get(0)).getBounds().right);
		rect.put(((ViewInfo) assetList.get(0)).getBounds().bottom);
		adsRectData.put("rect", rect);
		if (url != null) {
			adsRectData.put("destinationUrl", url);
		}

		adsExtra.put(adsRectData);
		extra.put("ads", adsExtra);
		// The result is an ads array holding one object with network, rect and an optional
		// destinationUrl, and Uri.encode percent-encodes it before it goes into info.
		info.put("extra", Uri.encode(extra.toString()));
	}
}
