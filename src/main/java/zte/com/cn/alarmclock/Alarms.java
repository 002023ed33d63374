package zte.com.cn.alarmclock;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import java.util.Calendar;

import zte.com.cn.text.format.DateFormat;

/**
 * The alarm store: rows of AlarmProvider, the next alert and the snooze kept in the "Alarming"
 * preferences.
 */
public class Alarms {
	public static boolean isNewAlarm = false;
	public static boolean isPowerOn = false;
	public static boolean deleteAfterUse = false;
	public static KeyguardManager.KeyguardLock mKeyguardLock = null;

	private final static String MY_PREF = "Alarming";

	public interface AlarmColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://zte.com.cn.alarmclock/alarm");
	}

	/**
	 * Cursor order; AlarmClockFragment.bindView reads 0 _id, 1 hour, 2 minutes, 3 daysofweek,
	 * 5 enabled and 17 name by position.
	 */
	static final String[] QUERY_COLUMNS = { "_id", "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate",
			"message", "alert", "snooze", "snooze_time", "duration", "delay", "vibrate_only", "volume", "crescendo",
			"silent_mode_alarm", "name", "filepath" };

	public interface AlarmSettings {
		void reportAlarm(int idx, boolean enabled, int hour, int minutes, Alarms.DaysOfWeek daysOfWeek, boolean vibrate,
				int snooze, int snooze_time, int duration, int delay, boolean vibrate_only, int volume, int crescendo,
				boolean silent_mode_alarm, String name, String message, String alert, String filepath);
	}

	/**
	 * Repeat days as bits: bit 0 is Monday, bit 6 is Sunday.
	 */
	public static class DaysOfWeek {
		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * The repeat days in words. With no day set, showNever gives "Never", otherwise
		 * isDayOrTomorrow picks "Today" or "Tomorrow".
		 */
		public String toString(Context context, boolean showNever, boolean isDayOrTomorrow) {
			if (mDays == 0) {
				return context.getString(showNever ? R.string.never : isDayOrTomorrow ? R.string.today : R.string.tomorrow);
			}
			if (mDays == 0x7f) {
				return context.getString(R.string.every_day);
			}
			String[] names = context.getResources().getStringArray(R.array.day_names);
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					ret.append(ret.length() > 0 ? ", " : "").append(names[i]);
				}
			}
			return ret.toString();
		}

		public int getCoded() {
			return mDays;
		}

		public boolean isSet(int day) {
			return (mDays & (1 << day)) != 0;
		}

		public void set(int day, boolean set) {
			mDays = set ? mDays | (1 << day) : mDays & ~(1 << day);
		}
	}

	/**
	 * The next enabled alarm: its id and time in ms, Long.MAX_VALUE when there is none.
	 */
	public static class AlarmTime {
		int mId = -1;
		long mAlert = Long.MAX_VALUE;

		public long getAlert() {
			return mAlert;
		}
	}

	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(AlarmColumns.CONTENT_URI, QUERY_COLUMNS, null, null, "hour, minutes");
	}

	/**
	 * Inserts a disabled one-shot alarm at the current time, with the default alarm ringtone.
	 */
	public static Uri addAlarm(ContentResolver contentResolver, Context context) {
		Calendar c = Calendar.getInstance();
		ContentValues values = new ContentValues();
		values.put("hour", c.get(Calendar.HOUR_OF_DAY));
		values.put("minutes", c.get(Calendar.MINUTE));
		values.put("alert", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
		return contentResolver.insert(AlarmColumns.CONTENT_URI, values);
	}

	public static void deleteAlarm(Context context, int alarmId) {
		context.getContentResolver().delete(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, alarmId), null, null);
	}

	/**
	 * Writes the enabled flag, and for an enabled alarm the time it next rings, then sets the
	 * next alert.
	 */
	public static void enableAlarm(Context context, int id, boolean enabled) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, id);
		Cursor cursor = resolver.query(uri, QUERY_COLUMNS, null, null, null);
		ContentValues values = new ContentValues(2);
		values.put("enabled", enabled ? 1 : 0);
		values.put("alarmtime", 0);
		if (cursor.moveToFirst() && enabled) {
			values.put("alarmtime", calculateAlarm(cursor.getInt(1), cursor.getInt(2), new DaysOfWeek(cursor.getInt(3))));
		}
		cursor.close();
		resolver.update(uri, values, null, null);
		setNextAlert(context);
	}

	/**
	 * Reports the alarm's row to alarmSettings; nothing is reported when there is no such row.
	 */
	public static void getAlarm(ContentResolver contentResolver, AlarmSettings alarmSettings, int alarmId) {
		Cursor c = contentResolver.query(ContentUris.withAppendedId(AlarmColumns.CONTENT_URI, alarmId), QUERY_COLUMNS,
				null, null, null);
		if (c.moveToFirst()) {
			alarmSettings.reportAlarm(c.getInt(0), c.getInt(5) == 1, c.getInt(1), c.getInt(2),
					new DaysOfWeek(c.getInt(3)), c.getInt(6) == 1, c.getInt(9), c.getInt(10), c.getInt(11),
					c.getInt(12), c.getInt(13) == 1, c.getInt(14), c.getInt(15), c.getInt(16) == 1, c.getString(17),
					c.getString(7), c.getString(8), c.getString(18));
		}
		c.close();
	}

	/**
	 * The first time after now at hour:minutes on one of the days (any day when none is set).
	 */
	static long calculateAlarm(int hour, int minutes, DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Calendar counts Sunday as 1 and Monday as 2; the bits count Monday as 0.
		while (daysOfWeek.getCoded() != 0 && !daysOfWeek.isSet((c.get(Calendar.DAY_OF_WEEK) + 5) % 7)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	/**
	 * The earliest time among the enabled alarms; the snooze is not included.
	 */
	public static AlarmTime calculateNextAlert(Context context) {
		AlarmTime next = new AlarmTime();
		Cursor c = context.getContentResolver().query(AlarmColumns.CONTENT_URI, QUERY_COLUMNS, "enabled=1", null, null);
		while (c.moveToNext()) {
			long time = calculateAlarm(c.getInt(1), c.getInt(2), new DaysOfWeek(c.getInt(3)));
			if (time < next.mAlert) {
				next.mAlert = time;
				next.mId = c.getInt(0);
			}
		}
		c.close();
		return next;
	}

	/**
	 * The next alert, snooze included; Long.MAX_VALUE when there is none.
	 */
	public static long nextAlarmTime(Context context) {
		long snoozeTime = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE).getLong("snooze_time", 0);
		long alarmTime = calculateNextAlert(context).getAlert();
		return snoozeTime != 0 && snoozeTime < alarmTime ? snoozeTime : alarmTime;
	}

	/**
	 * Schedules the earlier of the pending snooze and the next enabled alarm as a broadcast to
	 * AlarmReceiver, or cancels it when there is none.
	 */
	public static void setNextAlert(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		long snoozeTime = prefs.getLong("snooze_time", 0);
		AlarmTime next = calculateNextAlert(context);
		if (snoozeTime != 0 && snoozeTime < next.mAlert) {
			next.mAlert = snoozeTime;
			next.mId = prefs.getInt("snooze_id", -1);
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("alarm_id", next.mId);
		intent.putExtra("alarm_time", next.mAlert);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (next.mAlert < Long.MAX_VALUE) {
			am.set(AlarmManager.RTC_WAKEUP, next.mAlert, sender);
		} else {
			am.cancel(sender);
		}
	}

	/**
	 * Turns off the enabled one-shot alarms whose time has passed.
	 */
	public static void disableExpiredAlarms(Context context) {
		ContentValues values = new ContentValues(1);
		values.put("enabled", 0);
		context.getContentResolver().update(AlarmColumns.CONTENT_URI, values, "enabled=1 AND daysofweek=0 AND alarmtime<?",
				new String[] { Long.toString(System.currentTimeMillis()) });
	}

	/**
	 * Turns off a one-shot alarm that rang at time; one set again for a later time stays on.
	 */
	public static void disableAlert(Context context, int id, long time) {
		ContentValues values = new ContentValues(1);
		values.put("enabled", 0);
		context.getContentResolver().update(AlarmColumns.CONTENT_URI, values, "_id=? AND daysofweek=0 AND alarmtime<=?",
				new String[] { Integer.toString(id), Long.toString(time) });
	}

	public static void saveSnoozeAlert(Context context, int id, long time, int count) {
		SharedPreferences.Editor ed = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE).edit();
		ed.putInt("snooze_id", id);
		ed.putLong("snooze_time", time);
		ed.putInt("snooze_count", count);
		ed.commit();
	}

	/**
	 * Clears the pending snooze; the snooze count stays for AlarmAlert.
	 */
	public static void disableSnoozeAlert(Context context) {
		SharedPreferences.Editor ed = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE).edit();
		ed.putInt("snooze_id", -1);
		ed.putLong("snooze_time", 0);
		ed.commit();
	}

	public static void disableExpiredSnoozeAlarms(Context context) {
		long snoozeTime = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE).getLong("snooze_time", 0);
		if (snoozeTime != 0 && snoozeTime < System.currentTimeMillis()) {
			disableSnoozeAlert(context);
		}
	}

	/**
	 * True when the saved snooze belongs to this alarm.
	 */
	public static boolean isSnoozeAlarm(Context context, int id) {
		return context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE).getInt("snooze_id", -1) == id;
	}

	public static String formatTime(Context context, Calendar c) {
		return DateFormat.format(DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm aa", c);
	}
}
