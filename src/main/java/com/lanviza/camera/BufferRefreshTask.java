package com.lanviza.camera;

import java.util.TimerTask;

/**
 * Hands the preview buffer back to the camera once the last frame was processed.
 */
class BufferRefreshTask extends TimerTask {

    final CameraPreview owner;

    /**
     *
     * @param owner
     */
    BufferRefreshTask(CameraPreview owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Requeues the buffer only after a frame was consumed, so at most one buffer is ever
        // queued. Holds the owner's lock, so stop() cannot release the camera in between.
        synchronized (owner) {
            if (owner.previewing && null != owner.camera) {
                owner.previewing = false;
                owner.camera.addCallbackBuffer(owner.previewBuffer);
            }
        }
    }
}
