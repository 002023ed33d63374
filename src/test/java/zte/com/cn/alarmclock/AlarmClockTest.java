/*
 * Checks that AlarmClock, started with the tab extra set from 0 to 3, selects that action bar tab
 * and shows the matching fragment in fragment_content.
 */
package zte.com.cn.alarmclock;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talletia.timer.CountdownFragment;
import com.talletia.timer.StopwatchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zte.com.cn.globeltime.GlobelTimeListFragment;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {

	@Test
	public void startsOnTheTabThatTheExtraNames() {
		Class<?>[] fragments = { AlarmClockFragment.class, GlobelTimeListFragment.class, StopwatchFragment.class,
				CountdownFragment.class };
		for (int tab = 0; tab < fragments.length; tab++) {
			Intent intent = new Intent().putExtra("deskclock.select.tab", tab);
			AlarmClock activity = Robolectric.buildActivity(AlarmClock.class, intent).setup().get();
			assertEquals(tab, activity.getActionBar().getSelectedNavigationIndex());
			assertEquals(fragments[tab],
					activity.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
		}
		// Without the extra, the activity shows tab 0's fragment.
		AlarmClock plain = Robolectric.buildActivity(AlarmClock.class).setup().get();
		assertEquals(AlarmClockFragment.class,
				plain.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
	}
}
