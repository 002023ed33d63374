/*
 * Robolectric tests of the alarms tab's menu and editors. JUnit makes a new instance for each
 * test, so the field initializers give each test a fresh AlarmClock on tab 0. nextEditor takes the
 * next activity started for a result and checks its class. item finds an options item by its title
 * string, returning null if none matches, and rows counts the stored alarms.
 */
package zte.com.cn.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The alarms tab: adding, editing and the big clock.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {
	private ActivityController<AlarmClock> controller = Robolectric.buildActivity(AlarmClock.class,
			new Intent().putExtra("deskclock.select.tab", 0)).setup();
	private AlarmClock clock = controller.get();

	private Intent nextEditor(Class<?> expected) {
		// This also takes the intent off the shadow's list, so each call sees the next one.
		Intent intent = shadowOf(clock).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private MenuItem item(int title) {
		Menu menu = shadowOf(clock).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (clock.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		return null;
	}

	private MenuItem addItem() {
		return shadowOf(clock).getOptionsMenu().findItem(R.id.add_alarm_linearlayout);
	}

	private int rows() {
		return Alarms.getAlarmsCursor(clock.getContentResolver()).getCount();
	}

	@Test
	public void addAlarmOpensTheEditorForTheNewRowThatLeavingUnsavedRemoves() {
		// Three seeded rows plus eight make 11, so the add item opens the editor for new row 12.
		for (int i = 0; i < 8; i++) {
			Alarms.addAlarm(clock.getContentResolver(), clock);
		}
		assertTrue(addItem().isVisible());
		clock.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, addItem());
		Intent edit = nextEditor(SetAlarm.class);
		assertEquals(12, edit.getIntExtra("alarm_id", -1));
		assertEquals(12, rows());
		// As on a phone, the list resumes before the cancelled editor is destroyed.
		controller.pause();
		ActivityController<SetAlarm> editor = Robolectric.buildActivity(SetAlarm.class, edit).setup();
		editor.get().findViewById(R.id.alarm_cancel).performClick();
		editor.pause();
		controller.resume();
		ShadowLooper.idleMainLooper();
		// The unsaved new row is deleted when the list resumes, which brings the count back to 11.
		assertEquals(11, rows());
		assertTrue(addItem().isVisible());
		editor.stop().destroy();

		Alarms.addAlarm(clock.getContentResolver(), clock);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// A twelfth stored alarm hides the add item.
		assertFalse(addItem().isVisible());
	}

	@Test
	public void tappingAClockEditsThatAlarmAndTheListShowsTheSavedValues() {
		ListView list = (ListView) clock.findViewById(R.id.alarms_list);
		// The first row is alarm 1, which is 7:00 Monday to Friday.
		list.getChildAt(0).findViewById(R.id.digitalClock).performClick();
		Intent edit = nextEditor(SetAlarm.class);
		assertEquals(1, edit.getIntExtra("alarm_id", -1));

		SetAlarm editor = Robolectric.buildActivity(SetAlarm.class, edit).setup().get();
		TimePicker time = (TimePicker) editor.findViewById(R.id.timePicker);
		time.setCurrentHour(6);
		time.setCurrentMinute(45);
		((LinearLayout) editor.findViewById(R.id.days)).getChildAt(0).performClick(); // Monday off
		((EditText) editor.findViewById(R.id.alarm_name)).setText("Gym");
		editor.findViewById(R.id.alarm_save).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
		// Lets the list reload from the store before its rows are read.
		ShadowLooper.idleMainLooper();

		View row = list.getChildAt(0);
		assertEquals("6:45", text(row, R.id.timeDisplay));
		// Monday to Friday is bits 0 to 4, value 31. With Monday's bit 0 off, 30 is left.
		assertEquals(new Alarms.DaysOfWeek(30).toString(clock, false, false), text(row, R.id.daysOfWeek));
		assertEquals("Gym", text(row, R.id.alarmName));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bigClockItemOpensTheClockAndItsSettingDisablesIt() {
		clock.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(R.string.bigclock));
		// The started intent must target BigClock, and the activity is built to check that it
		// opens.
		Robolectric.buildActivity(BigClock.class, nextEditor(BigClock.class)).setup();
		clock.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item(R.string.bigclock_prefs));
		BigClockPreferences prefs = Robolectric.buildActivity(BigClockPreferences.class,
				nextEditor(BigClockPreferences.class)).setup().get();
		((CheckBoxPreference) prefs.findPreference("bigclock_enable")).setChecked(false);

		// After bigclock_enable is unchecked, the big clock item is disabled once the list is
		// back.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(item(R.string.bigclock).isEnabled());
	}
}
