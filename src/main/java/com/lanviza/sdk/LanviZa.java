/*
 * Acts as the process-wide singleton that instrumented app code calls through static hooks,
 * turning activity lifecycle, touch and key input, started intents, dialogs, and surface and GL
 * draws into events on one shared EventManager queue. Lifecycle hooks drive the setup order:
 * initialize loads preferences, project settings and system services once, then startSession
 * installs the metric collectors and one Timer that runs the periodic tasks. GL frame capture
 * reuses one pixel array sized to the current surface. The frameBusy and readingPixels flags guard
 * it, and lastFrameTime throttles it against the configured screenshot interval. Most mutable
 * state sits in package fields that the helper classes built with this instance read and write,
 * and many hooks dereference options, so they expect initialize to have loaded it first.
 */
package com.lanviza.sdk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanviza.AppInfo;
import com.lanviza.BatteryListener;
import com.lanviza.BatteryReceiver;
import com.lanviza.Constants;
import com.lanviza.DeviceInfo;
import com.lanviza.Event;
import com.lanviza.ProjectInfo;
import com.lanviza.ScreenshotRecord;
import com.lanviza.SensorListener;
import com.lanviza.SessionInfo;
import com.lanviza.SessionState;
import com.lanviza.ShakeDetector;
import com.lanviza.WrappedSurfaceHolder;
import com.lanviza.camera.CameraOverlayView;
import com.lanviza.capture.CaptureListener;
import com.lanviza.crash.CrashHandler;
import com.lanviza.http.HttpCallback;
import com.lanviza.http.RequestParams;
import com.lanviza.logcat.LogcatListener;
import com.lanviza.logcat.LogcatReader;
import com.lanviza.logcat.LogcatReaderBase;
import com.lanviza.logcat.ProcessLogcatReader;
import com.lanviza.metrics.AppStateCollector;
import com.lanviza.metrics.CollectorScheduler;
import com.lanviza.metrics.CpuCollector;
import com.lanviza.metrics.DiskCollector;
import com.lanviza.metrics.ForegroundAppCollector;
import com.lanviza.metrics.LocationCollector;
import com.lanviza.metrics.MemoryCollector;
import com.lanviza.metrics.OperatorCollector;
import com.lanviza.metrics.SignalCollector;
import com.lanviza.metrics.TrafficCollector;
import com.lanviza.metrics.WifiCollector;
import com.lanviza.net.ApiClient;
import com.lanviza.net.NetworkUtils;
import com.lanviza.offline.EventManager;
import com.lanviza.sdk.actions.Action;
import com.lanviza.sdk.activities.AutoUpdateActivity;
import com.lanviza.sdk.activities.ProvideFeedbackActivity;
import com.lanviza.sdk.activities.WelcomeActivity;
import com.lanviza.sdk.trackers.AnalyticsTracker;
import com.lanviza.sdk.trackers.MixpanelTracker;
import com.lanviza.sdk.trackers.NewRelicTracker;
import com.lanviza.settings.OptionsParser;
import com.lanviza.settings.OptionsView;
import com.lanviza.stats.FpsCounter;
import com.lanviza.util.BitmapUtils;
import com.lanviza.util.DialogFactory;
import com.lanviza.util.FrameResult;
import com.lanviza.util.JsonUtils;
import com.lanviza.util.ScreenCapture;
import com.lanviza.util.UrlUtils;
import com.lanviza.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class LanviZa {
	/**
	 * Guards only the creation step in getInstance, so at most one instance is built even when
	 * hooks fire on several threads at once.
	 */
	static final Object INSTANCE_LOCK = new Object();
	public static SessionState APP_STATE_PROVIDER = new LanviZaDelegate();
	/**
	 * Volatile so the double-checked read in getInstance sees a fully constructed object without
	 * taking the lock on every hook call.
	 */
	private static volatile LanviZa instance = null;
	private JSONObject deviceData;
	ApiClient restClient;
	ProjectInfo sessionAsset;
	SessionInfo session = null;
	Handler screenshotHandler;
	EventManager eventQueue = new EventManager();
	CrashHandler crashHandler = new CrashHandler(this.eventQueue, APP_STATE_PROVIDER);
	AppInfo appInfo = new AppInfo();
	/**
	 * Weak so a destroyed activity can be collected. It is set on resume and cleared on pause,
	 * which is how handleActivityStopped tells whether another activity has taken over.
	 */
	WeakReference activityRef = null;
	private SharedPreferences preferences;
	ScreenCapture screenCapture = null;
	LogcatReaderBase logReader = null;
	String filesDirPath = null;
	int testerId = 0, projectId = 0, buildId = 0;
	private String mainActivityName;
	String installerPackageName;
	String appName, appVersionName;
	int appVersionCode;
	String serverUrl = null;
	String serverEndpoint = null;
	private boolean initialized = false;
	private ActivityManager activityManager = null;
	AccountManager accountManager = null;
	private PackageManager packageManager = null;
	private TelephonyManager telephonyManager = null;
	private ShakeDetector sensorListener = new ShakeDetector();
	OptionsView options;
	private String currentActivityName = "";
	private String lastReportedActivity = "";
	private LocationManager locationManager;
	private SensorManager sensorManager;
	/**
	 * Shared sequence for image uploads. It is pre-incremented before each use, so the first
	 * upload carries seq 1.
	 */
	int frameSeq = 0;
	/**
	 * Time of the last completed GL pixel read. Capture paths compare it with
	 * options.getScreenshotInterval() to throttle reads.
	 */
	long lastFrameTime = 0;
	boolean frameBusy = false;
	boolean isCapturingView = false;
	long lastCaptureTime = 0;
	/**
	 * Re-entrancy guard around glReadPixels. It keeps two capture paths from writing into the
	 * shared pixels array at the same time.
	 */
	boolean readingPixels = false;
	int callCount = 0;
	long sessionStartTime;
	/**
	 * Size of the current pixels array. A zero width or height makes handleGlDraw skip capture
	 * entirely, so resizeFrame resets both to zero when allocation fails.
	 */
	int frameWidth = 0;
	int frameHeight = 0;
	private IntBuffer pixelBuffer = null;
	int[] pixels = null;
	Action buildExpiredHandler = null;
	/**
	 * One battery receiver per context, held weakly so a collected activity drops its entry. It
	 * also stops registerBatteryReceiver from registering twice on the same context.
	 */
	private WeakHashMap batteryReceivers = new WeakHashMap();
	/**
	 * Maps the raw holder, or the view's own holder, to its wrapper so that drawSurfaceView can
	 * find the wrapper from the view alone.
	 */
	private WeakHashMap surfaceHolders = new WeakHashMap();
	List pendingEvents = Collections.synchronizedList(new ArrayList());
	WeakReference previousActivity = null;
	private long lastRefresh = 0;
	CollectorScheduler hookManager = new CollectorScheduler();
	private boolean started = false;
	/**
	 * Edge-trigger state for the network events: only a change between available and unavailable
	 * emits an event.
	 */
	private boolean dataNetworkAvailable = true;
	boolean recordingPaused = false;
	ScreenshotRecord pendingScreenshot = null;

	private CameraOverlayView motionDetector = null;

	AlertDialog dialog = null;
	DialogInterface.OnClickListener positiveListener = new ConfirmClickListener(this);
	DialogInterface.OnClickListener negativeListener = new DismissClickListener(this);
	DialogInterface.OnCancelListener cancelListener = new FeedbackCancelListener(this);
	private SensorListener shakeListener = new FeedbackDialogPresenter(this);

	/**
	 * Toggled in opposite directions by onAppForeground and onAppBackground. Each of those two
	 * sends its state event only when the other one ran last, or, for the first foreground, from
	 * the initial true.
	 */
	boolean inForeground = true;
	HttpCallback responseHandler = new ServerResponseHandler(this);
	TrafficCollector networkMonitor = null;
	private LocationCollector locationHook = null;
	private SessionLimitTask sessionTimeoutTask = new SessionLimitTask(this);
	/**
	 * Weakly keyed by WebView. Holds the decoded URL taken from the last matching page data loaded
	 * into that view.
	 */
	WeakHashMap webViewUrls = new WeakHashMap(2);
	long lastUpdate = 0;
	WeakReference touchView = null;
	/**
	 * Synchronized because dialogs are added from UI hooks while timer tasks walk the list. Weak
	 * entries let dismissed dialogs be collected.
	 */
	final List<WeakReference<Dialog>> dialogs = Collections.synchronizedList(new ArrayList<WeakReference<Dialog>>());
	WeakReference toastRef = null;
	FpsCounter fpsCounter = new FpsCounter();
	private WeakHashMap glRenderers = new WeakHashMap();
	TimingStats timingStats = new TimingStats();
	private Runnable bitmapSaveTask = new BitmapSaveTask(this);
	FrameResult frameResult = null;
	Bitmap lastBitmap = null;
	List assetList = null;
	Runnable recordTask = new ScreenshotTask(this);
	CaptureListener frameSink = new ScreenRenderer(this);
	private long lastDrawTime = 0;
	DialogCollectorTask frameTask = new DialogCollectorTask(this);
	ViewCaptureTask viewCaptureTask = new ViewCaptureTask(this);
	private ViewPostTask viewPostTask = new ViewPostTask(this);
	private SessionRefreshTask sessionRefreshTask = new SessionRefreshTask(this);
	Set secureViewIds = new HashSet(8);
	String correlationId = null;
	/**
	 * Set before the request is made, so the correlation id is posted at most once even if that
	 * request fails.
	 */
	private boolean correlationSent = false;
	private LogcatListener logListener = new LogListener(this);
	private BatteryListener batteryListener = new EventListener(this);
	private AnalyticsTracker analyticsSender;
	private MixpanelTracker mixpanelSender;
	private NewRelicTracker newRelicSender;

	// Accessors used by the helper classes of this package.
	static Event appStateEvent(int type) {
		return createAppStateEvent(type);
	}

	/**
	 * Forwards to the private showBuildExpired for helper classes in this package, like the other
	 * static forwarders here.
	 */
	static void access$9000(LanviZa fairy, Activity activity) {
		fairy.showBuildExpired(activity);
	}

	static void handleDialogShown(LanviZa fairy, Object shownDialog) {
		fairy.handleDialogShown(shownDialog);
	}

	static void logVerbose(LanviZa fairy, String message) {
		fairy.logVerbose(message);
	}

	static void logError(LanviZa fairy, String message, Throwable error) {
		fairy.logError(message, error);
	}

	static void sendAppStateEvent(LanviZa fairy, int type) {
		fairy.sendAppStateEvent(type);
	}

	static void resendScreenshot(LanviZa fairy, ScreenshotRecord record) {
		fairy.resendScreenshot(record);
	}

	static void endSession(LanviZa fairy, String sessionToken) {
		fairy.endSession(sessionToken);
	}

	static void savePreviousSessionToken(LanviZa fairy, String sessionToken) {
		fairy.savePreviousSessionToken(sessionToken);
	}

	/**
	 * The crash handler is installed before the trackers are built, and all three trackers write
	 * into the same eventQueue as the rest of the class.
	 */
	private LanviZa() {
		logVerbose("Constructing SDK instance, version=20160217-c14b86d4");
		this.crashHandler.installHandler();
		this.analyticsSender = new AnalyticsTracker(this.eventQueue);
		this.mixpanelSender = new MixpanelTracker(this.eventQueue);
		this.newRelicSender = new NewRelicTracker(this.eventQueue);
	}

	public SharedPreferences getSharedPreferences()
  {
    return this.preferences;
  }

	/**
	 * Does nothing unless the options enable logcat. The presence of /dev/log/main picks between
	 * the file-based reader and the process-based reader, and both report to the same logListener.
	 */
	private void startLogReader()
  {
    if (this.options.isLogcatEnabled())
    {
      logVerbose("Session settings requested we'd record logcat");
      if (new File("/dev/log/main").exists())
      {
        logVerbose("using LogFileReader");
        this.logReader = new LogcatReader(this.logListener);
      }
      else
      {
        logVerbose("using LogcatReader");
        this.logReader = new ProcessLogcatReader(this.logListener);
      }
      this.logReader.start();
    }
  }

	public JSONObject getDeviceData() {
    return deviceData;
  }

	/**
	 * Runs its body only once per process because started is never cleared. It needs options, so
	 * it is only reached after initialize from the lifecycle handlers.
	 */
	private void startSession() {
		if (!started) {
			started = true;
			sessionStartTime = System.currentTimeMillis();
			installHooks();
			startLogReader();
			// A separate looper thread is created so that the DeviceInfoSender post runs off the
			// calling thread, which is the UI thread for lifecycle hooks.
			HandlerThread thread = new HandlerThread(
					"lanviza-network-thread", 1);
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			handler.post(new DeviceInfoSender(this));
		}
	}

	public ProjectInfo getSessionAsset() {
		return sessionAsset;
	}

	public SessionInfo getSession() {
		return session;
	}

	/**
	 * initialized is set before the work, so a failure part-way through is logged but never
	 * retried, and the remaining steps in the try block are skipped.
	 */
	public void initialize(Context context) {
		if (!initialized) {
			initialized = true;
			try {
				preferences = context.getApplicationContext().getSharedPreferences("lanviza.preferences", Context.MODE_PRIVATE);
				// Must come before the shake check below, because reloadSessionAsset is what
				// creates options.
				reloadSessionAsset(context);
				deviceData = collectDeviceData(context);
				packageManager = context.getPackageManager();
				activityManager = (ActivityManager) context.getSystemService("activity");
				accountManager = (AccountManager) context.getSystemService("account");
				telephonyManager = (TelephonyManager) context.getSystemService("phone");
				WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
				NetworkUtils.init((ConnectivityManager) context.getSystemService("connectivity"), wifiManager);
				locationManager = (LocationManager) context.getSystemService("location");
				sensorManager = (SensorManager) context.getSystemService("sensor");
				// The listener is wired even when shake is off, but the sensor is registered only
				// when the options ask for shake-to-feedback.
				sensorListener.setListener(shakeListener);
				if (options.isShakeForFeedback()) {
					registerShakeListener(context);
				}
				// Offline events are persisted only when the app has a files directory; otherwise
				// the queue is left without a persist dir.
				if (context.getFilesDir() != null) {
					filesDirPath = context.getFilesDir().getAbsolutePath();
					logVerbose("Crashes and temporary data will be stored at " + filesDirPath);
				}
				if (filesDirPath != null) {
					eventQueue.setPersistDir(new File(filesDirPath));
				}
				try {
					installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
				} catch (Throwable t) {
					// the installer is optional information
				}
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
				appVersionCode = packageInfo.versionCode;
				appVersionName = packageInfo.versionName;
			} catch (Exception e) {
				logError("Failed to initialize", e);
			}
			// Lifecycle callbacks can only be registered from an Activity context on API 14 or
			// later. A Service or application context relies on the static hooks instead.
			if (context instanceof Activity) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						((Activity) context).getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
					}
				} catch (Exception e) {
					logError("Exception caught and ignored", e);
				}
			}
		}
	}

	/**
	 * Copies the identifiers out of the loaded project info into fields and rebuilds options. Any
	 * load or parse failure propagates to the caller, and for initialize that ends the setup
	 * block.
	 */
	public void reloadSessionAsset(Context context) throws IOException, JSONException {
		sessionAsset = ProjectInfo.load(context);
		projectId = sessionAsset.getProjectId();
		buildId = sessionAsset.getBuildId();
		testerId = sessionAsset.getTesterId();
		serverUrl = sessionAsset.getTokenKey();
		serverEndpoint = sessionAsset.getServerEndpoint();
		applyOptions(sessionAsset.getOptions());
		logVerbose("Initializing LanviZa with testerId " + sessionAsset.getTesterId() + " and server endpoint " + sessionAsset.getServerEndpoint());
		logVerbose("Loaded with options: " + options.toString());
		if (!options.isVideoEnabled()) {
			logVerbose("As requested by developer, not recording video at all");
		}
	}

	protected void applyOptions(String optionsString) {
		// The options string is a comma-separated list. For example "a,b" yields the tokens a and
		// b for the parser, and the new options replace those on the event queue too.
		options = new OptionsParser().parseOptions(optionsString.split(","));
		eventQueue.setOptions(options);
	}

	public OptionsView getOptions() {
		return options;
	}

	/**
	 * Returns null both when no activity is resumed and when the referenced activity has already
	 * been collected.
	 */
	final Activity getCurrentActivity() {
		WeakReference ref = activityRef;
		return ref != null ? (Activity) ref.get() : null;
	}

	public ApiClient getRestClient() {
		return restClient;
	}

	/**
	 * Only one receiver is ever registered per context, so repeated resumes of the same activity
	 * do not stack receivers.
	 */
	private void registerBatteryReceiver(Context context) {
		if (options.isBatteryEnabled() && !batteryReceivers.containsKey(context)) {
			IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
			BatteryReceiver receiver = new BatteryReceiver();
			receiver.setListener(batteryListener);
			context.registerReceiver(receiver, filter);
			batteryReceivers.put(context, receiver);
			logVerbose("Registered battery receiver " + receiver + " on " + context);
		}
	}

	/**
	 * Removing from the map first means a second call for the same context finds nothing and does
	 * not unregister twice.
	 */
	private void unregisterBatteryReceiver(Context context) {
		if (options.isBatteryEnabled()) {
			BroadcastReceiver receiver = (BroadcastReceiver) batteryReceivers.remove(context);
			if (receiver != null) {
				logVerbose("Unregistering battery receiver " + receiver + " from context " + context);
				context.unregisterReceiver(receiver);
			}
		}
	}

	private void registerShakeListener(Context context) {
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * The SDK's own screens come back null from the filter, so opening them neither initializes
	 * nor starts a session.
	 */
	private void handleActivityCreated(Activity activity) {
		if (filterLanviZaActivity(activity) != null) {
			initialize(activity);
			startSession();
		}
	}

	/**
	 * Order matters: initialize and startSession must run before options is used, and the activity
	 * name is reported before activityRef points at the new activity.
	 */
	private void handleActivityResumed(Activity activity) {
		if (filterLanviZaActivity(activity) != null) {
			initialize(activity);
			startSession();
			currentActivityName = activity.getClass().getName();
			reportActivityChange();
			activityRef = new WeakReference<>(activity);
			onAppForeground();
			// Runs the dialog collector once right away on the calling thread instead of waiting
			// for its next 250 ms timer tick.
			frameTask.run();
			logVerbose("onActivityResumed " + currentActivityName);
			registerBatteryReceiver(activity);
			registerMotionDetector(activity);
		}
	}

	private void unregisterMotionDetector(Context context) {
		if (motionDetector != null) {
			motionDetector.hide(context);
			motionDetector = null;
		}
	}

	/**
	 * Only one camera overlay exists at a time. It is created on resume when front-camera video is
	 * enabled and removed on pause.
	 */
	private void registerMotionDetector(Context context) {
		if (options != null && options.isVideoFrontCameraEnabled() && motionDetector == null) {
			motionDetector = new CameraOverlayView(context, new FrontCameraListener(this));
			motionDetector.show(context);
		}
	}

	/**
	 * Clearing activityRef here lets handleActivityStopped detect backgrounding. Any open SDK
	 * dialog is dismissed, and the per-activity battery receiver and overlay are released.
	 */
	private void handleActivityPaused(Activity activity) {
		activityRef = null;
		DialogFactory.dismiss(dialog);
		dialog = null;
		unregisterBatteryReceiver(activity);
		unregisterMotionDetector(activity);
	}

	/**
	 * If A is paused, B resumed and then A stopped, activityRef already points at B, so no
	 * background transition is recorded. Only a stop with nothing resumed counts as backgrounding.
	 */
	private void handleActivityStopped(Activity activity) {
		if (activityRef == null) {
			onAppBackground();
		}
	}

	/**
	 * The state event, hook resume and log resume happen only when background recording is off,
	 * because with it on nothing was paused.
	 */
	private void onAppForeground() {
		if (inForeground && options != null && !options.isRecordOnBackground()) {
			if (eventQueue != null) {
				sendAppStateEvent(5);
			}
			hookManager.resume();
			if (logReader != null) {
				logReader.resumeReading();
			}
		}
		inForeground = false;
	}

	/**
	 * Runs the collectors once more and flushes the queue before pausing them, so the last samples
	 * and event 4 are sent before the app goes quiet.
	 */
	private void onAppBackground() {
		if (eventQueue != null) {
			if (!inForeground && options != null && !options.isRecordOnBackground()) {
				hookManager.run();
				sendAppStateEvent(4);
				eventQueue.forceFlush();
				hookManager.pause();
				if (logReader != null) {
					logReader.pause();
				}
			}
			inForeground = true;
		}
	}

	public static void onLocationChanged(Location location) {
		getInstance().handleLocationChanged(location);
	}

	public static boolean isTaskRoot(Activity activity) {
		return getInstance().isMainActivity(activity);
	}

	private void handleBackPressed(Activity activity) {
	}

	/**
	 * Records the raw screen coordinates truncated to int. For example a rawX of 120.7 is stored
	 * as 120.
	 */
	public void onViewTouch(View view, MotionEvent event) {
		Map map = new HashMap<>(4);
		map.put("t", 0);
		map.put("act", event.getAction());
		map.put("x", (int) event.getRawX());
		map.put("y", (int) event.getRawY());
		Event touchEvent = new Event(3, map);
		eventQueue.addEvent(touchEvent);
	}

	/**
	 * Every value except the locale fields is stored as a string. If any step throws, the object
	 * is returned holding only the keys added before the failure.
	 */
	private JSONObject collectDeviceData(Context context) {
		JSONObject object = new JSONObject();
		try {
			DeviceInfo info = new DeviceInfo();
			int cpuCores = info.getCpuCores();
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int widthPixels = displayMetrics.widthPixels;
			int heightPixels = displayMetrics.heightPixels;
			int densityDpi = displayMetrics.densityDpi;
			object.put("product", Build.PRODUCT);
			object.put("deviceModel", Build.MODEL);
			object.put("brand", Build.BRAND);
			object.put("bootloader", Build.BOOTLOADER);
			object.put("board", Build.BOARD);
			object.put("deviceId", Build.ID);
			object.put("device", Build.DEVICE);
			object.put("display", Build.DISPLAY);
			object.put("manufacturer", Build.MANUFACTURER);
			object.put("osRelease", Build.VERSION.RELEASE);
			object.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
			object.put("screenWidth", String.valueOf(widthPixels));
			object.put("screenHeight", String.valueOf(heightPixels));
			object.put("screenDensity", String.valueOf(densityDpi));
			object.put("cpuCores", String.valueOf(cpuCores));
			object.put("abi", Build.CPU_ABI);
			object.put("abi2", Build.CPU_ABI2);
			object.put("memorySize", String.valueOf(info.getMemorySize()));
			object.put("osVersion", info.getOsVersion());
			object.put("isRoot", String.valueOf(info.isRooted()));
			object.put("localeCountry", Locale.getDefault().getCountry());
			object.put("localeLanguage", Locale.getDefault().getLanguage());
		} catch (Exception e) {
			// whatever was collected so far is returned
		}
		return object;
	}

	private void sendAppStateEvent(int type) {
		HashMap map = new HashMap<>(1);
		map.put("type", type);
		Event event = new Event(16, map);
		eventQueue.addEvent(event);
	}

	/**
	 * The handler runs at most once. On success the session is dropped, so isSessionActive turns
	 * false; if start throws, both the session and the handler are kept.
	 */
	private void showBuildExpired(Activity activity) {
		if (buildExpiredHandler != null) {
			try {
				buildExpiredHandler.start(activity);
				session = null;
				buildExpiredHandler = null;
			} catch (Throwable t) {
				Log.w("TESTFAIRYSDK", "BuildExpired Throwable", t);
			}
		}
	}

	private void logVerbose(String message) {
		Log.v("TESTFAIRYSDK", message);
	}

	private void logError(String message, Throwable error) {
		Log.e("TESTFAIRYSDK", message, error);
	}

	/**
	 * The foreground-app, operator and disk collectors are always added; the rest depend on their
	 * option flags. Everything is registered before the timer starts running hookManager.
	 */
	private void installHooks() {
		logVerbose("Installing hooks");
		if (options.isCpuEnabled()) {
			CpuCollector cpuCollector = new CpuCollector(eventQueue);
			hookManager.add(cpuCollector);
		}
		if (options.isNetworkEnabled()) {
			networkMonitor = new TrafficCollector(eventQueue);
			hookManager.add(networkMonitor);
		}
		if (options.isMemoryEnabled()) {
			MemoryCollector memoryCollector = new MemoryCollector(eventQueue);
			hookManager.add(memoryCollector);
		}
		ForegroundAppCollector foregroundAppCollector = new ForegroundAppCollector(eventQueue, activityManager, packageManager);
		hookManager.add(foregroundAppCollector);
		if (options.isPhoneSignalEnabled()) {
			SignalCollector signalCollector = new SignalCollector(eventQueue, telephonyManager);
			hookManager.add(signalCollector);
		}
		OperatorCollector operatorCollector = new OperatorCollector(eventQueue, telephonyManager);
		hookManager.add(operatorCollector);
		if (options.isGpsEnabled()) {
			locationHook = new LocationCollector(eventQueue, locationManager);
			hookManager.add(locationHook);
		}
		if (options.isWifiEnabled()) {
			WifiCollector wifiCollector = new WifiCollector(eventQueue, NetworkUtils.getWifiManager());
			hookManager.add(wifiCollector);
		}
		if (options.isAnrEnabled()) {
			AppStateCollector appStateCollector = new AppStateCollector(eventQueue, APP_STATE_PROVIDER);
			hookManager.add(appStateCollector);
		}
		hookManager.add(new DiskCollector(eventQueue));
		if (options.isVideoFrontCameraEnabled()) {
		}
		// All these tasks share one Timer thread, so a slow task delays the others. Periods in ms:
		// recorder 1000, frames 250, collectors 1000, upload 1000, keep-alive 60000, view post 500.
		// The delayed start task runs once after 5000.
		Timer timer = new Timer("lanviza-recorder");
		timer.schedule(new FpsTask(this), 0L, 1000L);
		timer.schedule(frameTask, 0L, 250L);
		timer.schedule(hookManager, 0L, 1000L);
		timer.schedule(new FeedbackCheckTask(this), 0L, 1000L);
		timer.schedule(new FlushTask(this), 0L, 60000L);
		timer.schedule(new PendingReportsTask(this), 5000L);
		timer.schedule(viewPostTask, 0L, 500L);
		// A cap of -1 means no limit. Otherwise sessionTimeoutTask runs once, the cap in
		// milliseconds after the session started.
		if (options.getSessionLengthCap() != -1L) {
			timer.schedule(sessionTimeoutTask, options.getSessionLengthCap());
		}
		// screenshotHandler is created only here, so it stays null until a session has started and
		// its hooks are installed.
		HandlerThread thread = new HandlerThread("lanviza-screenshot-handler", 1);
		thread.start();
		screenshotHandler = new Handler(thread.getLooper());
	}

	/**
	 * Tries 11025, then 22050, then 44100 Hz. The next doubling, 88200, exceeds 44100 and ends the
	 * loop with no recorder.
	 */
	final void startAudioRecording() {
		try {
			int bufferSize = 0;
			int sampleRate = 11025;
			InstrAudioRecord record;
			// try doubling sample rates until a recorder can be initialized
			while (true) {
				if (sampleRate > 44100) {
					record = null;
					break;
				}
				bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				Log.d("TESTFAIRYSDK", "For mic, our buffer will be " + bufferSize + " bytes in size");
				record = new InstrAudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					Log.d("TESTFAIRYSDK", "AudioRecord object allocated");
					break;
				}
				Log.d("TESTFAIRYSDK", "Could not initialize AudioRecord object at " + sampleRate + " hz");
				sampleRate <<= 1;
			}
			if (record == null) {
				Log.e("TESTFAIRYSDK", "Could not initialize AudioRecord instance at any samplerate");
				return;
			}
			record.startRecording();
			// The period is one second divided by how many buffers of 16-bit mono data fill a
			// second. For example, at 11025 Hz with a 4410-byte buffer: 11025 * 4 = 44100, divided
			// by 4410 gives 10, so the task runs every 100 ms.
			new Timer().schedule(new AudioRecordTask(this, record, bufferSize), 0L, 1000 / (int) ((float) (sampleRate * 2 * 2) / bufferSize));
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked locking: the unsynchronized first check keeps the common path lock-free, and
	 * the second check inside the lock stops two racing threads from both constructing.
	 */
	public static LanviZa getInstance() {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new LanviZa();
				}
			}
		}
		return instance;
	}

	/**
	 * With a cap of 600000 ms, a session that started at time T stays active until T + 600000.
	 * Without a session it is never active, whatever the cap.
	 */
	final boolean isSessionActive() {
		return session != null && (options.getSessionLengthCap() == -1L || System.currentTimeMillis() <= sessionStartTime + options.getSessionLengthCap());
	}

	/**
	 * Available again triggers a forced flush so events queued while offline go out at once. The
	 * unavailable side does not flush.
	 */
	final void onDataNetworkAvailable() {
		if (!dataNetworkAvailable) {
			dataNetworkAvailable = true;
			Map map = new HashMap<>(2);
			map.put("data", "true");
			Event event = new Event(15, map);
			eventQueue.addEvent(event);
			Log.d("TESTFAIRYSDK", "Data network is available again");
			eventQueue.forceFlush();
		}
	}

	final void onDataNetworkUnavailable() {
		if (dataNetworkAvailable) {
			dataNetworkAvailable = false;
			Map map = new HashMap<>(2);
			map.put("data", "false");
			Event event = new Event(15, map);
			eventQueue.addEvent(event);
			Log.d("TESTFAIRYSDK", "Data network is unavailable");
		}
	}

	/**
	 * Uploads the stored image with its original params and callback. If the upload throws,
	 * recording is resumed, which also discards the pending screenshot.
	 */
	private void resendScreenshot(ScreenshotRecord record) {
		try {
			logVerbose("Resending previous screenshot");
			new ApiClient(session.getEndpoint()).uploadImage(record.params, record.imageData, record.callback);
		} catch (Throwable t) {
			Log.e("TESTFAIRYSDK", Constants.SCREENSHOT_RESEND_FAILED);
			resumeRecording();
		}
	}

	public void sendFrontCameraCapture(long timestamp, Bitmap bitmap) {
		if (isSessionActive()) {
			try {
				Map map = new HashMap<>(8);
				map.put("sessionToken", session.getSessionToken());
				map.put("timestamp", String.valueOf(timestamp));
				map.put("type", String.valueOf(1));
				// The counter advances before use, as for screenshots, so no two uploads share a
				// seq.
				map.put("seq", String.valueOf(++frameSeq));
				new ApiClient(session.getEndpoint()).uploadImage(map, BitmapUtils.compress(bitmap, 60), new HttpCallback());
			} catch (Throwable t) {
				Log.e("TESTFAIRYSDK", "Exception", t);
			}
		}
	}

	/**
	 * Stamps lastCaptureTime on pause as well as on resume, so capture timing restarts from the
	 * moment the state changed.
	 */
	final void pauseRecording() {
		recordingPaused = true;
		frameBusy = false;
		lastCaptureTime = System.currentTimeMillis();
	}

	/**
	 * Clears every buffered frame artifact, so after a resume nothing captured before the pause
	 * gets uploaded.
	 */
	final void resumeRecording() {
		recordingPaused = false;
		pendingScreenshot = null;
		lastBitmap = null;
		frameResult = null;
		frameBusy = false;
		lastCaptureTime = System.currentTimeMillis();
	}

	final String getCurrentActivityName() {
		return currentActivityName;
	}

	private void handleDialogShown(Object shownDialog) {
		// Kept weakly for DialogCollectorTask, which draws them over the activity. A text toast
		// has no view here (the system draws it), so there is nothing of it to keep.
		if (shownDialog instanceof Dialog) {
			dialogs.add(new WeakReference<>((Dialog) shownDialog));
		} else if (shownDialog instanceof Toast && ((Toast) shownDialog).getView() != null) {
			toastRef = new WeakReference<>(shownDialog);
		}
	}

	private AlertDialog showDialog(AlertDialog.Builder builder) {
		return builder.show();
	}

	public static void oTFPC(String checkpoint) {
		getInstance().logCheckpoint(checkpoint);
	}

	public static void oTFL(String message) {
		getInstance().logTestFlight(message);
	}

	public static void oCIV(View view) {
		getInstance().setTouchView(view);
	}

	/**
	 * Returns null for the SDK's own feedback, update and welcome screens, and the activity itself
	 * otherwise. Callers treat null as the cue to ignore the event.
	 */
	public static Activity filterLanviZaActivity(Activity activity) {
		return activity != null && (activity instanceof AutoUpdateActivity
				|| activity instanceof ProvideFeedbackActivity || activity instanceof WelcomeActivity) ? null : activity;
	}

	public static void oUR() {
		getInstance().captureGlFrame();
	}

	/**
	 * Throttled by the screenshot interval and skipped while another read is running or a frame is
	 * still busy. The array is reallocated whenever the surface size changes.
	 */
	private void captureGlFrame() {
		callCount++;
		if (options.isVideoEnabled() && System.currentTimeMillis() - lastFrameTime >= options.getScreenshotInterval()) {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetCurrentDisplay();
			if (display != EGL10.EGL_NO_DISPLAY && !frameBusy && !readingPixels) {
				readingPixels = true;
				try {
					EGLSurface surface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
					int width = getSurfaceWidth(egl, display, surface);
					int height = getSurfaceHeight(egl, display, surface);
					GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
					// A size change reallocates the array. For example a 720x1280 surface needs
					// 921600 ints, and the IntBuffer wraps that same array so glReadPixels writes
					// straight into pixels.
					if (frameWidth != width || frameHeight != height || pixels == null || pixelBuffer == null) {
						frameWidth = width;
						frameHeight = height;
						pixels = new int[frameWidth * frameHeight];
						pixelBuffer = IntBuffer.wrap(pixels);
					}
					gl.glReadPixels(0, 0, frameWidth, frameHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
					BitmapUtils.processPixels(pixels);
					lastFrameTime = System.currentTimeMillis();
				} catch (Throwable t) {
					// A failed read returns without touching lastFrameTime, so the next call may
					// try again at once; the finally block still clears readingPixels.
					return;
				} finally {
					readingPixels = false;
				}
			}
		}
	}

	public static String[] aml(String[] assets) {
		List list = new LinkedList<>();
		// Only the exact name lanviza_session.json is removed. The order of the other names is
		// kept.
		for (String name : assets) {
			if (name.equals("lanviza_session.json")) {
				Log.v("TESTFAIRYSDK", "Removing " + name + " from assets list");
			} else {
				list.add(name);
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	public static void LDWBU(WebView view, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		getInstance().handleWebViewData(view, baseUrl, data, mimeType, encoding, historyUrl);
	}

	public static void onPreviewFrame(byte[] data, Camera camera) {
		getInstance().handlePreviewFrame(data, camera);
	}

	public static void onShow(Object shownDialog) {
		getInstance().handleDialogShown(shownDialog);
	}

	public static AlertDialog onShow(AlertDialog.Builder builder) {
		return getInstance().showDialog(builder);
	}

	public static void sendAnalyticsEvent(Map map) {
		getInstance().analyticsSender.sendEvent(map);
	}

	public static void setAnalyticsScreenName(String screenName) {
		getInstance().analyticsSender.setScreenName(screenName);
	}

	public static void sendMixpanelEvent(Object mixpanel, String eventName, Object properties) {
		getInstance().mixpanelSender.trackWithData(eventName, properties);
	}

	public static void sendMixpanelMapEvent(Object mixpanel, String eventName, Object properties) {
		getInstance().mixpanelSender.track(eventName, properties);
	}

	public static void sendNewrelicEvent(String name) {
		getInstance().newRelicSender.trackAction(name);
	}

	public static void recordMetricNewrelicEvent(String name, String category, int count, double totalValue, double exclusiveValue, Object countUnit,
			Object valueUnit) {
		getInstance().newRelicSender.trackMetric(name, category, count, totalValue, exclusiveValue, countUnit, valueUnit);
	}

	public static void glSurfaceViewSetRenderer(GLSurfaceView view, GLSurfaceView.Renderer renderer) {
		getInstance().registerRenderer(view, renderer);
	}

	public static GL10 onGlSurfaceDraw(GLSurfaceView.Renderer renderer, GL10 gl) {
		return getInstance().handleGlDraw(renderer, gl);
	}

	public static void onGlSurfaceChanged(GL10 gl, int width, int height) {
		getInstance().resizeFrame(gl, width, height);
	}

	public static void onCoronaSurfaceChanged(GL10 gl, int width, int height) {
		getInstance().resizeFrame(gl, width, height);
	}

	public static SurfaceHolder onSurfaceViewCreated(SurfaceView view, SurfaceHolder holder) {
		return getInstance().wrapViewCreatedHolder(view, holder);
	}

	public static SurfaceHolder onSurfaceViewChanged(SurfaceView view, SurfaceHolder holder, int format, int width, int height) {
		return getInstance().wrapViewChangedHolder(view, holder, format, width, height);
	}

	public static SurfaceHolder onSurfaceHolderCallbackSurfaceViewCreated(SurfaceHolder holder) {
		return getInstance().wrapCreatedHolder(holder);
	}

	public static void onSurfaceViewOnDraw(SurfaceView view, Canvas canvas) {
		getInstance().drawSurfaceView(view, canvas);
	}

	public static void onServiceCreate(Service service) {
		Log.d("TESTFAIRYSDK", "onServiceCreate " + service.getClass().getName());
		Context applicationContext = service.getApplicationContext();
		getInstance().initialize(applicationContext);
	}

	public static void onActivityCreated(Activity activity) {
		getInstance().handleActivityCreated(activity);
	}

	public static void onActivityResumed(Activity activity) {
		getInstance().handleActivityResumed(activity);
	}

	public static void onActivityPaused(Activity activity) {
		getInstance().handleActivityPaused(activity);
	}

	public static void onActivityStop(Activity activity) {
		getInstance().handleActivityStopped(activity);
	}

	public static void onBackPressed(Activity activity) {
		getInstance().handleBackPressed(activity);
	}

	public static void oTE(View view, MotionEvent event) {
		getInstance().handleViewTouch(view, event);
	}

	public static void onDispatchTouchEvent(MotionEvent event) {
		getInstance().recordTouchEvent(event);
	}

	public static void onDispatchKeyEvent(KeyEvent event) {
		getInstance().recordKeyEvent(event);
	}

	public static void startActivity(Activity activity, Intent intent) {
		getInstance().handleStartActivity(activity, intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		getInstance().handleStartActivityForResult(activity, intent, requestCode);
	}

	public static void onFragmentResumed(Object fragment) {
		getInstance().handleFragmentResumed(fragment);
	}

	private void handleWebViewData(WebView view, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// Needs at least one character before the semicolon and after the closing parenthesis.
		// Group 1 is the quoted text, which cannot contain a single quote. Data without this shape
		// leaves the map unchanged.
		Matcher matcher = Pattern.compile("^.+;AFMA_OpenNativeApp\\('([^']+)'\\).+$").matcher(data);
		if (matcher.matches()) {
			String url = UrlUtils.decode(matcher.group(1));
			webViewUrls.put(view, url);
		}
	}

	/**
	 * Compares against the canonical name, so a nested activity class must be configured with
	 * dots, for example com.app.Outer.Inner. Without a configured name the call throws inside the
	 * try and the method answers false.
	 */
	private boolean isMainActivity(Activity activity) {
		boolean isMain = false;
		try {
			isMain = mainActivityName.equals(activity.getClass().getCanonicalName());
		} catch (Exception e) {
			// no main activity configured
		}
		return isMain;
	}

	/**
	 * Fragments and activities share currentActivityName, so a resumed fragment counts as the
	 * current screen until the next resume of either.
	 */
	private void handleFragmentResumed(Object fragment) {
		currentActivityName = fragment.getClass().getName();
		reportActivityChange();
	}

	/**
	 * Only changes are reported. Resuming A, then A again, then B emits two events, for A and then
	 * for B.
	 */
	private void reportActivityChange() {
		if (currentActivityName != null && !currentActivityName.equals(lastReportedActivity)) {
			lastReportedActivity = currentActivityName;
			Map map = new HashMap<>(2);
			map.put("name", currentActivityName);
			Event event = new Event(18, map);
			eventQueue.addEvent(event);
		}
	}

	private void logCheckpoint(String checkpoint) {
		if (checkpoint != null) {
			Log.d("lanviza-checkpoint", checkpoint);
		}
	}

	private void logTestFlight(String message) {
		if (message != null) {
			Log.d("testflight", message);
		}
	}

	/**
	 * Returns the application label of each activity able to handle the intent. An app with
	 * several matching activities appears once per activity.
	 */
	public List resolveIntentActivities(Context context, Intent intent) {
		ArrayList labels = new ArrayList<>();
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
		if (resolved != null) {
			for (ResolveInfo info : resolved) {
				labels.add(info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
			}
		}
		return labels;
	}

	private void handleStartActivity(Activity activity, Intent intent) {
		// Activity.startActivity goes on to startActivityForResult(intent, -1), which records it.
	}

	/**
	 * Only intents with an action are recorded. If JSON conversion fails part-way, the event still
	 * goes out with the keys set before the failure.
	 */
	private void handleStartActivityForResult(Activity activity, Intent intent, int requestCode) {
		if (intent != null && intent.getAction() != null) {
			Map map = new HashMap<>();
			map.put(Constants.KEY_ACTIVITY, activity.getClass().getName());
			map.put(Constants.KEY_REQUEST_CODE, requestCode);
			map.put(Constants.KEY_TYPE, intent.getType());
			map.put(Constants.KEY_ACTION, intent.getAction());
			try {
				map.put(Constants.KEY_CATEGORIES, JsonUtils.toJson(intent.getCategories()));
				map.put(Constants.KEY_EXTRAS, JsonUtils.toJson(intent.getExtras()));
				map.put(Constants.KEY_ACTIVITIES, JsonUtils.toJson(resolveIntentActivities(activity, intent)));
			} catch (JSONException e) {
				Log.e("TESTFAIRYSDK", "Could not serialize", e);
			}
			Event event = new Event(9, map);
			eventQueue.addEvent(event);
		}
	}

	private void handlePreviewFrame(byte[] data, Camera camera) {
	}

	private void setTouchView(View view) {
		touchView = new WeakReference<>(view);
	}

	/**
	 * Swallows any failure, so a broken event never reaches the app's own touch dispatch.
	 */
	private void recordTouchEvent(MotionEvent event) {
		try {
			Map map = new HashMap<>(4);
			map.put("t", 0);
			map.put("act", event.getAction());
			map.put("x", (int) event.getRawX());
			map.put("y", (int) event.getRawY());
			Event touchEvent = new Event(3, map);
			eventQueue.addEvent(touchEvent);
		} catch (Exception e) {
			// touch events are best effort
		}
	}

	/**
	 * Shares event type 3 with touches. Here the t field is 1 instead of 0, and kc carries the key
	 * code in place of coordinates.
	 */
	private void recordKeyEvent(KeyEvent event) {
		try {
			Map map = new HashMap<>(4);
			map.put("t", 1);
			map.put("act", event.getAction());
			map.put("kc", event.getKeyCode());
			Event keyEvent = new Event(3, map);
			eventQueue.addEvent(keyEvent);
		} catch (Exception e) {
			// key events are best effort
		}
	}

	/**
	 * Records a touch only when the touched view sits under the root of the view registered
	 * through setTouchView. Nothing is recorded before registration or once that view is
	 * collected.
	 */
	private void handleViewTouch(View view, MotionEvent event) {
		if (touchView != null) {
			View target = (View) touchView.get();
			if (target != null && ViewUtils.containsView(ViewUtils.findRootView(target), view)) {
				recordTouchEvent(event);
			}
		}
	}

	/**
	 * Reuses the cached wrapper for a holder so repeated surface changes return the same object.
	 * When video or the session is off, the raw holder is passed through unchanged.
	 */
	final SurfaceHolder wrapChangedHolder(SurfaceHolder holder, int format, int width, int height) {
		SurfaceHolder wrapped;
		if (holder == null) {
			wrapped = null;
		} else if (options.isVideoEnabled() && isSessionActive()) {
			wrapped = (WrappedSurfaceHolder) surfaceHolders.get(holder);
			if (wrapped == null) {
				wrapped = new WrappedSurfaceHolder(holder);
				surfaceHolders.put(holder, wrapped);
			}
		} else {
			wrapped = holder;
		}
		return wrapped;
	}

	/**
	 * Always builds a fresh wrapper on creation, replacing any earlier entry for the same holder.
	 */
	private SurfaceHolder wrapCreatedHolder(SurfaceHolder holder) {
		if (holder == null) {
			holder = null;
		} else if (options.isVideoEnabled() && isSessionActive()) {
			WrappedSurfaceHolder wrapped = new WrappedSurfaceHolder(holder);
			surfaceHolders.put(holder, wrapped);
			holder = wrapped;
		}
		return holder;
	}

	/**
	 * Keyed by view.getHolder() instead of the passed holder, because drawSurfaceView looks
	 * wrappers up through the view.
	 */
	private SurfaceHolder wrapViewCreatedHolder(SurfaceView view, SurfaceHolder holder) {
		if (holder == null) {
			holder = null;
		} else if (options.isVideoEnabled() && isSessionActive()) {
			WrappedSurfaceHolder wrapped = new WrappedSurfaceHolder(holder);
			surfaceHolders.put(view.getHolder(), wrapped);
			holder = wrapped;
		}
		return holder;
	}

	/**
	 * The lookup uses the passed holder, while a new wrapper is stored under view.getHolder().
	 * When those differ, each call builds and stores a new wrapper.
	 */
	private SurfaceHolder wrapViewChangedHolder(SurfaceView view, SurfaceHolder holder, int format, int width, int height) {
		SurfaceHolder wrapped;
		if (holder == null) {
			wrapped = null;
		} else if (options.isVideoEnabled() && isSessionActive()) {
			wrapped = (WrappedSurfaceHolder) surfaceHolders.get(holder);
			if (wrapped == null) {
				wrapped = new WrappedSurfaceHolder(holder);
				surfaceHolders.put(view.getHolder(), wrapped);
			}
		} else {
			wrapped = holder;
		}
		return wrapped;
	}

	/**
	 * Draws only when a wrapper was registered for this view's holder; otherwise the canvas is
	 * left alone.
	 */
	private void drawSurfaceView(SurfaceView view, Canvas canvas) {
		WrappedSurfaceHolder wrapped = (WrappedSurfaceHolder) surfaceHolders.get(view.getHolder());
		if (wrapped != null) {
			wrapped.draw(canvas);
		}
	}

	/**
	 * The catch also covers allocation failure on a very large surface. Zeroing the size makes
	 * handleGlDraw skip reads instead of using a missing buffer.
	 */
	private void resizeFrame(GL10 gl, int width, int height) {
		try {
			if (frameWidth != width || frameHeight != height) {
				frameWidth = width;
				frameHeight = height;
				pixels = new int[frameWidth * frameHeight];
				pixelBuffer = IntBuffer.wrap(pixels);
			}
		} catch (Throwable t) {
			frameWidth = 0;
			frameHeight = 0;
			pixels = null;
			pixelBuffer = null;
		}
	}

	/**
	 * EGL returns the value through an out-array, so a one-element array receives the width.
	 */
	private int getSurfaceWidth(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		int[] value = new int[1];
		egl.eglQuerySurface(display, surface, EGL10.EGL_WIDTH, value);
		return value[0];
	}

	private int getSurfaceHeight(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		int[] value = new int[1];
		egl.eglQuerySurface(display, surface, EGL10.EGL_HEIGHT, value);
		return value[0];
	}

	/**
	 * When the network check is enabled and no network is up, no frame is read at all. Otherwise
	 * the pixels are read here and the bitmap work is posted to the screenshot thread.
	 */
	private void handleSwapBuffers(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		callCount++;
		try {
			if (options.isVideoEnabled()) {
				if (options.isNetworkEnabled() && !NetworkUtils.isNetworkAvailable()) {
					onDataNetworkUnavailable();
				} else if (isSessionActive() && System.currentTimeMillis() - lastFrameTime >= options.getScreenshotInterval() && !frameBusy && !readingPixels) {
					// Left set after the post, so no later read overwrites pixels before the flag
					// is cleared.
					readingPixels = true;
					GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
					int width = getSurfaceWidth(egl, display, surface);
					int height = getSurfaceHeight(egl, display, surface);
					if (frameWidth != width || frameHeight != height) {
						frameWidth = width;
						frameHeight = height;
						pixels = new int[frameWidth * frameHeight];
						pixelBuffer = IntBuffer.wrap(pixels);
					}
					long readStart = System.currentTimeMillis();
					gl.glReadPixels(0, 0, frameWidth, frameHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
					timingStats.readPixelsTime += System.currentTimeMillis() - readStart;
					screenshotHandler.post(bitmapSaveTask);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onEglSwapBuffers(EGL10 egl, EGLDisplay display, EGLSurface surface) {
		getInstance().handleSwapBuffers(egl, display, surface);
	}

	private void registerRenderer(GLSurfaceView view, GLSurfaceView.Renderer renderer) {
		glRenderers.put(view, renderer);
	}

	public static GL10 onCoronaSurfaceDraw(Object surface, GL10 gl) {
		return getInstance().handleCoronaDraw(surface, gl);
	}

	private GL10 handleCoronaDraw(Object surface, GL10 gl) {
		handleGlDraw(null, gl);
		return gl;
	}

	/**
	 * Depends on resizeFrame having set a non-zero size, since it reads into the existing
	 * pixelBuffer without checking the surface. glFinish ensures the frame is fully rendered
	 * before its pixels are read.
	 */
	private GL10 handleGlDraw(GLSurfaceView.Renderer renderer, GL10 gl) {
		if (frameWidth > 0 && frameHeight > 0) {
			callCount++;
			if (options != null && options.isVideoEnabled()) {
				if (options.isNetworkEnabled() && !NetworkUtils.isNetworkAvailable()) {
					onDataNetworkUnavailable();
				} else if (isSessionActive() && System.currentTimeMillis() - lastFrameTime >= options.getScreenshotInterval()) {
					try {
						if (frameBusy || readingPixels) {
							return gl;
						}
						readingPixels = true;
						gl.glFinish();
						long readStart = System.currentTimeMillis();
						gl.glReadPixels(0, 0, frameWidth, frameHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
						timingStats.readPixelsTime += System.currentTimeMillis() - readStart;
						long processStart = System.currentTimeMillis();
						BitmapUtils.processPixels(pixels);
						timingStats.processTime += System.currentTimeMillis() - processStart;
						// lastFrameTime is updated only after a successful read and process, so a
						// failed read leaves the throttle open for the next draw.
						lastFrameTime = System.currentTimeMillis();
					} catch (Exception e) {
						logError("Exception", e);
					} finally {
						readingPixels = false;
					}
				}
			}
		}
		return gl;
	}

	public static SurfaceHolder onSurfaceHolderCallbackSurfaceViewChanged(SurfaceHolder holder, int format, int width, int height) {
		return getInstance().wrapChangedHolder(holder, format, width, height);
	}

	private static Event createAppStateEvent(int type) {
		HashMap map = new HashMap<>(1);
		map.put("type", type);
		return new Event(16, map);
	}

	/**
	 * The session length goes out in seconds as a float. For example 90500 ms becomes 90.5.
	 * Nothing happens when no activity is resumed.
	 */
	final void showFeedback() {
		Activity activity = getCurrentActivity();
		if (activity != null) {
			float sessionDuration = (System.currentTimeMillis() - sessionStartTime) / 1000.0F;
			Intent intent = new Intent(activity, ProvideFeedbackActivity.class);
			intent.putExtra(Constants.EXTRA_SESSION_TOKEN, session.getSessionToken());
			intent.putExtra(Constants.EXTRA_TIMESTAMP, sessionDuration);
			intent.putExtra(Constants.EXTRA_ASK_EMAIL, options.isAnonymousEnabled());
			activity.startActivity(intent);
		}
	}

	final void onIdle() {
	}

	/**
	 * Zeroes all five accumulators together, so the next readings cover only the time since this
	 * reset.
	 */
	final void resetTimingStats() {
		timingStats.uploadTime = 0L;
		timingStats.encodeTime = 0L;
		timingStats.readPixelsTime = 0L;
		timingStats.processTime = 0L;
		timingStats.captureTime = 0L;
	}

	/**
	 * Runs only when an id is set, it has not been sent yet, and a session exists. It posts to
	 * serverEndpoint, not to the session's own endpoint.
	 */
	final void sendCorrelationId() {
		if (correlationId != null && !correlationSent && session != null) {
			correlationSent = true;
			try {
				JSONObject object = new JSONObject();
				object.put("correlationId", correlationId);
				ApiClient client = new ApiClient(serverEndpoint);
				RequestParams params = new RequestParams();
				params.put("data", object.toString());
				params.put("sessionToken", session.getSessionToken());
				client.updateSession(params, new HttpCallback());
			} catch (JSONException e) {
				// the correlation id is simply not sent
			}
		}
	}

	/**
	 * Uses the current time as the end time, whenever the call is made.
	 */
	private void endSession(String sessionToken) {
		ApiClient client = new ApiClient(serverEndpoint);
		RequestParams params = new RequestParams();
		params.put("sessionToken", sessionToken);
		params.put("endTime", String.valueOf(System.currentTimeMillis()));
		client.endSession(params, new HttpCallback());
	}

	/**
	 * Reads the stored token and then removes it, so a second call returns null until a new token
	 * is saved. commit writes synchronously before the token is returned.
	 */
	final String takePreviousSessionToken() {
		String token = getInstance().getSharedPreferences().getString("previousSessionToken", null);
		SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
		editor.remove("previousSessionToken");
		editor.commit();
		return token;
	}

	/**
	 * Overwrites any earlier token, so only the most recent one is kept for
	 * takePreviousSessionToken.
	 */
	private void savePreviousSessionToken(String sessionToken) {
		SharedPreferences.Editor editor = getInstance().getSharedPreferences().edit();
		editor.putString("previousSessionToken", sessionToken);
		editor.commit();
	}

	/**
	 * Forwards only when the GPS option is on and its collector was installed; otherwise updates
	 * are dropped.
	 */
	private void handleLocationChanged(Location location) {
		if (options != null && options.isGpsEnabled() && locationHook != null) {
			locationHook.onLocationChanged(location);
		}
	}

	public static void nop() {
	}

	protected long getSessionStartTime() {
		return sessionStartTime;
	}

	public void setMainActivity(String mainActivity) {
		this.mainActivityName = mainActivity;
	}
}
