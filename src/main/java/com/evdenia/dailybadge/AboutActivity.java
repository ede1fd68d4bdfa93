/*
 * Shows an about screen whose version text comes from the package manager, and colors the action
 * bar and window background from the saved UI theme index. The action bar's home button navigates
 * up to the parent activity.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.evdenia.common.Dbg;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App.restoreUITheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // version
        TextView version = (TextView) findViewById(R.id.about_version);
        try {
            // The class's Java package name is used as the application package for the lookup; if
            // it fails, the version view keeps its layout text and the error is only logged.
            Package pkg = getClass().getPackage();
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkg.getName(), PackageManager.GET_META_DATA);
            version.setText(pi.versionName);
        } catch(Exception e) {
            Dbg.logE(this, "Failed to get PackageManager/PackageInfo", e);
        }

        // actionbar
        ActionBar ab = getActionBar();
        // One theme index selects both the action bar drawable and the window background color
        // below.
        int theme = App.appSetting.getUIThemeIndex();
        ab.setBackgroundDrawable(App.resColorDrawable(UITheme.theme(theme).actionbar_background));
        ab.setDisplayHomeAsUpEnabled(true);

        // background
        getWindow().getDecorView().setBackgroundColor(App.resColor(UITheme.theme(theme).main_panel_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to this activity's declared parent within the same task.
                NavUtils.navigateUpFromSameTask(this);
                handled = true;
                break;

            default:
                // Any other item falls through to the default handling, whose result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
