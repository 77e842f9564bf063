/*
 * Holds the recording and reporting settings as plain mutable fields with defaults, read through
 * the OptionsView getters and written by the setters that OptionsParser calls for each config
 * entry. No setter checks its value, so limits such as the screenshot clamp are kept only by the
 * parser. toString formats most of the settings on one line.
 */
package com.lanviza.settings;

public class Options implements OptionsView {

    /**
     * 80 is what the parser gives for 'high' or any unknown quality level; 'medium' gives 64 and
     * 'low' 32.
     */
    private int jpegQuality = 80;
    /**
     * 1.0 by default; the parser sets 0.5 for any level but 'high', and only when it was built
     * with a Context.
     */
    private float videoQualityScale = 1.0F;
    /**
     * Every boolean starts false and is switched on only by its matching config entry; the parser
     * never switches one off.
     */
    private boolean logcatEnabled = false;
    private boolean memoryEnabled = false;
    private boolean videoEnabled = false;
    /**
     * Set by 'video-only-wifi' and also by 'data-only-wifi'.
     */
    private boolean videoOnlyWifiEnabled = false;
    /**
     * Set only by 'data-only-wifi', so it is true only together with videoOnlyWifiEnabled when
     * parsed.
     */
    private boolean dataOnlyWifiEnabled = false;
    private boolean cpuEnabled = false;
    private boolean phoneSignalEnabled = false;
    private boolean gpsEnabled = false;
    private boolean wifiEnabled = false;
    /**
     * Set by 'mic'; the separate 'record-audio' entry sets recordAudioEnabled instead.
     */
    private boolean microphoneEnabled = false;
    private boolean recordAudioEnabled = false;
    private boolean batteryEnabled = false;
    private boolean networkEnabled = false;
    private boolean shakeForFeedback = false;
    /**
     * Set by 'video-front-camera'; this flag does not appear in toString.
     */
    private boolean videoFrontCameraEnabled = false;
    private boolean hideUserInput = false;
    private boolean recordOnBackground = false;
    private boolean anonymousEnabled = false;
    private boolean testerEmailVerifyNeeded = false;
    private boolean anrEnabled = false;
    /**
     * Milliseconds: 900000 is 15 minutes (15 × 60 × 1000), the same value the parser falls back
     * to; -1 means 'unlimited'.
     */
    private long sessionLengthCap = 900000;
    /**
     * Milliseconds between screenshots; 1000 is one second, and the parser keeps parsed values
     * between 500 and 5000.
     */
    private long screenshotInterval = 1000;

    @Override
    public int getJpegQuality() {
        // Returns the stored value as set, with no clamping here.
        return jpegQuality;
    }

    @Override
    public boolean isLogcatEnabled() {
        return logcatEnabled;
    }

    @Override
    public boolean isMemoryEnabled() {
        return memoryEnabled;
    }

    @Override
    public boolean isVideoEnabled() {
        // Only reports the flag; whether video is limited to Wi-Fi is a separate flag.
        return videoEnabled;
    }

    @Override
    public boolean isVideoOnlyWifiEnabled() {
        return videoOnlyWifiEnabled;
    }

    @Override
    public boolean isDataOnlyWifiEnabled() {
        return dataOnlyWifiEnabled;
    }

    @Override
    public boolean isCpuEnabled() {
        return cpuEnabled;
    }

    @Override
    public boolean isMicrophoneEnabled() {
        return microphoneEnabled;
    }

    @Override
    public boolean isRecordAudioEnabled() {
        return recordAudioEnabled;
    }

    @Override
    public boolean isPhoneSignalEnabled() {
        return phoneSignalEnabled;
    }

    @Override
    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    @Override
    public boolean isBatteryEnabled() {
        return batteryEnabled;
    }

    @Override
    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    @Override
    public boolean isShakeForFeedback() {
        return shakeForFeedback;
    }

    @Override
    public boolean isVideoFrontCameraEnabled() {
        return videoFrontCameraEnabled;
    }

    @Override
    public boolean isAnrEnabled() {
        return anrEnabled;
    }

    @Override
    public long getSessionLengthCap() {
        // May be -1, which the parser stores for 'session-length=unlimited'.
        return sessionLengthCap;
    }

    @Override
    public boolean isHideUserInput() {
        return hideUserInput;
    }

    @Override
    public boolean isRecordOnBackground() {
        return recordOnBackground;
    }

    @Override
    public boolean isAnonymousEnabled() {
        return anonymousEnabled;
    }

    @Override
    public boolean isTesterEmailVerifyNeeded() {
        return testerEmailVerifyNeeded;
    }

    /**
     * Stored as given with no range check.
     */
    public void setJpegQuality(int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }

    /**
     * Only written by the parser; this class has no reader for it in OptionsView.
     */
    public void setVideoQualityScale(float videoQualityScale) {
        this.videoQualityScale = videoQualityScale;
    }

    public void setLogcatEnabled(boolean logcatEnabled) {
        this.logcatEnabled = logcatEnabled;
    }

    public void setMemoryEnabled(boolean memoryEnabled) {
        this.memoryEnabled = memoryEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoOnlyWifiEnabled(boolean videoOnlyWifiEnabled) {
        this.videoOnlyWifiEnabled = videoOnlyWifiEnabled;
    }

    public void setDataOnlyWifiEnabled(boolean dataOnlyWifiEnabled) {
        this.dataOnlyWifiEnabled = dataOnlyWifiEnabled;
    }

    public void setCpuEnabled(boolean cpuEnabled) {
        this.cpuEnabled = cpuEnabled;
    }

    public void setPhoneSignalEnabled(boolean phoneSignalEnabled) {
        this.phoneSignalEnabled = phoneSignalEnabled;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public void setMicrophoneEnabled(boolean microphoneEnabled) {
        this.microphoneEnabled = microphoneEnabled;
    }

    public void setRecordAudioEnabled(boolean recordAudioEnabled) {
        this.recordAudioEnabled = recordAudioEnabled;
    }

    public void setBatteryEnabled(boolean batteryEnabled) {
        this.batteryEnabled = batteryEnabled;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public void setShakeForFeedback(boolean shakeForFeedback) {
        this.shakeForFeedback = shakeForFeedback;
    }

    public void setVideoFrontCameraEnabled(boolean videoFrontCameraEnabled) {
        this.videoFrontCameraEnabled = videoFrontCameraEnabled;
    }

    /**
     * Takes milliseconds; the parser turns 'session-length=30m' into 1800000.
     */
    public void setSessionLengthCap(long sessionLengthCap) {
        this.sessionLengthCap = sessionLengthCap;
    }

    @Override
    public long getScreenshotInterval() { return this.screenshotInterval; }

    /**
     * Takes milliseconds; the parser turns 'screenshot-interval=2.5' into 2500.
     */
    public void setScreenshotInterval(long screenshotInterval) {
        this.screenshotInterval = screenshotInterval;
    }

    public void setHideUserInput(boolean hideUserInput) {
        this.hideUserInput = hideUserInput;
    }

    public void setRecordOnBackground(boolean recordOnBackground) {
        this.recordOnBackground = recordOnBackground;
    }

    public void setAnonymousEnabled(boolean anonymousEnabled) {
        this.anonymousEnabled = anonymousEnabled;
    }

    public void setTesterEmailVerifyNeeded(boolean testerEmailVerifyNeeded) {
        this.testerEmailVerifyNeeded = testerEmailVerifyNeeded;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    /**
     * Each %d or %b matches the argument in the same position; adding a setting needs both a
     * placeholder and an argument in matching order, or String.format throws for a missing
     * argument or a wrong conversion.
     */
    @Override
    public String toString() {
        return String.format(
                "Options{"
                        + "jpegQuality=%d, "
                        + "logcatEnabled=%b, "
                        + "memoryEnabled=%b, "
                        + "videoEnabled=%b, "
                        + "videoOnlyWifiEnabled=%b, "
                        + "dataOnlyWifiEnabled=%b, "
                        + "cpuEnabled=%b, "
                        + "phoneSignalEnabled=%b, "
                        + "gpsEnabled=%b, "
                        + "wifiEnabled=%b, "
                        + "microphoneEnabled=%b, "
                        + "batteryEnabled=%b, "
                        + "networkEnabled=%b, "
                        + "sessionLengthCap=%d,"
                        + "screenshotInterval=%d, "
                        + "shakeForFeedback=%b, "
                        + "hideUserInput=%b, "
                        + "recordOnBackground=%b, "
                        + "anonymousEnabled=%b, "
                        + "testerEmailVerifyNeeded=%b, "
                        + "anrEnabled=%b, "
                        + "recordAudioEnabled=%b"
                        + '}',
                jpegQuality,
                logcatEnabled,
                memoryEnabled,
                videoEnabled,
                videoOnlyWifiEnabled,
                dataOnlyWifiEnabled,
                cpuEnabled,
                phoneSignalEnabled,
                gpsEnabled,
                wifiEnabled,
                microphoneEnabled,
                batteryEnabled,
                networkEnabled,
                sessionLengthCap,
                screenshotInterval,
                shakeForFeedback,
                hideUserInput,
                recordOnBackground,
                anonymousEnabled,
                testerEmailVerifyNeeded,
                anrEnabled,
                recordAudioEnabled
        );
    }
}
