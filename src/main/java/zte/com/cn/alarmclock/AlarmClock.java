/*
 * Hosts four fragments as action-bar tabs: alarms, world time, stopwatch and countdown, at indices
 * 0 to 3. An int extra on the launching intent picks the starting tab, and otherwise tab 0 is
 * shown. Each tab's listener keeps one fragment instance for the activity's life and swaps it into
 * the shared content container on selection. Back presses on tab 1 go to the world-time list
 * first, and to the default handling only if that list does not consume them.
 */
package zte.com.cn.alarmclock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talletia.timer.CountdownFragment;
import com.talletia.timer.StopwatchFragment;

import zte.com.cn.globeltime.GlobelTimeListFragment;

public class AlarmClock extends Activity {

	private int mSelectedTab;
	/**
	 * Kept in a field, not created inline, so onKeyDown reaches the same instance that tab 1
	 * shows.
	 */
	GlobelTimeListFragment mGlobelTimeListFragment = new GlobelTimeListFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_bar_tabs);
		mSelectedTab = 0;

		Intent intent = getIntent();
		if (intent != null) {
			// -1 marks "no extra"; any other value is used as the tab index, e.g. 2 opens the
			// stopwatch.
			int tab = intent.getIntExtra("deskclock.select.tab", -1);
			if (tab != -1) {
				mSelectedTab = tab;
			}
		}

		ActionBar bar = getActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		bar.addTab(bar.newTab().setCustomView(R.layout.actionbar_alarm).setTabListener(new TabListener(new AlarmClockFragment())), 0);
		bar.addTab(bar.newTab().setCustomView(R.layout.actionbar_globaltime)
				.setTabListener(new TabListener(mGlobelTimeListFragment)), 1);
		bar.addTab(bar.newTab().setCustomView(R.layout.actionbar_stopwatch).setTabListener(new TabListener(new StopwatchFragment())), 2);
		bar.addTab(bar.newTab().setCustomView(R.layout.actionbar_countdown).setTabListener(new TabListener(new CountdownFragment())), 3);

		// Selecting the tab fires its listener, which puts that tab's fragment into the content
		// container.
		bar.setSelectedNavigationItem(mSelectedTab);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("AlarmClock-->onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("AlarmClock-->onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("AlarmClock-->onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("AlarmClock-->onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		ActionBar actbar = getActionBar();
		if (actbar.getSelectedNavigationIndex() == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("AlarmClock-->onKeyDown() KEYCODE_BACK GTtab");
			// The fragment gets the back key first so it can use it itself; its false return falls
			// through to the activity's default back handling.
			processed = mGlobelTimeListFragment.onKeyDownGT(keyCode, event);
			if (!processed) {
				processed = super.onKeyDown(keyCode, event);
			}
		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	private class TabListener implements ActionBar.TabListener {

		private Fragment mFragment;

		public TabListener(Fragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Log.e("AlarmClock-->TabListener-->onTabSelected()");
			// Replace, not add, so only one tab's fragment sits in the container at a time; the
			// same instance is reused each time the tab is chosen.
			ft.replace(R.id.fragment_content, mFragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Log.e("AlarmClock-->TabListener-->onTabUnselected()");
			ft.remove(mFragment);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			Log.e("AlarmClock-->TabListener-->onTabReselected()");
		}
	}
}
