/*
 * Loads the alarm row into fields through reportAlarm, fills the picker, day boxes and name field,
 * and on save writes them back and enables the alarm, which schedules the next alert.
 * Alarms.isNewAlarm marks a row just added for this screen: saving clears it, and onPause deletes
 * the row when the screen finishes with the flag still set. popAlarmSetToast, a static helper,
 * shows how long until an alarm rings.
 */
package zte.com.cn.alarmclock;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import zte.com.cn.text.format.DateFormat;

/**
 * Edits the time, repeat days and name of the alarm given by the "alarm_id" extra. Saving enables
 * it; leaving a new alarm without saving deletes its row.
 */
public class SetAlarm extends Activity implements Alarms.AlarmSettings {
	private int mId;
	private int mHour;
	private int mMinutes;
	private Alarms.DaysOfWeek mDaysOfWeek = new Alarms.DaysOfWeek(0);
	private String mName;
	private TimePicker mTimePicker;
	private LinearLayout mDays;
	private EditText mNameView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.set_alarm);
		mId = getIntent().getIntExtra("alarm_id", -1);
		// Must run before the views are filled, as it sets mHour, mMinutes, mDaysOfWeek and mName;
		// with no row they keep 0, no days and null.
		Alarms.getAlarm(getContentResolver(), this, mId);

		mTimePicker = (TimePicker) findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinutes);

		// One box a day, Monday first as the days are coded.
		String[] dayNames = getResources().getStringArray(R.array.day_names);
		mDays = (LinearLayout) findViewById(R.id.days);
		// saveAlarm reads child i back as bit i, so the container must hold only these seven
		// boxes, in this order.
		for (int i = 0; i < 7; i++) {
			CheckBox box = new CheckBox(this);
			box.setText(dayNames[i]);
			box.setChecked(mDaysOfWeek.isSet(i));
			mDays.addView(box);
		}

		mNameView = (EditText) findViewById(R.id.alarm_name);
		mNameView.setText(mName);

		findViewById(R.id.alarm_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveAlarm();
			}
		});
		findViewById(R.id.alarm_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
			Alarms.DaysOfWeek daysOfWeek, boolean vibrate, int snooze,
			int snooze_time, int duration, int delay, boolean vibrate_only,
			int volume, int crescendo, boolean silent_mode_alarm, String name,
			String message, String alert, String filepath) {
		mHour = hour;
		mMinutes = minutes;
		mDaysOfWeek = daysOfWeek;
		mName = name;
	}

	private void saveAlarm() {
		// Takes a value still being typed into the picker before it is read.
		mTimePicker.clearFocus();
		int hour = mTimePicker.getCurrentHour();
		int minutes = mTimePicker.getCurrentMinute();
		Alarms.DaysOfWeek days = new Alarms.DaysOfWeek(0);
		for (int i = 0; i < 7; i++) {
			days.set(i, ((CheckBox) mDays.getChildAt(i)).isChecked());
		}
		ContentValues values = new ContentValues();
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("daysofweek", days.getCoded());
		values.put("name", mNameView.getText().toString());
		// Written before enableAlarm, which reads hour, minutes and days from the row to compute
		// alarmtime; the reverse order would schedule the old time.
		getContentResolver().update(ContentUris.withAppendedId(Alarms.AlarmColumns.CONTENT_URI, mId), values, null, null);
		// Enabling also sets the next alert.
		Alarms.enableAlarm(this, mId, true);
		popAlarmSetToast(this, hour, minutes, days);
		// Cleared before finish so onPause keeps the saved row.
		Alarms.isNewAlarm = false;
		setResult(RESULT_OK);
		finish();
	}

	// Done in onPause, before the list resumes and counts the rows.
	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is false when another screen only covers this one, so only leaving by cancel
		// or back removes a new row.
		if (isFinishing() && Alarms.isNewAlarm) {
			Alarms.isNewAlarm = false;
			Alarms.deleteAlarm(this, mId);
		}
	}

	/**
	 * Toasts the days, hours and minutes until the alarm next rings.
	 */
	public static void popAlarmSetToast(Context context, int hour, int minutes, Alarms.DaysOfWeek daysOfWeek) {
		long now = System.currentTimeMillis();
		// Whole minutes, rounded up.
		long left = (Alarms.calculateAlarm(hour, minutes, daysOfWeek) - now + 59999) / 60000;
		// left is in minutes: 1 day 2 h 30 min 10 s ahead gives (95410000 + 59999) / 60000 = 1591,
		// shown as 1 day, 2 hours, 31 minutes.
		String text = context.getString(R.string.alarm_set_toast, left / 1440, left / 60 % 24, left % 60);
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Cancels any earlier toast still on screen before this one shows.
		ToastMaster.setToast(toast);
		toast.show();
	}
}
