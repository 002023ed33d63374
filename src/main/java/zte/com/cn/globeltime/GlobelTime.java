/*
 * Formats the current time, date, weekday and zone offset for one chosen city, and loads the city
 * list from locale-specific asset files. The constructor stores the context and city, then builds
 * a calendar whose millis are shifted by the gap between the city's offset and the device's
 * offset. Reading that calendar's fields in the device zone therefore gives the city's wall clock,
 * and every static getter reads this shared snapshot. A GlobelTime must be constructed before any
 * getter is called, and each new instance replaces the snapshot for all callers. loadCities fills
 * a static list once and caches it, and getCityIndex searches that list.
 */
package zte.com.cn.globeltime;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import zte.com.cn.alarmclock.R;

public class GlobelTime {
    private City mCity;
    private static Context mContext;
    private static TimeZone mCityTimezone;
    private static Calendar mTimeCalendar;
    private static String mName;
    private static long mCurrentTime;
    private static float mDaylightOffset;

    public GlobelTime(Context context, City city) {
        mContext = context;
        mCity = city;
        setCityInfo();
    }

    /**
     * Takes one snapshot of "now". Example: the city is at +9h and the device at +1h, so offset is
     * 8h. The calendar then holds now plus 8h, and its device-zone fields show the city's time.
     */
    private void setCityInfo() {
        mName = mContext.getResources().getString(mCity.getResId());
        mCityTimezone = mCity.getTimeZone();
        mCurrentTime = System.currentTimeMillis();
        mTimeCalendar = Calendar.getInstance();
        int cityOffset = mCityTimezone.getOffset(mCurrentTime);
        int localtimeOffset = TimeZone.getDefault().getOffset(mCurrentTime);
        int offset = cityOffset - localtimeOffset;
        mTimeCalendar.setTimeInMillis(mCurrentTime + offset);
        // Stores the city's DST saving in hours, for example 3600000 ms becomes 1.0. The value is
        // 0 when the city is outside daylight time at the snapshot instant.
        mDaylightOffset = mCityTimezone.inDaylightTime(new Date(mCurrentTime)) ? mCityTimezone.getDSTSavings() / 3600000f : 0;
    }

    public static String getName() {
        return mName;
    }

    public static String getCityName() {
        // Treats the name as "City,Country" split at the first comma. If there is no comma, or the
        // comma is the first character, the whole name is returned.
        int position = mName.indexOf(",");
        return position > 0 ? mName.substring(0, position) : mName;
    }

    public static String getCountryName() {
        int position = mName.indexOf(",");
        int length = mName.length();
        // Returns everything after the first comma, including any leading space. If there is no
        // usable comma, the result is an empty string.
        return position > 0 ? mName.substring(position + 1, length) : "";
    }

    public static String getTimeZone() {
        // Uses the raw offset, which excludes DST. Example: 5.5h gives hour 5 and min 30, so
        // "GMT+5:30". With 1h of DST it becomes "GMT+5:30+1.0", and -3.5h gives "GMT-3:30".
        float offset = mCityTimezone.getRawOffset() / 3600000f;
        int hour = (offset < 0 ? (int) (-offset) : (int) offset);
        int min = (int) (60 * (offset < 0 ? (-offset - hour) : (offset - hour)));
        String cityTimezone = "GMT" + (offset < 0 ? "-" : "+")
                + hour + (min == 0 ? ":00" : ":" + min)
                + (mDaylightOffset == 0 ? "" : "+" + mDaylightOffset);
        return cityTimezone;
    }

    public static String getCityTime() {
        return getTime(mTimeCalendar);
    }

    public static String getCityAmPm() {
        return getAmPm(mTimeCalendar);
    }

    public static int get24Hour() {
        // A fresh device-zone calendar reads the already shifted millis, so the field it returns
        // is the city's. The shared calendar itself is not touched.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimeCalendar.getTimeInMillis());
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinutes() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimeCalendar.getTimeInMillis());
        return mCalendar.get(Calendar.MINUTE);
    }

    public static int getSeconds() {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mTimeCalendar.getTimeInMillis());
        return mCalendar.get(Calendar.SECOND);
    }

    public static String getCityDate() {
        return getDate(mTimeCalendar);
    }

    private static String getDate(Calendar timeCalendar) {
        // Follows the device's user-chosen date format, applied to the shifted millis.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(mContext);
        String date = dateFormat.format(timeCalendar.getTimeInMillis());
        return date;
    }

    public static String getCityWeek() {
        CharSequence[] weekDays = mContext.getResources().getTextArray(R.array.days_of_week);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday reads entry 0 of the resource array.
        // Any other value yields null.
        int dayIndex = mTimeCalendar.get(Calendar.DAY_OF_WEEK);
        String week = (dayIndex < 1 || dayIndex > 7) ? null : weekDays[dayIndex - 1].toString();
        return week;
    }

    private static String getTime(Calendar timeCalendar) {
        // Date.getHours reads in the device's default zone, which matches the shift applied in
        // setCityInfo.
        int hours = timeCalendar.getTime().getHours();
        int mins = timeCalendar.getTime().getMinutes();
        String time, str_hours, str_mins;
        if (!DateFormat.is24HourFormat(mContext)) {
            // In 12-hour mode 13 to 23 become 1 to 11, 0 becomes 12, and 12 stays 12.
            if (hours > 12) {
                hours = hours - 12;
            } else if (hours == 0) {
                hours = 12;
            }
            str_hours = String.valueOf(hours);
        } else {
            // In 24-hour mode only midnight is padded, so 9:05 prints as "9:05" and 0:05 prints as
            // "00:05". Minutes are always two digits.
            if (hours == 0) {
                str_hours = "00";
            } else {
                str_hours = String.valueOf(hours);
            }
        }
        if (mins < 10) {
            str_mins = "0" + mins;
        } else {
            str_mins = String.valueOf(mins);
        }
        time = str_hours + ":" + str_mins;
        return time;
    }

    private static String getAmPm(Calendar timeCalendar) {
        String am_pm = "";
        int hours = timeCalendar.getTime().getHours();
        // The label is empty in 24-hour mode. In 12-hour mode hours 0 to 11 are AM and 12 to 23
        // are PM.
        if (!DateFormat.is24HourFormat(mContext)) {
            if (hours < 12) {
                am_pm = mContext.getResources().getString(R.string.AM);
            } else {
                am_pm = mContext.getResources().getString(R.string.PM);
            }
        }
        return am_pm;
    }

    public static String getTimeOffset() {
        float localtimeOffset = TimeZone.getDefault().getOffset(mCurrentTime);
        float cityOffset = mCityTimezone.getRawOffset();
        // The device's offset includes its own DST. Example: city raw +9h, device raw +1h, no DST
        // gives "+8.0", with DST here "+7.0"; negative values keep their own minus sign.
        float offset = (cityOffset - localtimeOffset) / 3600000f + mDaylightOffset;
        String cityTimeOffset = (offset < 0 ? "" : "+") + offset;
        return cityTimeOffset;
    }

    public static List<City> mCityList;

    public static List<City> loadCities(AssetManager am) throws IOException {
        InputStream mInputStream = null;
        Locale locale = Locale.getDefault();
        final String lang = locale.getLanguage();
        final String country = locale.getCountry();
        // The list is built only on the first call. Later calls return the cached list even if the
        // locale has changed since.
        if (null == mCityList) {
            // Open the data file - first try one associated with the specific
            // locale, fall back on just a language match.
            try {
                // Files are tried in order: language plus country, then language only, then
                // English. An IOException other than not-found propagates to the caller.
                mInputStream = am.open("cities_" + lang + "_" + country + ".dat");
            } catch (FileNotFoundException e) {
                try {
                    mInputStream = am.open("cities_" + lang + ".dat");
                } catch (FileNotFoundException exc) {
                    // Fall back on English if we don't have this language
                    mInputStream = am.open("cities_en.dat");
                }
            }
            // Read the stream and build a City set.
            City.loadCities(cache(mInputStream));
            City[] cities = City.getCitiesByRawOffset();
            mCityList = new ArrayList<City>(cities.length);
            for (int i = 0; i < cities.length; i++) {
                mCityList.add(cities[i]);
            }
        }
        return mCityList;
    }

    private static InputStream cache(final InputStream inStream) throws IOException {
        // Treats available() as the whole asset size, reads it fully into memory, and closes the
        // asset before handing back an in-memory stream.
        final int nbytes = inStream.available();
        final byte[] cachedBytes = new byte[nbytes];

        for (int nread = 0; nread < nbytes; ) {
            nread += inStream.read(cachedBytes, nread, nbytes - nread);
        }
        inStream.close();

        return new ByteArrayInputStream(cachedBytes);
    }

    public static int getCityIndex(String name) {
        for (int i = 0; i < mCityList.size(); i++) {
            if (mCityList.get(i).getName().equals(name)) {
                return i;
            }
        }
        // When no name matches, index 0 is returned, the same as a match on the first city.
        // loadCities must have run first so that mCityList is set.
        return 0;
    }
}
