package zte.com.cn.alarmclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Holds bigclock_enable in the "Alarming" preferences; the alarm list's menu reads it.
 */
public class BigClockPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName("Alarming");
		addPreferencesFromResource(R.xml.bigclock_prefs);
	}
}
