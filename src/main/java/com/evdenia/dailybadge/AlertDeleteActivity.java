/*
 * Closes itself at once on creation without showing a layout, and its other lifecycle methods only
 * log. A static block sets up Dbg logging when the class loads.
 */
package com.evdenia.dailybadge;

import android.app.Activity;
import android.os.Bundle;

import com.evdenia.common.Dbg;

public class AlertDeleteActivity extends Activity {

    static {
        // A static initializer runs once, at class load, so the tag and flags are set before any
        // logging call in this class.
        Dbg.setTag(Const.TAG); // TODO move this?
        Dbg.setDebug(Const.isDebug);
        Dbg.setTiming(Const.isTiming);
        Dbg.logD("Logging tag: "+Dbg.sTag);
    }

    protected void onCreateInit(Bundle savedInstanceState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Dbg.logD(this, "onCreate ####################### ");

        // Calls finish after super.onCreate, so no content view is ever set.
        super.onCreate(savedInstanceState);

        // nothing to show, the notification was cleared
        super.finish();

    }

    @Override
    protected void onResume() {
        Dbg.logD(this, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Dbg.logD(this, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Dbg.logD(this, "onDestroy");
        super.onDestroy();
    }
}
