/*
 * Opens the first front camera at its smallest preview size, shows it in a tiny fixed-size
 * surface, and feeds frames to a listener through a single reusable callback buffer. start must
 * run before attach, since attach only adds the surface that start created; the surface callback
 * then starts the preview. A one-second timer task hands the buffer back after each delivered
 * frame, using the previewing flag set by the frame callback, so frames arrive at most about once
 * per tick. stop detaches the surface, cancels the timer, and releases the camera under the same
 * lock the task takes.
 */
package com.lanviza.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;

/**
 * Small preview of the front camera, delivering frames to a listener.
 */
public class CameraPreview {

    private SurfaceView preview;

    private Timer timer;

    private ViewGroup container;

    /**
     * Camera ID of the front-facing camera, -1 if none was found
     */
	private int cameraId = -1;

	/**
	 * Package-private so the frame callback, surface callback and buffer task can read it; null
	 * whenever no camera is open.
	 */
	Camera camera = null;

	byte[] previewBuffer = null;

	/**
	 * Set after each delivered frame; tells the buffer task that the queued buffer has been
	 * consumed.
	 */
	boolean previewing = false;

	/**
	 * Display orientation in degrees (0, 90, 180 or 270), also used by the frame callback to
	 * rotate bitmaps.
	 */
	int orientation = 0;

	private BufferRefreshTask bufferTask = new BufferRefreshTask(this);

    private PreviewSurfaceCallback surfaceCallback = new PreviewSurfaceCallback(this);

    private FrameListener listener;

    private WindowManager windowManager;

    private int previewWidth = 0;

    private int previewHeight = 0;

    /**
     *
     * @param context
     */
    public CameraPreview(Context context, FrameListener listener) {
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     *
     * @param view
     */
    public void attach(ViewGroup view) {
        // Adds the surface only if start created one and no container holds it yet.
        if (null == container && null != preview) {
            container = view;
            container.addView(preview);
        }

        if (null == timer) {
            timer = new Timer();
            // Runs the buffer task at once and then every 1000 ms.
            timer.schedule(bufferTask, 0, 1000);
        }
    }

    public void detach() {
        if (null != container && null != preview) {
            container.removeView(preview);
        }

        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        container = null;
    }

    /**
     * Detaches the preview and releases the camera.
     */
    public void stop() {
        // Detaching first cancels the timer, so no new buffer task runs; one already running is
        // held off by the lock in release.
        detach();
        release();
    }

    /**
     * Synchronized on this object, the same lock the buffer task takes, so the buffer is never
     * handed to a released camera.
     */
    private synchronized void release() {
        if (null != camera) {
            camera.release();
            camera = null;
        }

        previewing = false;
    }

    /**
     * Opens the front camera and prepares the preview surface.
     * @param context
     */
    public void start(Context context) {
        startCamera(context);
    }

    /**
     *
     * @param context
     */
    private void startCamera(Context context) {
        try {
            cameraId = findFrontCameraId();

            Log.v("TESTFAIRYSDK", "Found front camera at " + cameraId);

            camera = Camera.open(cameraId);

            Camera.Parameters params;

            params = camera.getParameters();

            Log.v("TESTFAIRYSDK", "Params: " + params.getPictureSize().width + " x " + params.getPictureSize().height);

            List<Camera.Size> sizes;
            int bestW = 0, bestH = 0;
            sizes = params.getSupportedPreviewSizes();

            // Picks the smallest supported preview size by area; e.g. 320x240 (76800) beats
            // 640x480.
            for (Camera.Size s : sizes) {
                if (bestW == 0 || (s.width * s.height < bestW * bestH)) {
                    bestW = s.width;
                    bestH = s.height;
                }

                Log.v("TESTFAIRYSDK", "+ Supported " + s.width + "x" + s.height);
            }

            previewWidth = bestW;
            previewHeight = bestH;

            List<int[]> fpsRates = params.getSupportedPreviewFpsRange();

            for (int i = 0; i < fpsRates.size(); i++) {
                int[] range = fpsRates.get(i);

                Log.v("TESTFAIRYSDK", "Preview rates: " + (range[0]/1000) + " to " + (range[1]/1000));
            }

            Log.v("TESTFAIRYSDK", "Picked up lowest resolution of " + bestW + "x" + bestH);

            // Unswapped size, kept for the callback buffer, which follows the camera's own frame
            // size.
            int w = bestW;
            int h = bestH;

            params.setPreviewSize(bestW, bestH);

            camera.setParameters(params);

            preview = new SurfaceView(context);
            SurfaceHolder holder = preview.getHolder();

            holder.addCallback(surfaceCallback);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            orientation = computeDisplayOrientation(cameraId);

            Log.d("TESTFAIRYSDK", "Using displayOrientation=" + orientation);

            camera.setDisplayOrientation(orientation);

            // swap dimensions in order to compute the proper surface size below
            if (orientation == 90 || orientation == 270) {
                int tmp = bestW;
                bestW = bestH;
                bestH = tmp;
            }

            // we want to display this at low res
            int maxPreviewWidth = 75;
            int maxPreviewHeight = 75;

            // Fits the surface into 75x75 while keeping the aspect ratio: 320x240 rotated to
            // 240x320 gives ratio 0.75, so 56x75.
            if (bestW > maxPreviewWidth || bestH > maxPreviewHeight) {
                float aspectRatio = (float)bestW / bestH;

                if (aspectRatio >= 1.0) {
                    maxPreviewHeight = (int)(maxPreviewWidth / aspectRatio);
                } else {
                    maxPreviewWidth = (int)(maxPreviewHeight * aspectRatio);
                }
            } else {
                maxPreviewWidth = bestW;
                maxPreviewHeight = bestH;
            }

            // get screen density
            float density = context.getResources().getDisplayMetrics().density;

            int surfaceWidth = maxPreviewWidth;
            int surfaceHeight = maxPreviewHeight;

            Log.d("TESTFAIRYSDK", "Using " + density + " dpi => " + (int)(surfaceWidth * density) + "x" + (int)(surfaceHeight * density));

            // Surface size in pixels is the dp size times density; 56x75 at density 2 gives
            // 112x150.
            holder.setFixedSize((int) (surfaceWidth * density), (int) (surfaceHeight * density));

            // Three bytes per pixel at preview size, e.g. 320x240 gives 230400 bytes.
            previewBuffer = new byte[w * h * 3];

            camera.addCallbackBuffer(previewBuffer);

            PreviewFrameCallback previewFrameCallback = new PreviewFrameCallback(this, listener);

            // With a callback buffer, the camera delivers frames only while a buffer is queued.
            camera.setPreviewCallbackWithBuffer(previewFrameCallback);

        } catch (Exception e) {
            // Any failure leaves the fields as set up to that point; if opening fails, camera and
            // preview stay null and attach adds no surface.
            Log.e("TESTFAIRYSDK", "Exception", e);
        }
    }

    /**
     *
     * @param cameraId
     * @return
     */
    private int computeDisplayOrientation(int cameraId) {
        // Turns the display rotation into degrees and combines it with the camera's mounting
        // angle.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        Log.d("TESTFAIRYSDK", "Camera surface changed, new rotation = " + rotation);

        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;

            case Surface.ROTATION_90:
                degrees = 90;
                break;

            case Surface.ROTATION_180:
                degrees = 180;
                break;

            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int orientation;

        Camera.CameraInfo info = new Camera.CameraInfo();

        Camera.getCameraInfo(cameraId, info);

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: a mounting angle of 270 with rotation 0 gives 270, mirrored to 90.
            orientation = (info.orientation + degrees) % 360;

            // Make it proper for mirrored front camera
            orientation = (360 - orientation) % 360;
        } else {
            // Back camera: mounting 90 with the display at 90 degrees gives 0.
            orientation = (info.orientation - degrees + 360) % 360;
        }

        return orientation;
    }

    /**
     * Returns the ID of the first front-facing camera, or -1 if there is none.
     */
    private int findFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0 ; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }

        return -1;
    }

}
