/*
 * Runs the ringing-alarm screen. On creation it loads the alarm's settings through Alarms.getAlarm
 * and the reportAlarm callback, disables the firing alert, schedules the next one and shows snooze
 * and dismiss buttons over the lock screen as a system alert window. Snooze, dismiss, hardware
 * keys, screen-off, the stop-alarm broadcast and the klaxon's killer callback all stop AlarmKlaxon
 * and reschedule through Alarms, and every snooze path is refused if the next scheduled alarm
 * comes first. The remaining snooze count lives in a static field and a preferences file, so it
 * carries from one snooze re-alert to the next. Each snooze or dismiss path ends in
 * showPowerOffDialog, which either finishes the activity or, when Alarms.isPowerOn is set, asks
 * whether to keep the device on and shuts it down after 30 seconds without an answer.
 */
package zte.com.cn.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.timer.Lock;

import java.util.Calendar;

/**
 * Alarm Clock alarm alert: shows the ringing alarm with snooze and dismiss
 * buttons over the lock screen.
 */
public class AlarmAlert extends Activity implements Alarms.AlarmSettings {
    /**
     * Remaining snoozes for the ringing alarm, static so it outlives the activity instance. Snooze
     * is offered only while it is non-zero, and each snooze hands it minus one to
     * Alarms.saveSnoozeAlert, so 3 becomes 2.
     */
    private static int snoozeCount;
    private int mAlarmId;
    private String mAlert;
    private int mSnooze;
    private boolean mVibrateOnly;
    private int mVolume;
    private int mCrescendo;
    private int mDelay;
    private Alarms.DaysOfWeek mDaysOfWeek;
    private boolean mVibrate;
    private int mDuration;
    private boolean mSilentMode;
    private String mName;
    private String mFilePath;
    /**
     * Set once a snooze has been saved and passed to every later mKlaxon.stop call, so the klaxon
     * can tell whether this alert ended in a snooze.
     */
    private boolean mSnoozed;
    /**
     * Snooze limit from the alarm's settings, assigned only by reportAlarm and used in onCreate to
     * reset snoozeCount when a fresh alarm fires.
     */
    private int mSnoozeTime;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;
    /**
     * Private "Alarming" preferences file holding snooze_count, so a later snooze re-alert can
     * restore the remaining count.
     */
    public SharedPreferences prefs;
    private AlarmKlaxon mKlaxon;
    private Button mSnoozeButton;
    private AudioManager audioManager;
    /**
     * Empty listener, kept so onDestroy has an object to pass to abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    /**
     * Power-off dialog, created on the first showPowerOffDialog call and reused by later calls;
     * the timeout handler dismisses it.
     */
    private AlertDialog mDialog;
    // Handles the stop-alarm request, the minute tick and screen off.
    private final BroadcastReceiver mCancelAlarmAlert = new CancelAlarmAlert();

    private class CancelAlarmAlert extends BroadcastReceiver {
        /**
         * Each of the three actions registered at the end of onCreate is tested independently
         * here.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("talletia.com.cn.alarmclock.stopalarm".equals(action)) {
                // Routes the stop request through onUserLeaveHint, which snoozes or dismisses
                // through dispatchKey and then closes the screen.
                onUserLeaveHint();
            }

            if (Intent.ACTION_TIME_TICK.equals(action)) {
                Log.v("AlarmAlert.onReceive() ACTION_TIME_TICK");
                // setContentView replaces every view, so the clock is inflated again and both
                // button listeners are reattached. Without the create calls, the rebuilt buttons
                // would do nothing.
                setContentView(R.layout.alarm_alert);
                LayoutInflater mFactory = LayoutInflater.from(context);
                View mView = mFactory.inflate(R.layout.digital_clock, null);
                final ViewGroup mLayout = (ViewGroup) findViewById(R.id.clockView);
                mLayout.addView(mView);
                setTitle();
                createSnoozeButton();
                createDismissButton();

                // broadcast to change the style of the clock
                Intent it = new Intent("talletia.com.cn.alarmclock.refreshclock");
                sendBroadcast(it);
            }

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Turning the screen off counts as a key press: the alarm is snoozed if a snooze
                // is still available, and dismissed otherwise.
                dispatchKey();
            }
        }
    }

    /**
     * Handles message 1, the 30-second power-off timeout posted by showPowerOffDialog. Both dialog
     * buttons remove it, so it runs only if the dialog is left unanswered.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 1:
                // Timeout path: releases the lock and keyguard, clears the power-on flag, closes
                // the dialog and the activity, then requests shutdown.
                releaseLocks();
                Alarms.isPowerOn = false;
                handler.removeMessages(1);
                mDialog.dismiss();
                finish();
                shutDown();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.e("AlarmAlert.onCreate()");
        final ContentResolver cr = getContentResolver();
        // Get the alarm id from the launching intent
        mAlarmId = getIntent().getIntExtra("alarm_id", -1);
        // this is passed as the AlarmSettings receiver, whose reportAlarm fills mSnoozeTime. The
        // branch below reads mSnoozeTime, so this call has to come first.
        Alarms.getAlarm(cr, this, mAlarmId);
        prefs = getSharedPreferences("Alarming", MODE_PRIVATE);
        // A fresh alarm starts with the full snooze limit and saves it. A snooze re-alert instead
        // restores whatever is stored under snooze_count, defaulting to 0, which hides the snooze
        // button.
        if (!Alarms.isSnoozeAlarm(getApplicationContext(), mAlarmId)) {
            snoozeCount = mSnoozeTime;
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("snooze_count", mSnoozeTime);
            Log.e("AlarmAlert.onCreate() mSnoozeTime=" + mSnoozeTime);
            ed.commit();
        } else {
            snoozeCount = prefs.getInt("snooze_count", 0);
        }
        Log.e("AlarmAlert.onCreate() snoozeCount=" + snoozeCount);

        setContentView(R.layout.alarm_alert);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // Get the service instance
        mKlaxon = AlarmKlaxon.getInstance(this);

        // Show the alert as a system alert window
        WindowManager.LayoutParams wParams = getWindow().getAttributes();
        // A system-alert window with no token and wrapped height lets the alert show above other
        // windows. Dimming behind it and ignoring outside touches keep a stray tap from closing
        // it.
        wParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wParams.token = null;
        getWindow().setAttributes(wParams);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setFinishOnTouchOutside(false);
        // Disable the keyguard
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The keyguard lock is shared through Alarms and created only when absent, so repeated
        // alerts reuse it. enableKeyguard later re-enables it and clears the shared reference.
        if (km.inKeyguardRestrictedInputMode()) {
            if (Alarms.mKeyguardLock == null)
                Alarms.mKeyguardLock = km.newKeyguardLock("ZTEAlarmClock");
            Alarms.mKeyguardLock.disableKeyguard();
        }

        LayoutInflater mFactory = LayoutInflater.from(this);
        View mView = mFactory.inflate(R.layout.digital_clock, null);
        final ViewGroup mLayout = (ViewGroup) findViewById(R.id.clockView);
        mLayout.addView(mView);

        setTitle();

        long time = getIntent().getLongExtra("alarm_time", 0);
        // Clears any pending snooze alert, disables this firing and schedules the next alarm
        // before the buttons are built. alarm_time defaults to 0 when the intent lacks it.
        Alarms.disableSnoozeAlert(this);
        Alarms.disableAlert(this, mAlarmId, time);
        Alarms.setNextAlert(this);
        createSnoozeButton();
        createDismissButton();
        // When the klaxon's killer fires, the ringing stops and the alert is resolved as if a key
        // had been pressed: snooze if one is left, otherwise dismiss.
        mKlaxon.setKillerCallback(new AlarmKlaxon.KillerCallback() {
            public void onKilled() {
                mKlaxon.stop(AlarmAlert.this, mSnoozed);
                dispatchKey();
                Log.e("alarmalert setKillerCallback releaseLocks");
            }

        });

        // Pairs with onSaveInstanceState, which stores the klaxon's state in the same Bundle;
        // icicle is null on a first launch.
        mKlaxon.restoreInstanceState(this, icicle);

        // Register for the stop-alarm, time tick and screen off intents.
        IntentFilter filter = new IntentFilter("talletia.com.cn.alarmclock.stopalarm");
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mCancelAlarmAlert, filter);
    }

    /**
     * Dismiss is the only path that deletes a delete-after-use alarm and zeroes snoozeCount;
     * dismissal through dispatchKey does neither.
     */
    public void createDismissButton() {
        final View dismissButton = findViewById(R.id.dismiss);
        dismissButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Log.e("AlermAlert______dismisssButton:mCaptchaDismiss,Alarms.deleteAfterUse = "
                        + Alarms.deleteAfterUse);
                mKlaxon.stop(AlarmAlert.this, mSnoozed);

                // The flag is cleared before deleting, so the deletion happens once. setNextAlert
                // runs after the deletion, so the schedule no longer includes this alarm.
                if (Alarms.deleteAfterUse) {
                    Alarms.deleteAfterUse = false;
                    Alarms.deleteAlarm(AlarmAlert.this, mAlarmId);
                }
                Alarms.setNextAlert(AlarmAlert.this);
                clearSnoozeCount();
                showPowerOffDialog(Alarms.isPowerOn);
            }
        });
    }

    public void createSnoozeButton() {
        mSnoozeButton = (Button) findViewById(R.id.snooze);
        // Snooze is offered only when the klaxon reports non-zero snooze minutes and snoozes
        // remain. Otherwise the button is disabled and removed from the layout.
        if (mKlaxon.getSnooze() != 0 && snoozeCount != 0) {
            mSnoozeButton.setVisibility(View.VISIBLE);
            mSnoozeButton.requestFocus();
            mSnoozeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    // the snooze alarming time
                    long snoozeTime = System.currentTimeMillis()
                            + (1000 * 60 * mKlaxon.getSnooze());

                    // the next alarming object
                    Alarms.AlarmTime alarmTime = Alarms
                            .calculateNextAlert(AlarmAlert.this);
                    long nextTime = alarmTime.getAlert();
                    // If the next scheduled alarm would ring before the snooze ends, no snooze is
                    // saved: the toast shows that alarm's time and the ringing just stops. For
                    // example, a 10-minute snooze at 7:00 is refused when another alarm is set for
                    // 7:05.
                    if (nextTime < snoozeTime) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(nextTime);
                        Toast.makeText(
                                AlarmAlert.this,
                                getString(R.string.alarm_alert_snooze_not_set,
                                        Alarms.formatTime(AlarmAlert.this, c)),
                                Toast.LENGTH_LONG).show();
                        mKlaxon.stop(AlarmAlert.this, mSnoozed);
                    } else {
                        Log.e("AlermAlert______SnoozeButton,snoozeCount = "
                                + snoozeCount);
                        // The singular message is used for a one-minute snooze; any other length
                        // uses the plural text.
                        if (mKlaxon.getSnooze() == 1 || snoozeCount == 0) {
                            Toast.makeText(
                                    AlarmAlert.this,
                                    getString(R.string.alarm_alert_snooze_set_1,
                                            mKlaxon.getSnooze()),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    AlarmAlert.this,
                                    getString(R.string.alarm_alert_snooze_set,
                                            mKlaxon.getSnooze()),
                                    Toast.LENGTH_LONG).show();
                        }
                        mKlaxon.stop(AlarmAlert.this, mSnoozed);
                        // The saved snooze carries one fewer remaining snooze. setNextAlert runs
                        // afterwards so the scheduler picks up the new snooze time.
                        Alarms.saveSnoozeAlert(AlarmAlert.this, mAlarmId,
                                snoozeTime, (snoozeCount - 1)); // save snooze
                                                                // alarm
                        Log.e("AlermAlert______SnoozeButton,snoozeCount-1 = "
                                + (snoozeCount - 1));
                        Alarms.setNextAlert(AlarmAlert.this); // set next
                                                              // alarm
                        mSnoozed = true;
                    }
                    // Runs for both outcomes, so the screen closes (or the power-off question
                    // appears) whether or not the snooze was set.
                    showPowerOffDialog(Alarms.isPowerOn);
                }
            });
        } else {
            mSnoozeButton.setEnabled(false);
            mSnoozeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the settings of the alarm loaded by Alarms.getAlarm.
     */
    public void reportAlarm(int idx, boolean enabled, int hour, int minutes,
            Alarms.DaysOfWeek daysOfWeek, boolean vibrate, int snooze,
            int snooze_time, int duration, int delay, boolean vibrate_only,
            int volume, int crescendo, boolean silent_mode_alarm, String name,
            String message, String alert, String filepath) {
        mAlert = alert;
        mDaysOfWeek = daysOfWeek;
        mVibrate = vibrate;
        mSnooze = snooze;
        // snooze_time is the limit that onCreate copies into snoozeCount when a fresh alarm fires.
        mSnoozeTime = snooze_time;
        mDuration = duration;
        mDelay = delay;
        mVibrateOnly = vibrate_only;
        mVolume = volume;
        mCrescendo = crescendo;
        mSilentMode = silent_mode_alarm;
        mName = name;
        mFilePath = filepath;
        Log.e(".................reportAlarm:snooze_time = " + snooze_time);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ContentResolver cr = getContentResolver();

        // Reloads settings for the alert already showing, since mAlarmId is only replaced from the
        // new intent further down.
        Alarms.getAlarm(cr, this, mAlarmId);

        mSnoozeButton = (Button) findViewById(R.id.snooze);
        // Unlike createSnoozeButton, this check looks only at the snooze minutes and not at
        // snoozeCount. The listener's message choice likewise ignores the count.
        if (mKlaxon.getSnooze() != 0) {
            mSnoozeButton.setEnabled(true);
            mSnoozeButton.requestFocus();
            mSnoozeButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {

                    long snoozeTime = System.currentTimeMillis()
                            + (1000 * 60 * mKlaxon.getSnooze());
                    Alarms.AlarmTime alarmTime = Alarms
                            .calculateNextAlert(AlarmAlert.this);
                    long nextTime = alarmTime.getAlert();

                    if (nextTime < snoozeTime) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(nextTime);
                        Toast.makeText(
                                AlarmAlert.this,
                                getString(R.string.alarm_alert_snooze_not_set,
                                        Alarms.formatTime(AlarmAlert.this, c)),
                                Toast.LENGTH_LONG).show();
                        mKlaxon.stop(AlarmAlert.this, mSnoozed);

                    } else {
                        Log.e("AlermAlert______onNewIntent:mCaptchaSnooze");
                        if (mKlaxon.getSnooze() == 1) {
                            Toast.makeText(
                                    AlarmAlert.this,
                                    getString(R.string.alarm_alert_snooze_set_1,
                                            mKlaxon.getSnooze()),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    AlarmAlert.this,
                                    getString(R.string.alarm_alert_snooze_set,
                                            mKlaxon.getSnooze()),
                                    Toast.LENGTH_LONG).show();
                        }
                        mKlaxon.stop(AlarmAlert.this, mSnoozed);
                        // The listener reads mAlarmId when clicked, so it snoozes the id taken
                        // from the new intent below, not the one current when the listener was
                        // attached.
                        Alarms.saveSnoozeAlert(AlarmAlert.this, mAlarmId,
                                snoozeTime, (snoozeCount - 1));
                        Alarms.setNextAlert(AlarmAlert.this);
                        mSnoozed = true;
                    }
                    showPowerOffDialog(Alarms.isPowerOn);
                }
            });
        } else {
            mSnoozeButton.setEnabled(false);
            mSnoozeButton.setVisibility(View.GONE);
        }

        setTitle();

        // Get the alarm_id that is about to expire
        mAlarmId = intent.getIntExtra("alarm_id", -1);

        // Starts ringing for the newly delivered alarm id.
        mKlaxon.play(this, mAlarmId);
        Log.e("2 alarm arr loud!!!!!!");

        // Reenable the alarm in case the alarm is so short the next
        // alarm time calculation will disable the alarm.
        Alarms.setNextAlert(this);

        // Update the alarm_id for possible snooze/dismiss.
        setIntent(intent);
    }

    /**
     * Broadcasts the FM pause action so other playback pauses while the alarm rings; onResume
     * calls it right after starting the player.
     */
    private void stopMediaBroadcast() {
        Intent endfmIntent = new Intent("talletia.com.cn.fm.ACTION_PAUSE");
        sendBroadcast(endfmIntent);
        Log.e("stop fm broadcast sended");
    }

    @Override
    protected void onResume() {

        Log.e("alarmalert onResume");

        super.onResume();
        // Acquire the lock.
        Lock.acquireLock(this.getBaseContext());
        mKlaxon.startPlayer(this.getBaseContext());
        stopMediaBroadcast();
        // The property is set to true while the alert is in front and back to false in onPause;
        // the read-back only feeds the log.
        SystemProperties.set("persist.sys.alarm_startup", "true");
        String alarm_startup = SystemProperties
                .get("persist.sys.alarm_startup");
        Log.v("AlarmAlert.onResume() alarm_startup= " + alarm_startup);

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // releaseLocks frees the Lock and also re-enables the keyguard, so the lock screen returns
        // once the alert is gone.
        releaseLocks();

        mKlaxon.cancelLedNotification();
        unregisterReceiver(mCancelAlarmAlert);

        Log.e("alarmalert onDestroy()");

        // abandonAudioFocus
        audioManager.abandonAudioFocus(mAudioFocusListener);
        Log.e("abandonAudioFocus--alarmalert onDestroy()");

        // Turns off the klaxon killer whose callback was installed in onCreate.
        mKlaxon.disableKiller();

        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Lets the klaxon write its state into the bundle that restoreInstanceState reads back in
        // onCreate.
        mKlaxon.onSaveInstanceState(outState);

    }

    /**
     * Re-enables the keyguard only if an alert disabled it. It then nulls the shared reference, so
     * the next alert creates a fresh lock.
     */
    private synchronized void enableKeyguard() {

        if (Alarms.mKeyguardLock != null) {
            Log.e("alarmalert  reenableKeyguard()");
            Alarms.mKeyguardLock.reenableKeyguard();
            Alarms.mKeyguardLock = null;
        }

    }

    /**
     * Can run more than once, for example from the timeout and then from onDestroy. The keyguard
     * part does nothing the second time because the shared reference is already null.
     */
    private synchronized void releaseLocks() {

        Lock.releaseLock();
        enableKeyguard();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen (home key or the stop-alarm broadcast) snoozes or dismisses through
        // dispatchKey. It then clears the power-on flag, so the closing call below just finishes.
        Log.e("alarmalert onUserLeaveHint releaseLocks");
        dispatchHomeKey();
        if (Alarms.isPowerOn)
            Alarms.isPowerOn = false;
        showPowerOffDialog(Alarms.isPowerOn);
        Log.v("stop by home key");
    }

    @Override
    protected void onPause() {

        Log.e("onPause,pausePlayer ");
        super.onPause();
        // Pausing the player here pairs with startPlayer in onResume.
        mKlaxon.pausePlayer(this);
        SystemProperties.set("persist.sys.alarm_startup", "false");
        String alarm_startup = SystemProperties
                .get("persist.sys.alarm_startup");
        Log.e("AlarmAlert.onResume() alarm_startup= " + alarm_startup);
    }

    /**
     * Hardware keys (back, call, end call, volume, menu) stop the ringing
     * alarm once per press, when the key is released.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Log.e("alarmalert event.getKeyCode()" + event.getKeyCode());

        // Consuming both press and release keeps these keys from their normal effect, such as
        // changing the volume, while the alert is up.
        switch (event.getKeyCode()) {

        /* these are all fallthrough */
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dispatchKey();
            }
            return true;
        default:
            break;
        }

        // All other keys get normal handling.
        return super.dispatchKeyEvent(event);

    }

    /**
     * Shared by the key handler, screen-off, the killer callback and the home-key path. It repeats
     * the snooze button's rule but, unlike the dismiss button, never deletes the alarm or clears
     * snoozeCount.
     */
    public boolean dispatchKey() {
        if ((mKlaxon.getSnooze() != 0 && snoozeCount != 0)) {

            mSnoozeButton.requestFocus();
            long snoozeTime = System.currentTimeMillis() + (1000 * 60 * mKlaxon.getSnooze());

            Alarms.AlarmTime alarmTime = Alarms
                    .calculateNextAlert(AlarmAlert.this);
            long nextTime = alarmTime.getAlert();
            // Same refusal as the snooze button: a next alarm earlier than the snooze target means
            // the ringing stops without saving a snooze.
            if (nextTime < snoozeTime) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(nextTime);
                Toast.makeText(
                        AlarmAlert.this,
                        getString(R.string.alarm_alert_snooze_not_set,
                                Alarms.formatTime(AlarmAlert.this, c)),
                        Toast.LENGTH_LONG).show();

                mKlaxon.stop(AlarmAlert.this, mSnoozed);
                showPowerOffDialog(Alarms.isPowerOn);
            } else {
                // If enabled, set Alarm to snooze.

                Log.e("AlermAlert______dispatchKey:!mCaptchaSnooze");

                // The message choice here depends only on the snooze minutes; 1 minute gives the
                // singular text.
                if ((mKlaxon.getSnooze() == 1)) {
                    Toast.makeText(
                            this,
                            getString(R.string.alarm_alert_snooze_set_1,
                                    mKlaxon.getSnooze()), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(
                            this,
                            getString(R.string.alarm_alert_snooze_set,
                                    mKlaxon.getSnooze()), Toast.LENGTH_LONG)
                            .show();
                }

                mKlaxon.stop(AlarmAlert.this, mSnoozed);
                Alarms.saveSnoozeAlert(AlarmAlert.this, mAlarmId, snoozeTime,
                        (snoozeCount - 1));
                Alarms.setNextAlert(AlarmAlert.this);
                mSnoozed = true;
                showPowerOffDialog(Alarms.isPowerOn);
            }

        } else {
            Log.e("AlermAlert______dispatchKey:getSnooze==0");
            // If snooze is off or used up, set alarm as dismissed.
            mKlaxon.stop(AlarmAlert.this, mSnoozed);
            // With no snooze left, the alarm is only stopped and the next alert is scheduled.
            Alarms.setNextAlert(AlarmAlert.this);
            showPowerOffDialog(Alarms.isPowerOn);
        }
        return true;
    }

    /**
     * Always returns true; onUserLeaveHint ignores the result.
     */
    public boolean dispatchHomeKey() {
        Log.e("..............dispatchHomeKey()");
        dispatchKey();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("requestAudioFocus--onConfigurationChanged()");
        Log.e("alarmalert onConfigurationChanged");
    }

    /**
     * snoozeCount is static, so zeroing it also hides snooze on any button rebuilt later, such as
     * on the next time tick.
     */
    public void clearSnoozeCount() {
        snoozeCount = 0;
        Log.e("ClearSnoozeCount()");
    }

    /**
     * With the flag off, the activity simply finishes. With it on, OK clears the flag and keeps
     * the device running, Cancel shuts down, and a 30-second timer shuts down if neither button is
     * pressed.
     */
    public void showPowerOffDialog(boolean isPowerOn) {

        if (isPowerOn) {
            Log.e("mshowDialog ispoweron " + isPowerOn);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.poweroff_title)
                    .setMessage(R.string.poweroff_message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    releaseLocks();
                                    Alarms.isPowerOn = false;
                                    finish();
                                    handler.removeMessages(1);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    releaseLocks();
                                    finish();
                                    shutDown();
                                    handler.removeMessages(1);
                                }
                            });
            // The builder is rebuilt on every call, but only the first one becomes the dialog that
            // later calls reuse.
            if (mDialog == null) {
                mDialog = builder.create();
            }
            mDialog.getWindow()
                    .setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Each call posts another timeout message; removeMessages(1) in the button handlers
            // cancels all of them at once.
            mDialog.show();
            // Shut down automatically if the dialog is not answered
            handler.sendMessageDelayed(handler.obtainMessage(1), 30 * 1000);
            Log.e("mshowDialog ispoweron " + Alarms.isPowerOn);
        } else {
            Log.e("mshowDialog ispoweron " + Alarms.isPowerOn);
            finish();
        }
    }

    public void shutDown() {
        // With persist.sys.quickboot equal to 1, no shutdown is requested and only a log line is
        // written. Any other value, including the default 0 when unset, asks the system shutdown
        // activity to power off without a confirmation prompt.
        int poweron = SystemProperties.getInt(
                "persist.sys.quickboot", 0);
        if (poweron == 1) {
            Log.e("mShutDown Hibernate ");
        } else {
            Log.e("mShutDown Normal ");

            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            // NEW_TASK starts the shutdown activity in its own task, apart from this finishing
            // alert.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Private no-argument helper, separate from Activity.setTitle. The alarm name goes into the
     * layout's title view only when both exist, while the window title is always the fixed alert
     * title string.
     */
    private void setTitle() {
        TextView titleText = (TextView) findViewById(R.id.alertTitle);
        String name = mKlaxon.getName();
        if (titleText != null && name != null) {
            titleText.setText(name);
        }
        setTitle(getString(R.string.alert_title));
    }
}
