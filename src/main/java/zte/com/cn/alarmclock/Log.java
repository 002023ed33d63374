package zte.com.cn.alarmclock;

/**
 * Logs every message of the alarm clock under the tag "AlarmClock".
 */
class Log {
	final static String LOGTAG = "AlarmClock";

	static void e(String logMe) {
		android.util.Log.e(LOGTAG, logMe);
	}

	static void v(String logMe) {
		android.util.Log.v(LOGTAG, logMe);
	}
}
