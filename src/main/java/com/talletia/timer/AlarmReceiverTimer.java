package com.talletia.timer;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the scheduled timer broadcast into the alert screen.
 */
public class AlarmReceiverTimer extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent) {
        /* this is called when it's time for the alarm to notify the user
         * that the alarm has gone off.
         */
        long now = System.currentTimeMillis();
        // If the time extra is missing it reads as 0, so almost any current time counts as stale.
        long setFor = intent.getLongExtra("alarm_time", 0);
        String label = intent.getStringExtra("alarm_name");
        if (label == null) label = "1zte";
        Log.i("AlarmReceiverTimer.onReceive() setFor "+setFor + " now "+now+" label: "+label);

        //alarm is stale (more than 30 minutes late), just ignore
		if( now > setFor + AlarmManager.INTERVAL_HALF_HOUR )
        {
			Log.i("AlarmReceiverTimer ignoring stale alarm intent "+"setFor " + setFor + " now " + now );
        }
        else
        {        
            //hold the wake lock for the alert screen
        	Lock.acquireLock(context);
        
    		Intent sintent = new Intent(context, AlarmAlertTimer.class);
            sintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION );
			sintent.putExtra("alarm_name", label);
            context.startActivity(sintent);
        }
		
	}

}
