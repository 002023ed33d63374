/*
 * Shows a user-chosen list of cities, each with its local time and an analog clock, and keeps the
 * chosen names in the "GlobalTime" shared preferences between sessions. onCreate loads the full
 * city catalogue once into a static list and rebuilds theCities from the saved names. onResume and
 * every time broadcast turn theCities into display maps through getCityMap, and the adapter draws
 * one row per map. A mode value (no city, normal, delete) decides which menu items show and which
 * row layout is inflated. In delete mode, row clicks toggle position-keyed flags and the delete
 * action removes the checked cities after a confirmation dialog, while dragging a row reorders
 * both lists.
 */
package zte.com.cn.globeltime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zte.com.cn.alarmclock.R;

/**
 * Needs a host Activity whose list is a DraggableListView, because onStart casts getListView to
 * that type.
 */
public class GlobelTimeListFragment extends ListFragment implements OnClickListener {

    // Display modes: no city added, normal list, selecting cities to delete
    private static final int NO_CITY_MODE = 0;
    private static final int NORMAL_MODE = 1;
    private static final int DELETE_MODE = 2;
    
    /**
     * The user's chosen cities in display order, each one an entry taken from allCities; onPause
     * saves this order as city0 to city(n-1).
     */
    private List<City> theCities = new ArrayList<City>();
    /**
     * One display map per theCities entry at the same index. The adapter holds this exact list, so
     * it is cleared and refilled in place and never replaced.
     */
    private List<Map<String, Object>> citiesOnShow = new ArrayList<Map<String, Object>>();
    /**
     * Catalogue of every selectable city, loaded from assets only while it is still null, so later
     * instances reuse it.
     */
    private static List<City> allCities;
    /**
     * Static, so the mode outlives this instance.
     */
    private static int currentMode; 
    /**
     * Created in onCreateView; onResume, the time receiver and the menu handlers all depend on it
     * existing.
     */
    private MySimpleAdapter mAdapter;
    /**
     * Number of rows checked in delete mode. onListItemClick raises or lowers it, and entering
     * delete mode or deleting resets it to 0; the delete item is shown only while it is nonzero.
     */
    private static int checkNum=0;
    private LayoutInflater mFactory;
    /**
     * Keyed by list position, not by city. Any removal or reorder must be followed by
     * initSelected, or old flags land on the wrong rows.
     */
    private static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Screen size in pixels, rewritten from the default display on each onCreate.
     */
    public static int mWidthPixels=0;  
    public static int mHeightPixels=0;  
    /**
     * These three items are looked up in onPrepareOptionsMenu; setVisible and dataChanged
     * dereference them, so those methods need the menu to have been prepared first.
     */
    private MenuItem bottomAddItem;
    private MenuItem bottomDelItem;
    private MenuItem bottomEditItem;
    private MenuItem editItem;
    private TextView tv_bottom_title;
    private ImageView bottom_icon;
    private DraggableListView mListView;

    public void onCreate(Bundle savedInstanceState) {
        Log.e("GlobelTimeListFragment-->onCreate()");
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mWidthPixels=dm.widthPixels;
        mHeightPixels=dm.heightPixels;
        // Without this the options menu callbacks that bind the add, delete and edit items would
        // not run.
        setHasOptionsMenu(true);
        // Rows refresh on a date change, a time change, a time zone change and the per-minute
        // ACTION_TIME_TICK, so the shown times stay current while resumed.
        datetimeFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        datetimeFilter.addAction(Intent.ACTION_TIME_TICK);
        datetimeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        datetimeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // A read failure or malformed catalogue data is rethrown as RuntimeException, so the
        // fragment cannot start without the catalogue.
        if (allCities == null) {
            Log.e("GlobelTimeListFragment-->onCreate() allCities=null");
            AssetManager am = getActivity().getAssets();
            try {
                allCities = GlobelTime.loadCities(am);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw new RuntimeException(ioe);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                aioobe.printStackTrace();
                throw new RuntimeException(aioobe);
            }
        }
        mFactory =LayoutInflater.from(getActivity());
        SharedPreferences mPreferences = getActivity().getSharedPreferences("GlobalTime", Context.MODE_PRIVATE);
        int citiesCount = mPreferences.getInt("citiesCount", 0);
        Log.e("GlobelTimeListFragment-->onCreate() citiesCount="+citiesCount);
        // Cleared first so that recreating the fragment does not append the saved cities a second
        // time.
        theCities.clear();
        List<String> cityNameList = new ArrayList<String>();
        // Names are read under keys city0 to city(count-1), as written by onPause; for example, a
        // count of 2 reads city0 and city1. addData drops any name that matches no catalogue
        // entry.
        if (citiesCount > 0) {
            for (int i=0;i<citiesCount;i++) {
                cityNameList.add(mPreferences.getString("city"+i, ""));
                Log.e("GlobelTimeListFragment-->onCreate() cityNameList.add "+mPreferences.getString("city"+i, ""));
            }
            for (String city : cityNameList) {
                addData(city);
            }
        }
    }
    
    /**
     * The adapter is bound to citiesOnShow, which stays empty until onResume fills it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("GlobelTimeListFragment-->onCreateView()");
        View view = inflater.inflate(R.layout.global_time_list, container, false);
        mAdapter = new MySimpleAdapter(getActivity());
        setListAdapter(mAdapter);
        return view;
    }
    
    @Override
    public void onStart() {
        Log.e("GlobelTimeListFragment-->onStart()");
        super.onStart();
        mListView = (DraggableListView) getListView();
        // Registered on every start, so dropping a row calls mDropListener.
        mListView.setDropListener(mDropListener);
    }
    
    public void onResume() {
        Log.e("GlobelTimeListFragment-->onResume()");
        Log.e("GlobelTimeListFragment-->onResume()"+ 
                        "currentMode ="+currentMode+" checkNum="+checkNum);
        super.onResume();
        // Times have moved on while paused, so every row is rebuilt; this also works out the mode
        // again from the row count.
        getCitiesOnShow();
        mAdapter.notifyDataSetChanged();
        // Registered here and unregistered in onPause, so the receiver only fires while the
        // fragment is resumed.
        getActivity().registerReceiver(mTimeReceiver, datetimeFilter);
    }
    
    public void onPause() {
        Log.e("GlobelTimeListFragment-->onPause()");
        super.onPause();
        // The whole file is cleared before writing. Going from 3 cities to 2, for example, removes
        // the old city2 key, which the count alone would leave behind.
        SharedPreferences mPreferences = getActivity().getSharedPreferences("GlobalTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.clear();
        mEditor.putInt("citiesCount", theCities.size());
        for (int i=0;i<theCities.size();i++) {
            mEditor.putString("city"+i, theCities.get(i).getName());
            Log.e("GlobelTimeListFragment-->onPause() mEditor.putString="+theCities.get(i).getName());
        }
        mEditor.commit();
        getActivity().unregisterReceiver(mTimeReceiver);
    }
    
    public void onDestroy() {
        Log.e("GlobelTimeListFragment-->onDestroy()");
        super.onDestroy();
    }
    /**
     * Maps the mode to menu visibility. No city shows only add, normal shows add and edit, and
     * delete shows only the delete item, and that only when at least one row is checked.
     */
    private void setVisible() {
        switch (currentMode) {
            case NO_CITY_MODE :
                bottomDelItem.setVisible(false);
                bottomAddItem.setVisible(true);
                bottomEditItem.setVisible(false);
                break;
            case NORMAL_MODE :
                bottomDelItem.setVisible(false);
                bottomAddItem.setVisible(true);
                bottomEditItem.setVisible(true);
                break;
            case DELETE_MODE :
                if (checkNum == 0) {
                    bottomDelItem.setVisible(false);
                } else {
                    bottomDelItem.setVisible(true);
                }
                bottomAddItem.setVisible(false);
                bottomEditItem.setVisible(false);
                break;
            default:
                break;
        }
    }
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (currentMode == DELETE_MODE) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            holder.cb.toggle();
            mAdapter.getIsSelected().put(position, holder.cb.isChecked());
            if (holder.cb.isChecked() == true) {
                checkNum++;
            } else {
                checkNum--;    
            }
            dataChanged(); 
            super.onListItemClick(l, v, position, id);
        }
    }

    private void dataChanged() {
        // Add is hidden only in delete mode, so a hidden add item stands in for "in delete mode"
        // here.
        if ((checkNum != 0) && !bottomAddItem.isVisible()) {
            bottomDelItem.setVisible(true);
        } else {
            bottomDelItem.setVisible(false);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Bundle cityNameBundle = data.getBundleExtra("cityNameBundle");
            String theCityName = cityNameBundle.getString("theCityName");
            updateData(theCityName);
            currentMode = NORMAL_MODE;
            setVisible();
        }
    }
    
    /**
     * A duplicate name only shows a toast. Any other name is looked up in the catalogue through
     * GlobelTime.getCityIndex and appended.
     */
    private void updateData(String theCityName) {
        if (hasExist(theCityName)) {
            showAlert(R.string.has_exist);
        } else {
            theCities.add(allCities.get(GlobelTime.getCityIndex(theCityName)));
        }
    }
    
    private void showAlert(int infoId) {
    	Toast.makeText(getActivity(), infoId, Toast.LENGTH_SHORT).show();
    }
    /**
     * Linear scan by exact name; an empty list is never a match.
     */
    private boolean hasExist(String theCityName) {
        if (!theCities.isEmpty()) {
            for (int i=0; i<theCities.size();i++) {
                if (theCityName.equals(theCities.get(i).getName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Appends the first catalogue city whose name equals cityName exactly; an unknown name adds
     * nothing.
     */
    private void addData(String cityName) {
        for (int i=0; i<allCities.size(); i++) {
            if (cityName.equals(allCities.get(i).getName())) {
                theCities.add(allCities.get(i));
                Log.e("GlobelTimeListFragment-->addData() theCities.add "+allCities.get(i).getName());
                break;
            }
        }
    }
    
    /**
     * Mode rule: no rows forces NO_CITY_MODE, even in delete mode. Otherwise delete mode is kept
     * and any other mode becomes NORMAL_MODE; for example, deleting the last city leaves
     * NO_CITY_MODE.
     */
    private void getCitiesOnShow() {
        Log.e("GlobelTimeListFragment-->getCitiesOnShow()");
        citiesOnShow.clear();
        for (City city : theCities) {
            citiesOnShow.add(getCityMap(city));
            Log.e("GlobelTimeListFragment-->getCitiesOnShow() citiesOnShow.add=");
        }
        if (citiesOnShow.size() == 0) {
            currentMode = NO_CITY_MODE;
        } else if (currentMode != DELETE_MODE) {
            currentMode = NORMAL_MODE;
        }
    }
    
    /**
     * cityName is "City/Country". The three int fields feed the analog clock and the day or night
     * choice in getView. Because the values come from static GlobelTime state, each map must be
     * read right after its own constructor call.
     */
    private Map<String, Object> getCityMap(City city) {
        // The constructor sets the static city state read through the getters below
        new GlobelTime(getActivity(), city);
        Map<String, Object> cityMap = new HashMap<String, Object>();
        cityMap.put("cityName", GlobelTime.getCityName().trim() + "/" + GlobelTime.getCountryName().trim());

        cityMap.put("cityTimezone", GlobelTime.getTimeZone().trim());

        cityMap.put("cityDate", GlobelTime.getCityDate().trim() + "/"
                + GlobelTime.getCityWeek().trim());
       
        cityMap.put("city_am_pm", GlobelTime.getCityAmPm().trim());
        cityMap.put("cityTime", GlobelTime.getCityTime().trim());
        cityMap.put("cityTimeOffset", GlobelTime.getTimeOffset().trim());

        cityMap.put("cityHour", GlobelTime.get24Hour());
        cityMap.put("cityMinute", GlobelTime.getMinutes());
        cityMap.put("citySecond", GlobelTime.getSeconds());
        
        return cityMap;
    }

    private IntentFilter datetimeFilter;

    /**
     * Each broadcast recomputes every row from theCities and redraws the list.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getCitiesOnShow();
            mAdapter.notifyDataSetChanged();
        }
    };
    
    public void onClick(View view) {
    }
    
    /**
     * Collects the positions flagged true and removes them highest first. For checked {1,3}, city
     * 3 goes before city 1, so index 1 still names the intended city. Afterwards the flags are
     * rebuilt for the new row count and checkNum drops to 0.
     */
    private void deleteItem() {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        Iterator<Map.Entry<Integer, Boolean>> iterator = mAdapter.getIsSelected()
                        .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                arr.add(entry.getKey());
            }
        }
        // Sort descending so removals do not shift the remaining indices
        for (int i = 0; i < arr.size() - 1; i++) {
            for (int j = i + 1; j < arr.size(); j++) {
                if ((arr.get(i)) < (arr.get(j))) {
                    Integer temp;
                    temp = arr.get(i);
                    arr.set(i, arr.get(j));
                    arr.set(j, temp);
                }
            }
        }
        if (arr.size() != 0) {
            for (int i = 0; i < arr.size(); i++) {
                theCities.remove(arr.get(i).intValue());
            }
        }
        // Clearing before initSelected drops keys for positions past the new, shorter list.
        mAdapter.getIsSelected().clear();
        getCitiesOnShow();
        mAdapter.initSelected();
        checkNum = 0;
        dataChanged();
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, null);
        getActivity().getMenuInflater().inflate(R.menu.options_gt, menu);
        // Each item shows a custom action view. The click listeners send taps on those views
        // through onOptionsItemSelected, so they follow the same path as selecting the item.
        View deleteActionView = menu.findItem(R.id.add_delete_linearlayout1).getActionView();
        View addActionView = menu.findItem(R.id.add_delete_linearlayout2).getActionView();
        View editActionView = menu.findItem(R.id.add_delete_linearlayout3).getActionView();
        bindActionMenuItem(editActionView, new OnClickListener() {
            public void onClick(View v) {
                onOptionsItemSelected(menu.findItem(R.id.add_delete_linearlayout3));
            }
        }, R.string.edit, R.drawable.ic_edit);
        bindActionMenuItem(deleteActionView, new OnClickListener() {
            public void onClick(View v) {
                onOptionsItemSelected(menu.findItem(R.id.add_delete_linearlayout1));
            }
        }, R.string.delete, R.drawable.ic_menu_delete);
        bindActionMenuItem(addActionView, new OnClickListener() {
            public void onClick(View v) {
                onOptionsItemSelected(menu.findItem(R.id.add_delete_linearlayout2));
            }
        }, R.string.button_add, R.drawable.ic_menu_add);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        bottomAddItem = menu.findItem(R.id.add_delete_linearlayout2);
        bottomDelItem = menu.findItem(R.id.add_delete_linearlayout1);
        bottomEditItem = menu.findItem(R.id.add_delete_linearlayout3);
        setVisible();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_delete_linearlayout2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SetCity.class);
            startActivityForResult(intent, 0);
            currentMode = NORMAL_MODE;
        } else if (item.getItemId() == R.id.add_delete_linearlayout1) {
            if (checkNum != 0) {
                // The message is the checked count followed by the message_GT text; for example, 2
                // checked rows give "2 " plus that text.
                new AlertDialog.Builder(getActivity()).setIcon(
                                R.drawable.ic_earth).setTitle(R.string.delete).setMessage(
                                checkNum + " "
                                                + getResources().getString(
                                                                R.string.message_GT)).setPositiveButton(
                                                R.string.ok,
                                                new DialogInterface.OnClickListener() {          
                                                    public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                        deleteItem();
                                                        // deleteItem has already rebuilt citiesOnShow, so
                                                        // its size is the number of cities left.
                                                        if (citiesOnShow.size() != 0) {
                                                            currentMode = NORMAL_MODE;
                                                        } else {
                                                            currentMode = NO_CITY_MODE;
                                                        }
                                                        setVisible();
                                                        dataChanged();
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                }) .setNegativeButton(R.string.cancel, null).create().show();
            }
        } else if ((item == editItem) || (item.getItemId() == R.id.add_delete_linearlayout3)) {
            bottomDelItem.setVisible(false);
            checkNum = 0;
            currentMode = DELETE_MODE;
            setVisible();
            // Gives every row a false flag, which getView needs because it unboxes the flag for
            // each row in delete mode.
            mAdapter.initSelected();
            dataChanged();  
        }
        return super.onOptionsItemSelected(item);
    }

    @Override  
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  
        AdapterView.AdapterContextMenuInfo info;
      try {  
         info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
     } catch (ClassCastException e) {  
         return;  
      }  
        String cityName = getResources().getString(theCities.get(info.position).getResId());
        menu.setHeaderTitle(cityName);
        menu.add(0, 2, 0, R.string.delete_city);
    }  

    @Override  
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }
        return false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Returns true and drops back to normal mode only when in delete mode; otherwise it returns
     * false and changes nothing. Checked flags and checkNum are left as they are; entering delete
     * mode again resets them.
     */
    public boolean onKeyDownGT(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (currentMode == DELETE_MODE) {
            Log.e("GlobelTimeListFragment-->onKeyDownGT() DELETE Mod");
            currentMode = NORMAL_MODE;
            setVisible();
            dataChanged();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e("GlobelTimeListFragment-->onKeyDownGT() no DELETE Mod");
            handled = false;
        }
        return handled;
    }
    
    /**
     * Holds one row's views; cb stays null for rows built outside delete mode.
     */
    static class ViewHolder {
        TextView cityName;
        TextView cityTime;
        TextView cityDate;
        TextView city_am_pm; 
        CheckBox cb;
        ImageView iconimg;
    }

    /**
     * SimpleAdapter supplies the row count from citiesOnShow. getView builds each row itself and
     * inflates a new view on every call instead of reusing convertView.
     */
    class MySimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        
        public MySimpleAdapter(Context context) {
            super(context, 
                    citiesOnShow, 
                    R.layout.global_time_list, 
                    new String[] {
                        "cityName",
                        "cityDate",
                        "city_am_pm",
                        "cityTime" }, 
                    new int[] {
                        R.id.cityName,
                        R.id.cityDate,
                        R.id.city_am_pm, 
                        R.id.cityTime });
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Sets a false flag for each current row; for example, 3 rows give keys 0, 1 and 2.
         */
        private void initSelected() {
            for (int i = 0; i < citiesOnShow.size(); i++) {
                getIsSelected().put(i, false);
            }
        }  
        
        @Override  
        public View getView(final int position,View convertView,ViewGroup parent) {
            
            ViewHolder holder = new ViewHolder();
            // The casts expect the Integer values that getCityMap stores under these keys.
            int hour = (Integer)citiesOnShow.get(position).get("cityHour");
            int minute = (Integer)citiesOnShow.get(position).get("cityMinute");
            int second = (Integer)citiesOnShow.get(position).get("citySecond");
            
            // Daytime is 7:00 to 18:59; the clock face is drawn as night otherwise
            if (hour >= 7 && hour < 19) {
                // Both branches inflate the same layout for a given mode and differ only in
                // setIsNight; hour 18 gives a day face and hour 19 a night face.
                if (currentMode == NORMAL_MODE) {
                    System.out.println("current == normal");
                    convertView = mInflater.inflate(R.layout.global_time_list_item_night, parent, false);
                    CityAnalogClock analogClock = (CityAnalogClock)convertView.findViewById(R.id.city_clock);
                    analogClock.setHour(hour);
                    analogClock.setMinute(minute);
                    analogClock.setSecond(second);
                    analogClock.setIsNight(false);
                    } else if (currentMode == DELETE_MODE) {
                        convertView = mInflater.inflate(R.layout.global_time_list_item_night_delete_mode, parent, false);
                        CityAnalogClock analogClock = (CityAnalogClock)convertView.findViewById(R.id.city_clock);
                        analogClock.setHour(hour);
                        analogClock.setMinute(minute);
                        analogClock.setSecond(second);
                        analogClock.setIsNight(false);
                    }
                } else {
                if (currentMode == NORMAL_MODE) {
                    convertView = mInflater.inflate(R.layout.global_time_list_item_night, parent, false);
                    CityAnalogClock analogClock = (CityAnalogClock)convertView.findViewById(R.id.city_clock);
                    analogClock.setHour(hour);
                    analogClock.setMinute(minute);
                    analogClock.setSecond(second);
                    analogClock.setIsNight(true);
                    } else if (currentMode == DELETE_MODE) {
                        convertView = mInflater.inflate(R.layout.global_time_list_item_night_delete_mode, parent, false);
                        CityAnalogClock analogClock = (CityAnalogClock)convertView.findViewById(R.id.city_clock);
                        analogClock.setHour(hour);
                        analogClock.setMinute(minute);
                        analogClock.setSecond(second);
                        analogClock.setIsNight(true);
                    }
                }
            holder.cityName = (TextView) convertView.findViewById(R.id.cityName);
            holder.cityDate = (TextView) convertView.findViewById(R.id.cityDate);
            holder.cityTime = (TextView) convertView.findViewById(R.id.cityTime);
            holder.city_am_pm = (TextView) convertView.findViewById(R.id.city_am_pm);
            if (currentMode == DELETE_MODE) {
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            }
            holder.iconimg =(ImageView) convertView.findViewById(R.id.iconimg);
            convertView.setTag(holder);
            holder.cityName.setText((String)citiesOnShow.get(position).get("cityName"));
            holder.cityDate.setText((String)citiesOnShow.get(position).get("cityDate"));
            holder.cityTime.setText((String)citiesOnShow.get(position).get("cityTime"));  
            holder.city_am_pm.setText((String)citiesOnShow.get(position).get("city_am_pm"));
            Log.e("currentMode:"+currentMode);
            // Shows the checkbox and icon, then restores the checked state from the flag stored
            // for this position.
            if (currentMode == DELETE_MODE) {
                if (holder.cb == null) {
                    System.out.println("cb is null");
                } else {
                    holder.cb.setVisibility(View.VISIBLE);
                    holder.iconimg.setVisibility(View.VISIBLE);
                    Log.e("kim ab");
                    // Needs a flag for this position; a missing entry unboxes null and throws.
                    // initSelected and onListItemClick keep the map filled.
                    holder.cb.setChecked(getIsSelected().get(position));
                }
            }
            return convertView;
        }

        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
        /**
         * Returns the static map, so flags outlive this adapter and this fragment instance.
         */
        public   HashMap<Integer,Boolean> getIsSelected(){
            return isSelected;
        }
    }
    
    /**
     * The view needs children with the ids android.R.id.title and android.R.id.icon. The two
     * fields are overwritten on each call, so they hold whatever was bound last.
     */
    public void bindActionMenuItem(View view, OnClickListener onClickListener, int title,
                    int drawable) {
        tv_bottom_title = (TextView) view.findViewById(android.R.id.title);
        tv_bottom_title.setText(title);
        bottom_icon = (ImageView) view.findViewById(android.R.id.icon);
        bottom_icon.setImageResource(drawable);
        view.setOnClickListener(onClickListener);
    }
    
    private DraggableListView.DropListener mDropListener =
        new DraggableListView.DropListener() {
            // Moves one row in both lists; for example, with rows [A,B,C], dropping from 0 to 2
            // gives [B,C,A].
            public void drop(int from, int to) {
                Map<String, Object> item = citiesOnShow.get(from);
                citiesOnShow.remove(item);
                // theCities moves too, so the next rebuild and the saved list keep the new order.
                theCities.add(to, theCities.remove(from));
                citiesOnShow.add(to, item);
                mAdapter.notifyDataSetChanged();
            }
    };
      
    private DraggableListView.RemoveListener mRemoveListener =
        new DraggableListView.RemoveListener() {
            public void remove(int which) {
            }
    };

}
