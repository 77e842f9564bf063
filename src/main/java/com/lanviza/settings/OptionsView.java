package com.lanviza.settings;

/**
 * Read-only view of the recording settings.
 */
public interface OptionsView {

    /**
     * Quality of the JPEG captures. Bitmap.compress takes 0 to 100 for this.
     */
    int getJpegQuality();

    boolean isLogcatEnabled();

    boolean isMemoryEnabled();

    boolean isVideoEnabled();

    boolean isVideoOnlyWifiEnabled();

    boolean isDataOnlyWifiEnabled();

    boolean isCpuEnabled();

    boolean isMicrophoneEnabled();

    boolean isRecordAudioEnabled();

    boolean isPhoneSignalEnabled();

    boolean isGpsEnabled();

    boolean isWifiEnabled();

    boolean isBatteryEnabled();

    boolean isNetworkEnabled();

    boolean isShakeForFeedback();

    boolean isVideoFrontCameraEnabled();

    boolean isAnrEnabled();

    /**
     * Milliseconds, -1 for no limit.
     */
    long getSessionLengthCap();

    boolean isHideUserInput();

    boolean isRecordOnBackground();

    boolean isAnonymousEnabled();

    boolean isTesterEmailVerifyNeeded();

    /**
     * Milliseconds between screenshots.
     */
    long getScreenshotInterval();
}
