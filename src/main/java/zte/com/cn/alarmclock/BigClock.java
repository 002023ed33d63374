package zte.com.cn.alarmclock;

import android.app.Activity;
import android.os.Bundle;

/**
 * A large live clock on its own screen.
 */
public class BigClock extends Activity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.big_clock);
	}
}
