/*
 * Handles a broadcast that opens the trip map. It first asks any open screens to exit, then
 * records the trip start time and launch id in DataManager only when the launch id is new, and
 * finally starts OnStartApplicationActivity in a new task.
 */
package com.elrelia.central.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elrelia.central.data.DataManager;

public class OpenMapReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
        //-------------------- close any open GR application --------------------//

        Intent grIntent = new Intent("com.elrelia.android.util.application_request_exit");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // sendBroadcastSync runs the matching local receivers before returning, so the exit
        // request is handled before the activity below is launched.
        localBroadcastManager.sendBroadcastSync(grIntent);

		DataManager dm = DataManager.getInstance(context);
		long ts =  intent.getLongExtra("trip_start_time", 0); 
		long asimov_launch_id = intent.getLongExtra("asimov_launch_id", 0);		
		long stored_asimov_launch_id = dm.getAsimovLaunchId();
		Log.d("TripMap", "Trip TimeStamp: " + String.valueOf(ts));
		// A missing extra reads as 0 and is skipped. A repeated id keeps the stored start time:
		// stored 5 and incoming 5 writes nothing, while incoming 7 writes both values.
		if (asimov_launch_id != 0 && asimov_launch_id != stored_asimov_launch_id)
		{
			dm.setStartTimeStamp(ts);
			dm.storeAsimovLaunchId(asimov_launch_id);
		}	
		Intent i = new Intent();
		i.setClassName(context.getPackageName(), "com.elrelia.central.ui.OnStartApplicationActivity");
		// A receiver's context is not an activity, so starting one from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);			

	}
	
}
