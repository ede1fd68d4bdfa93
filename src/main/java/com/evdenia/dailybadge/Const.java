/*
 * Holds app-wide constants: debug flags, the log tag, request codes, a notification id, day and
 * goal limits, preference defaults and weekday labels, plus helper methods that choose limits
 * based on isPro. A static initializer runs when the class is first used, passing the tag and
 * debug flag to Dbg and coloring the shared background paint.
 */
package com.evdenia.dailybadge;

import android.graphics.Paint;

import com.evdenia.common.Dbg;

//
// Constants
//
class Const {

    // DEBUG Flag
    public static final boolean isDebug = true;
    public static final boolean isTiming = true;
    public static final boolean enableAnalytics = false;

    // Log TAG
    public final static String TAG = "DailyBadge";
    
    // App name
    public final static String APP_NAME = "DailyBadge";
    public final static String APP_ARCHIVE_DIR = "dailybadge";
    
    // Intent requests
    public static final int REQUEST_SETTINGS_ACTIVITY = 100;
    public static final int REQUEST_GOAL_PREF_MAIN_ACTIVITY = 101;

    // Alert ID for notification
    public final static int APP_ALERT_ID = 9000;
    
    /**
     * An opaque dark gray in ARGB form; the static initializer applies it to sBkgdPaint.
     */
    public static final int BKGD_COLOR = 0xFF101010;
    public static final Paint sBkgdPaint = new Paint();
    
    // Contact and product links
    public static final String DAILYBADGE_EMAIL = "contact@app.example";
    public static final String WEB_URL = "http://app.example";
    public static final String WEB_PRODUCT_URL = "https://play.google.com/store/apps/details?id=com.evdenia.dailybadge"; 
    public static final String MARKET_PRODUCT_URI = "market://details?id=com.evdenia.dailybadge"; 
    
    // Timing
    public final static int REWIND_TIME_FOR_NEW_GOAL = 60;
    
    // Value range
    public final static int MIN_DISPLAY_DAYS_BACK = 14;
    public final static int MAX_DAYS_AHEAD = 14;
    public final static int MAX_DAYS_BACK = 180;
    public final static int MIN_DAYS_AHEAD = 0;
    public final static int MIN_DAYS_BACK = 60;

    // Default days back and ahead    
    public final static int DEFAULT_DAYS_BACK = 60;
    public final static int DEFAULT_DAYS_AHEAD = 0;
    /**
     * Text forms of the day defaults, "60" and "0".
     */
    public final static String DEFAULT_DAYS_BACK_STR = String.valueOf(DEFAULT_DAYS_BACK);
    public final static String DEFAULT_DAYS_AHEAD_STR = String.valueOf(DEFAULT_DAYS_AHEAD);
    
    // Day and goal limits
    public final static int FREE_DAY_LIMIT = 92;
    public final static int PRO_DAY_LIMIT = 3650;
    public final static int STORAGE_DAY_LIMIT = 3650;
    public final static int FREE_GOAL_LIMIT = 15;
    public final static int PRO_GOAL_LIMIT = 99;
    
    /**
     * isPro always returns false, so each helper below takes its non-pro branch.
     */
    public static boolean isPro() {
    	return false;
    }
    
    // Amount to limit goal displayed on UI
	public static int getDisplayDayLimit() {
		// With isPro false this yields 92, equal to FREE_DAY_LIMIT; the literals repeat
		// FREE_DAY_LIMIT and PRO_DAY_LIMIT rather than referring to them.
		return isPro() ? 3650 : 92;
	}
    // Storage    
	public static int getStorageDayLimit() {
		// Both branches give 3650, equal to STORAGE_DAY_LIMIT, so the storage limit does not
		// depend on isPro.
		return isPro() ? 3650 : 3650;
	}

	// Maximum number of goal
	public static int getGoalLimit() {
		// Yields 15 (FREE_GOAL_LIMIT) while isPro is false, and 99 (PRO_GOAL_LIMIT) otherwise.
		return isPro() ? 99 : 15;
	}
    
    /**
     * Index 0 is a placeholder so Calendar.DAY_OF_WEEK values, which run from 1 for Sunday to 7
     * for Saturday, index the array directly; for example Calendar.MONDAY (2) gives "Monday".
     */
    public final static String[] WEEKDAYS = {
    	"none", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
	};
    
    /**
     * Indexed like WEEKDAYS, with a blank entry at 0.
     */
    public final static String[] SHORT_WEEKDAYS = {
    	" ", "S", "M", "T", "W", "T", "F", "S"
	};

    
    // Preference default values
    public static final String DEFAULT_THEME = "Star";
    public static final boolean DEFAULT_ENCOURAGEMENT = true;
    public static final String DEFAULT_ENCOURAGEMENT_STR = String.valueOf(DEFAULT_ENCOURAGEMENT);
    public static final String DEFAULT_SHARE_PROVIDER = "None";
    public static final boolean DEFAULT_SHARE = true;
    public static final String DEFAULT_SHARE_STR = String.valueOf(DEFAULT_SHARE);
    public static final String DEFAULT_REMINDER_TIME = "18:00";
    public static final String DEFAULT_VIBRATE_ID = "1";
    public static final String VIBRATE_NONE_ID = "0";               // ID for None vibrate
    
    // Maximum duration for encouragement
    public static final int ENCOURAGEMENT_DURAION = 10;
    
    // Launch review limit
    public static final int RATE_AFTER_LAUNCH_COUNT = 10;
    // After install review limit
    public static final int RATE_AFTER_INSTALL_DAYS = 7;
    /**
     * Referring to DAY_MS through the class name before its declaration compiles, and because
     * DAY_MS is a constant expression its value is already 86,400,000 here, giving 7 × 86,400,000
     * = 604,800,000 ms.
     */
    public static final long RATE_AFTER_INSTALL_MSEC = Const.DAY_MS * Const.RATE_AFTER_INSTALL_DAYS;     
    // Day millisecond
    public static final long DAY_MS = 24 * 60 * 60 * 1000;
    
    
    static {
        // Runs once, when the class is initialized, so the tag, debug flag and paint color are in
        // place before any Const member is used.
        Dbg.setTag(TAG);
        Dbg.setDebug(isDebug);
        sBkgdPaint.setColor(BKGD_COLOR);        
    }	// Static constructor
    
}	// Constants
