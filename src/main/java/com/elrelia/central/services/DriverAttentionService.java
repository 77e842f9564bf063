/*
 * Watches GPS speed for a short session and broadcasts a local request to show a driver-attention
 * dialog when enough consecutive qualifying fixes reach a configured speed. onCreate holds a
 * partial wake lock and reads the thresholds. onStartCommand registers a fresh listener if GPS is
 * enabled, or stops the service. onDestroy unregisters and releases the lock. The listener filters
 * fixes by accuracy and by overlap with its reference fix, and counts violations in the service
 * field mViolatingSpeedCounter. After the first violation it switches to time-only updates, and it
 * stops the service after alerting.
 */
package com.elrelia.central.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.elrelia.central.R;
import com.elrelia.central.data.DataManager;
import com.elrelia.central.util.Logger;
import com.lanviza.sdk.LanviZa;

/**
 * This service is responsible for validating whether the user is distracted by the application while Driving.<br> 
 * <br><br>
 * It is intended to run for a short period of time each time it is started - it receives several location updates and decides.
 */
public class DriverAttentionService extends Service{
	private static final String TAG = "DriverAttentionService";
	private LocationManager mLocationManager;
	boolean mIsGpsProviderEnabled = false;
	private OnLocationFoundListener mOnLocationFoundListener;
	private PowerManager.WakeLock mWakeLock;
	private int mMinSpeedToAlert;
	private int mDistanceToUpdateLocationMeters;
	private int mTimeToUpdateLocationMilliseconds;
	private int mMaxViolatingSpeedCounter;
	private int mViolatingSpeedCounter = 0;


	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// Any exception is only printed and creation continues, so fields not yet assigned keep
		// their defaults of 0 or null.
		try {
			super.onCreate();

			Logger.i(TAG, "Creating Driver's attention service.");
			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			// Without reference counting, the single release in onDestroy frees the lock however
			// many times it was acquired.
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();
			
			mLocationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
			
			DataManager dataManager = DataManager.getInstance(getApplicationContext());
			System.out.println("DriverAttentionService.onCreate(1) " + dataManager);
			System.out.println("DriverAttentionService.onCreate(2) " + dataManager.getApplicationConfigurations());
			
			// The listener compares this threshold against speed already converted to km/h.
			mMinSpeedToAlert = dataManager.getApplicationConfigurations().getMotionDetectionThreshold();
			mMaxViolatingSpeedCounter = getResources().getInteger(R.integer.application_driver_attention_location_couter_before_notifying);
			mTimeToUpdateLocationMilliseconds = getResources().getInteger(R.integer.application_driver_attention_location_update_time_millisecond);
			mDistanceToUpdateLocationMeters = getResources().getInteger(R.integer.application_driver_attention_location_update_distance);
			
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}

	@Override
	public IBinder onBind(Intent intet)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.i(TAG, "Starting Driver's attention service.");
		
		if(areLocationProvidersAvailable())
		{
			// Stopping before starting keeps a repeated start command from leaving a second
			// listener registered. The new listener also starts with fresh first-fix and reference
			// state.
			stopListeningForLocationChanges();
			startListeningForLocationChanges(true);
		}
		else
		{
			stopSelf();
		}
		// If the process is killed, the service is not recreated until another start command
		// arrives.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		Logger.i(TAG, "Destroying the service, is no longer needed, Bye Bye!");
		
		stopListeningForLocationChanges();
		mLocationManager = null;
		
		mWakeLock.release();
		mWakeLock = null;
		
		super.onDestroy();
	}

	private boolean areLocationProvidersAvailable()
	{
		// Stores the flag that startListeningForLocationChanges checks before requesting updates.
		mIsGpsProviderEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Logger.i(TAG, "Location provider status: Gps Provider Enabled: " + Boolean.toString(mIsGpsProviderEnabled));
		return mIsGpsProviderEnabled;
	}

	private void startListeningForLocationChanges(boolean shouldUseDistance)
	{
		mOnLocationFoundListener = new OnLocationFoundListener();
		// When false, the minimum distance is 0, so updates arrive on the time interval alone.
		int distance = shouldUseDistance ? mDistanceToUpdateLocationMeters : 0;
		if(mIsGpsProviderEnabled)
		{
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mTimeToUpdateLocationMilliseconds, distance, mOnLocationFoundListener);
		}
	}

	private void stopListeningForLocationChanges()
	{
		// Removal follows the listener, not the GPS flag, which turns false once GPS is disabled
		// while the listener is still registered.
		if(mOnLocationFoundListener != null)
		{
			mLocationManager.removeUpdates(mOnLocationFoundListener);
		}
		
		mOnLocationFoundListener = null;
	}
	
	private void fireDriverAttentionAlert()
	{
		Logger.i(TAG, "Alerting user that he might be driving and using the application in the same time.");
		Intent alertIntent = new Intent("com.elrelia.android.util.application_request_show_driver_attention_dialog");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(alertIntent);
	}

	/**
	 * True when inner's accuracy circle lies wholly inside outer's. For example, a distance of 10
	 * m with inner accuracy 20 and outer accuracy 40 gives 30 <= 40, so the result is true.
	 */
	private boolean contains(Location outter, Location inner) {
		float distanceMeters[] = new float[1];
		Location.distanceBetween(outter.getLatitude(), outter.getLongitude(), inner.getLatitude(), inner.getLongitude(), distanceMeters);
		
		return (distanceMeters[0] + inner.getAccuracy()) <= outter.getAccuracy();
	}

	/**
	 * Location listener for this service, would be responsible for calculating the speed and the frequency of speed violations <br>
	 *  then report to the service whether the service should run another round of listening for location updates, or fire an alert and decide whether the user is distracted by the application. 
	 *
	 */
	private class OnLocationFoundListener implements LocationListener
	{
		/**
		 * This state belongs to one listener. Every restart creates a new listener, so the first
		 * fix after each restart is discarded, including after the switch to time-only updates.
		 */
		private boolean mIsFirstLocation = true;
		private Location mLastLocation = null;

		@SuppressWarnings("deprecation")
		@Override
			public void onLocationChanged(Location location)
			{
				LanviZa.onLocationChanged(location);
				// Fixes with no accuracy, or accuracy worse than 100 m, are dropped before they
				// can count as the first fix.
				if (location.hasAccuracy()) {
					float maxAcceptableLocationAccuracy = 100.0f;
					if (location.getAccuracy() > maxAcceptableLocationAccuracy) {
						return;
					}
				} else {
					return;
				}

				boolean initialLocation = mIsFirstLocation;
			mIsFirstLocation = false;
			if (initialLocation)
			{
				Logger.i(TAG, "First cached location doesn't count in the game.");
				return;
			}

			Logger.i(TAG, "Received new location - latitude: " + Double.toString(location.getLatitude()) + " longtitud: " + Double.toString(location.getLongitude()) + " time: " + Long.toString(location.getTime()) + " from provider: " + location.getProvider());

			// The first accepted fix only becomes the reference; its speed is not checked.
			if (mLastLocation == null)
			{
				mLastLocation = location;
				return;
				}

				// A less precise fix whose circle holds the reference adds nothing, so it is
				// dropped.
				if (location.getAccuracy() > mLastLocation.getAccuracy() && contains(location, mLastLocation))
				{
				return; // ignore the location
				}

				// A fix at least as precise that lies inside the reference replaces it without a
				// speed check.
				if (location.getAccuracy() <= mLastLocation.getAccuracy() && contains(mLastLocation, location))
				{
				mLastLocation = location;
				return;
				}


			// mLastLocation is set to a location
			double speed = location.getSpeed() * 3.6; // m/s to kilometer/hour
			// getSpeed is in m/s, so 10 m/s becomes 36 km/h and counts as a violation when the
			// threshold is 30. On a violation the reference fix is left unchanged.
			if ( speed >= mMinSpeedToAlert ) {
					// On the first violation, the listener is restarted with distance 0 so further
					// fixes keep arriving while moving. The counter survives the restart because
					// it is a service field.
					if (mViolatingSpeedCounter == 0) {
						stopListeningForLocationChanges();
						startListeningForLocationChanges(false);
					}

					mViolatingSpeedCounter++;

					Logger.i(TAG, "Times of speed violation: " + Integer.toString(mViolatingSpeedCounter) + " from: " + Integer.toString(mMaxViolatingSpeedCounter));

				// With a maximum of 3, three violations in a row fire the alert and stop the
				// service. Any slower fix in between resets the count to 0 below.
				if(mViolatingSpeedCounter >= mMaxViolatingSpeedCounter)
				{
					Logger.i(TAG, "User is in speed: " + Double.toString(speed) + " while the maximum speed before alerting is: " + Integer.toString(mMinSpeedToAlert));
					fireDriverAttentionAlert();
					stopSelf();
				}
				return;
			}

			// Below the threshold, the streak is reset and listening returns to distance-based
			// updates.
			mViolatingSpeedCounter = 0;
				mLastLocation = location;

			stopListeningForLocationChanges();
				startListeningForLocationChanges(true);
			}

			@Override
			public void onProviderDisabled(String provider)
			{
				// Stops the service once GPS no longer reports enabled.
				if (!areLocationProvidersAvailable())
				{
					stopSelf();
				}
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

		}

}
