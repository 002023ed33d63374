/*
 * Robolectric tests of the alarms tab and of the Alarms store, all at one fixed local time. noon
 * sets a default time zone whose offset puts now at 12:00:01, and restore puts the previous zone
 * back. add stores an alarm and enables or disables it, and column reads one integer column of a
 * row. row builds a fresh list view for a position, and scheduled reads the intent of the next
 * alert in the shadow AlarmManager.
 */
package zte.com.cn.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The list, the on/off button, the next-alarm text and the snooze banner of the alarms tab, then
 * the rules of the alarm store. The time zone is set so that each test starts at 12:00:01 local
 * time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTabTest {
	/**
	 * Milliseconds in a minute, an hour and a day.
	 */
	private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final TimeZone saved = TimeZone.getDefault();
	private long now, offset;
	private ShadowAlarmManager alarms;

	@Before
	public void noon() {
		now = System.currentTimeMillis();
		// Makes (now + offset) % DAY equal 12 h + 1 s: if now % DAY is 3 h, offset is 9 h + 1 s.
		// If it is 20 h, offset is negative.
		offset = 12 * HOUR + 1000 - now % DAY;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Noon"));
		alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void restore() {
		TimeZone.setDefault(saved);
	}

	/** The local midnight that starts today, in ms. */
	private long today() {
		// Local time of day is (now + offset) % DAY, which is 12:00:01, so subtracting it from now
		// lands on local midnight.
		return now - (now + offset) % DAY;
	}

	private AlarmClock start() {
		return Robolectric.buildActivity(AlarmClock.class, new Intent().putExtra("deskclock.select.tab", 0)).setup().get();
	}

	private View row(AlarmClock clock, int position) {
		// Idles first so the list has loaded, then asks the adapter for a new view instead of an
		// on-screen child.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int add(int hour, int minutes, int days, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put("hour", hour);
		values.put("minutes", minutes);
		values.put("daysofweek", days);
		int id = Integer.parseInt(ctx.getContentResolver().insert(Alarms.AlarmColumns.CONTENT_URI, values)
				.getLastPathSegment());
		Alarms.enableAlarm(ctx, id, enabled);
		return id;
	}

	private int column(int id, String name) {
		Cursor c = ctx.getContentResolver().query(Alarms.AlarmColumns.CONTENT_URI, new String[] { name }, "_id=?",
				new String[] { "" + id }, null);
		c.moveToFirst();
		int ret = c.getInt(0);
		c.close();
		return ret;
	}

	private Intent scheduled() {
		return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
	}

	@Test
	public void firstRunListsTheThreeSeededAlarms() {
		AlarmClock clock = start();
		// The first start stores three alarms, at 7, 8 and 9 o'clock.
		assertEquals(3, ((ListView) clock.findViewById(R.id.alarms_list)).getAdapter().getCount());
		String[] days = { "Mon, Tue, Wed, Thu, Fri", "Every day", "Tomorrow" };
		for (int i = 0; i < 3; i++) {
			View row = row(clock, i);
			assertEquals((7 + i) + ":00", text(row, R.id.timeDisplay));
			assertEquals(days[i], text(row, R.id.daysOfWeek));
			assertEquals("", text(row, R.id.alarmName));
			assertEquals(R.drawable.ic_alarm_close, shadowOf(((ImageView) row.findViewById(R.id.alarmButton))
					.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void onOffButtonEnablesWithToastAndSchedulesThenDisables() {
		AlarmClock clock = start();
		// Row 1 is alarm 2, 8:00 every day. Enabling it at 12:00:01 sets it for tomorrow 8:00, 19
		// h 59 min 59 s ahead, which the toast receives as 0, 20 and 0.
		row(clock, 1).findViewById(R.id.alarmButton).performClick();
		assertEquals(1, column(2, "enabled"));
		assertEquals(ctx.getString(R.string.alarm_set_toast, 0, 20, 0), ShadowToast.getTextOfLatestToast());
		assertEquals(today() + DAY + 8 * HOUR, alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());
		assertEquals(AlarmReceiver.class.getName(), scheduled().getComponent().getClassName());
		assertEquals(2, scheduled().getIntExtra("alarm_id", -1));
		assertEquals(today() + DAY + 8 * HOUR, scheduled().getLongExtra("alarm_time", 0));

		// A second tap turns it off, and with no other alarm on, nothing stays scheduled.
		row(clock, 1).findViewById(R.id.alarmButton).performClick();
		assertEquals(0, column(2, "enabled"));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void nextAlarmTextCountsDownOrSaysNone() {
		AlarmClock clock = start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("No alarm set", text(clock.findViewById(android.R.id.content), R.id.nextAlarm_message_text));
		add(14, 30, 0, true);
		// After the one-second idle it is 12:00:02, which is 2 h 29 min 58 s before 14:30. The
		// text shows 2 hours 29 minutes with the day field hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = clock.findViewById(android.R.id.content);
		assertEquals("Next alarm in", text(root, R.id.nextAlarm_message_text));
		assertEquals(View.GONE, root.findViewById(R.id.nextAlarmday).getVisibility());
		assertEquals("2 hours 29 minutes", text(root, R.id.nextAlarmhourtime) + " " + text(root, R.id.nextAlarmhour)
				+ " " + text(root, R.id.nextAlarmmintime) + " " + text(root, R.id.nextAlarmmin));
	}

	@Test
	public void snoozeBannerShowsAndTappingCancelsTheSnooze() {
		// A snooze of alarm 1 until 12:10 today shows the banner and is the scheduled alert.
		Alarms.saveSnoozeAlert(ctx, 1, today() + 12 * HOUR + 10 * MIN, 2);
		AlarmClock clock = start();
		View banner = clock.findViewById(R.id.snooze_message);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Snoozing until 12:10 PM. Tap to cancel.", text(banner, R.id.snooze_message_text));
		assertEquals(1, scheduled().getIntExtra("alarm_id", -1));

		// Tapping clears the snooze, leaving no next alarm time (Long.MAX_VALUE) and nothing
		// scheduled.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("Snooze dismissed", ShadowToast.getTextOfLatestToast());
		assertEquals(Long.MAX_VALUE, Alarms.nextAlarmTime(ctx));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void nextAlertIsTodayOrTomorrowAndRepeatDaysWrapTheWeek() {
		// LocalDate numbers Monday 1 to Sunday 7, so shifting 1 by that less one makes Monday bit
		// 0.
		int todayBit = 1 << (LocalDate.ofEpochDay((now + offset) / DAY).getDayOfWeek().getValue() - 1);
		// 11:00 has passed, so this one-shot alarm goes to tomorrow.
		add(11, 0, 0, true);
		assertEquals(today() + DAY + 11 * HOUR, Alarms.calculateNextAlert(ctx).getAlert());
		// Both repeat only on today's weekday and are already past, since 12:00 is before
		// 12:00:01. So each falls a week ahead.
		add(11, 30, todayBit, true);
		add(12, 0, todayBit, true);
		assertEquals(today() + DAY + 11 * HOUR, Alarms.calculateNextAlert(ctx).getAlert());
		add(13, 0, 0, false);
		assertEquals(today() + DAY + 11 * HOUR, Alarms.calculateNextAlert(ctx).getAlert());
		// An enabled 13:00 is still ahead today, so it becomes the scheduled alert.
		int id = add(13, 0, 0, true);
		assertEquals(today() + 13 * HOUR, Alarms.calculateNextAlert(ctx).getAlert());
		assertEquals(id, scheduled().getIntExtra("alarm_id", -1));

		// Alarm 1 is the 11:00 one-shot added first here. With it and 13:00 off, 11:30 a week
		// ahead is the earliest.
		Alarms.enableAlarm(ctx, 1, false);
		Alarms.enableAlarm(ctx, id, false);
		assertEquals(today() + 7 * DAY + 11 * HOUR + 30 * MIN, Alarms.calculateNextAlert(ctx).getAlert());
	}

	@Test
	public void snoozeIsScheduledOnlyWhenEarlierThanTheNextAlarm() {
		// 0x7f repeats 13:00 every day. A snooze for id 9 ten minutes ahead is earlier, so it is
		// the one alert scheduled.
		int id = add(13, 0, 0x7f, true);
		Alarms.saveSnoozeAlert(ctx, 9, now + 10 * MIN, 2);
		Alarms.setNextAlert(ctx);
		assertEquals(now + 10 * MIN, Alarms.nextAlarmTime(ctx));
		assertEquals(9, scheduled().getIntExtra("alarm_id", -1));
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Moved to two hours ahead, 14:00:01, the snooze is later than 13:00, so the alarm
		// replaces it as the single scheduled alert.
		Alarms.saveSnoozeAlert(ctx, 9, now + 2 * HOUR, 2);
		Alarms.setNextAlert(ctx);
		assertEquals(today() + 13 * HOUR, Alarms.nextAlarmTime(ctx));
		assertEquals(id, scheduled().getIntExtra("alarm_id", -1));
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void passedOneShotAlarmsAndSnoozesExpire() {
		int passed = add(11, 0, 0, true), repeating = add(11, 0, 0x7f, true), later = add(11, 0, 0, true);
		ContentValues values = new ContentValues();
		values.put("alarmtime", now - MIN);
		// Every row except later gets an alarmtime a minute in the past.
		ctx.getContentResolver().update(Alarms.AlarmColumns.CONTENT_URI, values, "_id<>?", new String[] { "" + later });
		Alarms.disableExpiredAlarms(ctx);
		// Only the passed one-shot is turned off. The repeating alarm and the one still ahead stay
		// on.
		assertEquals(0, column(passed, "enabled"));
		assertEquals(1, column(repeating, "enabled"));
		assertEquals(1, column(later, "enabled"));
		// A one-shot alarm that rang is turned off; one set again for later stays on.
		Alarms.disableAlert(ctx, later, now);
		assertEquals(1, column(later, "enabled"));
		Alarms.disableAlert(ctx, later, today() + DAY + 11 * HOUR);
		assertEquals(0, column(later, "enabled"));

		Alarms.saveSnoozeAlert(ctx, 1, now + MIN, 2);
		Alarms.disableExpiredSnoozeAlarms(ctx);
		assertTrue(Alarms.isSnoozeAlarm(ctx, 1));
		assertFalse(Alarms.isSnoozeAlarm(ctx, 2));
		Alarms.saveSnoozeAlert(ctx, 1, now - 1000, 2);
		Alarms.disableExpiredSnoozeAlarms(ctx);
		// A snooze a second in the past is cleared, and the next alarm time falls back to the
		// repeating 11:00 tomorrow.
		assertFalse(Alarms.isSnoozeAlarm(ctx, 1));
		assertEquals(today() + DAY + 11 * HOUR, Alarms.nextAlarmTime(ctx));
	}

	@Test
	public void daysOfWeekText() {
		// With no days set, the text reads Today or Tomorrow depending on the last flag, and Never
		// when the first flag is true.
		assertEquals("Today", new Alarms.DaysOfWeek(0).toString(ctx, false, true));
		assertEquals("Tomorrow", new Alarms.DaysOfWeek(0).toString(ctx, false, false));
		assertEquals("Never", new Alarms.DaysOfWeek(0).toString(ctx, true, true));
		// Bit 0 is Monday and bit 6 Sunday, so 0x41 sets both and 0x7f sets all seven.
		assertEquals("Mon, Sun", new Alarms.DaysOfWeek(0x41).toString(ctx, false, true));
		assertEquals("Every day", new Alarms.DaysOfWeek(0x7f).toString(ctx, false, true));
	}
}
