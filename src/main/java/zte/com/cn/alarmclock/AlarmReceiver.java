package zte.com.cn.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talletia.timer.Lock;

/**
 * Turns the alert that Alarms.setNextAlert schedules into the ringing klaxon and the alert screen.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("alarm_id", -1);
		long time = intent.getLongExtra("alarm_time", 0);
		Log.v("AlarmReceiver.onReceive() id " + id + " time " + time);

		// hold the wake lock for the alert screen
		Lock.acquireLock(context);
		// AlarmAlert.onCreate does not start the sound, so it starts here.
		AlarmKlaxon.getInstance(context).play(context, id);

		Intent alert = new Intent(context, AlarmAlert.class);
		alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		alert.putExtra("alarm_id", id);
		alert.putExtra("alarm_time", time);
		context.startActivity(alert);
	}
}
