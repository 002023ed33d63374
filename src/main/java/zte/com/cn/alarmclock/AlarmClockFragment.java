/*
 * Shows the stored alarms as a list backed by a cursor from the Alarms provider, with a per-row
 * on/off button and a tap that opens SetAlarm for editing. On the first creation it seeds three
 * alarms, guarded by a flag in the "Default" preferences. Each resume swaps in a fresh adapter
 * over the requeried cursor, clears expired alarms and snoozes, and reschedules the next alert. It
 * then starts a handler loop that refreshes a countdown to the next alarm every second, which
 * onPause stops. The options menu adds an "add alarm" action, hidden once twelve alarms exist, and
 * entries for a big clock screen and its settings.
 */
package zte.com.cn.alarmclock;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * AlarmClock application.
 */
public class AlarmClockFragment extends Fragment {
	private View mClock = null;
	private int mFace = -1;

	/**
	 * Upper limit on rows: the add-alarm item is hidden once the list holds this many alarms.
	 */
	private final static int MAX_COUNT = 12;
	private final static String MY_PREF = "Alarming";
	private final static String DEFAULT_PREF = "Default";
	private ListView mAlarmsList;
	private LayoutInflater mFactory;
	private Cursor mCursor;
	private Handler mHandler;
	private SharedPreferences mPrefs;
	private Runnable mCallback;
	private View addAlarmLinearLayout;
	private MenuItem mAddAlarmItem;
	private MenuItem mToggleClockItem, mBigclockSettings;

	/**
	 * Static, so every row's button writes into the same flag; each click sets it before its value
	 * is stored as the row's "enabled" column.
	 */
	public static boolean open_alarm = false;

	/**
	 * Inserts one alarm row with a fixed snooze_time of 3; minutes are not set here, so the
	 * provider's default applies.
	 */
	private void initialAlarmList(int hour, int snooze, int duration, int delay, int volume, int crescendo, int daysofweek, String
			alert) {
		ContentValues values = new ContentValues();
		values.put("hour", hour);
		values.put("snooze", snooze);
		values.put("snooze_time", 3);
		values.put("duration", duration);
		values.put("delay", delay);
		values.put("volume", volume);
		values.put("crescendo", crescendo);
		values.put("daysofweek", daysofweek);
		values.put("alert", alert);
		getActivity().getContentResolver().insert(
				Alarms.AlarmColumns.CONTENT_URI, values);
	}

	/**
	 * Requests a view for each row of the cursor.
	 */
	private class AlarmTimeAdapter extends CursorAdapter {
		public AlarmTimeAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.alarm_time, parent, false);
			DigitalClock digitalClock = (DigitalClock) ret.findViewById(R.id.digitalClock);
			digitalClock.setLive(false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Reads by column position: 0 id, 1 hour, 2 minutes, 3 days-of-week bits, 5 enabled
			// flag, 17 alarm name; a change in the provider's column order breaks these reads.
			final int id = cursor.getInt(0);
			final int hour = cursor.getInt(1);
			final int minutes = cursor.getInt(2);
			final Alarms.DaysOfWeek daysOfWeek = new Alarms.DaysOfWeek(cursor.getInt(3));
			final boolean enabled = cursor.getInt(5) == 1;
			String alarmName = cursor.getString(17);

			final ImageView onButton = (ImageView) view.findViewById(R.id.alarmButton);
			if (enabled) {
				onButton.setImageResource(R.drawable.ic_alarm_open);
				Log.e("newView enabled: " + enabled);
			}
			else {
				onButton.setImageResource(R.drawable.ic_alarm_close);
				Log.e("newView enabled: " + enabled);
			}
			// The listener captures the enabled state as of this bind, so it toggles relative to
			// that value; the row is rebound with the new state only when the list is rebuilt,
			// e.g. on the next resume.
			onButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!enabled) {
						Log.e("newView " + onButton.getDrawableState());
						open_alarm = true;
						// Only when switching on: shows a toast telling how long until this alarm
						// fires.
						SetAlarm.popAlarmSetToast(getActivity(), hour, minutes, daysOfWeek);
						Alarms.enableAlarm(getActivity(), id, true);
						updateSnoozeVisibility();
						onButton.setImageResource(R.drawable.ic_alarm_open);
					}
					else {
						Alarms.enableAlarm(getActivity(), id, false);
						updateSnoozeVisibility();
						onButton.setImageResource(R.drawable.ic_alarm_close);
						open_alarm = false;
						Log.e("onButton.setOnClickListener:  " + enabled);
					}
					ContentValues values = new ContentValues(2);
					ContentResolver resolver = getActivity().getContentResolver();
					// Written after Alarms.enableAlarm, so the stored column matches the new
					// state: 1 when the row was off, 0 when it was on.
					values.put("enabled", open_alarm ? 1 : 0);
					resolver.update(ContentUris.withAppendedId(Alarms.AlarmColumns.CONTENT_URI, id), values, null, null);
				}
			});

			DigitalClock digitalClock = (DigitalClock) view.findViewById(R.id.digitalClock);
			digitalClock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View clickedView) {
					Intent intent = new Intent(getActivity(), SetAlarm.class);
					intent.putExtra("alarm_id", id);
					// Request code 1 marks an alarm edit; the same code is used when a new alarm
					// is added.
					startActivityForResult(intent, 1);
				}
			});

			// Only hour and minute are set, on today's date, since the clock view shows just the
			// time of day.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minutes);
			digitalClock.updateTime(c);

			// set the alarm text
			final TextView daysOfWeekView = (TextView) digitalClock.findViewById(R.id.daysOfWeek);

			daysOfWeekView.setTextColor(Color.rgb(150, 150, 150));
			// The last argument tells DaysOfWeek whether the alarm's time is still ahead today or
			// falls tomorrow.
			daysOfWeekView.setText(daysOfWeek.toString(getActivity(), false, isDayOrTomorrow(hour, minutes)));

			TextView alarmnametextBelowAlarm = (TextView) digitalClock.findViewById(R.id.alarmName);
			alarmnametextBelowAlarm.setText(alarmName);
		}
	}

	/**
	 * Compares only hour and minute with now. For example at 08:30, 09:00 and 08:45 return true,
	 * while 08:30 itself and 07:00 return false, so an alarm at the current minute counts as
	 * tomorrow.
	 */
	public boolean isDayOrTomorrow(int setHour, int setMinute) {
		Calendar calendar = Calendar.getInstance();
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		if (setHour > mHour || (mHour == setHour && setMinute > mMinute)) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setHasOptionsMenu(true);

		final SharedPreferences spDefault = getActivity().getSharedPreferences(DEFAULT_PREF, Context.MODE_PRIVATE);
		// 100 is the default when the key is absent, so a fresh install enters the seeding branch;
		// writing 200 makes later creations skip it.
		int first = spDefault.getInt("First", 100);

		if (first == 100) {
			try {
				SharedPreferences.Editor ed = spDefault.edit();
				ed.putInt("First", 200);
				ed.commit();
			} catch (Exception e) {
				Log.e("Error AlarmClockFragment ed.commit()");
			}

			String alarmRingtone = Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
			// Seeds three alarms at 7, 8 and 9 o'clock with snooze 5, duration 1, volume 100, each
			// with its own days-of-week value and the system default alarm sound.
			initialAlarmList(7, 5, 1, 0, 100, 0, 31, alarmRingtone);
			initialAlarmList(8, 5, 1, 0, 100, 0, 127, alarmRingtone);
			initialAlarmList(9, 5, 1, 0, 100, 0, 0, alarmRingtone);

		}

		// Without a content resolver the list cannot load, so a dialog closes the activity on OK
		// or cancel; mHandler then stays null.
		if (getActivity().getContentResolver() == null) {

			new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error)).setMessage(getString(R.string.dberror))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							getActivity().finish();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).create().show();

		} else {
			mHandler = new Handler();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e("AlarmClockFragment-->onCreateView()");
		View root = inflater.inflate(R.layout.alarm_clock, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View root) {
		// Fields set here are read by the adapter (mFactory) and the snooze banner (mPrefs), so
		// this must run before the list binds or resumes.
		mFactory = LayoutInflater.from(getActivity());
		mPrefs = getActivity().getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
		addAlarmLinearLayout = root.findViewById(R.id.add_alarm_linearlayout);
		try {
			// If the query throws, mCursor stays null and the adapter is built over no cursor,
			// showing an empty list after the toast.
			mCursor = Alarms.getAlarmsCursor(getActivity().getContentResolver());
		} catch (Exception e) {
			Log.e("Error AlarmClockFragment Alarms.getAlarmsCursor ");
			Toast.makeText(getActivity(), getString(R.string.nospace), Toast.LENGTH_LONG).show();
		}

		mAlarmsList = (ListView) root.findViewById(R.id.alarms_list);
		mAlarmsList.setAdapter(new AlarmTimeAdapter(getActivity(), mCursor));
		mAlarmsList.setVerticalScrollBarEnabled(true);
		mAlarmsList.setItemsCanFocus(true);
		try {
			// The empty-state view may not be attached yet at this point; updateEmptyVisibility
			// tolerates that by doing nothing.
			updateEmptyVisibility(mCursor.getCount());
		} catch (Exception e) {
			Log.e("Error AlarmClockFragment mCursor.getCount() ");
			Toast.makeText(getActivity(),getString(R.string.nospace), Toast.LENGTH_LONG).show();
			
		}
	}

	/**
	 * Tapping the snooze banner hides it, cancels the pending snooze, and reschedules so the next
	 * regular alarm becomes the one due.
	 */
	private View.OnClickListener dismiss_snooze_listener = new View.OnClickListener() {
		public void onClick(View v) {
			v.setVisibility(View.GONE);
			Alarms.disableSnoozeAlert(getActivity());
			Toast.makeText(getActivity(), getString(R.string.snooze_dismissed),
					Toast.LENGTH_LONG).show();
			Alarms.setNextAlert(getActivity());
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.v( "AlarmClockFragment onResume");
		// Prepares the menu again, so the big clock setting shows on return from its screen.
		getActivity().invalidateOptionsMenu();
		// The old adapter lets go of the cursor, so its observers don't pile up on each return; a
		// change it was told of while away is read here.
		((CursorAdapter) mAlarmsList.getAdapter()).swapCursor(null);
		if (mCursor != null) {
			mCursor.requery();
		}
		mAlarmsList.setAdapter(new AlarmTimeAdapter(getActivity(), mCursor));

		// Expired alarms and snoozes are cleared before setNextAlert so the scheduled alert and
		// the countdown use only live entries.
		Alarms.disableExpiredAlarms(getActivity());
		Alarms.disableExpiredSnoozeAlarms(getActivity());
		Alarms.setNextAlert(getActivity());
		updateEmptyVisibility(mAlarmsList.getAdapter().getCount());
		if (mAddAlarmItem != null) {
			// Re-checked here because rows can be added or removed in SetAlarm while this screen
			// is away.
			mAddAlarmItem.setVisible(mAlarmsList.getAdapter().getCount() < MAX_COUNT);
		}

		// Refresh the next-alarm countdown once a second.
		mCallback = new Runnable() {
			public void run() {
				updateNextAlarmText();
				// The runnable reposts itself, giving one update per second until onPause removes
				// it; the first run is posted with no delay.
				mHandler.postDelayed(mCallback, 1000);
			}
		};
		mHandler.postDelayed(mCallback, 0);
		updateSnoozeVisibility();
	}

	private void updateNextAlarmText() {
		TextView alarmOnView = (TextView) getActivity().findViewById(R.id.nextAlarm_message_text);
		TextView daytimeTextview = (TextView) getActivity().findViewById(R.id.nextAlarmdaytime);
		TextView dayTextView = (TextView) getActivity().findViewById(R.id.nextAlarmday);

		TextView hourtimeTextview = (TextView) getActivity().findViewById(R.id.nextAlarmhourtime);
		TextView hourTextView = (TextView) getActivity().findViewById(R.id.nextAlarmhour);

		TextView mintimeTextview = (TextView) getActivity().findViewById(R.id.nextAlarmmintime);
		TextView minTextView = (TextView) getActivity().findViewById(R.id.nextAlarmmin);

		long nextAlarmTime = Alarms.nextAlarmTime(getActivity());

		// The views live in the activity's layout and are looked up each tick; if any is missing
		// the update is skipped.
		if (alarmOnView == null || daytimeTextview == null || dayTextView == null || hourtimeTextview == null || hourTextView == null || mintimeTextview == null || minTextView == null) {
			return;
		}

		// Alarms.nextAlarmTime gives Long.MAX_VALUE when nothing is scheduled, which takes the "no
		// next alarm" branch.
		if (nextAlarmTime < Long.MAX_VALUE) {
			alarmOnView.setText(R.string.next_Alarm);
			long timerto = nextAlarmTime - System.currentTimeMillis();

			// Splits the remaining time into whole days, hours within the day and minutes within
			// the hour. For 90,061,000 ms left: days 1, hours 25 then 1 after the modulo, minutes
			// 1501 % 60 = 1.
			long daynum = timerto / (86400 * 1000);
			long hournum = timerto / (3600 * 1000);
			long minutenum = (timerto / (60 * 1000)) % 60;

			boolean checkday;
			boolean checkhour;
			boolean checkminute;

			checkday = (daynum > 0) ? true : false;

			hournum = hournum % 24;
			checkhour = (hournum > 0) ? true : false;

			checkminute = (minutenum > 0) ? true : false;

			// Under a minute left, all three parts are zero, so only a smaller "sub-minute" text
			// is shown in the minute slot, at 30dip instead of 48dip.
			if (checkday == false && checkhour == false && checkminute == false) {
				mintimeTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
				mintimeTextview.setText(R.string.subminute);
				mintimeTextview.setVisibility(View.VISIBLE);
				minTextView.setVisibility(View.GONE);

				daytimeTextview.setVisibility(View.GONE);
				dayTextView.setVisibility(View.GONE);
				hourtimeTextview.setVisibility(View.GONE);
				hourTextView.setVisibility(View.GONE);
			}

			if (checkday == false) {
				daytimeTextview.setVisibility(View.GONE);
				dayTextView.setVisibility(View.GONE);
			}

			// 1 and more than 1 pick the singular or plural label; the same split follows for
			// hours and minutes.
			if (checkday == true && daynum == 1) {
				daytimeTextview.setText(Long.toString(daynum));
				dayTextView.setText(R.string.nextday);
				daytimeTextview.setVisibility(View.VISIBLE);
				dayTextView.setVisibility(View.VISIBLE);
			}
			if (checkday == true && daynum > 1) {
				daytimeTextview.setText(Long.toString(daynum));
				dayTextView.setText(R.string.nextdays);
				daytimeTextview.setVisibility(View.VISIBLE);
				dayTextView.setVisibility(View.VISIBLE);
			}

			if (checkhour == false) {
				hourtimeTextview.setVisibility(View.GONE);
				hourTextView.setVisibility(View.GONE);
			}

			if (checkhour == true && hournum == 1) {
				hourtimeTextview.setText(Long.toString(hournum));
				hourTextView.setText(R.string.nexthour);
				hourtimeTextview.setVisibility(View.VISIBLE);
				hourTextView.setVisibility(View.VISIBLE);
			}
			if (checkhour == true && hournum > 1) {
				hourtimeTextview.setText(Long.toString(hournum));
				hourTextView.setText(R.string.nexthours);
				hourtimeTextview.setVisibility(View.VISIBLE);
				hourTextView.setVisibility(View.VISIBLE);
			}

			// Zero minutes are hidden only when a day or hour part is shown; if all are zero the
			// sub-minute text above stays.
			if (checkminute == false && (checkday == true || checkhour == true)) {
				mintimeTextview.setVisibility(View.GONE);
				minTextView.setVisibility(View.GONE);
			}
			if (checkminute == true && minutenum == 1) {
				mintimeTextview.setText(Long.toString(minutenum));
				minTextView.setText(R.string.nextminute);
				mintimeTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
				mintimeTextview.setVisibility(View.VISIBLE);
				minTextView.setVisibility(View.VISIBLE);

			}
			if (checkminute == true && minutenum > 1) {
				mintimeTextview.setText(Long.toString(minutenum));
				minTextView.setText(R.string.nextminutes);
				mintimeTextview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
				mintimeTextview.setVisibility(View.VISIBLE);
				minTextView.setVisibility(View.VISIBLE);
			}
		} else {

			alarmOnView.setText(R.string.nonext_Alarm);
			daytimeTextview.setVisibility(View.GONE);
			dayTextView.setVisibility(View.GONE);
			hourtimeTextview.setVisibility(View.GONE);
			hourTextView.setVisibility(View.GONE);
			mintimeTextview.setVisibility(View.GONE);
			minTextView.setVisibility(View.GONE);
		}
	}

	private void updateSnoozeVisibility() {
		// The snooze end time, in milliseconds, is read from the "Alarming" preferences; 0 means
		// no snooze.
		long mSnoozeTime = mPrefs.getLong("snooze_time", 0);
		View snoozeText = getActivity().findViewById(R.id.snooze_message);
		long currentTime = System.currentTimeMillis();
		// The banner shows only while the snooze time is still ahead; a past snooze time hides it.
		if (mSnoozeTime != 0 && currentTime < mSnoozeTime) {
			TextView snoozeTextView = (TextView) snoozeText
					.findViewById(R.id.snooze_message_text);
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(mSnoozeTime);
			String time = Alarms.formatTime(getActivity(), c);
			snoozeTextView.setText(getString(R.string.snooze_message_text,
					time));
			snoozeText.setOnClickListener(dismiss_snooze_listener);
			snoozeText.setVisibility(View.VISIBLE);
		} else {
			if (snoozeText != null) {
				snoozeText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// mCursor can be null if the query failed in initViews, so the close is wrapped in
			// try.
			mCursor.close();
		} catch (Exception e) {
			Log.e("Error AlarmClockFragment onDestroy ");
		}
		ToastMaster.cancelToast();
		Log.v( "AlarmClockFragment onDestroy");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, null);
		getActivity().getMenuInflater().inflate(R.menu.options, menu);

		// The add item uses a custom action view, whose clicks do not reach onOptionsItemSelected
		// by themselves, so its listener forwards the menu item there.
		View addAlarmActionView = menu.findItem(R.id.add_alarm_linearlayout).getActionView();
		bindActionMenuItem(addAlarmActionView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					onOptionsItemSelected(menu.findItem(R.id.add_alarm_linearlayout));
				}
			}
		}, R.string.add_alarm, R.drawable.ic_list_add);
		// Both added items share id 0, so onOptionsItemSelected tells them apart by object
		// reference, not by id.
		mToggleClockItem = menu.add(0, 0, 0, R.string.bigclock);
		mToggleClockItem.setIcon(R.drawable.ic_menu_clock_face);
		mBigclockSettings = menu.add(0, 0, 0, R.string.bigclock_prefs);
		mBigclockSettings.setIcon(android.R.drawable.ic_menu_preferences);
	}

	/**
	 * Fills the action view's standard title and icon children with the given resources and
	 * attaches the click listener.
	 */
	public static void bindActionMenuItem(View view, View.OnClickListener onClickListener, int title, int drawable) {
		TextView text = (TextView) view.findViewById(android.R.id.title);
		text.setText(title);
		ImageView mImageView = (ImageView) view.findViewById(android.R.id.icon);
		mImageView.setImageResource(drawable);
		view.setOnClickListener(onClickListener);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.e("AlarmClockFragment mAlarmsList.getAdapter().getCount() " + mAlarmsList.getAdapter().getCount());
		mAddAlarmItem = menu.findItem(R.id.add_alarm_linearlayout);
		// Same 12-alarm limit as onResume; the item is also stored so onResume can toggle it
		// without rebuilding the menu.
		mAddAlarmItem.setVisible(mAlarmsList.getAdapter().getCount() < MAX_COUNT);
		// The big clock entry is enabled unless "bigclock_enable" has been saved as false; it
		// defaults to true.
		if (!mPrefs.getBoolean("bigclock_enable", true)) {
			mToggleClockItem.setEnabled(false);
		} else {
			mToggleClockItem.setEnabled(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == mToggleClockItem) {
			Intent i = new Intent(getActivity(), BigClock.class);
			this.startActivityForResult(i, 0);
		} else if (item == mBigclockSettings) {
			startActivityForResult(new Intent(getActivity(), BigClockPreferences.class)
					.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_PREFERENCE), 2);
			return true;
		}

		// The check runs for every item, but only the add item's id matches; the big clock item is
		// handled above and reaches here with id 0.
		if (item.getItemId() == R.id.add_alarm_linearlayout) {
			Alarms.isNewAlarm = true;
			ContentResolver resolver = getActivity().getContentResolver();
			Uri url = Alarms.addAlarm(resolver, getActivity());
			// Takes the second path segment of the returned URI as the new row id; for segments
			// [x, 5], newId is 5.
			int newId = Integer.parseInt(url.getPathSegments().get(1));
			Intent intent = new Intent(getActivity(), SetAlarm.class);
			intent.putExtra("alarm_id", newId);
			startActivityForResult(intent, 1);
			// The list is not requeried until resume, so the empty-state view is hidden directly
			// with a count of 1.
			updateEmptyVisibility(1);

		}
		return false;
	}

	private void updateEmptyVisibility(int elemCount) {
		// The view is looked up in the activity, so before the layout is attached the call leaves
		// visibility as is.
		View empty = getActivity().findViewById(R.id.alarms_list_empty);
		if (empty != null) {
			empty.setVisibility(elemCount < 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPause() {
		Log.v( "AlarmClockFragment onpause ");
		super.onPause();
		// Removing the callback and clearing it stops the per-second loop while paused; onResume
		// creates a new one.
		if (mHandler != null && mCallback != null) {
			mHandler.removeCallbacks(mCallback);
			mCallback = null;
		}
	}
}
