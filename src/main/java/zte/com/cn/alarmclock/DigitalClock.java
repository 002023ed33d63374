/*
 * Shows a time in two text views found after inflation. A live clock listens for minute ticks and
 * for time or zone changes while attached, and redraws with the current time on each. A clock made
 * not live by setLive before attaching shows only what updateTime is given.
 */
package zte.com.cn.alarmclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import zte.com.cn.text.format.DateFormat;

/**
 * Shows a time as hours:minutes plus AM/PM in 12-hour mode. A live clock shows the current time
 * and follows the minute; otherwise it shows the time given to updateTime.
 */
public class DigitalClock extends LinearLayout {
	private TextView mTimeDisplay;
	private TextView mAmPm;
	private boolean mLive = true;
	/**
	 * Tracks the registration so the receiver is registered once and unregistered only while
	 * registered.
	 */
	private boolean mAttached;

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime(Calendar.getInstance());
		}
	};

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must supply both ids as children; updateTime uses both views.
		mTimeDisplay = (TextView) findViewById(R.id.timeDisplay);
		mAmPm = (TextView) findViewById(R.id.am_pm);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mLive && !mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mTimeReceiver, filter);
			// Draws at once instead of waiting up to a minute for the first tick.
			updateTime(Calendar.getInstance());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			mAttached = false;
			getContext().unregisterReceiver(mTimeReceiver);
		}
	}

	public void setLive(boolean live) {
		mLive = live;
	}

	public void updateTime(Calendar c) {
		boolean is24 = DateFormat.is24HourFormat(getContext());
		mTimeDisplay.setText(DateFormat.format(is24 ? "HH:mm" : "h:mm", c));
		mAmPm.setText(DateFormat.format("a", c));
		// GONE, not INVISIBLE, so the AM/PM view takes no space in 24-hour mode.
		mAmPm.setVisibility(is24 ? View.GONE : View.VISIBLE);
	}
}
