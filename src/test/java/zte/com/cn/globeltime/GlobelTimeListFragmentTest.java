/*
 * Drives the AlarmClock activity opened on tab index 1, adding cities through a separately built
 * SetCity activity whose result is handed back by hand. The tests then check the tab's list rows,
 * delete mode, drag reordering and survival across activity recreation. The controller, clock and
 * request fields are shared between helpers: openSetCity must capture request before pick can
 * deliver SetCity's result against it.
 */
package zte.com.cn.globeltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zte.com.cn.alarmclock.AlarmClock;
import zte.com.cn.alarmclock.R;

@RunWith(RobolectricTestRunner.class)
public class GlobelTimeListFragmentTest {
	private ActivityController<AlarmClock> controller;
	private AlarmClock clock;
	/**
	 * The intent clock last started, reused as the request when SetCity's result is returned.
	 */
	private Intent request;

	private void start() {
		controller = Robolectric.buildActivity(AlarmClock.class,
				new Intent().putExtra("deskclock.select.tab", 1)).setup();
		clock = controller.get();
		idle();
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MenuItem item(int id) {
		// Looks the item up in the options menu the shadow recorded; an unknown id gives null, and
		// callers then fail with a NullPointerException.
		return shadowOf(clock).getOptionsMenu().findItem(id);
	}

	private void menu(int id) {
		// The menu items carry action views, so the click goes to the view rather than through
		// onOptionsItemSelected.
		item(id).getActionView().performClick();
		idle();
	}

	private SetCity openSetCity() {
		menu(R.id.add_delete_linearlayout2);
		// Takes the newest intent off the shadow's queue of started activities; it is null if the
		// add action started nothing.
		request = shadowOf(clock).getNextStartedActivity();
		// SetCity is built on its own from that intent and has no link back to clock, so its
		// result reaches the tab only through receiveResult in pick.
		return Robolectric.buildActivity(SetCity.class, request).setup().get();
	}

	/** Types the query in SetCity, taps the first city and hands the result back to the tab. */
	private void pick(SetCity setCity, String query) {
		SearchView search = setCity.findViewById(R.id.search_view);
		search.setQuery(query, false);
		idle();
		ListView cities = setCity.findViewById(R.id.showCityList);
		// a scroll takes the focus from the search field, and the tap comes with no view focused
		shadowOf(cities).getOnScrollListener().onScrollStateChanged(cities, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertNull(setCity.getCurrentFocus());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		// Pause, deliver, resume follows the platform's order, where a result arrives while the
		// caller is paused and before it resumes.
		controller.pause();
		shadowOf(clock).receiveResult(request, shadowOf(setCity).getResultCode(),
				shadowOf(setCity).getResultIntent());
		controller.resume();
		idle();
	}

	private ListView list() {
		return clock.findViewById(android.R.id.list);
	}

	private String text(int row, int id) {
		// Reads a laid-out child view, so row is a position on screen rather than an adapter
		// index.
		return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void setCityListsFiltersAndReturnsACityOnce() {
		start();
		SetCity setCity = openSetCity();
		ListView cities = setCity.findViewById(R.id.showCityList);
		assertEquals(35, cities.getCount());
		Map<?, ?> first = (Map<?, ?>) cities.getItemAtPosition(0);
		assertEquals("Honolulu, United States", first.get("name"));
		assertEquals("GMT-10:00", first.get("cityTimezone"));
		TextView empty = setCity.findViewById(android.R.id.empty);
		assertEquals(View.GONE, empty.getVisibility());
		SearchView search = setCity.findViewById(R.id.search_view);
		// A query matching nothing empties the list and shows the empty view; clearing it restores
		// all 35 rows and hides that view again.
		search.setQuery("xyz", false);
		assertEquals(0, cities.getCount());
		assertEquals("No matches", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		search.setQuery("", false);
		assertEquals(35, cities.getCount());
		assertEquals(View.GONE, empty.getVisibility());

		pick(setCity, "delhi");
		assertEquals(1, list().getCount());
		assertEquals("New Delhi/India", text(0, R.id.cityName));
		// Picking the same city twice only raises the toast; the list still holds one row.
		pick(openSetCity(), "delhi");
		assertEquals("This city is already listed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getCount());
		// Up leaves with no view focused too
		SetCity up = openSetCity();
		assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(up.isFinishing());
	}

	@Test
	public void setCityMatchesNamesWithAndWithoutSpaces() {
		start();
		SetCity setCity = openSetCity();
		ListView cities = setCity.findViewById(R.id.showCityList);
		// Both the spaced and the unspaced form must match the one New York entry; the query
		// doubles as the assertion message.
		for (String query : new String[] { "new york", "NewYork" }) {
			((SearchView) setCity.findViewById(R.id.search_view)).setQuery(query, false);
			assertEquals(query, 1, cities.getCount());
			assertEquals("New York, United States", ((Map<?, ?>) cities.getItemAtPosition(0)).get("name"));
		}
	}

	private void assertTokyoRow() {
		assertEquals("Tokyo/Japan", text(0, R.id.cityName));
		// One or two hour digits and two minute digits; the date is numbers joined by slashes and
		// ending in a weekday name.
		assertTrue(text(0, R.id.cityTime).matches("\\d{1,2}:\\d\\d"));
		assertTrue(text(0, R.id.city_am_pm).matches("AM|PM"));
		assertTrue(text(0, R.id.cityDate).matches("\\d+/\\d+/\\d+/\\w+day"));
		assertNotNull(list().getChildAt(0).findViewById(R.id.city_clock));
	}

	@Test
	public void cityRowShowsTimeDateAndClockAndOutlivesTheApp() {
		start();
		pick(openSetCity(), "tokyo");
		assertTokyoRow();
		// A full teardown followed by a fresh controller in start(), so the row surviving shows
		// the city list is kept outside the activity instance.
		controller.pause().stop().destroy();
		start();
		assertTokyoRow();
	}

	@Test
	public void deleteModeDeletesTickedCitiesOnConfirmAndBackLeavesIt() {
		start();
		pick(openSetCity(), "tokyo");
		pick(openSetCity(), "london");
		menu(R.id.add_delete_linearlayout3);
		// In delete mode the delete action stays hidden until at least one row is ticked.
		assertFalse(item(R.id.add_delete_linearlayout1).isVisible());
		list().performItemClick(list().getChildAt(0), 0, 0);
		assertTrue(item(R.id.add_delete_linearlayout1).isVisible());
		menu(R.id.add_delete_linearlayout1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("1 of the listed cities will be deleted.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list().getCount());
		assertEquals("London/United Kingdom", text(0, R.id.cityName));

		menu(R.id.add_delete_linearlayout3);
		assertNotNull(list().getChildAt(0).findViewById(R.id.cb));
		// Back in delete mode only leaves that mode: the check boxes go and the activity does not
		// finish.
		clock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertNull(list().getChildAt(0).findViewById(R.id.cb));
		assertFalse(clock.isFinishing());
	}

	private void touch(int action, View row) {
		// The event sits at the centre of the given row, and now serves as both down time and
		// event time.
		long now = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 2f,
				row.getTop() + row.getHeight() / 2f, 0));
	}

	@Test
	public void draggedRowDropsAtAnotherPlaceAndStaysThere() {
		start();
		for (String city : new String[] { "tokyo", "london", "york" }) {
			pick(openSetCity(), city);
		}
		View last = list().getChildAt(2);
		touch(MotionEvent.ACTION_DOWN, list().getChildAt(0));
		// Holds the press a second with no movement so long-press handling on the main looper runs
		// before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, last);
		touch(MotionEvent.ACTION_UP, last);
		idle();
		// Tokyo was dragged from the top onto the last row, so London moves up to row 0 and Tokyo
		// lands at row 2.
		assertEquals("London/United Kingdom", text(0, R.id.cityName));
		assertEquals("Tokyo/Japan", text(2, R.id.cityName));
		// Tokyo still at row 2 after pause and resume shows the new order was kept, not just
		// drawn.
		controller.pause().resume();
		idle();
		assertEquals("Tokyo/Japan", text(2, R.id.cityName));
	}
}
