/*
 * Edits which weekdays the current goal includes. onCreate writes one boolean per day into
 * "goal_preferences" before inflating the XML, so each checkbox opens with the goal's value. Each
 * key is "goal_include_" plus the lowercased Const.WEEKDAYS name for days 1 to 7. While resumed,
 * onSharedPreferenceChanged maps a changed key back to its day number and updates the goal. A
 * "DoneButton" preference, when the XML has one, closes the screen.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.evdenia.common.Dbg;

public class GoalPrefWeekdayActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private Goal goal;

	protected void onCreateInit(Bundle savedInstanceState) {
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Dbg.logEnter(this, "onCreate ####################### ");
		
		App.restoreUITheme(this);

		super.onCreate(savedInstanceState);
		// The goal is fetched before seeding because each day's value comes from it.
		goal = App.goals().get(App.sGoalIndex);
		
		// copy preferences from file to app
		PreferenceManager prefMgr = super.getPreferenceManager();
		prefMgr.setSharedPreferencesName("goal_preferences");
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		SharedPreferences prefs = prefMgr.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		// Days are numbered 1 to 7, so index 0 of Const.WEEKDAYS is not used here.
		for (int dayofweek=1; dayofweek<=7; dayofweek++) {
	   		String key = "goal_include_" + Const.WEEKDAYS[dayofweek].toLowerCase();
	   		editor.putBoolean(key, goal.isWeekdayIncluded(dayofweek));
	   	}

		// Committed before inflation so that the checkboxes read these values.
		editor.commit();
		
		addPreferencesFromResource(R.xml.goal_weekday_preference);
		
		// The button is looked up after inflation; the null check lets the screen work without it.
		Preference doneButton = prefMgr.findPreference("DoneButton");
		if (doneButton != null)
			doneButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					finish();
					return true;
				}
			});
		
	    // Style the action bar for the current user interface theme.
	    int themeIndex = App.appSetting.getUIThemeIndex();
		
		ActionBar actionBar = getActionBar();
    	actionBar.setBackgroundDrawable(App.resColorDrawable(
    			UITheme.theme(themeIndex).actionbar_background));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}	

	@Override
	protected void onDestroy() {
		Dbg.logEnter(this, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    getPreferenceScreen().getSharedPreferences()
	    	.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences()
	    	.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Scans the seven day keys. A key that matches none of them, such as one written by the
		// main goal screen, is ignored.
		for (int dayofweek=1; dayofweek<=7; dayofweek++) {
	   		String daykey = "goal_include_" + Const.WEEKDAYS[dayofweek].toLowerCase();
	   		if (key.equals(daykey)) {
	   			// A missing value counts as included.
	   			goal.setWeekdayIncluded(dayofweek, sharedPreferences.getBoolean(key, true));
	   		}
	   	}
	}    
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	    	
	
}
