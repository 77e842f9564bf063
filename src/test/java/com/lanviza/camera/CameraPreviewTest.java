package com.lanviza.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    public void frontCameraFrameReachesTheListenerDecoded() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        final List<Bitmap> frames = new ArrayList<Bitmap>();
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), (time, bitmap) -> frames.add(bitmap));
        preview.start(RuntimeEnvironment.getApplication());
        Camera.Size size = preview.camera.getParameters().getPreviewSize();

        // an NV21 frame all of one red: luma 81, then V 240 and U 90 for each 2x2 block
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 81);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        shadowOf(preview.camera).invokePreviewCallback(frame);

        assertEquals(1, frames.size());
        assertEquals(size.width, frames.get(0).getWidth());
        int pixel = frames.get(0).getPixel(size.width / 2, size.height / 2);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        preview.stop();
    }
}
