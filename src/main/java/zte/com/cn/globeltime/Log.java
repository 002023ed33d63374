/*
 * Sends every message to Android's error log under tag "GlobalTime".
 */
package zte.com.cn.globeltime;

class Log {
    static void e(String logMe) {
        android.util.Log.e("GlobalTime", logMe);
    }
}
