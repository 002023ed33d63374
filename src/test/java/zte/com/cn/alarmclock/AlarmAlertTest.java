/*
 * Robolectric tests of a ringing alarm. addAlarm stores and enables an alarm, which puts its alert
 * in the shadow AlarmManager. ring fires that alert, runs the main looper so the receiver starts
 * the alert screen, then builds AlarmAlert from the started intent. Snooze state is read from the
 * Alarming preferences, sound from the shadow of the newest MediaPlayer and vibration from the
 * shadow Vibrator.
 */
package zte.com.cn.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The alert that Alarms.setNextAlert schedules rings through AlarmReceiver, AlarmKlaxon and
 * AlarmAlert; snooze, dismiss and the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Uri ringtone = Settings.System.DEFAULT_ALARM_ALERT_URI;
	private final SharedPreferences prefs = app.getSharedPreferences("Alarming", 0);
	private ShadowAlarmManager alarmManager;
	private ShadowMediaPlayer player;
	private ActivityController<AlarmAlert> controller;
	private AlarmAlert alert;

	@Before
	public void setUp() {
		alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
		// ten minutes long: the looping player ends no round while a test idles
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone),
				new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Each new player replaces the last, so this is the shadow of the newest one.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	/**
	 * Adds an alarm so many minutes ahead and enables it, which schedules it. One at this minute
	 * is scheduled for its next day: firing that alert now finds the clock past the alarm, as at
	 * its real time.
	 */
	private int addAlarm(int minutesAhead, int daysOfWeek, int snoozes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutesAhead);
		ContentValues values = new ContentValues();
		values.put("hour", c.get(Calendar.HOUR_OF_DAY));
		values.put("minutes", c.get(Calendar.MINUTE));
		values.put("daysofweek", daysOfWeek);
		values.put("snooze_time", snoozes);
		values.put("name", "Wake up");
		values.put("alert", ringtone.toString());
		Uri uri = app.getContentResolver().insert(Alarms.AlarmColumns.CONTENT_URI, values);
		// The insert returns a URI whose second path segment is the new row's id.
		int id = Integer.parseInt(uri.getPathSegments().get(1));
		Alarms.enableAlarm(app, id, true);
		return id;
	}

	/** Fires the alert scheduled with AlarmManager and opens the AlarmAlert its receiver starts. */
	private void ring() {
		// The earlier alert screen is closed first, so only the newest one is checked.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
		// Runs the broadcast sent by the fired alarm, so the receiver has started the alert
		// activity before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		controller = Robolectric.buildActivity(AlarmAlert.class,
				shadowOf(app).getNextStartedActivity()).setup();
		alert = controller.get();
	}

	private boolean vibrating() {
		return shadowOf(app.getSystemService(Vibrator.class)).isVibrating();
	}

	private void assertSilentAndClosed() {
		// END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertFalse(vibrating());
		assertTrue(alert.isFinishing());
	}

	@Test
	public void alarmRingsItsRingtoneAndShowsItsName() {
		addAlarm(0, 0, 3);
		ring();

		assertEquals(DataSource.toDataSource(app, ringtone), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
		assertEquals(1f, player.getLeftVolume(), 0);
		assertTrue(vibrating());
		assertEquals("Wake up", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
		// the one-shot alarm that rang is turned off
		assertEquals(Long.MAX_VALUE, Alarms.calculateNextAlert(app).getAlert());
	}

	@Test
	public void snoozeSavesCountLessOneToastsAndReschedules() {
		// 127 sets all seven day bits, so this alarm repeats every day.
		int id = addAlarm(0, 127, 3);
		ring();
		long now = System.currentTimeMillis();
		alert.findViewById(R.id.snooze).performClick();

		assertTrue(Alarms.isSnoozeAlarm(app, id));
		// Snoozing uses one of the three allowed, so 2 are saved.
		assertEquals(2, prefs.getInt("snooze_count", -1));
		long snoozeTime = prefs.getLong("snooze_time", 0);
		// The snooze is five minutes after the click, with 1000 ms allowed between reading the
		// clock and setting it.
		assertEquals(now + 5 * 60 * 1000, snoozeTime, 1000);
		assertEquals("Snoozing for 5 minutes", ShadowToast.getTextOfLatestToast());
		assertEquals(snoozeTime, alarmManager.peekNextScheduledAlarm().getTriggerAtMs());
		assertSilentAndClosed();
	}

	@Test
	public void snoozeIsNotSetPastTheNextAlarm() {
		int id = addAlarm(0, 127, 3);
		ring();
		// This alarm, two minutes ahead, comes before the five-minute snooze would end. So no
		// snooze is saved, and the toast names that alarm's time.
		addAlarm(2, 0, 3);
		alert.findViewById(R.id.snooze).performClick();

		assertFalse(Alarms.isSnoozeAlarm(app, id));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(Alarms.calculateNextAlert(app).getAlert());
		assertEquals(app.getString(R.string.alarm_alert_snooze_not_set, Alarms.formatTime(app, next)),
				ShadowToast.getTextOfLatestToast());
		assertSilentAndClosed();
	}

	@Test
	public void ringingForItsDurationSnoozes() {
		int id = addAlarm(0, 127, 3);
		ring();
		// A minute of ringing with no choice made ends in a snooze.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		assertTrue(Alarms.isSnoozeAlarm(app, id));
		assertSilentAndClosed();
	}

	@Test
	public void dismissAndStopBroadcastSilenceAndClose() {
		addAlarm(0, 127, 3);
		ring();
		alert.findViewById(R.id.dismiss).performClick();

		assertSilentAndClosed();
		assertEquals(0, prefs.getLong("snooze_time", 0));
		// tomorrow's ring is scheduled
		assertEquals(Alarms.calculateNextAlert(app).getAlert(),
				alarmManager.peekNextScheduledAlarm().getTriggerAtMs());

		// Rings tomorrow's scheduled alert and closes it with the stop broadcast instead of a
		// button.
		ring();
		app.sendBroadcast(new Intent("talletia.com.cn.alarmclock.stopalarm"));
		shadowOf(Looper.getMainLooper()).idle();
		assertSilentAndClosed();
	}

	/** A key pressed and released. */
	private void press(int keyCode) {
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void keysSnoozeWhileSnoozesAreLeftAndDismissOnceUsedUp() {
		// One snooze is allowed, and the back key uses it, leaving the count at 0.
		int id = addAlarm(0, 127, 1);
		ring();
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(Alarms.isSnoozeAlarm(app, id));
		assertEquals(0, prefs.getInt("snooze_count", -1));
		// one press snoozes once
		assertEquals(1, ShadowToast.shownToastCount());
		assertSilentAndClosed();

		// the snooze rings with none left: no snooze button, and a key dismisses
		ring();
		// With no snoozes left, the snooze button is gone, any key dismisses and the snooze time
		// is cleared.
		assertEquals(View.GONE, alert.findViewById(R.id.snooze).getVisibility());
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, prefs.getLong("snooze_time", 0));
		assertSilentAndClosed();
	}
}
