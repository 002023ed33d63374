package zte.com.cn.globeltime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import zte.com.cn.alarmclock.R;

/**
 * One city of the cities data file. Each line of the file reads "name|time zone id|string
 * resource name", e.g. "New York|America/New_York|city_new_york".
 */
public class City {
	private static City[] sCities;
	private String mName;
	private TimeZone mTimeZone;
	private int mResId;

	private City(String name, TimeZone timeZone, int resId) {
		mName = name;
		mTimeZone = timeZone;
		mResId = resId;
	}

	public static void loadCities(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		List<City> cities = new ArrayList<City>();
		String line;
		while ((line = reader.readLine()) != null) {
			String[] fields = line.split("\\|");
			try {
				cities.add(new City(fields[0], TimeZone.getTimeZone(fields[1]),
						R.string.class.getField(fields[2]).getInt(null)));
			} catch (ReflectiveOperationException e) {
				throw new IOException("No string for " + line, e);
			}
		}
		sCities = cities.toArray(new City[cities.size()]);
	}

	/**
	 * All cities, west to east; cities of one offset keep the file's order.
	 */
	public static City[] getCitiesByRawOffset() {
		City[] cities = sCities.clone();
		Arrays.sort(cities, Comparator.comparingInt(c -> c.mTimeZone.getRawOffset()));
		return cities;
	}

	public String getName() {
		return mName;
	}

	public int getResId() {
		return mResId;
	}

	public TimeZone getTimeZone() {
		return mTimeZone;
	}
}
