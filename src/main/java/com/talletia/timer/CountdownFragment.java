/*
 * Lets the user type hours, minutes and seconds on an on-screen digit grid and then counts that
 * time down one second at a time, playing a looping sound and keeping the screen bright while it
 * runs. Keypad clicks build digits in sBuffer and write them into the focused field, and
 * afterTextChanged recomputes the duration through setTime while the timer is idle. Menu items
 * move between idle, running and paused through setCurrentState and the inner MyCount, which ticks
 * via Handler messages against the shared static remainTime. onPause stops ticking, schedules a
 * wake-up broadcast for the time left if running, and saves state to the "Countdown" preferences.
 * onResume restores that state, cancels the broadcast and subtracts the time that passed.
 */
package com.talletia.timer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import zte.com.cn.alarmclock.R;

/**
 * Fragment that owns the three time fields, the keypad grid, the sound flipper and the two
 * action-bar items, and serves as its own text, focus, click and flipper listener.
 */
@SuppressLint({"NewApi","ResourceAsColor"})
public class CountdownFragment extends Fragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, MyViewFlipper.onFlipperListener {

    // Timer states; setCurrentState only ever stores INIT, RUN or PAUSE in curState, while EDIT is
    // passed only to setItemState to enable Start once a non-zero time is entered.
    public static final int STATE_INIT = 0;
    public static final int STATE_RUN = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_EDIT = 3;

    // These fields are static, so they outlive the view and are shared by every instance in the
    // process; onResume reloads curState from preferences.
    private static int curState = STATE_INIT;
    // Tick period in milliseconds; also the amount taken off remainTime on each tick.
    private static final long interval = 1000;
    // Milliseconds still to count; setTime, the MyCount constructor, the tick handler and onResume
    // all write it.
    private static long remainTime = 0;
    // Entered duration in milliseconds, shown again whenever the timer returns to STATE_INIT.
    private static long initTime = 0;

    // Digits last typed into each field; setFocus reads them to pad a one-digit entry with a
    // leading zero when focus moves on.
    private static String str_hour = "";
    private static String str_minute = "";
    private static String str_second = "";
    // Holds one of the literals "edt_hour", "edt_minute" or "edt_second" and decides which field
    // keypad digits go to.
    private static String focusedField = "edt_minute";

    // Created in onCreateOptionsMenu and null until then; setItemState does nothing while either
    // is null.
    private MenuItem leftItem, rightItem;
    private EditText edt_hour, edt_minute, edt_second;
    private LinearLayout layout_delete;
    private RelativeLayout layout;
    private ImageView image_delete;
    private MyViewFlipper flipper;

    // Set by the flipper callbacks and saved in preferences; while true, no playback is started.
    private boolean isSilent;

    // Created in onResume, so setCurrentState and the menu handler rely on onResume having run.
    private MyCount count;

    private MediaPlayer mediaPlayer;

    private PowerManager.WakeLock mWakeLock;

    private GridView gridView;

    // Digits typed since the last focus change; setFocus and onFocusChange empty it, so typing
    // after a move replaces the field rather than appending.
    StringBuffer sBuffer = new StringBuffer(); // 存储已输入的数据

    // Eleven keys: grid positions 0 to 8 give digits 1 to 9, position 9 is a blank key and
    // position 10 is zero.
    String[] itemText = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "","0", };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CountdownActivity:onCreate()");
        // Without this the fragment's onCreateOptionsMenu is not called and the Start/Reset items
        // never exist.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        Log.i("CountdownFragment-->onCreateView()");

        View view = inflater.inflate(R.layout.countdown_layout, container, false);

        // Must run before setFocus and softKeyboard, which use the views it looks up.
        setListener(view);
        setFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Input comes only from the grid; onFocusChange also sets each field to TYPE_NULL so the
        // system keyboard stays closed.
        imm.hideSoftInputFromWindow(edt_hour.getWindowToken(), 0); // 强制隐藏键盘
        imm.hideSoftInputFromWindow(edt_minute.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(edt_second.getWindowToken(), 0);

        softKeyboard();

        return view;
    }

    // Looks up the views and registers this fragment on the fields for focus and text changes and
    // on the delete controls for clicks.
    private void setListener(View view) {
        Log.i("CountdownFragment-->initWidgets()");

        edt_hour = (EditText) view.findViewById(R.id.hour);
        edt_hour.setOnFocusChangeListener(this);
        edt_hour.addTextChangedListener(this);

        edt_minute = (EditText) view.findViewById(R.id.minute);
        edt_minute.setOnFocusChangeListener(this);
        edt_minute.addTextChangedListener(this);

        edt_second = (EditText) view.findViewById(R.id.second);
        edt_second.setOnFocusChangeListener(this);
        edt_second.addTextChangedListener(this);

        layout = (RelativeLayout) view.findViewById(R.id.layout01);
        layout_delete = (LinearLayout) view.findViewById(R.id.layout_delete);
        image_delete = (ImageView) view.findViewById(R.id.image_delete);
        layout_delete.setOnClickListener(this);
        image_delete.setOnClickListener(this);

        flipper = (MyViewFlipper) view.findViewById(R.id.countdown_flipper);
        // The flipper reports sound toggling through soundOff and soundOn.
        flipper.setMyListener(this);

        gridView = (GridView) view.findViewById(R.id.softkeyboard);
    }
    
    @Override
    public void soundOff(){
    	// This flipper callback marks the timer as silent and pauses the sound if it is running.
    	// soundOn() below does the opposite and resumes playback.
    	isSilent = true;
    	if(mediaPlayer != null && curState == STATE_RUN){
    		mediaPlayer.pause();
    	}
    }
    
    // Playback resumes only while running; otherwise MyCount.start begins it on the next start if
    // isSilent is still false.
    @Override
    public void soundOn(){
    	isSilent = false;
    	if(mediaPlayer != null && curState == STATE_RUN){
    		mediaPlayer.start();
    	}
    }

    // Builds the 11-key adapter from itemText and turns each click into digits for the field named
    // by focusedField.
    public void softKeyboard() {

        // 数据项
        ArrayList<HashMap<String, Object>> dataItem = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < itemText.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            // The "itemText" key is bound to keyboard_item_text in the number_item layout.
            map.put("itemText", itemText[i]);

            dataItem.add(map);
        }

        // 实例化一个适配器
        SimpleAdapter adapterDatas = new SimpleAdapter(this.getActivity(), dataItem,
                R.layout.number_item, new String[] { "itemText" },
                new int[] { R.id.keyboard_item_text });

        // 绑定适配器
        gridView.setAdapter(adapterDatas);

        // 添加事件监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            
                    // Position 9 is the blank key and is ignored.
                    if (position == 9) {
                        // 空白键, 不处理
                    } else if(position == 10){
                        System.out.println("sBuffer1 = "+sBuffer);
                        // The zero key follows the same path as the other digits but without the
                        // length guard; once a field holds two characters, focus moves to the next
                        // field.
                        sBuffer.append("0");
                        System.out.println("sBuffer2 = "+sBuffer);

                        if (focusedField.equals("edt_hour")) {
                            // 小时
                            str_hour = sBuffer.substring(0, sBuffer.length());
                            edt_hour.setText(str_hour);
                            // For example, 1 then 0 in hours gives "10", and focus moves to
                            // minutes; setFocus empties sBuffer so the next digit starts the
                            // minutes afresh.
                            if (str_hour.equals("00")||str_hour.length() == 2 ) {
                                // 设置焦点放到分钟里面
                                focusedField = "edt_minute";
                                setFocus();
                            }
                        } else {
                         if(focusedField.equals("edt_minute")){ // 分钟
                            str_minute = sBuffer.substring(0, sBuffer.length());
                            edt_minute.setText(str_minute);
                            System.out.println("str_minute = " + str_minute);

                            if (str_minute.equals("00")||str_minute.length() == 2 ) {
                                // 设置编辑文本框的值大于59则设置为59
                                if ((Integer.parseInt(edt_minute.getText().toString())) > 59) {
                                    // A two-digit minute above 59, such as "70", is shown as "59"
                                    // before focus moves to seconds.
                                    edt_minute.setText("59");
                                }

                                // 设置焦点放到秒里面
                                focusedField = "edt_second";
                                setFocus();
                            }
                        } else { // 秒
                            // Seconds are the last field; after two digits focus goes back to
                            // hours, so entry keeps cycling.
                            str_second = sBuffer.substring(0, sBuffer.length());
                            edt_second.setText(str_second);
                            if (  str_second.equals("00")||str_second.length() == 2 ) {
                                // 设置编辑文本框的值大于59则设置为59
                                if ((Integer.parseInt(edt_second.getText().toString())) > 59) {
                                    edt_second.setText("59");
                                }

                                // 在输入秒位数为2时，设置焦点放到小时里面继续操作
                                focusedField = "edt_hour";
                                setFocus();
                            }
                        }
                    } 
                    } else {
                        // Maps the grid position to its digit: position 0 appends "1", position 8
                        // appends "9".
                        sBuffer.append(position + 1);
                        System.out.println("sBuffer = "+sBuffer);
                        if (focusedField.equals("edt_hour")) {
                            // 小时
                            str_hour = sBuffer.substring(0, sBuffer.length());
                            System.out.println("str_hour = " + str_hour);
                            // The length check keeps a field at two digits at most.
                            if (str_hour.length() < 3) {
                                edt_hour.setText(str_hour);
                                // Puts the cursor after the last typed digit.
                                edt_hour.setSelection(str_hour.length());
                                if (str_hour.length() == 2)
                                {
                                    // 设置焦点放到分钟里面
                                    focusedField = "edt_minute";
                                    setFocus();
                                }
                            }

                        } else if (focusedField.equals("edt_minute")) {
                            // 分钟
                            str_minute = sBuffer.substring(0, sBuffer.length());
                            System.out.println("str_minute = " + str_minute);
                            if (str_minute.length() < 3) {
                                edt_minute.setText(str_minute);
                                edt_minute.setSelection(str_minute.length());
                                if (str_minute.length() == 2)
                                {
                                    // 设置编辑文本框的值大于59则设置为59
                                    if ((Integer.parseInt(edt_minute.getText().toString())) > 59) {
                                        // For example, 8 then 5 gives "85", which becomes "59"
                                        // before focus moves to seconds.
                                        edt_minute.setText("59");
                                    }
                                    // 设置焦点放到秒里面
                                    focusedField = "edt_second";
                                    setFocus();
                                }
                            }

                        } else if (focusedField.equals("edt_second")) {
                            // 秒
                            str_second = sBuffer.substring(0, sBuffer.length());

                            if (str_second.length() < 3) {
                                edt_second.setText(str_second);
                                edt_second.setSelection(str_second.length());
                                if (str_second.length() == 2)
                                {
                                    // 设置编辑文本框的值大于59则设置为59
                                    if ((Integer.parseInt(edt_second.getText().toString())) > 59) {
                                        // Same clamp for seconds; focus then wraps to hours.
                                        edt_second.setText("59");
                                    }

                                    // 输入的位数为2时，设置焦点放到小时里面
                                    focusedField = "edt_hour";
                                    setFocus();
                                }
                            }
                        } else {
                            // Reached only when focusedField names none of the three fields; the
                            // digit is kept in sBuffer but not shown.
                            System.out.println("not focus,can not input");
                        }

                    }

            }
        });
    }

    @SuppressLint("ResourceAsColor")
	@Override
    public void onClick(View v) {

        Log.i("CountdownActivity:onClick()");

        switch (v.getId()) {
        case R.id.hour:
            focusedField = "edt_hour";
            edt_hour.requestFocus();
            edt_minute.clearFocus();
            edt_second.clearFocus();
            break;

        case R.id.minute:
            focusedField = "edt_minute";
            edt_hour.clearFocus();
            edt_minute.requestFocus();
            edt_second.clearFocus();
            focusedField = "edt_minute";
            break;

        case R.id.second:
            focusedField = "edt_second";
            edt_hour.clearFocus();
            edt_minute.clearFocus();
            edt_second.requestFocus();
            break;

        case R.id.layout_delete:
        case R.id.image_delete:

            if (focusedField.equals("edt_hour")) {
                String str = edt_hour.getText().toString();
                // For example, hours "12" become "1" and focus stays, while "05" becomes "0", is
                // shown as "00" and focus moves to minutes.
                String str1 = str.substring(0, str.length() - 1);
                if (str1.equals("0") || str1.equals("")) {
                    edt_hour.setText("00");
                    focusedField = "edt_minute";
                } else {
                    edt_hour.setText(str1);
                }
                // Keeps str_hour in step with the shortened text so padding in setFocus uses it.
                str_hour = str1;
                // Also empties sBuffer, so the next digit starts over in whichever field now has
                // focus.
                setFocus();
            } else if (focusedField.equals("edt_minute")) {
                String str = edt_minute.getText().toString();
                String str1 = str.substring(0, str.length() - 1);
                if (str1.equals("0") || str1.equals("")) {
                    edt_minute.setText("00");
                    focusedField = "edt_second";
                } else {
                    edt_minute.setText(str1);
                }
                str_minute = str1;
                setFocus();
            } else if (focusedField.equals("edt_second")) {
                String str = edt_second.getText().toString();
                String str1 = str.substring(0, str.length() - 1);
                if (str1.equals("0") || str1.equals("")) {
                    edt_second.setText("00");
                    focusedField = "edt_hour";
                } else {
                    edt_second.setText(str1);
                }
                str_second = str1;
                setFocus();
            }
            break;

        default:
            break;

        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        Log.i("CountdownActivity:onFocusChange()");

        // TYPE_NULL on all fields keeps the system keyboard from opening; only the grid supplies
        // digits.
        edt_hour.setInputType(InputType.TYPE_NULL);
        edt_minute.setInputType(InputType.TYPE_NULL);
        edt_second.setInputType(InputType.TYPE_NULL);

        // Emptying the buffer means that after moving to a field with "45", typing 3 shows "3",
        // not "453".
        sBuffer.setLength(0);

        // The keypad and delete control are shown in every state except running, which hides them.
        if (STATE_RUN != curState) {
            gridView.setVisibility(View.VISIBLE);
            layout_delete.setVisibility(View.VISIBLE);
        }

        switch (v.getId()) {
        case R.id.hour:
            Log.i("CountdownActivity:onFocusChange(hour)");
            String edthour = edt_hour.getText().toString();
            if (!hasFocus) {
                // On leaving a field, one digit is padded and empty text is filled: "7" becomes
                // "07", and "" becomes "00".
                if (edthour.length() == 1) { // 输入的个数为一个， 在前填充0

                    edt_hour.setText("0" + edthour);
                } else if (edthour.length() == 0) {

                    edt_hour.setText("00");
                }
            } else {
                // On gaining focus, the field becomes the keypad target and setFocus selects its
                // text.
                focusedField = "edt_hour";
                System.out.println("focus hour");
                setFocus();
            }
            break;

        case R.id.minute:
            Log.i("CountdownActivity:onFocusChange(minute)");
            String edtminute = edt_minute.getText().toString();
            if (!hasFocus) {
                if (edtminute.length() == 1) // 输入的个数为一个， 在前填充0
                {
                    edt_minute.setText("0" + edtminute);
                } else if (edtminute.length() == 0) {
                    edt_minute.setText("00");
                }
            } else {
                focusedField = "edt_minute";
                setFocus();
            }
            break;

        case R.id.second:
            Log.i("CountdownActivity:onFocusChange(second)");
            String edtsecond = edt_second.getText().toString();
            if (!hasFocus) {
                if (edtsecond.length() == 1) { // 输入的个数为一个， 在前填充0

                    edt_second.setText("0" + edtsecond);
                } else if (edtsecond.length() == 0) {
                    edt_second.setText("00");
                }
            } else {
                focusedField = "edt_second";
                setFocus();
            }
            break;

        default:
            break;
        }

    }

    // Moves focus to the field named by focusedField and selects its text, first padding the field
    // just left. For example, after hours with str_hour "3", moving to minutes shows "03" in
    // hours. If focusedField names no field, all three are padded.
    private void setFocus() { // 根据focusedField设置焦点, 区分三个文本框
        Log.i("CountdownActivity:setFocus()");
        System.out.println("setFocus");
        sBuffer.setLength(0);
        if (focusedField == "edt_hour") {
            // 输入的个数为一个， 在前填充0
            if (str_second.length() == 1) {
                edt_second.setText("0" + str_second);
            }
            edt_hour.requestFocus(); // 先请求焦点
            edt_hour.selectAll();
        } else if (focusedField == "edt_minute") {
            // 输入的个数为一个， 在前填充0
            if (str_hour.length() == 1) {
                edt_hour.setText("0" + str_hour);
            }
            edt_minute.requestFocus(); // 先请求焦点
            edt_minute.selectAll();

        } else if (focusedField == "edt_second") {
            // 输入的个数为一个， 在前填充0
            if (str_minute.length() == 1) {
                edt_minute.setText("0" + str_minute);
            }
            edt_second.requestFocus(); // 先请求焦点
            edt_second.selectAll();
        } else {
            if (str_hour.length() == 1) {
                edt_hour.setText("0" + str_hour);
            }
            if (str_minute.length() == 1) {
                edt_minute.setText("0" + str_minute);
            }
            if (str_second.length() == 1) {
                edt_second.setText("0" + str_second);
            }
        }
    }

    // Clears the "Countdown" preferences and writes four values; onResume subtracts the saved
    // wall-clock time from now to see how long the timer was away.
    private void saveEditorValues() {

        Log.i("CountdownActivity:saveEditorValues()");

        SharedPreferences mPreferences = getActivity().getSharedPreferences("Countdown",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();

        mEditor.clear();

        mEditor.putBoolean("isSilent", isSilent);
        mEditor.putInt("currentState", curState);
        mEditor.putLong("preTime", remainTime);
        mEditor.putLong("preSystemTime", System.currentTimeMillis());
        // commit writes synchronously, so the values are stored before onPause returns.
        mEditor.commit();

    }

    // TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // onTick also changes the field text, and that fires this watcher; the STATE_INIT check stops
    // running or paused ticks from resetting remainTime to the entered duration.
    public void afterTextChanged(Editable s) {
        if (curState == STATE_INIT) {
            setTime();
        }
    }

    // end TextWatcher

    @Override
    public void onResume() {

        super.onResume();
        Log.i("CountdownActivity:onResume()");

        // A new player is created on every resume because onPause releases it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.walk);
        if (mediaPlayer != null) {

            try {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(
                        Context.AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                mediaPlayer.setVolume(volume, volume);

                // When the clip ends, it restarts 1 ms later only if the timer is still running
                // and not silent, so the sound loops for the length of the countdown.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if ((!isSilent) && (mediaPlayer != null)
                                        && curState == STATE_RUN) {
                                    mediaPlayer.start();
                                }
                            }
                        }, 1);
                    }
                });

            } catch (Exception e) {

                // If player setup throws, onResume returns before any saved state is read.
                Log.i("Error playing Timer: ");
                return;

            }
        }

        SharedPreferences mPreferences = getActivity().getSharedPreferences("Countdown",
                Activity.MODE_PRIVATE);
        isSilent = mPreferences.getBoolean("isSilent", false);
        if (isSilent) {
            // Child 0 is the silent view and child 1 is the sound-on view.
            flipper.setDisplayedChild(0);
        } else {
            flipper.setDisplayedChild(1);
        }
        curState = mPreferences.getInt("currentState", STATE_INIT);

        long pre_time = mPreferences.getLong("preTime", 0);
        long mStartTime = mPreferences.getLong("preSystemTime", 0);
        // The MyCount constructor also sets remainTime to the saved value.
        count = new MyCount(pre_time);
        focusedField = "edt_minute";

        if (curState == STATE_INIT) {

            Log.i("CountdownActivity:onResume(STATE_INIT)");

            setCurrentState(STATE_INIT);
        } else if (STATE_RUN == curState) {

            // Cancels the wake-up broadcast set in onPause, since counting continues here.
            sendTime(false);
            // Elapsed time is cut to whole seconds: with 90000 ms saved and 12.7 s away, 12000 ms
            // are removed, leaving 78000.
            remainTime = pre_time - ((System.currentTimeMillis() - mStartTime) / 1000) * 1000;
            Log.i("CountdownActivity:onResume(STATE_RUN)" + remainTime);
            // Zero or a negative value means the countdown ran out while the fragment was not in
            // front, so the entered duration is shown again instead of restarting the count.
            if (remainTime <= 0) {
                setCurrentState(STATE_INIT);
            } else {
                setCurrentState(STATE_RUN);
                // The first tick is posted at once, and onTick shows the restored time.
                count.start();
                // The view is inflated anew on each return, with the keypad shown; hide it as Start
                // does.
                gridView.setVisibility(View.INVISIBLE);
                layout_delete.setVisibility(View.INVISIBLE);
            }

        } else {
            Log.i("CountdownActivity:onResume(PAUSE)");
            // A paused timer gets back exactly the saved time; no elapsed time is subtracted.
            remainTime = pre_time;
            setCurrentState(STATE_PAUSE);
            gridView.setVisibility(View.INVISIBLE);
            layout_delete.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPause() {

        Log.i("CountdownActivity:onPause()");

        super.onPause();
        // Ticking stops first so remainTime no longer changes before it is used to schedule the
        // broadcast and saved.
        if (null != count)
            count.pause();

        if (mediaPlayer != null) {
            // Released here and recreated in onResume.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (curState == STATE_RUN) {

            Log.i("CountdownActivity:onPause():sendTime()");
            // Schedules an RTC_WAKEUP broadcast at now plus the remaining time, so the end is
            // signalled even while the fragment is gone.
            sendTime(true);
        }

        saveEditorValues();
    }

    // Used before starting so no field keeps focus while the time is counting down.
    private void clearFocus() {

        edt_hour.clearFocus();
        edt_minute.clearFocus();
        edt_second.clearFocus();

    }

    // Sets the menu titles and enabled flags for a state, and for INIT, RUN and PAUSE whether the
    // fields can be edited. Until the menu exists it returns early and changes neither items nor
    // fields.
    private void setItemState(int state) {

        Log.i("CountdownActivity:setItemState() state=" + state);

        boolean bItem;

        if ((leftItem == null) || (rightItem == null)) {
            bItem = false;
        } else {
            bItem = true;
        }

        if (!bItem) {
            Log.i("CountdownActivity:setItemState() bItem=" + bItem);
            return;
        }

        switch (state) {

        case STATE_INIT:
            Log.i("CountdownActivity:setItemState() STATE_INIT");
            leftItem.setTitle(R.string.start);
            // In STATE_INIT both items start disabled; setTime switches to the EDIT layout once
            // the entered time is above zero.
            leftItem.setEnabled(false);
            rightItem.setTitle(R.string.reset);
            rightItem.setEnabled(false);
            edt_hour.setEnabled(true);
            edt_minute.setEnabled(true);
            edt_second.setEnabled(true);

            break;

        case STATE_RUN:
            Log.i("CountdownActivity:setItemState() STATE_RUN");
            leftItem.setTitle(R.string.pause);
            leftItem.setEnabled(true);
            rightItem.setTitle(R.string.reset);
            rightItem.setEnabled(true);
            edt_hour.setEnabled(false);
            edt_minute.setEnabled(false);
            edt_second.setEnabled(false);

            break;

        case STATE_PAUSE:
            Log.i("CountdownActivity:setItemState() STATE_PAUSE");
            leftItem.setTitle(R.string.resume);
            leftItem.setEnabled(true);
            rightItem.setTitle(R.string.reset);
            rightItem.setEnabled(true);
            edt_hour.setEnabled(false);
            edt_minute.setEnabled(false);
            edt_second.setEnabled(false);

            break;

        case STATE_EDIT:
            Log.i("CountdownActivity:setItemState() STATE_EDIT");
            // EDIT enables Start and Reset but leaves the fields' enabled flags unchanged.
            leftItem.setTitle(R.string.start);
            leftItem.setEnabled(true);
            rightItem.setTitle(R.string.reset);
            rightItem.setEnabled(true);

            break;
        default:
            break;

        }
    }

    // Stores the new state and shows its time: INIT shows initTime again and re-runs focus and
    // setTime, while PAUSE and RUN show remainTime. count must already exist.
    private void setCurrentState(int state) {

        Log.i("CountdownActivity:setCurrentState()");

        curState = state;

        if (curState == STATE_INIT) {
            Log.i("CountdownActivity:setCurrentState(STATE_INIT)");
            // With curState already INIT, a zero initTime here does not schedule the end broadcast
            // in onTick.
            count.onTick(initTime);

            setItemState(state);
            setFocus();
            setTime();
        } else if (STATE_PAUSE == curState) {
            count.onTick(remainTime);

            Log.i("CountdownActivity:setCurrentState(STATE_PAUSE)");
            setItemState(state);
        } else {
            count.onTick(remainTime);

            Log.i("CountdownActivity:setCurrentState(STATE_RUN)");
            setItemState(state);
        }
    }

    // For example, "01", "30", "05" give (3600 + 1800 + 5) * 1000 = 5405000 ms for both initTime
    // and remainTime. Empty fields count as zero.
    private void setTime() { // 取三个EditText的值, 计算初始时间并设置菜单状态

        Log.i("CountdownActivity:setTime()");

        // 取出输入值
        long myhour = 0;
        long myminute = 0;
        long mysecond = 0;
        String strHour = edt_hour.getText().toString();
        String strMinute = edt_minute.getText().toString();
        String strSecond = edt_second.getText().toString();

        // A parse failure leaves that field and any after it at zero, since the remaining parses
        // are skipped.
        try {
            if (strHour.length() != 0) {
                myhour = Long.parseLong(strHour);
            }
            if (strMinute.length() != 0) {
                myminute = Long.parseLong(strMinute);
            }
            if (strSecond.length() != 0) {
                mysecond = Long.parseLong(strSecond);
            }

        } catch (Exception e) {
            Log.i("CountdownActivity:setTime() Exception ");
        }

        initTime = (3600 * myhour + 60 * myminute + mysecond) * 1000;
        remainTime = initTime;

        // A positive duration enables Start through the EDIT layout; zero keeps both items
        // disabled.
        if (remainTime > 0) {
            setItemState(STATE_EDIT);
        } else {
            setItemState(STATE_INIT);
        }
    }

    // Builds the end-of-timer broadcast with the expected end time; true schedules it and false
    // cancels it. FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so only one
    // broadcast is ever pending.
    private void sendTime(boolean schedule) {
        Log.i("CountdownActivity:sendTime()" + remainTime);

        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.talletia.timer.ALARM_ALERT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra holds the wall-clock time when the countdown ends.
        intent.putExtra("alarm_time", System.currentTimeMillis() + remainTime);

        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        if (schedule) {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remainTime, sender);
            Log.i("CountdownActivity:sendTime() am.set " + remainTime);
        } else
            am.cancel(sender);

    }

    private void acquireLock() {

        // Acquire a wakelock that keeps the screen on
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A new lock is created on every start and replaces mWakeLock. The matching release
        // happens in pause() through releaseLock.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Timer");
        mWakeLock.acquire();

    }

    // The null check and reset let pause run more than once, as it does on both reset and onPause,
    // without releasing the same lock twice.
    private void releaseLock() {

        Log.i("AlarmAlertWakeLock release");

        if (null != mWakeLock) {

            mWakeLock.release();
            mWakeLock = null;
        }
    }

    // Drives the countdown by posting Handler messages with what 2 every interval and works
    // directly on the fragment's remainTime. While it runs it holds transient audio focus and a
    // screen wake lock.
    class MyCount implements AudioManager.OnAudioFocusChangeListener {
        private AudioManager audioManager;

        /**
         * Building a MyCount overwrites the shared remainTime with the given value.
         */
        private MyCount(long millisInFuture) {
            Log.i("CountdownActivity:MyCount:MyCount()");

            remainTime = millisInFuture;

            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        }

        /**
         * Requests audio focus, starts the sound unless silent, keeps the screen on and posts the
         * first tick at once.
         */
        private synchronized final MyCount start() {

            Log.i("CountdownActivity:MyCount:start()");

            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (mediaPlayer != null && !isSilent) {

                Log.i("CountdownActivity:MyCount:start(mCheckSilent)");
                mediaPlayer.start();
            }

            acquireLock();
            mHandler.sendMessage(mHandler.obtainMessage(2));
            return this;
        }

        /**
         * Undoes start: stops the sound, releases the wake lock and focus, and removes pending
         * tick messages so no further tick runs.
         */
        private void pause() {
            Log.i("CountdownActivity:MyCount:pause()");
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            releaseLock();

            audioManager.abandonAudioFocus(this);
            mHandler.removeMessages(2);
        }

        /**
         * Splits milliseconds into two-digit fields: 3725000 ms is 3725 s, so 1 h, (3725 - 3600) /
         * 60 = 2 min and 5 s, shown as "01", "02", "05". Hours above 99 show more digits.
         */
        private void onTick(long millisUntilFinished) {

            long myhour = ((millisUntilFinished / 1000) / 3600); // 小时
            long myminute = ((millisUntilFinished / 1000) - (3600 * myhour)) / 60; // 分钟
            long mysecond = (millisUntilFinished / 1000) - (3600 * myhour) - myminute * 60; // 秒

            if (myhour >= 0 && myhour <= 9) {
                edt_hour.setText("0" + myhour);
            } else {
                edt_hour.setText("" + myhour);
            }

            if (myminute >= 0 && myminute <= 9) {
                edt_minute.setText("0" + myminute);
            } else {
                edt_minute.setText("" + myminute);
            }

            if (mysecond >= 0 && mysecond <= 9) {
                edt_second.setText("0" + mysecond);
            } else {
                edt_second.setText("" + mysecond);
            }

            // The handler calls onTick before subtracting, so when the display reaches 0 while
            // running, remainTime is 0 and the broadcast is scheduled for now.
            if (millisUntilFinished == 0) {
                if (curState == STATE_RUN) {
                    Log.i("CountdownActivity:onTick()" + curState);
                    sendTime(true);
                }
            }

        }

        /**
         * Each tick shows remainTime and then subtracts a second; the count ends once remainTime
         * drops below zero. For 3000 ms, ticks show 3, 2, 1 and 0 over three seconds, after which
         * remainTime is -1000.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                synchronized (this) {
                    if (msg.what == 2) {

                        onTick(remainTime);
                        remainTime -= interval;
                        if (remainTime < 0) {
                            pause();
                            // Ends the run and shows the entered duration again, ready for another
                            // start.
                            setCurrentState(STATE_INIT);
                        } else {
                            sendMessageDelayed(obtainMessage(2), interval);
                        }

                    }

                }

            }

        };

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are only logged; playback is not changed.
            Log.i("CountdownActivity:MyCount:onAudioFocusChange()");
        }
    }

    // Adds a left and a right item for the current state and keeps them in leftItem and rightItem,
    // replacing any earlier ones whenever the menu is rebuilt.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.i("onCreateOptionsMenu curState=" + curState);

        if (curState == STATE_INIT) {
            leftItem = menu.add(R.string.start);
            leftItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                    MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            rightItem = menu.add(R.string.reset);
            rightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            // The fields are null until onCreateView has run; in that case both items keep the
            // menu's default enabled state.
            if (edt_second != null && edt_hour != null && edt_minute != null) {
                String hourText = edt_hour.getText().toString();
                String minuteText = edt_minute.getText().toString();
                String secondText = edt_second.getText().toString();
                Log.i("onCreateOptionsMenu hourText=" + edt_hour.getText().toString());
                Log.i("onCreateOptionsMenu minuteText=" + edt_minute.getText().toString());
                Log.i("onCreateOptionsMenu secondText=" + edt_second.getText().toString());
                // In STATE_INIT, Start is enabled only when some field is not "00"; Reset stays
                // disabled.
                if (hourText.equals("00") && minuteText.equals("00") && secondText.equals("00")) {
                    Log.i("onCreateOptionsMenu L&R setEnabled(false)");
                    rightItem.setEnabled(false);
                    leftItem.setEnabled(false);
                } else {
                    rightItem.setEnabled(false);
                    leftItem.setEnabled(true);
                }
            }
        }

        if (STATE_PAUSE == curState) {

            leftItem = menu.add(R.string.resume);
            leftItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            rightItem = menu.add(R.string.reset);
            rightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (STATE_RUN == curState) {
            leftItem = menu.add(R.string.pause);
            leftItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            rightItem = menu.add(R.string.reset);
            rightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onMenuItemClick(item);
        return super.onOptionsItemSelected(item);

    }

    // Identifies the tapped item by identity with the stored items, so it depends on leftItem and
    // rightItem coming from the current menu.
    public void onMenuItemClick(MenuItem item) {

        if (item == leftItem) {

            if (curState == STATE_INIT) {

                Log.i("CountdownActivity:onMenuItemClick(STATE_INIT)");

                InputMethodManager imm = (InputMethodManager) (getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(edt_second.getWindowToken(), 0);
                clearFocus();

                // In STATE_INIT, setTime has already set remainTime to the entered duration, so
                // counting starts from it.
                count.start();
                gridView.setVisibility(View.INVISIBLE);
                layout_delete.setVisibility(View.INVISIBLE);
                setCurrentState(STATE_RUN);

                if (mediaPlayer != null && !isSilent) {
                    mediaPlayer.start();
                }

            } else if (curState == STATE_RUN) {

                // Stops ticking first, so the paused display shows remainTime. After a tick
                // showing 10 s, remainTime is already 9000, so the pause shows 00:00:09.
                count.pause();
                setCurrentState(STATE_PAUSE);

            } else if (curState == STATE_PAUSE) {

                Log.i("CountdownActivity:onMenuItemClick(STATE_PAUSE)");

                // Resumes from remainTime, with the first tick shown at once.
                count.start();
                gridView.setVisibility(View.INVISIBLE);
                layout_delete.setVisibility(View.INVISIBLE);
                setCurrentState(STATE_RUN);

                if (mediaPlayer != null && !isSilent) {

                    mediaPlayer.start();
                }
            }

        } else if (item == rightItem) {

            Log.i("StopWatchActivity:onMenuItemClick(mRightButton)");

            if (null != count) {
                // Stops any ticking before the fields go back to the last entered duration.
                count.pause();
            }
            setCurrentState(STATE_INIT);

            // 为设置输入为分钟定位
            focusedField = "edt_minute";
            setFocus();
            // Keeps the system keyboard closed for the minutes field, which is now the keypad
            // target.
            edt_minute.setInputType(InputType.TYPE_NULL);
            // setCurrentState(STATE_INIT) can enable Reset through setTime when the duration is
            // non-zero, so it is disabled again here.
            rightItem.setEnabled(false);
            gridView.setVisibility(View.VISIBLE);
            layout_delete.setVisibility(View.VISIBLE);
        }

    }

    // Only delegates to the base class; the items' enabled state is set elsewhere.
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
