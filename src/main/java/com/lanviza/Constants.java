package com.lanviza;

/**
 * Wire names of the SDK server's methods and parameters, intent extras, preference keys and the
 * texts the SDK shows or logs. The server dispatches on "?method=" with the METHOD_ values.
 */
public class Constants {

    /**
     * These values are sent as they are; renaming one breaks the call to the server.
     */
    public static final String METHOD_START_SESSION = "startSession";
    public static final String METHOD_RESUME_SESSION = "resumeSession";
    public static final String METHOD_UPDATE_SESSION = "updateSession";
    public static final String METHOD_END_SESSION = "endSession";
    public static final String METHOD_SEND_EVENTS = "sendEvents";
    public static final String METHOD_SEND_COMPRESSED = "sendCompressed";
    public static final String METHOD_SEND_SESSION_INFO = "sendSessionInfo";
    public static final String METHOD_UPLOAD_IMAGE = "uploadImage";
    public static final String METHOD_SEND_USER_INFO = "sendUserInfo";
    public static final String METHOD_SEND_CRASHES = "sendCrashes";
    public static final String METHOD_SEND_SCREENS = "sendScreens";
    public static final String METHOD_SEND_LOGS = "sendLogs";
    public static final String METHOD_SEND_CUSTOM_DATA = "sendCustomData";
    public static final String METHOD_SEND_CUSTOM_EVENT = "sendCustomEvent";
    public static final String METHOD_SEND_FEEDBACK = "sendFeedback";
    public static final String METHOD_VALIDATE_HASHED_EMAILS = "validateHashedEmails";
    public static final String METHOD_AUTHENTICATE_TESTER = "authenticateTester";

    // start-session form keys
    public static final String KEY_APP_TOKEN = "appToken";
    public static final String KEY_BUILD = "build";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_DEVICE_DATA = "deviceData";
    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";
    public static final String KEY_SDK_VERSION = "sdkVersion";

    // keys of the activity-for-result event
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_ACTIVITIES = "activities";

    /**
     * Query key of the screen name in a screenshot upload.
     */
    public static final String SCREEN_NAME_KEY = "screenName";

    /**
     * Brief format, "I/Tag( 123): text", the one ProcessLogcatReader parses.
     */
    public static final String LOGCAT_COMMAND = "logcat -v brief";

    /**
     * Intent extra names that senders and receivers must agree on.
     */
    public static final String EXTRA_SESSION_TOKEN = "com.lanviza.extra.SESSION_TOKEN";
    /**
     * Seconds into the session, a float.
     */
    public static final String EXTRA_TIMESTAMP = "com.lanviza.extra.TIMESTAMP";
    public static final String EXTRA_ASK_EMAIL = "com.lanviza.extra.ASK_EMAIL";

    /**
     * Preference key; renaming it loses the saved acceptance.
     */
    public static final String TOS_ACCEPTED_KEY = "tosAccepted";

    /**
     * Texts shown to the user in the account chooser and the login flow.
     */
    public static final String ADD_ACCOUNT_OPTION = "Add account";
    public static final String SELECT_ACCOUNT_TITLE = "Select your account";
    public static final String AUTHENTICATING_ACCOUNT_MESSAGE = "Authenticating the tester account";
    public static final String LAUNCH_FAILED_MESSAGE = "Could not launch the main activity";
    /**
     * Error texts shown to the user when a server call fails.
     */
    public static final String ERROR_CONNECTION = "Could not reach the server. Please check your connection and try again.";
    public static final String ERROR_GENERIC = "Something went wrong. Please try again.";

    /**
     * Texts shown or logged by the feedback flow.
     */
    public static final String FEEDBACK_DIALOG_TITLE = "Would you like to send feedback?";
    public static final String FEEDBACK_DIALOG_MESSAGE = "Showing the feedback dialog";
    public static final String FEEDBACK_CANCELLED_MESSAGE = "Feedback cancelled";
    public static final String LOG_FEEDBACK_SENT = "Feedback sent";
    public static final String LOG_FEEDBACK_FAILED = "Feedback could not be sent";

    /**
     * Shown when the server reports the build as expired.
     */
    public static final String NOTICE_TITLE = "Build expired";
    public static final String NOTICE_MESSAGE = "This build has expired. Please install a newer build.";
    public static final String NOTICE_LOG_MESSAGE = "Showing the build expired notice";

    /**
     * Log texts of the screenshot upload.
     */
    public static final String SCREENSHOT_BLANK_MESSAGE = "Screenshot is blank, not sent";
    public static final String SCREENSHOT_ERROR_MESSAGE = "Could not send the screenshot";
    public static final String SCREENSHOT_RESEND_FAILED = "Could not resend the screenshot";
    public static final String SCREENSHOT_SENT_PREFIX = "Sent screenshot of ";
}
