/*
 * Runs a stopwatch screen whose two action-bar items start, pause, record laps and reset an
 * elapsed-time counter shown as mm:ss.hh, with lap rows listed newest first. MyCount advances the
 * count with a Handler message that repeats every interval milliseconds. The time comes from an
 * offset against SystemClock.elapsedRealtime, and a sound replays while the stopwatch runs unless
 * the flipper callbacks silence it. onPause saves the state, time, wall-clock time and laps to the
 * "Stopwatch" preferences, and onResume rebuilds them. onResume creates count and mediaPlayer, so
 * it has to run before a menu click or setCurrentState can use them.
 */
package com.talletia.timer;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zte.com.cn.alarmclock.R;

import static com.talletia.timer.CountdownFragment.STATE_INIT;
import static com.talletia.timer.CountdownFragment.STATE_PAUSE;
import static com.talletia.timer.CountdownFragment.STATE_RUN;

public class StopwatchFragment extends Fragment implements View.OnClickListener,
		MyViewFlipper.onFlipperListener {
	/**
	 * Lap count recorded by each MyCount.pause. It is static, so it survives a new fragment
	 * instance, and setCurrentState reads it to decide whether Lap stays enabled.
	 */
	private static int lapCount = 0;

	private TextView mTimeLabel;
	/**
	 * Tick period in milliseconds. At 10 it matches the hundredths shown on the label.
	 */
	private long interval = 10;
	/**
	 * Elapsed milliseconds. Each tick recomputes it from mOffset, onResume restores it, onPause
	 * saves it and a lap reads it.
	 */
	private long myTime;
	private MenuItem mStartItem;
	private MenuItem mResetItem;
	private ListView mLapListView;
	/**
	 * Backing list passed to the MyAdapter constructor and read directly in getView. Each row is a
	 * map keyed lapNumber, lapNote and lapMargin (lap rows also carry serialNumber), and the
	 * newest row sits at index 0.
	 */
	private List<Map<String, Object>> lapNoteList = new ArrayList<Map<String, Object>>();
	private MediaPlayer mediaPlayer;
	/**
	 * Current time text written by MyCount.onTick and copied into each new lap row as lapNote.
	 */
	private String showCurrentTime;
	/**
	 * Lap difference text written by transformTime and copied into each new lap row as lapMargin.
	 */
	private String showDifferenceTime;
	/**
	 * STATE_INIT, STATE_RUN or STATE_PAUSE, as in the countdown. Static, so it outlives this
	 * fragment instance.
	 */
	public static int curState = STATE_INIT;
	/**
	 * Elapsed time at the previous lap. Between laps it briefly holds the difference that
	 * transformTime formats.
	 */
	private long preClickTime;
	private boolean isSilent;
	private MyViewFlipper flipper;
	/**
	 * True while the list holds only the three blank placeholder rows. The next lap clears them
	 * first, and onPause drops them before saving.
	 */
	private boolean isline;
	private MyCount count;
	private MyAdapter mAdapter;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("StopWatchActivity-->onCreate()");
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("StopWatchFragment-->onCreateView()");
		View view = inflater
				.inflate(R.layout.stopwatch_layout, container, false);
		initWidgets(view);

		return view;
	}

	private void initWidgets(View view) {
		Log.i("StopWatchActivity-->InitBtnListener()");
		mTimeLabel = (TextView) view.findViewById(R.id.label_stopwatch_time);
		mLapListView = (ListView) view.findViewById(R.id.list_lap_note);

		mAdapter = new MyAdapter(getActivity());
		try {
			mLapListView.setAdapter(mAdapter);
		} catch (Exception e) {
			e.getMessage();
		}
		flipper = (MyViewFlipper) view.findViewById(R.id.flipper);
		flipper.setMyListener(this);
	}

	
	/**
	 * Flipper callback: only a running stopwatch pauses the sound. The isSilent flag is also read
	 * by MyCount.start and the completion listener, and onPause saves it.
	 */
	@Override
	public void soundOff() {
		isSilent = true;
		if (mediaPlayer != null) {
			if (curState == STATE_RUN) {

				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Resumes the sound only while running; when stopped, the next MyCount.start begins playback
	 * instead.
	 */
	@Override
	public void soundOn() {
		isSilent = false;
		if (mediaPlayer != null) {
			if (curState == STATE_RUN) {

				mediaPlayer.start();
			}
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	public void onMenuItemClick(MenuItem item) {
		Log.i("StopWatchActivity-->onClick() item: " + item + "mStartItem: "
				+ mStartItem + "mResetItem: " + mResetItem);
		// The start item toggles between running and paused. pause runs before the state change so
		// lapCount is recorded, and the run state is set before start so the label shows myTime
		// before counting resumes.
		if (item == mStartItem) {
			Log.i("StopWatchActivity-->onClick(mLeftButton)");
			if (curState == STATE_RUN) {
				Log.i("StopWatchActivity-->onClick(mLeftButton:STATE_RUN)"
						+ curState);
				count.pause();
				setCurrentState(STATE_PAUSE);
			} else {
				setCurrentState(STATE_RUN);
				count.start();
			}
		} else if (item == mResetItem) {
			Log.i("StopWatchActivity-->onClick(mRightButton)");
			if (curState == STATE_RUN) {
				// The list has 19 laps before this one is added, so adding the 20th disables Lap.
				if (lapNoteList.size() == 19) {
					mResetItem.setEnabled(false);
				}
				// With no laps yet, the stored preClickTime is formatted as the margin, and the
				// current time becomes the reference for the next lap.
				if (lapNoteList.size() == 0) {
					transformTime(preClickTime);
					preClickTime = myTime;

				} else {
					// Later laps measure from the previous one: laps at 12000 and 19500 give 7500,
					// shown as "00:07.50". If the time has not moved since the last lap,
					// showDifferenceTime keeps its earlier text.
					if (myTime != preClickTime) {
						preClickTime = myTime - preClickTime;
						transformTime(preClickTime);
						preClickTime = myTime;
					}
				}
				// Placeholders are removed before the size is read, so the first real lap is
				// numbered 1.
				if (isline == true) {

					lapNoteList.clear();
					mAdapter.notifyDataSetChanged();
					isline = false;
				}
				Map<String, Object> noteMap = new HashMap<String, Object>();

				// Numbers are padded to two digits: 7 becomes "07" and 12 stays "12".
				int lapNumber = lapNoteList.size() + 1;

				noteMap.put("serialNumber", lapNumber);
				noteMap.put("lapNumber", (lapNumber > 9) ? ("" + lapNumber)
						: "0" + lapNumber);
				noteMap.put("lapNote", showCurrentTime);
				noteMap.put("lapMargin", showDifferenceTime);
				// Inserting at index 0 puts the newest lap on top, and setSelection(0) scrolls to
				// it.
				lapNoteList.add(0, noteMap);
				try {
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.getMessage();
				}
				if (lapNoteList.size() >= 1) {
					mLapListView.setSelection(0);
				}
			} else if (curState == STATE_PAUSE) {
				// Reset from pause: setCurrentState(STATE_INIT) clears the laps and the time, then
				// three blank rows keep the list filled.
				setCurrentState(STATE_INIT);
				lapNoteList.clear();
				isline = true;
				for (int i = 0; i < 3; i++) {
					Map<String, Object> noteMap = new HashMap<String, Object>();
					noteMap.put("lapNumber", " ");
					noteMap.put("lapNote", " ");
					noteMap.put("lapMargin", " ");
					lapNoteList.add(0, noteMap);
					mAdapter.notifyDataSetChanged();
				}
				// pause stops the tick messages and records lapCount as 3, the placeholder count.
				count.pause();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("StopwatchActivity -> onResume()");
		// A fresh player is made on each resume because onPause releases the previous one.
		mediaPlayer = MediaPlayer.create(this.getActivity(), R.raw.walk);
		if (mediaPlayer != null) {
			try {
				final AudioManager audioManager = (AudioManager) getActivity()
						.getSystemService(Context.AUDIO_SERVICE);
				final int volume = audioManager
						.getStreamVolume(AudioManager.STREAM_ALARM);
				mediaPlayer.setVolume(volume, volume);
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								Handler h = new Handler();
								h.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isSilent) {
											if (mediaPlayer != null) {
												if (curState == STATE_RUN) {
													mediaPlayer.start();
												}
											}
										}
									}
								}, 1);
							}
						});
			} catch (Exception e1) {
				Log.i("Error playing Timer: ");
				// An exception here returns before count and the saved state are restored.
				return;
			}
		}
		SharedPreferences mPreferences = this.getActivity()
				.getSharedPreferences("Stopwatch", Context.MODE_PRIVATE);
		isSilent = mPreferences.getBoolean("isSilent", false);
		isline = mPreferences.getBoolean("isline", false);

		// Child 0 is the silent view and child 1 the sound-on view.
		if (isSilent) {
			flipper.setDisplayedChild(0);
		} else {
			flipper.setDisplayedChild(1);
		}
		int state = mPreferences.getInt("currentState", STATE_INIT);

		long pre_systemTime = mPreferences.getLong("preSystemTime", 0);
		long pre_time = mPreferences.getLong("current_Time", 0);
		preClickTime = mPreferences.getLong("preClickTime", 0);

		// count must exist before setCurrentState, which calls count.onTick.
		count = new MyCount();
		if (state == STATE_INIT) {
			setCurrentState(STATE_INIT);
		} else if (STATE_RUN == state) {
			Log.i("onResume:lapNoteList.size = " + lapNoteList.size());
			Log.i("Global --> lapCount = " + lapCount);
			// A running stopwatch keeps counting while away. Saved time plus the wall-clock gap:
			// 5000 saved at 1,000,000 and resumed at 1,030,000 gives 35000. A negative result,
			// such as after the clock was set back, resets to STATE_INIT.
			myTime = (System.currentTimeMillis() - pre_systemTime + pre_time);
			if (myTime < 0) {
				setCurrentState(STATE_INIT);
			} else {
				setCurrentState(STATE_RUN);
				count.start();
			}

		} else if (state == STATE_PAUSE) {
			// A paused stopwatch resumes at its saved time, with no wall-clock gap added.
			myTime = pre_time;
			setCurrentState(STATE_PAUSE);
		}
		if (!lapNoteList.isEmpty()) {
			lapNoteList.clear();
		}

		// Laps were saved newest first and are appended in the same order. Each number is the
		// count minus the rows already added, so three saved laps become rows 3, 2, 1.
		int listSize = mPreferences.getInt("preLapSum", 0);
		for (int i = 0; i < listSize; i++) {
			Map<String, Object> noteMap = new HashMap<String, Object>();
			int lapNumber = listSize - lapNoteList.size();
			noteMap.put("serialNumber", lapNumber);
			noteMap.put("lapNumber", (lapNumber > 9) ? ("" + lapNumber) : "0"
					+ lapNumber);

			noteMap.put(
					"lapNote",
					mPreferences.getString("preLapNote" + "" + i, "00:00.00"));
			noteMap.put(
					"lapMargin",
					mPreferences.getString("preLapMargin" + i, "00:00.00"));
			lapNoteList.add(noteMap);
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.getMessage();
			}
		}
		// With nothing restored, three blank rows keep the list filled and isline marks them as
		// placeholders.
		if (lapNoteList.isEmpty()) {
			for (int i = 0; i < 3; i++) {
				Map<String, Object> noteMap = new HashMap<String, Object>();
				noteMap.put("lapNumber", " ");
				noteMap.put("lapNote", " ");
				noteMap.put("lapMargin", " ");
				lapNoteList.add(0, noteMap);
				mAdapter.notifyDataSetChanged();
			}
			isline = true;

		}

	}

	@Override
	public void onPause() {
		Log.i("StopWatchActivity-->onPause()");
		super.onPause();
		// Stops the ticks, releases the wake lock and audio focus, and records lapCount.
		if (count != null) {
			count.pause();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		SharedPreferences mPreferences = this.getActivity()
				.getSharedPreferences("Stopwatch", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// Clearing first means a save in STATE_INIT leaves only the two flags. The next onResume
		// then reads currentState STATE_INIT and preLapSum 0 by default.
		mEditor.clear();
		mEditor.putBoolean("isSilent", isSilent);
		mEditor.putBoolean("isline", isline);
		if (curState == STATE_INIT) {
			mEditor.commit();
		} else {
			mEditor.putInt("currentState", curState);
			mEditor.putLong("current_Time", myTime);
			mEditor.putLong("preClickTime", preClickTime);
			// Wall-clock save time that onResume subtracts from the current time to count time
			// spent away.
			mEditor.putLong("preSystemTime", System.currentTimeMillis());
			Log.i("isline = " + isline);
			// Placeholder rows are dropped here, so preLapSum is 0 and onResume recreates them.
			if (isline == true) {
				lapNoteList.clear();
			}

			mEditor.putInt("preLapSum", lapNoteList.size());
			// A row whose values fail the Integer or String cast is skipped by the catch, and the
			// loop goes on to the next row.
			for (int i = 0; i < lapNoteList.size(); i++) {
				try {
					mEditor.putInt("serialNumber" + i, (Integer) lapNoteList
							.get(i).get("serialNumber"));
					mEditor.putString("preLapNote" + i,
							(String) lapNoteList.get(i).get("lapNote"));
					mEditor.putString("preLapMargin" + i,
							(String) lapNoteList.get(i).get("lapMargin"));
				} catch (Exception e) {
					e.getMessage();
				}
			}

			mEditor.commit();
			try {
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.getMessage();
			}
		}

	}

	/**
	 * Returns the time, the laps and the lap reference to zero; setCurrentState calls it in
	 * STATE_INIT.
	 */
	private void resetValues() {
		Log.i("StopwatchActivity --> resetValues()");
		myTime = 0;
		lapNoteList.clear();
		try {
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.getMessage();
		}

		preClickTime = 0;
	}

	/**
	 * Formats a lap difference as mm:ss.hh. Because x | 0 equals x, each part is plain division
	 * and modulo: 65000 gives minutes 1, seconds 5 and hundredths 0, so "01:05.00". A time of an
	 * hour or more wraps, so 3600000 shows "00:00.00".
	 */
	private void transformTime(long mytime) {
		long minutes, seconds, milliseconds;
		String minutesString, secondsString, millisecondsString;
		minutes = (mytime / 60000 | 0) % 60;
		seconds = (mytime / 1000 | 0) % 60;
		milliseconds = ((mytime % 1000) / 10 | 0) % 100;

		minutesString = minutes > 9 ? "" : "0";
		secondsString = seconds > 9 ? "" : "0";
		millisecondsString = milliseconds > 9 ? "" : "0";

		showDifferenceTime = "" + minutesString + minutes + ":"
				+ secondsString + seconds + "." + millisecondsString
				+ milliseconds;

	}

	/**
	 * List adapter over lapNoteList that binds the three row keys to the three labels of
	 * lap_note_list.
	 */
	public class MyAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			super(context, lapNoteList, R.layout.lap_note_list, new String[] {
					"lapNumber", "lapNote", "lapMargin" }, new int[] {
					R.id.label_lap_number, R.id.label_lap_note,
					R.id.label_lap_margin });

			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Reuses row views through a ViewHolder stored in the view tag. Every row needs non-null
		 * values for all three keys, which is why the placeholders hold " ".
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.lap_note_list, null);
				mHolder = new ViewHolder();
				mHolder.lapNumberLabel = (TextView) convertView
						.findViewById(R.id.label_lap_number);
				mHolder.lapNoteLabel = (TextView) convertView
						.findViewById(R.id.label_lap_note);
				mHolder.lapMarginLabel = (TextView) convertView
						.findViewById(R.id.label_lap_margin);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				System.out.println("mHolder = " + mHolder);
			}

			mHolder.lapNumberLabel.setText(lapNoteList.get(position)
					.get("lapNumber").toString());
			mHolder.lapNoteLabel.setText(lapNoteList.get(position)
					.get("lapNote").toString());
			mHolder.lapMarginLabel.setText(lapNoteList.get(position)
					.get("lapMargin").toString());

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView lapNoteLabel;
			TextView lapNumberLabel;
			TextView lapMarginLabel;
		}
	}

	/**
	 * Always updates curState. The time label, item titles, enabled state and resetValues only run
	 * when both menu items exist, so a call made before onCreateOptionsMenu changes only the
	 * state.
	 */
	private void setCurrentState(int state) {
		curState = state;
		boolean bItem = mStartItem != null && mResetItem != null;
		if (!bItem) {
			Log.i("StopWatchActivity-->bItem: " + bItem);
		} else if (curState == STATE_INIT) {
			Log.i("StopWatchActivity-->setState(STATE_INIT)");
			// Shows "00:00.00" before resetValues clears the time and the laps.
			count.onTick(0);
			mStartItem.setTitle(R.string.start);
			mResetItem.setTitle(R.string.reset);
			mResetItem.setEnabled(false);
			Log.i("lapNoteList.size()=" + lapNoteList.size());
			resetValues();
		} else if (STATE_PAUSE == curState) {
			Log.i("StopWatchActivity-->setState(STATE_PAUSE)");
			count.onTick(myTime);
			mStartItem.setTitle(R.string.resume);
			mResetItem.setTitle(R.string.reset);
			mResetItem.setEnabled(true);
		} else {
			Log.i("StopWatchActivity-->setState(..)");
			count.onTick(myTime);
			mStartItem.setTitle(R.string.pause);
			mResetItem.setTitle(R.string.lap);
			// lapCount is saved by MyCount.pause, so a resumed stopwatch that already has 20 laps
			// keeps Lap disabled.
			if (lapCount < 20) {
				mResetItem.setEnabled(true);
			} else {
				mResetItem.setEnabled(false);
			}
		}
	}

	class MyCount implements AudioManager.OnAudioFocusChangeListener {
		private long mOffset;
		private AudioManager audioManager;
		/**
		 * Each message recomputes myTime from the offset, so missed or late ticks do not add
		 * drift.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synchronized (this) {
					myTime = mOffset + SystemClock.elapsedRealtime();
					if (msg.what == 1) {
						final long start = SystemClock.elapsedRealtime();
						MyCount.this.onTick(myTime);
						// The delay is the interval minus the time spent in onTick. If onTick took
						// 23 ms, -13 becomes -3 and then 7, which skips missed ticks rather than
						// bunching them.
						long delay = interval + start
								- SystemClock.elapsedRealtime();
						while (delay < 0)
							delay += interval;
						sendMessageDelayed(obtainMessage(1), delay);
						try {
							mAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.getMessage();
						}
					}
				}
			}
		};

		public MyCount() {
			Log.i("StopWatchActivity:MyCount:MyCount()");
			audioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
		}

		/**
		 * Requests transient audio focus, starts the sound unless silenced, keeps the screen on,
		 * and then sends the first tick at once.
		 */
		public final synchronized MyCount start() {
			audioManager.requestAudioFocus(MyCount.this,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (!isSilent) {
				if (mediaPlayer != null) {
					try {
						mediaPlayer.start();
					} catch (Exception e) {
					}
				}
			}
			acquireLock();
			// The offset makes the count continue from the current myTime: with myTime 5000 at
			// elapsedRealtime 200000, the offset is -195000, so at 200250 myTime is 5250.
			mOffset = myTime - SystemClock.elapsedRealtime();
			mHandler.sendMessage(mHandler.obtainMessage(1));
			return this;
		}

		/**
		 * Removing message 1 ends the tick loop, and the lap count is stored for setCurrentState.
		 */
		public final void pause() {
			Log.i("StopWatchActivity:MyCount:pause()");
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
			}
			releaseLock();
			audioManager.abandonAudioFocus(MyCount.this);
			mHandler.removeMessages(1);
			Log.i("lapNoteList.size() = " + lapNoteList.size());
			lapCount = lapNoteList.size();
		}

		/**
		 * Formats elapsedMillis the same way transformTime does and writes it to showCurrentTime
		 * and the time label.
		 */
		public void onTick(long elapsedMillis) {
			int myMinute = 0, mySecond = 0, myTen = 0;
			myMinute = (int) ((elapsedMillis / 60000 | 0) % 60);
			mySecond = (int) ((elapsedMillis / 1000 | 0) % 60);
			myTen = (int) (((elapsedMillis % 1000) / 10 | 0) % 100);

			String minutesString = (myMinute > 9) ? "" : "0";
			String secondsString = (mySecond > 9) ? "" : "0";
			String hundredthsString = (myTen > 9) ? "" : "0";
			System.out.println("showCurrentTime" + showCurrentTime);
			showCurrentTime = "" + minutesString + myMinute + ":"
					+ secondsString + mySecond + "." + hundredthsString + myTen;

			// wrap around after 59:59.90
			if (elapsedMillis == 3599900) {
				myTime = 0;
			}
			mTimeLabel.setText(showCurrentTime);

		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i("StopWatchActivity:MyCount:onAudioFocusChange()");

		}

	}

	/**
	 * A new screen-bright wake lock is created on each call and kept in mWakeLock until
	 * releaseLock.
	 */
	private void acquireLock() {
		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"Timer");
		mWakeLock.acquire();
	}

	/**
	 * The null check lets pause run when start never acquired a lock, as onPause does.
	 */
	private void releaseLock() {
		Log.i("AlarmAlertWakeLock release");
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("StopwatchFragment-->onOptionsItemSelected()");
		onMenuItemClick(item);
		return super.onOptionsItemSelected(item);

	}

	/**
	 * Adds the two items titled for the current state. Later state changes retitle these same
	 * objects through setCurrentState.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.i("StopwatchFragment-->onCreateOptionsMenu()");
		if (curState == STATE_INIT) {
			mStartItem = menu.add(R.string.start);
			mStartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mResetItem = menu.add(R.string.reset);
			mResetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		if (STATE_PAUSE == curState) {
			mStartItem = menu.add(R.string.resume);
			mStartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mResetItem = menu.add(R.string.reset);
			mResetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		if (STATE_RUN == curState) {
			mStartItem = menu.add(R.string.pause);
			mStartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			mResetItem = menu.add(R.string.lap);
			mResetItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			Log.i("StopwatchFragment-->onCreateOptionsMenu() size"
					+ lapNoteList.size());
			// A stopwatch resumed with 20 laps shows Lap disabled.
			if (lapNoteList.size() == 20) {
				mResetItem.setEnabled(false);
			}
		}

	}
}
