package com.talletia.timer;

class Log
{
	/**
	 * Single tag for all timer classes so their output can be filtered together.
	 */
	final static String LOGNAME = "Timer";
   /**
     *   Logs the message at info level under a common tag for filtering.
     */
    static void i(String msg)
    {
        android.util.Log.i(LOGNAME, msg);
    }
}
