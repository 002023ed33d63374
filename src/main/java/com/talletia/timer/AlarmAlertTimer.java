/*
 * Shows a timer alert screen that loops the default alarm sound on the alarm stream while it is in
 * the foreground. onCreate shows the label, disables the keyguard through Lock, schedules a close
 * after one minute and prepares the player. onResume starts the player and takes transient audio
 * focus; onPause pauses it and gives focus back. closeDialog is the shared teardown: it releases
 * the player, the wake lock and keyguard lock held in Lock, and cancels the pending close. It runs
 * on timeout, onUserLeaveHint and onDestroy.
 */
package com.talletia.timer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import zte.com.cn.alarmclock.R;

public class AlarmAlertTimer extends Activity implements OnAudioFocusChangeListener
{
	private AudioManager audioManager;
	private MediaPlayer myPlayer;

    /**
     * While this default holds, onCreate leaves the layout's own title text in place.
     */
    private String label = "1zte";
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.alarm_alert_timer);

        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);

        Intent intent = getIntent();
        if (intent != null)
        {
        	label = intent.getStringExtra("alarm_name");
        }
        if (!label.equals("1zte"))
        {
            TextView mLabel = (TextView) findViewById(R.id.timertitle);
            mLabel.setText(label);
        }
        Log.i("AlarmAlertTimer-->onCreate() label: " + label);

		// Paired with enableKeyguard in closeDialog, so the alert shows over the lock screen.
		Lock.disableKeyguard(this);
		// dismiss automatically after one minute
		handler.sendMessageDelayed(handler.obtainMessage(1), 60*1000);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
        button = (Button)findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlarmAlertTimer.this.finish();
			}
		});
		myPlayer = new MediaPlayer();
		if (myPlayer != null) {
			try{
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
				myPlayer.setVolume(volume, volume);
				myPlayer.setDataSource(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
				myPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				// Looping keeps the sound going until onPause or closeDialog stops it.
				myPlayer.setLooping(true);
				// Preparing synchronously here lets onResume start playback at once.
				myPlayer.prepare();
			} catch (Exception ex) {
				// any failure while preparing the player means the sound can't play: it is let go,
				// so onResume starts nothing
				Log.i("Error playing Timer: ");
				myPlayer.release();
				myPlayer = null;
			}
		}
    }
    
	@Override
    protected void onResume()
    {
		Log.i("AlarmAlertTimer onResume");
		// The player is null only if preparing failed or closeDialog already ran.
		if (myPlayer != null) {
			myPlayer.start();
			audioManager.requestAudioFocus(this,AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		
		super.onResume();
        // The property reads true only between onResume and onPause.
        SystemProperties.set("persist.sys.timer_startup", "true");
        String timer_startup = SystemProperties.get("persist.sys.timer_startup");
        Log.i("AlarmAlertTimer.onResume() timer_startup= "+timer_startup);
    }
    
	@Override
    protected void onPause()
    {
		Log.i("AlarmAlertTimer-->onPause()");
		if (myPlayer != null) {
			// The player is paused rather than released, so a later onResume can restart it.
			myPlayer.pause();
			audioManager.abandonAudioFocus(this);
			Log.i("abandonAudioFocus--pausePlayer()");
	    }
		
        super.onPause();
        SystemProperties.set("persist.sys.timer_startup", "false");
        String timer_startup = SystemProperties.get("persist.sys.timer_startup");
        Log.i("AlarmAlertTimer.onResume() timer_startup= "+timer_startup);
    }
    
    /**
     * Message 1 is the one-minute timeout posted in onCreate; closeDialog runs before finish so
     * the teardown happens at once.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 1:
                    closeDialog();
					finish();
                    break;

                default:
                    break;
            }
        }

    };
	
	@Override
	protected void onDestroy() {
		// A second call does nothing more to the player, since it was nulled, and Lock skips locks
		// it no longer holds.
		closeDialog();
		Log.i("AlarmAlertTimer-->onDestroy()");
		super.onDestroy();
	}
	private Button button;
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.i("AlarmAlertTimer-->onUserLeaveHint()");
		// Leaving stops the sound and restores the keyguard but does not finish the activity.
		closeDialog();
	}

	/**
	 * Focus changes are only logged; playback is not altered.
	 */
	public void onAudioFocusChange(int focusChange) {
		Log.i("AlarmAlertTimer onAudioFocusChange "+ focusChange);
	}

	private void closeDialog() {
		Log.i("AlarmAlertTimer-->closeDialog()");
		if (myPlayer != null) {
			myPlayer.pause();
			myPlayer.release();
			myPlayer = null;
		}
		Lock.releaseLock();
		// enable keyguard
		Lock.enableKeyguard();
		// Cancels the pending timeout so it cannot call finish later.
		handler.removeMessages(1);
		audioManager.abandonAudioFocus(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Focus is requested again with the same stream and duration as onResume, even when no
		// player exists.
		audioManager.requestAudioFocus(this,AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		Log.i("AlarmAlertTimer onConfigurationChanged");
	}
}
