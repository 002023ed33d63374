/*
 * Small date helpers: format renders a Calendar with a SimpleDateFormat pattern, and
 * is24HourFormat picks the clock style from the system 12/24 setting or, when that is unset, from
 * the locale.
 */
package zte.com.cn.text.format;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormat {
	  public static String format(String inFormat, Calendar date) {
		  // A new formatter per call uses the default locale; for example 'HH:mm' on a Calendar at
		  // 14:05 yields '14:05'.
		  SimpleDateFormat sdf=new SimpleDateFormat(inFormat);
		  return sdf.format(date.getTime());
	  }
	  
	  /**
     * Returns true if user preference is set to 24-hour format.
     * @param context the application context
     * @return true if 24 hour time format is selected, false otherwise.
     */
    public static boolean is24HourFormat(Context context) {
	boolean bTimeFormat=true;
        String value = Settings.System.getString(context.getContentResolver(),
              Settings.System.TIME_12_24);

        // With no system setting, a locale whose long time pattern contains 'H' (the 24-hour
        // field) counts as 24-hour; a pattern like 'h:mm:ss a z' gives false.
        if (value == null) {
		   	 java.text.DateFormat natural =
        	java.text.DateFormat.getTimeInstance(java.text.DateFormat.LONG,
                context.getResources().getConfiguration().locale);
        if (natural instanceof SimpleDateFormat) {        
        	SimpleDateFormat sdf = (SimpleDateFormat) natural;
	        String pattern = sdf.toPattern();
                if (pattern.indexOf('H') >= 0) {
			bTimeFormat=true;
        } else {
			bTimeFormat=false;
			
        	}
		return bTimeFormat;
	}
        }
        // A stored '12' means 12-hour and any other stored value, such as '24', means 24-hour;
        // null reaches here only when the locale formatter is not a SimpleDateFormat, and also
        // gives false.
        if (value == null || value.equals("12")) {
		bTimeFormat=false;
        } else {
		bTimeFormat=true;
	}
	return bTimeFormat;
	
    }
	  
}
