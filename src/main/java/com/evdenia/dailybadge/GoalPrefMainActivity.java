/*
 * Edits the settings of the goal at App.sGoalIndex through a preference screen. onCreate copies
 * that goal's fields into the "goal_preferences" shared-preferences file before inflating the
 * preference XML, so the widgets open with the goal's current values. While the screen is resumed,
 * onSharedPreferenceChanged copies each changed key back into the same Goal object and refreshes
 * titles and summaries through updatePrefUI. onPause stops listening and reschedules
 * notifications, and onDestroy saves the app settings. Picking a new share provider other than
 * none ends the screen with a result that asks the caller to authenticate.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.evdenia.common.Dbg;

import obvirel.str.StrUtil;

public class GoalPrefMainActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * The list entry being edited; every handled preference change is written into this object,
	 * and updatePrefUI reads most labels from it.
	 */
	private Goal goal;
	/**
	 * Can be null if the service is unavailable; the vibrate branch checks this before playing a
	 * preview.
	 */
	private Vibrator vibrator;

	protected void onCreateInit(Bundle savedInstanceState) {
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Dbg.logEnter(this, "onCreate ####################### ");
				
		App.restoreUITheme(this);

		super.onCreate(savedInstanceState);
		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		// copy preferences from file to app
		PreferenceManager prefMgr = super.getPreferenceManager();
		// The name and mode must be set before getSharedPreferences and
		// addPreferencesFromResource, so that both the seeded values and the XML preferences use
		// this file.
		prefMgr.setSharedPreferencesName("goal_preferences");
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
		SharedPreferences prefs = prefMgr.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		goal = App.goals().get(App.sGoalIndex);
		editor.putString("goal_name", goal.name);
		editor.putBoolean("goal_reminder_on", goal.reminder_on);
		editor.putString("goal_reminder_time", goal.reminder_time);
		editor.putString("goal_theme", goal.getTheme());
		editor.putString("goal_vibrate", VibratePattern.getVibratePattern(goal).id);
		editor.putString("goal_share_provider", goal.getShareProvider());
		editor.putBoolean("goal_encouragement", goal.getEncouragement());
		editor.putBoolean("goal_share_weekly", goal.getShareWeekly());
		editor.putBoolean("goal_share_daily", goal.getShareDaily());
		// commit writes synchronously, so the values are stored before the XML preferences are
		// inflated and read their persisted state.
		editor.commit();
		
		/*
		 * There appears to be 2 ways to implement prefs, using xml, or using
		 * custom views.  The XML version is easy, but does not create any
		 * views.  Used addPreferencesFromResource() to launch xml.
		 * 
		 */
		
		addPreferencesFromResource(R.xml.goal_preference);		

		setContentView(R.layout.pref_main);
		
	    // Style the action bar for the current user interface theme.
	    int themeIndex = App.appSetting.getUIThemeIndex();
		
		ActionBar actionBar = getActionBar();
    	// The action bar colour comes from the current UI theme index, matching the theme restored
    	// before super.onCreate.
    	actionBar.setBackgroundDrawable(App.resColorDrawable(
    			UITheme.theme(themeIndex).actionbar_background));
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	}
	
	@Override
	protected void onDestroy() {
		Dbg.logEnter(this, "onDestroy");
		super.onDestroy();

		// must save the app settings so state is available later
		App.saveAppSetting();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The listener is registered only while resumed, so the seeding commit in onCreate never
	    // triggers it.
	    getPreferenceScreen().getSharedPreferences()
	    	.registerOnSharedPreferenceChangeListener(this);
	    
	    // Refreshing on every resume keeps labels in step with goal fields changed elsewhere, such
	    // as its day inclusion.
	    updatePrefUI();
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences()
	    	.unregisterOnSharedPreferenceChangeListener(this);
	    
	    // Reminder on/off or time may have changed, so notifications are rebuilt when the screen
	    // is left.
	    AppUtil.rescheduleNotifications(getApplicationContext());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// copy the changed preference value into the goal
		if (key.equals("goal_name")) {
			// If the key is missing the goal is named "Goal".
			goal.name = sharedPreferences.getString(key, "Goal");
			goal.setNormal();
		}
		if (key.equals("goal_theme")) {
			goal.setTheme(sharedPreferences.getString(key, Const.DEFAULT_THEME));
		}
		if (key.equals("goal_reminder_on")) {
			goal.reminder_on = sharedPreferences.getBoolean(key, false);
		}
		if (key.equals("goal_reminder_time")) {
			goal.reminder_time = sharedPreferences.getString(key, Const.DEFAULT_REMINDER_TIME);
		}
		if (key.equals("goal_vibrate")) {
			goal.setVibrateId(sharedPreferences.getString(key, Const.DEFAULT_VIBRATE_ID));
			
			// play the pattern
			if (vibrator != null) {
				// The pattern is looked up by the id just stored and played once; a repeat index
				// of -1 means no repeat.
				VibratePattern vp = VibratePattern.getVibratePattern(goal.getVibrateId());
				vibrator.vibrate(vp.pattern, -1);
			}
		}
		if (key.equals("goal_share_provider")) {
			String oldProvider = goal.getShareProvider();
			String newProvider = sharedPreferences.getString(key, Const.DEFAULT_SHARE_PROVIDER);
			goal.setShareProvider(newProvider);
			
			// if new provider differs from old and new provider is not 'None',
			// then return to the caller for authentication
			if (!StrUtil.equals(newProvider, oldProvider) && !StrUtil.equals(newProvider, SocialCmd.PROVIDER_NONE)) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("try_auth_provider", newProvider);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
		if (key.equals("goal_encouragement")) {
			// Encouragement defaults to on when the key is absent, unlike the share flags, which
			// default to off.
			goal.setEncouragement(sharedPreferences.getBoolean(key, true));
		}
		if (key.equals("goal_share_weekly")) {
			goal.setShareWeekly(sharedPreferences.getBoolean(key, false));
		}
		if (key.equals("goal_share_daily")) {
			goal.setShareDaily(sharedPreferences.getBoolean(key, false));
		}

		// update the UI labels for the preferences
	    updatePrefUI();
	}
	
	/**
	 * Labels come from the goal, except the reminder time and share provider, which are read from
	 * the shared preferences.
	 */
	private void updatePrefUI() {
		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
		String key;
		Preference pref;
		
		key = "goal_name";
	    pref = findPreference(key);
	    // The goal name is shown in the title rather than in a summary.
	    String goalTitle = App.resString(R.string.pref_goal_label) + " " + goal.name;		
	    pref.setTitle(goalTitle);
	    
		key = "goal_theme";
	    pref = findPreference(key);
	    pref.setSummary(getString(R.string.pref_goal_theme_summary, goal.getTheme()));
	    
	    key = "goal_day_inclusion";
	    pref = findPreference(key);
	    StringBuilder sb = new StringBuilder();
	    // Index 0 is skipped. An included day adds its short name padded with spaces, and an
	    // excluded day adds " - ". For example, with day 1 included and day 2 excluded, the text
	    // begins with " X  - ", where X is SHORT_WEEKDAYS[1].
	    for (int i = 1; i < goal.dayInclusion.length; i++) {
	    	if (goal.dayInclusion[i]) {
	    		sb.append(" ").append(Const.SHORT_WEEKDAYS[i]).append(" ");
	    	}
	    	else {
	    		sb.append(" - ");
	    	}
	    }
	    pref.setSummary(getString(R.string.pref_goal_day_inclusion_summary, sb.toString()));
	    
	    key = "goal_reminder_time";
	    pref = findPreference(key);
	    String value = TimePreference.formatTime(sharedPreferences.getString(key, Const.DEFAULT_REMINDER_TIME));		
	    pref.setSummary(String.format(getString(R.string.pref_goal_reminder_time_summary), value));
	    
	    key = "goal_vibrate";
	    // Names are shown and ids are stored, so the list's values match the id written in
	    // onCreate.
	    ListPreference prefList = (ListPreference)findPreference(key);
	    prefList.setEntries(VibratePattern.getVibratePatternNames());
	    prefList.setEntryValues(VibratePattern.getVibratePatternIds());
	    VibratePattern vp = VibratePattern.getVibratePattern(goal);
	    prefList.setSummary(getString(R.string.pref_goal_vibrate_summary, vp.name));
	    
	    key = "goal_share_provider";
	    pref = findPreference(key);
	    value = sharedPreferences.getString(key, Const.DEFAULT_SHARE_PROVIDER);		
	    pref.setSummary(String.format(
	    		getString(R.string.pref_goal_share_provider_summary), value));
	}
	
	/**
	 * Deletes only after the user confirms. The cancel button just closes the dialog.
	 */
	public void deleteGoal(View b) {
		AlertDialog dlg;
		
		// confirm delete goal
		dlg = new AlertDialog.Builder(GoalPrefMainActivity.this)
		.setTitle(R.string.dlg_delete_title)
		.setMessage(R.string.dlg_delete_message)
		.setIcon(R.drawable.remove)
		.setPositiveButton(R.string.dlg_delete_button_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				// Perform delete
				AppUtil.deleteGoal(App.sGoalIndex);
				
				dialog.dismiss();
				// After deleting, the dialog is dismissed and this screen is closed.
				GoalPrefMainActivity.this.finish();
			}
			
		})
		.setNegativeButton(R.string.dlg_delete_button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				
				dialog.dismiss();
			}
		})
		.create();
    	dlg.show();
	}
    	    	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // Goes up to the parent activity and returns true to consume the event.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}	    	

}
