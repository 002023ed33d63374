/*
 * Rings an alarm. play reads the alarm's row through Alarms.getAlarm into the fields, loops its
 * sound on the alarm stream, starts vibration and the LED notification, and arms a delayed killer.
 * startPlayer and pausePlayer suspend and resume the ringing without dropping the prepared player,
 * and stop releases it. cancelLedNotification clears the notification on its own. The one instance
 * from getInstance holds this state for every caller, and onSaveInstanceState with
 * restoreInstanceState carry the alarm id and the playing flag through a Bundle.
 */
package zte.com.cn.alarmclock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

/**
 * Plays the ringing alarm: its alert looping on the alarm stream, vibration and the LED
 * notification. One instance is shared by AlarmReceiver and AlarmAlert.
 */
public class AlarmKlaxon implements Alarms.AlarmSettings {

	/**
	 * Called on the main thread by mKiller once mDuration minutes have passed since play.
	 */
	public interface KillerCallback {
		public void onKilled();
	}

	/**
	 * Vibrator pattern: wait 500 ms, then vibrate 500 ms; with repeat index 0 it loops until
	 * cancel is called.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private static final int NOTIFICATION_ID = 1;
	private static AlarmKlaxon sInstance;

	private Context mContext;
	private MediaPlayer mPlayer;
	private boolean mPlaying;
	private int mAlarmId;
	private String mAlert;
	private String mFilePath;
	private boolean mVibrate;
	private int mVolume;
	private int mSnooze;
	private int mDuration;
	private String mName;
	private KillerCallback mKillerCallback;
	/**
	 * Bound to the main looper, so the killer runs on the main thread whichever thread called
	 * play.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// Runs the callback once the alarm has rung for its duration.
	private final Runnable mKiller = new Runnable() {
		public void run() {
			Log.v("AlarmKlaxon killer after " + mDuration + " minutes");
			if (mKillerCallback != null) {
				mKillerCallback.onKilled();
			}
		}
	};

	public static synchronized AlarmKlaxon getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AlarmKlaxon();
		}
		return sInstance;
	}

	public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
			Alarms.DaysOfWeek daysOfWeek, boolean vibrate, int snooze,
			int snooze_time, int duration, int delay, boolean vibrate_only,
			int volume, int crescendo, boolean silent_mode_alarm, String name,
			String message, String alert, String filepath) {
		// Only these fields are kept from the row. When no row matches, this is not called and the
		// previous alarm's values stay.
		mAlert = alert;
		mFilePath = filepath;
		mVibrate = vibrate;
		mVolume = volume;
		mSnooze = snooze;
		mDuration = duration;
		mName = name;
	}

	/**
	 * Loads the alarm and starts its sound, vibration, notification and killer.
	 */
	public void play(Context context, int alarmId) {
		// Releases the player, vibration and pending killer of any alarm still ringing, so a
		// second play does not leak them.
		stop(context, false);
		mContext = context.getApplicationContext();
		mAlarmId = alarmId;
		Alarms.getAlarm(context.getContentResolver(), this, alarmId);
		Log.v("AlarmKlaxon.play() id " + alarmId + " alert " + mAlert + " filepath " + mFilePath);

		mPlayer = new MediaPlayer();
		try {
			// A file path, when set, is played instead of the ringtone Uri.
			if (mFilePath != null && mFilePath.length() > 0) {
				mPlayer.setDataSource(mFilePath);
			} else {
				mPlayer.setDataSource(context, Uri.parse(mAlert));
			}
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mPlayer.setLooping(true);
			// The row's volume is a percent: 100, the column default, gives 1.0 and 50 gives 0.5
			// on each channel.
			mPlayer.setVolume(mVolume / 100f, mVolume / 100f);
			mPlayer.prepare();
		} catch (Exception ex) {
			Log.e("AlarmKlaxon.play() error " + ex);
			mPlayer.release();
			mPlayer = null;
		}
		mPlaying = true;
		startPlayer(context);

		Notification n = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle(mContext.getString(R.string.alert_title))
				.setContentText(mName).setLights(0xff00ff00, 500, 500).build();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, n);

		if (mDuration > 0) {
			// duration is in minutes: the default 1 posts the killer 60000 ms later, and 0 or less
			// posts none.
			mHandler.postDelayed(mKiller, mDuration * 60 * 1000L);
		}
	}

	public void startPlayer(Context context) {
		// After stop, mPlaying is false, so a later call cannot restart a released alarm.
		if (!mPlaying) {
			return;
		}
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mPlayer.start();
		}
		if (mVibrate) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(sVibratePattern, 0);
		}
	}

	public void pausePlayer(Context context) {
		// Pauses rather than stops, so startPlayer can resume the prepared player where it was.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

	public void stop(Context context, boolean snoozed) {
		Log.v("AlarmKlaxon.stop() snoozed " + snoozed);
		mPlaying = false;
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		// Cancels a pending killer so it cannot fire after the alarm is dismissed or snoozed.
		disableKiller();
	}

	public void cancelLedNotification() {
		if (mContext != null) {
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(NOTIFICATION_ID);
		}
	}

	public int getSnooze() {
		return mSnooze;
	}

	public String getName() {
		return mName;
	}

	public void setKillerCallback(KillerCallback killerCallback) {
		mKillerCallback = killerCallback;
	}

	public void disableKiller() {
		mHandler.removeCallbacks(mKiller);
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("klaxon_alarm_id", mAlarmId);
		outState.putBoolean("klaxon_playing", mPlaying);
	}

	/**
	 * After AlarmAlert is recreated in a new process, rings the saved alarm again.
	 */
	public void restoreInstanceState(Context context, Bundle icicle) {
		// Plays only when the saved state says it was ringing and nothing rings now, so a
		// recreation within the same process does not restart the sound.
		if (icicle != null && icicle.getBoolean("klaxon_playing") && !mPlaying) {
			play(context, icicle.getInt("klaxon_alarm_id"));
		}
	}
}
