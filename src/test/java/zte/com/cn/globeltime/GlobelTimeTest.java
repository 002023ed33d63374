/*
 * Checks the strings GlobelTime's static getters give for a city chosen from the asset city list.
 * Each city() call constructs a GlobelTime for that city, and the getters then report on it, so
 * every assertion depends on the latest city() call. Tests that change the default time zone are
 * undone by restoreZone after each test. Expected daylight-time values are worked out from today's
 * date, so they hold all year.
 */
package zte.com.cn.globeltime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import zte.com.cn.alarmclock.R;

@RunWith(RobolectricTestRunner.class)
public class GlobelTimeTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Captured when JUnit creates the instance for a test, before that test changes the default
	 * zone.
	 */
	private final TimeZone here = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(here);
	}

	/** Makes the named city the one GlobelTime's getters report. */
	private TimeZone city(String name) throws IOException {
		List<City> cities = GlobelTime.loadCities(context.getAssets());
		City city = cities.get(GlobelTime.getCityIndex(name));
		// The instance itself is dropped; only the state the constructor leaves for the static
		// getters matters.
		new GlobelTime(context, city);
		return city.getTimeZone();
	}

	@Test
	public void gmtOffsetShowsHalfHoursAndDaylightTime() throws IOException {
		// Adelaide and New York keep daylight time in opposite halves of the year
		String[][] cases = { { "Adelaide", "GMT+9:30" }, { "New York", "GMT-5:00" } };
		for (String[] c : cases) {
			// The "+1.0" suffix is expected only while the city keeps daylight time, e.g. Adelaide
			// in its summer gives "GMT+9:30+1.0".
			boolean summer = city(c[0]).inDaylightTime(new Date());
			assertEquals(c[1] + (summer ? "+1.0" : ""), GlobelTime.getTimeZone());
		}
		city("Kathmandu");
		assertEquals("GMT+5:45", GlobelTime.getTimeZone());
	}

	@Test
	public void offsetFromHereCountsHalfHours() throws IOException {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		city("New Delhi");
		// Tokyo is UTC+9 and New Delhi UTC+5:30, so 5.5 - 9 gives -3.5, written with a sign and
		// one decimal.
		assertEquals("-3.5", GlobelTime.getTimeOffset());
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		city("Tokyo");
		assertEquals("+3.5", GlobelTime.getTimeOffset());
		// Daylight time here counts: Berlin or Sydney keeps it on any day
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		boolean berlinSummer = berlin.inDaylightTime(new Date());
		TimeZone.setDefault(berlinSummer ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
		city("Tokyo");
		// Berlin in summer is UTC+2, so Tokyo is 9 - 2 = +7.0; otherwise Sydney is on daylight
		// time at UTC+11, giving 9 - 11 = -2.0.
		assertEquals(berlinSummer ? "+7.0" : "-2.0", GlobelTime.getTimeOffset());
	}

	/**
	 * Moves Robolectric's clock on to a time of day in Tokyo; GlobelTime reads that clock where its
	 * package is instrumented.
	 */
	private static void tokyoTime(int hour, int minutes) {
		// tokyo is the milliseconds since midnight in Tokyo, which is always UTC+9; floorMod makes
		// the wait fall between zero and one day, so the clock only moves forward, e.g. from 23:00
		// to 00:20 it waits 80 minutes.
		long day = 24 * 3600000L, tokyo = (ShadowSystem.currentTimeMillis() + 9 * 3600000L) % day;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.floorMod((hour * 60 + minutes) * 60000L - tokyo, day)));
	}

	@Test
	@Config(instrumentedPackages = "zte.com.cn.globeltime")
	public void timeIsTheCitysIn24Or12HourFormWithAmPm() throws IOException {
		tokyoTime(0, 20);
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
		city("Tokyo");
		assertEquals("00:20", GlobelTime.getCityTime());
		// With the 24-hour setting the hour keeps two digits and no AM/PM marker is given.
		assertEquals("", GlobelTime.getCityAmPm());

		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
		city("Tokyo");
		// In 12-hour form the hour after midnight is shown as 12 with AM.
		assertEquals("12:20 AM", GlobelTime.getCityTime() + " " + GlobelTime.getCityAmPm());
		tokyoTime(13, 5);
		city("Tokyo");
		assertEquals("1:05 PM", GlobelTime.getCityTime() + " " + GlobelTime.getCityAmPm());
	}

	@Test
	public void weekdayIsTheCitysOwn() throws IOException {
		// A day behind Auckland: the city's weekday differs from the one here
		TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
		TimeZone zone = city("Auckland");
		String[] days = context.getResources().getStringArray(R.array.days_of_week);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives an index from 0 to 6.
		assertEquals(days[Calendar.getInstance(zone).get(Calendar.DAY_OF_WEEK) - 1], GlobelTime.getCityWeek());
	}
}
