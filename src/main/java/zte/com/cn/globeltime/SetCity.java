/*
 * Lets the user pick a city from the list loaded through GlobelTime and hands the chosen name back
 * to the calling activity. onCreate loads the city list once and puts a SearchView into the action
 * bar, already expanded and focused with the keyboard shown. It then binds citiesOnShow to the
 * list view through a SimpleAdapter. Each query change filters the cities into mCitiesNameMatches,
 * rebuilds citiesOnShow in place and refreshes the adapter. A tap maps the row position back to
 * the full or filtered list, returns the name as an activity result and finishes.
 */
package zte.com.cn.globeltime;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import zte.com.cn.alarmclock.R;

public class SetCity extends Activity implements SearchView.OnCloseListener,
		SearchView.OnQueryTextListener {
	private SearchView mSearchView;
	private SimpleAdapter mSimpleAdapter;
	private TextView noMatches;
	// all city infos waiting to be displayed on screen
	private static List<City> mCities;
	private ListView showCityList;
	private String mCityName;
	/**
	 * Cities matching the current non-blank query, kept in mCities order; cleared on every query
	 * change.
	 */
	private List<City> mCitiesNameMatches = new ArrayList<City>();
	/**
	 * Row maps the adapter renders; this same list object is handed to the SimpleAdapter, so it is
	 * only cleared and refilled, never replaced.
	 */
	private List<Map<String, Object>> citiesOnShow = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mCities is static, so the asset file is parsed once per process and reused by later
		// instances; a read or parse failure is rethrown unchecked and ends the activity.
		if (mCities == null) {
			AssetManager am = getAssets();
			try {
				mCities = GlobelTime.loadCities(am);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new RuntimeException(ioe);
			} catch (ArrayIndexOutOfBoundsException aioobe) {
				aioobe.printStackTrace();
				throw new RuntimeException(aioobe);
			}
		}
		ActionBar mActionBar = getActionBar();
		// reset the mActionbar back to standard mode
		if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		mActionBar.setIcon(R.drawable.app_global_time);
		// Each call passes its flag as both value and mask, so only that one option is switched on
		// and the other display options keep their state.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
		mActionBar.setHomeButtonEnabled(true);
		// do custom Setting
		Context context = getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View customSearchView = inflater.inflate(R.layout.custom_action_bar,
				null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);

		mSearchView = (SearchView) customSearchView
				.findViewById(R.id.search_view);
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setQueryHint(getApplicationContext().getString(
				R.string.search_city));
		mSearchView.setOnCloseListener(this);
		mActionBar.setCustomView(customSearchView, layoutParams);
		// force enter search mode
		mSearchView.setIconified(false);
		// Expands the search field at once so the user can type without tapping the search icon
		// first; the keyboard is then requested for whichever view holds focus.
		mSearchView.onActionViewExpanded();
		if (!mSearchView.hasFocus()) {
			mSearchView.requestFocus();
		}
		View hasFocusView = mSearchView.findFocus();
		showInputMethod(hasFocusView);
		// invoke onPrepareOptionsMenu
		invalidateOptionsMenu();

		setContentView(R.layout.set_city);
		// Must run before the adapter is built so the first draw shows every city.
		updateCitiesOnShow(mCities);
		showCityList = (ListView) findViewById(R.id.showCityList);
		noMatches = (TextView) findViewById(android.R.id.empty);
		showCityList.setEmptyView(noMatches);
		// Each row map's 'name' and 'cityTimezone' values fill the showCityName and
		// showCityTimezone text views.
		mSimpleAdapter = new SimpleAdapter(this, citiesOnShow,
				R.layout.show_city_item, new String[] { "name",
						"cityTimezone" }, new int[] { R.id.showCityName,
						R.id.showCityTimezone });
		showCityList.setAdapter(mSimpleAdapter);
		showCityList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Any change of scroll state hides the keyboard; clearing focus stops the search field
			// from bringing it back.
			public void onScrollStateChanged(AbsListView frame, int scrollState) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						frame.getWindowToken(), 0);
				// also need to shift focus out the EditText
				mSearchView.clearFocus();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mSearchView.setOnQueryTextListener(this);
		showCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String theCityName;
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						parent.getWindowToken(), 0);
				// Rows follow mCitiesNameMatches while a query has matches and mCities otherwise,
				// so the tapped position indexes whichever list was last shown.
				if (mCitiesNameMatches.isEmpty()) {
					theCityName = mCities.get(position).getName();
				} else {
					theCityName = mCitiesNameMatches.get(position).getName();
				}
				// create bundle and put theCityName,then send back to
				// the caller
				Bundle bundle = new Bundle();
				// The caller reads the name from the 'cityNameBundle' extra under the key
				// 'theCityName'.
				bundle.putString("theCityName", theCityName);
				Intent intent = new Intent();
				intent.putExtra("cityNameBundle", bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		Log.e("SetCity-->onCreate()");
	}

	private void showInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	@Override
	public boolean onQueryTextChange(String queryString) {
		Log.e("SetCity-->onQueryTextChange()=" + queryString);
		mCitiesNameMatches.clear();
		// Surrounding spaces are dropped; a blank or all-space query restores the full list.
		if (!TextUtils.isEmpty(queryString.trim())) {
			mCityName = queryString.trim();
		} else {
			mCityName = "";
		}
		if (mCityName != "") {
			for (int i = 0; i < mCities.size(); i++) {
				City city = mCities.get(i);
				// A city is kept if either its stored name without spaces or its localized
				// resource name contains the query, ignoring case.
				if (nameMatchesByIndex(city, mCityName)
						|| nameMatches(city, mCityName)) {
					mCitiesNameMatches.add(city);
				}
			}
			updateCitiesOnShow(mCitiesNameMatches);
		} else {
			updateCitiesOnShow(mCities);
		}
		setEmptyText();
		mSimpleAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.e("SetCity-->onQueryTextSubmit()");
		return true;
	}

	@Override
	public boolean onClose() {
		Log.e("SetCity-->onClose()");
		return true;
	}

	private void updateCitiesOnShow(List<City> inputCities) {
		citiesOnShow.clear();
		Iterator<City> it = inputCities.iterator();
		while (it.hasNext()) {
			citiesOnShow.add(getCityMap(it.next()));
		}
	}

	/**
	 * Builds one adapter row from the name and time zone read through GlobelTime's static getters
	 * after a GlobelTime is constructed for this city.
	 */
	private Map<String, Object> getCityMap(City city) {
		new GlobelTime(SetCity.this, city);
		Map<String, Object> cityMap = new HashMap<String, Object>();
		cityMap.put("name", GlobelTime.getName());
		cityMap.put("cityTimezone", GlobelTime.getTimeZone());
		return cityMap;
	}

	/**
	 * Only the city name loses its spaces, not the query: 'New York' becomes 'newyork', which
	 * matches 'wyo' but not 'w y'.
	 */
	private boolean nameMatchesByIndex(City city, String prefix) {
		String cityName = city.getName();
		cityName = cityName.replaceAll("[ ]", "").toLowerCase();
		return cityName.contains(prefix.toLowerCase());
	}

	/**
	 * Matches against the localized display string of the city's resource id, so a search in the
	 * device language can find the city.
	 */
	private boolean nameMatches(City city, String prefix) {
		Resources res = getResources();
		String cityName = res.getString(city.getResId()).toLowerCase();
		System.out.println("nameMatches function return ="
				+ cityName.contains(prefix.toLowerCase()));
		return cityName.contains(prefix.toLowerCase());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setEmptyText() {
		// With an empty query the match list is also empty, so the text is set, but the list
		// shows its empty view only while no city is listed.
		if (mCitiesNameMatches.isEmpty()) {
			noMatches.setText(R.string.no_matches);
		} else {
			noMatches.setText("");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		final int itemId = item.getItemId();
		// The up button hides the keyboard and finishes without setting a result.
		if (itemId == android.R.id.home) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(
						showCityList.getWindowToken(), 0);
			}
			finish();
			isHandled = true;
		} else {
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}
}
