/*
 * Shows the settings screen and applies each change to the app. onCreate loads the preferences,
 * wires click handlers for export, import and sign-out, and colors the action bar and window from
 * the current UI theme. While the activity is resumed it listens for preference changes; each
 * change reloads the app preferences, then acts by key: recreate for the theme, reschedule
 * reminders, refresh summaries, or load and merge an import file. updatePrefUI rewrites the
 * summaries from the stored values and rebuilds the list of files that can be imported.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.evdenia.common.IOUtil;

import java.io.File;

import obvirel.str.StrUtil;
import obvirel.sys.FnUtil;

/**
 * A preference activity to handle user input in settings.
 */

public class SettingsActivity
        extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.restoreUITheme(this);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        PreferenceManager pm = super.getPreferenceManager();
        Preference pref = pm.findPreference("export_file");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener () {
                @Override
                public boolean onPreferenceClick (Preference preference) {
                    StringBuilder sb = new StringBuilder();
                    // App.saveAppSettingFS writes the settings and returns the written file, whose
                    // path is then stored and shown.
                    File srcFile = App.saveAppSettingFS(sb);

                    // note: updating export file setting will cause onSharedPreferenceChange as well
                    SharedPreferences  pref = getPreferenceScreen ().getSharedPreferences();
                    SharedPreferences.Editor edit = pref.edit();
                    // Committing the path fires onSharedPreferenceChanged, whose export_file
                    // branch runs updatePrefUI and shows the path as the "Last export" summary.
                    edit.putString("export_file", srcFile.toString());
                    edit.commit ();

                    // The dialog shows the full path of the written file; Done only dismisses it.
                    AlertDialog dlg = new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle (R.string.dlg_export_title)
                            .setMessage(srcFile.toString())
                            .setIcon(R.drawable.export)
                            .setPositiveButton(R.string.dlg_export_button_done, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dlg.show ();
                    return true;        // something happened to the preference
                }
            });
        }

        pref = pm.findPreference("import_file");
        if (pref != null) {
            pref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener () {
                        @Override
                        public boolean onPreferenceClick (Preference preference) {
                            // note:  updating import file setting will cause onSharePreferenceChange
                            SharedPreferences pref = getPreferenceScreen ().getSharedPreferences();
                            SharedPreferences.Editor edit = pref.edit();
                            // Storing an empty name fires onSharedPreferenceChanged, whose import
                            // branch skips empty names, so this click imports nothing by itself;
                            // only a name picked from the list triggers a load.
                            edit.putString ("import_file", "");
                            edit.commit ();
                            return true;
                        }
                    }
            );
        }

        // signout all
        pref = pm.findPreference("sign_out_all");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Sends "sign_out_all" = "true" back as the result and closes settings; the
                    // activity that started this one for a result decides what signing out does.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("sign_out_all", "true");
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    return true;        // something happened to the preference
                }
            });
        }

        final int themeIndex = App.appSetting.getUIThemeIndex();

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable ( App.resColorDrawable(UITheme.theme(themeIndex).actionbar_background) );
        actionBar.setDisplayHomeAsUpEnabled(true);

        getWindow ().getDecorView ().setBackgroundColor ( App.resColor(UITheme.theme(themeIndex).main_panel_background) );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so changes made while
        // paused do not reach onSharedPreferenceChanged; updatePrefUI then refreshes any summaries
        // that changed meanwhile.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updatePrefUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The setting reads the changed value first, whichever listener the preferences call first.
        App.appSetting.loadAppPreferences(getApplicationContext());
        if (key.equals("ui_theme")) {
            // recreate rebuilds the activity, so onCreate runs again and applies the new theme
            // colors.
            super.recreate();
        }
        // Both reminder keys reschedule notifications; the time key also refreshes its summary
        // first.
        if (key.equals("global_reminder_on")) {
            AppUtil.rescheduleNotifications(super.getApplicationContext());
        }
        if (key.equals("global_reminder_time")) {
            updatePrefUI();
            AppUtil.rescheduleNotifications(super.getApplicationContext());
        }
        if (key.equals("days_ahead")) {
            updatePrefUI();
        }
        if (key.equals("days_back")) {
            updatePrefUI();
        }
        if (key.equals("export_file")) {
            updatePrefUI();
        }
        if (key.equals("import_file")) {
            // The stored value is a bare file name from the list built in updatePrefUI, resolved
            // here against the download folder.
            String filename = sharedPreferences.getString(key, "");
            if (!StrUtil.isEmpty(filename)) {
                File dir = IOUtil.getDownloadDir();
                File file = new File(dir, filename);
                try {
                    AppSetting as = AppSetting.loadJson(file);
                    // The imported setting is normalized with false before merging, then the
                    // merged whole is normalized again below.
                    as.normalizeDefaults(false);
                    // mergeFrom returns how many goals were added; for example 3 gives the toast
                    // "3 goals imported."
                    int countAdded = App.appSetting.mergeFrom(as);
                    String msg = countAdded + " goals imported.";
                    // fix all entries, including original imports
                    App.appSetting.normalizeDefaults();
                    if (!StrUtil.isEmpty(msg))
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    // Any exception from loading, normalizing or merging is caught here and shown
                    // in a long toast with the file name and the error text.
                    ex.printStackTrace();
                    String msg = "Failed to load " + filename + ".  Error: " + ex.toString();
                    if (!StrUtil.isEmpty(msg))
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Rewrites the summaries for reminder time, days ahead, days back and last export from the
     * stored values, and rebuilds the import list; runs from onResume and from the change handler.
     */
    private void updatePrefUI() {
        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        String key = "global_reminder_time";
        Preference pref = findPreference(key);
        // The stored time goes through TimePreference.formatTime before it fills the summary
        // format; Const.DEFAULT_REMINDER_TIME is used when nothing is stored.
        String value = TimePreference.formatTime(sharedPreferences.getString(key, Const.DEFAULT_REMINDER_TIME));
        String fmt = getString(R.string.pref_app_global_reminder_time_summary);
        pref.setSummary(String.format(fmt, value));

        key = "days_ahead";
        pref = findPreference(key);
        value = sharedPreferences.getString(key, Const.DEFAULT_DAYS_AHEAD_STR);
        fmt = getString(R.string.pref_app_days_ahead_summary);
        pref.setSummary(String.format(fmt, value));

        key = "days_back";
        pref = findPreference(key);
        value = sharedPreferences.getString(key, Const.DEFAULT_DAYS_BACK_STR);
        // Example: a stored "" or "0" shows Const.DEFAULT_DAYS_BACK_STR in the summary instead.
        if (StrUtil.isEmpty(value) || value.equals("0"))
            value = Const.DEFAULT_DAYS_BACK_STR;
        fmt = getString(R.string.pref_app_days_back_summary);
        pref.setSummary(String.format(fmt, value));

        key = "export_file";
        pref = findPreference(key);
        value = sharedPreferences.getString(key, "");
        // When nothing has been exported, the summary from the settings resource is left
        // unchanged.
        if (!StrUtil.isEmpty(value)) {
            String prefx = "Last export: ";
            pref.setSummary(prefx + value);
        }

        key = "import_file";
        ListPreference listPref = (ListPreference) findPreference(key);
        String[] files = FnUtil.map(App.getAppSettingFiles(), new FnUtil.TransformFn<String, File>() {
            @Override
            public String apply(File file) {
                return file.getName();
            }})
                .toArray(new String[0]);

        // hook up list to the keys & values
        listPref.setEntries(files);
        listPref.setEntryValues(files);

        File dir = IOUtil.getDownloadDir();
        listPref.setSummary("Import Folder: " + dir.toString());
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        boolean b;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }
}
