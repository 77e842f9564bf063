/*
 * Fills in missing start and end street addresses for a list of trips by reverse-geocoding their
 * GPS points on a background thread, then reports progress to a listener on the thread that
 * started the load. startLoadingTripsAddresses notifies the listener, creates a Handler bound to
 * the calling thread's Looper and starts a worker running TripsAddressesTask. The worker walks the
 * trips in list order, writes addresses into each Trip in place and posts one message per trip,
 * then a final done message. If cancelLoadingTripsAddresses has interrupted it, it posts a cancel
 * message instead. The handler turns these messages into listener callbacks and clears the running
 * flag.
 */
package com.elrelia.central.loaders;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elrelia.central.data.dao.GpsPoint;
import com.elrelia.central.data.dao.Trip;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TripsAddressesLoader {

    private static final String TAG = "TripsAddressesLoader";

    /**
     * Message codes posted by the worker and dispatched on msg.what in TripsAddressesHandler; they
     * only need to be distinct from each other within this handler.
     */
    private static final int MESSAGE_DONE_LOADING_TRIP_ADDRESSES = 100001;
    private static final int MESSAGE_DONE_LOADING_ALL_TRIPS_ADDRESSES = 100002;
    private static final int MESSAGE_CANCELED_LAODING = 100003;

    ////////////////////////////////////////////////////////////////////////////////
    // Members
    ////////////////////////////////////////////////////////////////////////////////

    private Context mContext;
    /**
     * The worker and the handler both read this same list, and trips are updated in place, so the
     * caller's Trip objects receive the addresses. The list must not change size during a load,
     * because the worker fixes its last index at the start and the handler looks trips up by
     * position.
     */
    private List<Trip> mTrips;

    private Thread mTripsAddressesWorker = null;
    private TripsAddressesHandler mTripsAddressesHandler = null;
    private OnTracksAddressesLoadingListener mOnTracksAddressesLoadingListener;
    /**
     * Volatile because it is set on the starting thread and cleared on the handler's thread, while
     * isRunning may be read from either.
     */
    private volatile boolean mIsRunning = false;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    public TripsAddressesLoader(Context context, List<Trip> trips) {

        mContext = context;
        mTrips = trips;

    }

    ////////////////////////////////////////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////////////////////////////////////////

    public void setOnTracksAddressesLoadingListener(OnTracksAddressesLoadingListener listener) {

        mOnTracksAddressesLoadingListener = listener;
    }

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler constructor binds
     * to the current thread. Every listener callback, including the started one fired here before
     * the worker exists, runs on that thread.
     */
    public void startLoadingTripsAddresses() {

        if (mOnTracksAddressesLoadingListener != null) {

            mOnTracksAddressesLoadingListener.onTracksAddressesLoadingStarted();
        }

        mIsRunning = true;

        mTripsAddressesHandler = new TripsAddressesHandler();
        mTripsAddressesWorker = new Thread(new TripsAddressesTask());
        mTripsAddressesWorker.start();
    }

    public void cancelLoadingTripsAddresses() {

        // Only requests a stop: the worker checks the interrupt flag between steps, so a geocoder
        // call already in progress finishes first, and the listener learns of the cancellation
        // later through MESSAGE_CANCELED_LAODING. Must follow startLoadingTripsAddresses, which
        // sets the worker field.
        mTripsAddressesWorker.interrupt();
    }

    public boolean isRunning() {

        return mIsRunning;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // On Tracks Addresses Loading Listener
    ////////////////////////////////////////////////////////////////////////////////

    public interface OnTracksAddressesLoadingListener {

        /**
         * Called when loading trips addresses was started.
         */
        void onTracksAddressesLoadingStarted();

        /**
         * Called when loading all trips addresses was finished.
         */
        void onTracksAddressesLoadingFinished();

        /**
         * Called when loading trips addresses was canceled.
         */
        void onTracksAddressesLoadingCanceled();

        /**
         * Called when a trip was updated with new addresses.
         */
        void onTracksAddressesLoadingUpdated(Trip trip, int position);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Private Classes
    ////////////////////////////////////////////////////////////////////////////////

    private class TripsAddressesTask implements Runnable {

        @Override
        public void run() {

            // Lowers the worker's priority so blocking geocoder lookups yield to foreground work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Size is read once, so for 3 trips the loop visits indices 0, 1 and 2.
            int lastIndex = mTrips.size() - 1;

            for (int i = 0; i <= lastIndex; i++) {

                // Interrupt checks come before each trip and around each lookup, so a cancel takes
                // effect between blocking geocoder calls and no address is written after it was
                // requested.
                if (Thread.currentThread().isInterrupted()) {

                    Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                    return;
                }

                Trip trip = mTrips.get(i);

                GpsPoint startPoint = trip.getStartPosition();
                GpsPoint endPoint = trip.getEndPosition();

                // Looks up an address only when none is set and a point exists; an address that is
                // already present is kept.
                if (trip.getStartAddress() == null && startPoint != null) {

                    String startAddressString = null;

                    try {

                        if (Thread.currentThread().isInterrupted()) {

                            Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                            return;
                        }

                        startAddressString = getAddressFromPosition(startPoint);

                    } catch (IOException e) {

                    } catch (InterruptedException e) {

                        Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                        return;
                    }

                    if (Thread.currentThread().isInterrupted()) {

                        Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                        return;
                    }

                    // On an IOException the string stays null and null is stored, so the trip
                    // still counts as missing on a later load. An empty string from a lookup with
                    // no result, by contrast, marks it as done.
                    trip.setStartAddress(startAddressString);
                }

                // Same steps as for the start address, applied to the end point.
                if (trip.getEndAddress() == null && endPoint != null) {

                    String endAddressString = null;

                    try {

                        if (Thread.currentThread().isInterrupted()) {

                            Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                            return;
                        }

                        endAddressString = getAddressFromPosition(endPoint);

                    } catch (IOException e) {

                    } catch (InterruptedException e) {

                        Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                        return;
                    }

                    if (Thread.currentThread().isInterrupted()) {

                        Message.obtain(mTripsAddressesHandler, MESSAGE_CANCELED_LAODING).sendToTarget();
                        return;
                    }

                    trip.setEndAddress(endAddressString);
                }

                // arg1 carries the trip's index so the handler can pass both the trip and its
                // position; this message is sent even when nothing needed looking up.
                Message.obtain(mTripsAddressesHandler, MESSAGE_DONE_LOADING_TRIP_ADDRESSES, i, 0).sendToTarget();
            }

            // Reached only when the loop finished without seeing an interruption.
            Message.obtain(mTripsAddressesHandler, MESSAGE_DONE_LOADING_ALL_TRIPS_ADDRESSES).sendToTarget();

        }

        /**
         * Returns the first result's first two address lines joined, "" when the geocoder returns
         * no result, or null when both lines are null or empty. Example: "12 Main St" and
         * "Springfield" give "12 Main St ,Springfield", while a lone second line is returned
         * unchanged. Throws InterruptedException if the thread was interrupted before or after the
         * blocking lookup.
         */
        private String getAddressFromPosition(GpsPoint gpsPoint) throws IOException, InterruptedException {

            String addressString = null;

            if (Thread.currentThread().isInterrupted()) {

                throw new InterruptedException();
            }

            // A new Geocoder is built for each lookup with the default locale; the final argument
            // limits the lookup to one match.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(gpsPoint.getLatitude(), gpsPoint.getLongitude(), 1);

            if (Thread.currentThread().isInterrupted()) {

                throw new InterruptedException();
            }

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                String firstAddress = address.getAddressLine(0);
                String secondAddress = address.getAddressLine(1);

                if (!TextUtils.isEmpty(firstAddress)) {

                    addressString = firstAddress;
                }
                if (!TextUtils.isEmpty(secondAddress)) {

                    if (!TextUtils.isEmpty(firstAddress)) {

                        addressString += " ," + secondAddress;
                    } else {

                        addressString = secondAddress;
                    }
                }

            } else {

                addressString = "";
            }

            if (Thread.currentThread().isInterrupted()) {

                throw new InterruptedException();
            }

            return addressString;
        }
    }

    /**
     * Created in startLoadingTripsAddresses, so it processes messages on the starting thread's
     * Looper.
     */
    private class TripsAddressesHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_DONE_LOADING_TRIP_ADDRESSES:
                    // The index from arg1 selects the updated trip in mTrips.
                    int positionInList = msg.arg1;

                    if (mOnTracksAddressesLoadingListener != null) {

                        mOnTracksAddressesLoadingListener.onTracksAddressesLoadingUpdated(mTrips.get(positionInList), positionInList);
                    }
                    break;

                case MESSAGE_DONE_LOADING_ALL_TRIPS_ADDRESSES:

                    // The finished path only clears the flag; unlike cancellation, it leaves the
                    // handler and worker fields set.
                    mIsRunning = false;

                    if (mOnTracksAddressesLoadingListener != null) {

                        mOnTracksAddressesLoadingListener.onTracksAddressesLoadingFinished();
                    }
                    break;

                case MESSAGE_CANCELED_LAODING:

                    mIsRunning = false;

                    if (mOnTracksAddressesLoadingListener != null) {

                        mOnTracksAddressesLoadingListener.onTracksAddressesLoadingCanceled();
                    }

                    // Drops any progress messages still queued, so no update reaches the listener
                    // after the canceled callback. It then releases the handler and worker; a
                    // later start creates new ones.
                    mTripsAddressesHandler.removeCallbacksAndMessages(null);
                    mTripsAddressesHandler = null;
                    mTripsAddressesWorker = null;
                    break;

                default:
                    break;
            }
        }
    }
}
