/*
 * Decides when to ask the user to rate the app and shows that prompt, using the rate fields kept
 * in App.appSetting: a skip flag, a launch count and a begin time. onStart makes sure a begin time
 * exists and logs the three values. showDialogWithChecks shows the dialog only when skip is off,
 * the launch count has reached its threshold and enough time has passed since the begin time. Each
 * dialog button writes back to the same fields, either stopping the prompt or zeroing the count so
 * the threshold must be reached again.
 */
package com.evdenia.dailybadge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evdenia.common.Dbg;

import java.util.Date;

public class RateApp {

    /**
     * Passes false here, while the neutral button passes true when it also zeroes the launch
     * count.
     */
    public static void onStart() {
        App.appSetting.ensureRateAppBeginTime(false);

        Dbg.logD("*** Rate App Status ***");
        Dbg.logD("Rate Install Date: " + new Date(App.appSetting.getRateAppBeginTime()));
        Dbg.logD("Rate Launch Count: " + App.appSetting.getRateAppLaunchCount());
        Dbg.logD("Rate App Skip: " + App.appSetting.getRateAppSkip());
    }

    /**
     * Example: with skip off, a launch count of 12 and a begin time 8 days back, both tests pass
     * and the dialog shows; with skip on, 9 launches, or only 6 days elapsed, nothing shows.
     */
    public static void showDialogWithChecks(final Context context) {
        if (!App.appSetting.getRateAppSkip () && App.appSetting.getRateAppLaunchCount () >= Const.RATE_AFTER_LAUNCH_COUNT) {        // 10 app launches
            Date     now = new Date();
            // Const.RATE_AFTER_INSTALL_MSEC is 7 days, 604,800,000 ms.
            if (now.getTime() - App.appSetting.getRateAppBeginTime() >= Const.RATE_AFTER_INSTALL_MSEC)  {       // 7 days
                showDialog (context);
            }
        }
    }

    public static void showDialog (final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (context);

        // The title string takes the app name as its format argument.
        String title = App.res().getString(R.string.rate_app_dialog_title, App.res().getString(R.string.app_name));
        alertDialogBuilder.setTitle (title);

        alertDialogBuilder.setMessage (R.string.rate_app_dialog_message);

        // ok: rate and disable dialog viewing (in future)
        alertDialogBuilder.setPositiveButton (R.string.rate_app_dialog_ok, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int which) {
                String appPkg = context.getPackageName ();
                // The store link is built from the running package name, so it points at whatever
                // package the app is installed under.
                Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("market://details?id=" + appPkg));
                try {
                    context.startActivity (intent);
                } catch (ActivityNotFoundException ex) {
                    // No app on the device handles the store link.
                }

                // Skip is stored even when no store opened, so the prompt does not come back.
                App.appSetting.setRateAppSkip(true);
            }
        });

        // reset
        alertDialogBuilder.setNeutralButton (R.string.rate_app_dialog_cancel, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int which) {
                // Neither button sets skip here; with the count back at 0, showDialogWithChecks
                // stays silent until the launch count climbs back to the threshold.
                App.appSetting.ensureRateAppBeginTime(true);
                App.appSetting.setRateAppLaunchCount(0);
            }
        });

        // skip
        alertDialogBuilder.setNegativeButton (R.string.rate_app_dialog_no, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int which) {
                // Sets the same flag as the positive button but opens no store;
                // showDialogWithChecks returns early while the flag stays set.
                App.appSetting.setRateAppSkip(true);
            }
        });

        // display dialog
        AlertDialog alertDialog = alertDialogBuilder.create ();
        alertDialog.show ();
    }
}
