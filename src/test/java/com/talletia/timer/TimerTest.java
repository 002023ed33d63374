/*
 * Robolectric tests of AlarmClock's stopwatch and countdown tabs, the timer alarm broadcast and
 * the AlarmAlertTimer screen. tab opens the activity on one tab, and idle moves the paused
 * choreographer and main looper on in 10 ms steps. click, keys, text, lap and countdown work the
 * screen through the options menu, the keypad grid and its views. Playback is checked on the last
 * MediaPlayer the code created, and alarms it sets are read from the shadow AlarmManager.
 */
package com.talletia.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import zte.com.cn.alarmclock.AlarmClock;
import zte.com.cn.alarmclock.R;

/**
 * The stopwatch and countdown tabs, the timer broadcast and its alert. The timer package is
 * instrumented so that its System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.talletia.timer")
public class TimerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;
	/**
	 * The create listener replaces this each time the code builds a MediaPlayer, so it holds the
	 * newest one.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() {
		// Frames wait for the clock instead of moving it, else a ticking stopwatch never lets
		// idleFor end.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		// ShadowMediaPlayer needs media info registered for a data source before a player can use
		// it, so both the raw resource and the default alarm alert URI get an empty MediaInfo.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.walk), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
				new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	/**
	 * The deskclock.select.tab extra picks the tab: these tests use 2 for the stopwatch and 3 for
	 * the countdown. The 20 ms idle lets the first layouts and ticks run before the test acts.
	 */
	private ActivityController<AlarmClock> tab(int tab) {
		ActivityController<AlarmClock> c = Robolectric.buildActivity(AlarmClock.class,
				new Intent().putExtra("deskclock.select.tab", tab)).setup();
		idle(20);
		return c;
	}

	/**
	 * A layout request holds the main looper behind a barrier until the clock moves on to the next
	 * frame, and idleFor sees no task behind it: step the clock 10 ms at a time, so that each tick
	 * comes in its time.
	 */
	private static void idle(long ms) {
		// A remainder is rounded up to a whole step: idle(25) runs three steps, 30 ms, and
		// idle(1230) runs 123.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static MenuItem item(Activity a, String title) {
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				return menu.getItem(i);
			}
		}
		fail("no menu item " + title);
		return null;
	}

	private static void click(Activity a, String title) {
		MenuItem item = item(a, title);
		// A disabled item fails the test here instead of being sent to the activity.
		assertTrue(title, item.isEnabled());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lap(Activity a, int row) {
		// Each lap row is a Map, with row 0 the newest. The string joins its number, its total
		// time and its split, in that order.
		Map<?, ?> m = (Map<?, ?>) ((ListView) a.findViewById(R.id.list_lap_note)).getItemAtPosition(row);
		return m.get("lapNumber") + " " + m.get("lapNote") + " " + m.get("lapMargin");
	}

	/** Taps the countdown's keypad: digit d is at position d - 1, 0 at position 10. */
	private static void keys(Activity a, String digits) {
		GridView grid = a.findViewById(R.id.softkeyboard);
		for (char d : digits.toCharArray()) {
			// '1' maps to position 0 and '9' to 8, while '0' maps to 10. The id passed equals the
			// position.
			int position = d == '0' ? 10 : d - '1';
			grid.performItemClick(null, position, position);
		}
	}

	private static String countdown(Activity a) {
		return text(a, R.id.hour) + ":" + text(a, R.id.minute) + ":" + text(a, R.id.second);
	}

	@Test
	public void stopwatchStartsLapsPausesResumesAndResets() {
		AlarmClock a = tab(2).get();
		click(a, "Start");
		assertTrue(player.isPlaying());
		MyViewFlipper flipper = a.findViewById(R.id.flipper);
		// Tapping the flipper switches between its two children: child 0 goes with the sound
		// stopped, child 1 with it playing again.
		flipper.performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(player.isPlaying());
		flipper.performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(player.isPlaying());
		idle(1230);
		assertEquals("00:01.23", text(a, R.id.label_stopwatch_time));
		click(a, "Lap");
		idle(500);
		click(a, "Lap");
		// Lap 2 shows the total, 1.73, and the time since lap 1: 1.73 − 1.23 = 0.50.
		assertEquals("02 00:01.73 00:00.50", lap(a, 0));
		assertEquals("01 00:01.23 00:01.23", lap(a, 1));
		click(a, "Pause");
		idle(1000);
		assertEquals("00:01.73", text(a, R.id.label_stopwatch_time));
		click(a, "Resume");
		// A second of pause left the total at 1.73, so resuming adds only the 270 ms run since:
		// 1.73 + 0.27 = 2.00.
		idle(270);
		assertEquals("00:02.00", text(a, R.id.label_stopwatch_time));
		click(a, "Pause");
		click(a, "Reset");
		assertEquals("00:00.00", text(a, R.id.label_stopwatch_time));
		// Reset leaves a blank placeholder row at position 0 instead of an empty list.
		assertEquals("     ", lap(a, 0));
	}

	@Test
	public void countdownTakesKeypadTimeAndSchedulesTheAlertAtZero() {
		AlarmClock a = tab(3).get();
		keys(a, "000500");
		assertEquals("00:00:05", countdown(a));
		click(a, "Start");
		idle(2500);
		// With 2.5 s of the 5 s left, the display rounds up to 3.
		assertEquals("00:00:03", countdown(a));
		click(a, "Pause");
		String paused = countdown(a);
		idle(5000);
		assertEquals(paused, countdown(a));
		assertNull(alarms.peekNextScheduledAlarm());
		click(a, "Resume");
		// Resumed with 2.5 s left, 3 s more runs past zero. The alert alarm is then set with the
		// timer action, and the display returns to the time that was entered.
		idle(3000);
		// getNextScheduledAlarm also removes the alarm from the shadow's list, unlike
		// peekNextScheduledAlarm.
		ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
		assertEquals("com.talletia.timer.ALARM_ALERT", shadowOf(end.operation).getSavedIntent().getAction());
		assertEquals("00:00:05", countdown(a));
	}

	@Test
	public void timerBroadcastOpensTheAlertThatPlaysUntilCancel() throws Exception {
		ActivityController<AlarmClock> c = tab(3);
		keys(c.get(), "000500");
		click(c.get(), "Start");
		// Leaving a running countdown schedules the alert for when it reaches zero, here exactly
		// 5000 ms from now.
		c.pause();
		ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
		assertEquals(ShadowSystem.currentTimeMillis() + 5000, end.triggerAtTime);
		idle(5000);
		// Sending the PendingIntent once the 5 s have passed delivers the timer broadcast. It
		// holds a wake lock and starts the alert activity read just below.
		end.operation.send();
		idle(10);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Intent alert = shadowOf(app).getNextStartedActivity();
		ActivityController<AlarmAlertTimer> ac = Robolectric.buildActivity(AlarmAlertTimer.class, alert).setup();
		assertTrue(player.isPlaying());
		ac.get().findViewById(R.id.cancel).performClick();
		assertTrue(ac.get().isFinishing());
		ac.pause().stop().destroy();
		// Closing the alert releases the wake lock taken when the broadcast arrived.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Back within a second of zero: the countdown counts as ran out and sends no second alert.
		c.resume();
		idle(1000);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals("00:00:05", countdown(c.get()));
	}

	@Test
	public void lapsStopAtTwentyNewestOnTopAndKeepTheirNumbersAcrossLeaving() {
		ActivityController<AlarmClock> c = tab(2);
		AlarmClock a = c.get();
		click(a, "Start");
		// Twenty laps 100 ms apart put lap 20 at 2.00 with a 0.10 split, and after the twentieth
		// the Lap item is disabled.
		for (int i = 0; i < 20; i++) {
			idle(100);
			click(a, "Lap");
		}
		assertFalse(item(a, "Lap").isEnabled());
		// Pausing and resuming the activity keeps the order and the numbers, and leaves Lap
		// disabled.
		c.pause().resume();
		assertEquals("20 00:02.00 00:00.10", lap(a, 0));
		assertEquals("01 00:00.10 00:00.10", lap(a, 19));
		assertFalse(item(a, "Lap").isEnabled());
		click(a, "Pause");
		click(a, "Reset");
	}

	@Test
	public void keypadCapsAt59AndDeleteTakesTheLastDigit() {
		AlarmClock a = tab(3).get();
		// Two digits that would make 75 minutes are capped to 59.
		keys(a, "75");
		assertEquals("59", text(a, R.id.minute));
		a.findViewById(R.id.minute).requestFocus();
		// The delete image removes the last digit entered: 59 becomes 5.
		a.findViewById(R.id.image_delete).performClick();
		assertEquals("5", text(a, R.id.minute));
		// The layout around the image deletes too. Removing the only digit shows 00, not an empty
		// field.
		a.findViewById(R.id.layout_delete).performClick();
		assertEquals("00", text(a, R.id.minute));
		keys(a, "3");
		assertEquals("3", text(a, R.id.second));
		a.findViewById(R.id.image_delete).performClick();
		assertEquals("00", text(a, R.id.second));
	}

	private static void select(Activity a, int tab) {
		// executePendingTransactions applies the tab's fragment change at once, so the new tab's
		// views can be read right after.
		a.getActionBar().setSelectedNavigationItem(tab);
		a.getFragmentManager().executePendingTransactions();
	}

	@Test
	public void runningStopwatchAndCountdownGoOnWhileAway() {
		ActivityController<AlarmClock> c = tab(2);
		AlarmClock a = c.get();
		click(a, "Start");
		idle(500);
		click(a, "Lap");
		idle(500);
		// Away on the countdown tab for 30 s, the stopwatch keeps counting: 0.5 + 0.5 + 30 =
		// 31.00.
		select(a, 3);
		idle(30000);
		select(a, 2);
		assertEquals("00:31.00", text(a, R.id.label_stopwatch_time));
		// Closed and opened again, the split still counts from the last lap.
		c.pause().stop().destroy();
		idle(10000);
		a = tab(2).get();
		idle(980);
		click(a, "Lap");
		// The activity was gone 10 s, tab idles 20 ms and 980 ms follow: 31 + 10 + 0.02 + 0.98 =
		// 42.00. The split is measured from lap 1 at 0.50, giving 41.50.
		assertEquals("02 00:42.00 00:41.50", lap(a, 0));

		c = tab(3);
		keys(c.get(), "001000");
		click(c.get(), "Start");
		// The countdown runs on while the activity is paused: 10 s minus 4 s leaves 00:00:06. The
		// alarm set on leaving is gone once the activity is back.
		c.pause();
		idle(4000);
		c.resume();
		assertEquals("00:00:06", countdown(c.get()));
		assertNull(alarms.peekNextScheduledAlarm());
		// Back on the tab, running or paused, the keypad and delete key stay hidden.
		for (String state : new String[] { "running", "paused" }) {
			if (state.equals("paused")) {
				click(c.get(), "Pause");
			}
			select(c.get(), 2);
			select(c.get(), 3);
			idle(20);
			assertEquals(state, View.INVISIBLE, c.get().findViewById(R.id.softkeyboard).getVisibility());
			assertEquals(state, View.INVISIBLE, c.get().findViewById(R.id.layout_delete).getVisibility());
		}
	}

	@Test
	public void timerBroadcastOverHalfAnHourLateIsIgnored() {
		// 31 minutes before now is past the half-hour limit, so the receiver starts no alert.
		app.sendBroadcast(new Intent("com.talletia.timer.ALARM_ALERT").putExtra("alarm_time",
				ShadowSystem.currentTimeMillis() - 31 * 60 * 1000));
		idle(10);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
