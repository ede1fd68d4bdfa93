/*
 * App keeps the app's shared static state: the bitmap manager, the loaded settings, the badge
 * themes, the vibration patterns and the stored Context. initApp fills this state once, and
 * storing the context marks the app as initialized. shutdownApp empties it and clears the context,
 * so a later initApp can build it again without duplicate entries. The goal accessors,
 * randomEncouragement and the res helpers all read through that stored context and settings, so
 * they only work between initApp and shutdownApp. Settings can also be exported as ".dly" files in
 * the download directory, and those files can be listed.
 */
package com.evdenia.dailybadge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.evdenia.common.BitmapMgr;
import com.evdenia.common.Dbg;
import com.evdenia.common.GifPlayer;
import com.evdenia.common.IOUtil;
import com.evdenia.common.Sprite;
import com.evdenia.common.SpriteSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import obvirel.io.FileUtil;
import obvirel.str.TextUtil;

public class App {
	/**
	 * Created at the start of initApp, before any theme or bitmap loading that calls it, and set
	 * back to null by shutdownApp.
	 */
	public static BitmapMgr bitmapMgr;
	
	public static AppSetting appSetting;

	// Map theme name to GifPlayer
	public static Map<String, GifPlayer> gifPlayers = new HashMap<String, GifPlayer>();
	/**
	 * After initThemes this list is sorted by Theme.position, while themeMap gives the same Theme
	 * objects by name.
	 */
	public static List<Theme> themes = new ArrayList<Theme>();
	public static Map<String, Theme> themeMap = new HashMap<String, Theme>(); 
	/**
	 * The list keeps the order the patterns are added in initVibratePatterns, and the map looks
	 * them up by id.
	 */
	public static List<VibratePattern> vibratePatterns = new ArrayList<VibratePattern>();
	public static Map<String, VibratePattern> vibratePatternMap = new HashMap<String, VibratePattern>();

	public static Random sRandom = new Random();
	/**
	 * 48x48 holds only until initThemes replaces both values with the size of the first Star
	 * sprite.
	 */
	public static int stdBitmapWidth = 48;
	public static int stdBitmapHeight = 48;
	static int sGoalIndex = 0;
	/**
	 * Side length of each square cell that loadSpriteAsThemeH cuts out of a sprite sheet row.
	 */
	private static final int BITMAP_SIDE = 96;
	/**
	 * A non-null value doubles as the "initialized" flag read by hasInit, and every res helper
	 * depends on it.
	 */
	private static Context ctx = null;

	/**
	 * The steps run in dependency order: bitmapMgr must exist before initThemes and loadBitmaps
	 * use it. Any exception is logged and not rethrown, so callers get no failure signal.
	 */
	static public void initApp(Context ctx) {
		Dbg.logD("initApp()");
		if (!hasInit()) {
			App.ctx = ctx;
			try{
				bitmapMgr = new BitmapMgr();
				initAppSetting();
				UITheme.init();
				initThemes(ctx);
				initVibratePatterns(ctx);
				loadBitmaps();
				DailyGoalView.init();
			} catch (Exception e) {
				Dbg.logE("initApp() failed", e);
			}

		}
	}
	public static boolean hasInit() { return App.ctx != null; }
	/**
	 * Clearing the lists and maps matters because the init methods only append, so a second
	 * initApp would otherwise add every theme and pattern twice. The context is cleared even if
	 * cleanup throws.
	 */
	static public void shutdownApp() {
		Dbg.logD("shutdownApp");
		try{
			DailyGoalView.shutdown();
			vibratePatterns.clear();
			vibratePatternMap.clear();
			themes.clear();
			themeMap.clear();
			gifPlayers.clear();
			if (bitmapMgr != null) {
				bitmapMgr.cleanup();
				bitmapMgr = null;
			}
		} catch (Exception e) {
			Dbg.logE("shutdown() failed", e);
		}
		App.ctx = null;
	}


	/**
	 * Index 0 selects the dark style, 1 the light style, and any other value falls back to dark.
	 * As with any Android activity theme, this must run before the activity inflates its views.
	 */
	public static void restoreUITheme(Activity activity) {
		int uiTheme = appSetting.getUIThemeIndex();
		switch (uiTheme) {
			case 0:
				activity.setTheme(R.style.MyDarkTheme);
				break;
			case 1:
				activity.setTheme(R.style.MyLightTheme);
				break;
			default:
				activity.setTheme(R.style.MyDarkTheme);
		}
	 }


	/**
	 * Registers the add and remove button images, each in a normal and a focused form, under fixed
	 * string keys in bitmapMgr.
	 */
	static private void loadBitmaps() {
		Dbg.logD("App.loadBitmaps");
		bitmapMgr.loadBitmap(ctx, "remove", R.drawable.remove);
		bitmapMgr.loadBitmap(ctx, "remove_focus", R.drawable.remove_focus);
		bitmapMgr.loadBitmap(ctx, "add", R.drawable.add);
		bitmapMgr.loadBitmap(ctx, "add_focus", R.drawable.add_focus);
	}


	/**
	 * The sheets are only registered as pending sequences here, and each theme is added right away
	 * with positions 0 to 11. The sort therefore keeps the listed order unless positions change.
	 */
	static private void initThemes(Context ctx) {
		Dbg.logD("App.initThemes");
		// The star spritesheet is used below for measuring the standard bitmap sizes.
		addPendingSpriteAsTheme(ctx, "Star", R.drawable.s_star, 0);
        addPendingSpriteAsTheme(ctx, "Checkmark", R.drawable.s_checkmark, 1);
        addPendingSpriteAsTheme(ctx, "Smiley", R.drawable.s_smiley, 2);
        addPendingSpriteAsTheme(ctx, "Thumbs Up", R.drawable.s_thumb_up, 3);
        addPendingSpriteAsTheme(ctx, "Weightlift", R.drawable.s_weightlift, 4);
        addPendingSpriteAsTheme(ctx, "Biking Man", R.drawable.s_biking_man, 5);
        addPendingSpriteAsTheme(ctx, "Biking Woman", R.drawable.s_biking_woman, 6);
        addPendingSpriteAsTheme(ctx, "Running", R.drawable.s_running, 7);
        addPendingSpriteAsTheme(ctx, "Praying", R.drawable.s_praying, 8);
        addPendingSpriteAsTheme(ctx, "Light Bulb", R.drawable.s_light_bulb, 9);
        addPendingSpriteAsTheme(ctx, "Coin", R.drawable.s_coin, 10);
        addPendingSpriteAsTheme(ctx, "Heart", R.drawable.s_heart, 11);

		Collections.sort(themes, new Comparator<Theme>() {
			@Override
			public int compare(Theme t1, Theme t2) {
				// Subtraction is safe for these small positions; for example, positions 3 and 5
				// give -2, so position 3 sorts first.
				return t1.position - t2.position;
			}
		});

		SpriteSequence defaultSeq = Theme.getSequence("Star"); // Star defines the std sizes.
		stdBitmapWidth = defaultSeq.getSpriteWidth(0);
		stdBitmapHeight = defaultSeq.getSpriteHeight(0);

		for (Theme t : themes) {
			// Called only for its side effect, which fills in each theme's default animation
			// indices; the return value is ignored.
			Theme.getAnimationSpriteIndices(t.name); // access this to fill out default.
		}

	}


	/**
	 * Cuts count cells of 96x96 from the row of bitmap starting at bitmapY. It keeps the theme
	 * only if more than 3 sprites result. It always returns the y of the next row, for example 0
	 * becomes 96, so a caller can move on even after an invalid row.
	 */
	static private int loadSpriteAsThemeH(Context ctx, String name, Bitmap bitmap, int bitmapY, int count, int position) {
		Dbg.logD("App.loadSpriteAsTheme " + name);
		SpriteSequence seq = bitmapMgr.loadSequenceH(ctx, name, bitmap, 0, bitmapY, BITMAP_SIDE, BITMAP_SIDE, count);
		if (seq.getCount() > 3) {
			themeMap.put(name, new Theme(name, true, true, position));
			themes.add(themeMap.get(name));
		} else {
			Dbg.logE("Bitmap sprite for theme " + name + " is not valid.");
		}
		return bitmapY + BITMAP_SIDE;
	}


	/**
	 * Same more-than-3-sprites check as loadSpriteAsThemeH, but the sequence comes from a whole
	 * drawable resource.
	 */
	static private void loadSpriteAsTheme(Context ctx, String name, int bitmapResId, int position) {
		Dbg.logD("App.loadSpriteAsTheme " + name);
		SpriteSequence seq = bitmapMgr.loadSequence(ctx, name, bitmapResId);
		if (seq.getCount() > 3) {
			themeMap.put(name, new Theme(name, true, true, position));
			themes.add(themeMap.get(name));
		} else {
			Dbg.logE("Bitmap sprite for theme " + name + " is not valid.");
		}
	}


	/**
	 * Unlike the loading variants, this adds the theme with no sprite-count check, because the
	 * sequence is not loaded yet.
	 */
	static private void addPendingSpriteAsTheme(Context ctx, String name, int bitmapResId, int position) {
		bitmapMgr.addPendingSequence(ctx, name, bitmapResId);
		themeMap.put(name, new Theme(name, true, true, position));
		themes.add(themeMap.get(name));
	}


	/**
	 * Builds a three-sprite sequence in the fixed order normal, focus, invert, each sprite
	 * covering its whole bitmap. It stores a GifPlayer under the same theme name.
	 */
	static private void loadGifAsTheme(Context ctx, String name, int normalResId, int focusResId, int invertResId, int gifResId) {
		Theme theme = new Theme(name, true, false, 0);
		SpriteSequence seq = new SpriteSequence();

		Bitmap bm = bitmapMgr.loadBitmap(ctx, theme.bitmapNormal, normalResId);
		seq.addSprite(new Sprite(bm, 0, 0, bm.getWidth(), bm.getHeight()));
		bm = bitmapMgr.loadBitmap(ctx, theme.bitmapFocus, focusResId);
		seq.addSprite(new Sprite(bm, 0, 0, bm.getWidth(), bm.getHeight()));
		bm = bitmapMgr.loadBitmap(ctx, theme.bitmapInvert, invertResId);
		seq.addSprite(new Sprite(bm, 0, 0, bm.getWidth(), bm.getHeight()));

		gifPlayers.put(name, new GifPlayer(ctx, gifResId));
		themeMap.put(name, theme);
		themes.add(theme);
		bitmapMgr.addSequence(name, seq);
	}


	/**
	 * Each pattern gets a display name, an id and a comma-separated timing string. The map is
	 * keyed by id, so a repeated id would replace the earlier map entry while the list kept both.
	 */
	private static void initVibratePatterns(Context ctx) {
		Dbg.logD("App.initVibratePatterns");
		VibratePattern vp = new VibratePattern("None", "0", true,
				"0");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Da", "1", true,
				"0, 30");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Da Da", "101", true,
				"0, 50,100, 50,100");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Da Da Da", "102", true,
				"0, 50,100, 50,100, 50,50");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Rush", "103", true,
				"0,150,50,75,50,75,50,150,50,75,50,75,50,300");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

        vp = new VibratePattern("Shave and a Haircut", "104", true,
                "0,100,200,100,100,100,100,100,200,100,500,100,225,100");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

        vp = new VibratePattern("Victory", "105", true,
                "0, 50,200, 50,200, 50,200, 400,200, 100,0");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

        vp = new VibratePattern("Bliss", "106", true,
                "0, 250,200, 250,150, 150,75, 150,75, 150,10");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

        vp = new VibratePattern("Final Fantasy", "107", true,
                "0,50,100,50,100,50,100,400,100,300,100,350,50,200 ,100,100,50,600");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Bum Ba Ba Ba", "108", true,
				"0, 300,200, 100,200, 100,200, 100,200, 300,200, 100,0");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("Drum beat", "109", true,
				"0, 100,300, 100,300, 300,100, 100,100, 100,100, 100,100, 200,100");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);

		vp = new VibratePattern("SOS", "110", true,
				"0, 100,100, 100,100, 100,250,  250,100, 250,100, 250,250,  100,100, 100,100, 100,250");
		vibratePatternMap.put(vp.id, vp);
		vibratePatterns.add(vp);
	}


	/**
	 * Loads the saved settings, or creates new ones on first run. Preferences are then applied and
	 * defaults normalized on top, in that order.
	 */
	static private void initAppSetting() {
		Dbg.logD("initAppSetting()");

		appSetting = AppSetting.loadAppSetting(ctx);
		if (appSetting == null) {
			Dbg.logD("Create AppSetting the first time the app runs.");
			appSetting = new AppSetting();
		} else {
			Dbg.logD("Has old AppSetting.");
		}
		appSetting.loadAppPreferences(ctx); // Preferences are loaded after the setting and may override some of its data.
		appSetting.normalizeDefaults(); // Runs after both loadAppSetting() and loadAppPreferences().
		Dbg.logD("initAppSetting() done");
	}


	/**
	 * Does nothing before initApp, since appSetting is still null then.
	 */
	static public void saveAppSetting() {
		if (appSetting != null) {
			AppSetting.saveAppSetting(ctx, appSetting);
		}
	}


	/**
	 * Builds a name from "DailyBadge-" plus the date and lets FileUtil pick one that does not
	 * exist yet. Returns the new file, or null with a message appended to result if saving throws;
	 * result is left untouched on success.
	 */
	static public File saveAppSettingFS(StringBuilder result) {
		// Save app setting as an archive file on file system.
		File dir = IOUtil.getDownloadDir();
		String basename = "DailyBadge-" + TextUtil.yearDateStr(new Date());
		String newname = FileUtil.ensureNewFile(dir, basename, ".dly", ".", 100);
		File newfile = new File(dir, newname + ".dly");
		Dbg.logD("New archive file: " + newfile);
		try {
			AppSetting.saveJson(newfile, App.appSetting);
		} catch (Exception e) {
			Dbg.logE("Failed to save data in appSetting.saveJson()", e);
			result.append("Failed to save data to " + newfile);
			newfile = null;
		}
		return newfile;
	}


	/**
	 * The extension check ignores case but the "DailyBadge" prefix check does not. A missing
	 * download directory gives an empty list, not null.
	 */
	static public List<File> getAppSettingFiles() {
		// Returns a list of all files in Download directory that are archives created by this app.
		File dir = IOUtil.getDownloadDir();
		List<File> list = new ArrayList<File>();
		File[] files = (dir.exists() && dir.isDirectory()) ? dir.listFiles() : null;
		if (files != null)
			for (File file : files) {
				if (file.isFile()) {
					String ext = FileUtil.getFileExt(file);
					String name = file.getName();
					if (ext.toLowerCase().equals(".dly") && name.startsWith("DailyBadge"))
						list.add(file);
				}
			}
		return list;
	}
	

	static public List<Goal> goals() { return App.appSetting.goals; }


	/**
	 * An index outside the goals list throws, because List.get does no bounds clamping here.
	 */
	static public Goal goal(int goalIndex) { return App.appSetting.goals.get(goalIndex); }


	/**
	 * The later draw overrides the earlier one. For example, with 10 days the weekly list has a
	 * 1/2 chance, more-than-one-day 1/2 × 1/3 = 1/6, and daily 1/3. For 2 to 6 days it is 1/3
	 * against 2/3, and at most 1 day it is always daily.
	 */
	static public String randomEncouragement(int continuousDays) {
		String[] values = ctx.getResources().getStringArray(R.array.daily_encouragement);
		if (continuousDays > 1 && sRandom.nextInt(3) == 0) // one-third chance of switching away from daily encouragement.
			values = ctx.getResources().getStringArray(R.array.more_than_one_day_encouragement);
		if (continuousDays > 6 && sRandom.nextInt(2) == 0) // half the time, weekly encouragement.
			values = ctx.getResources().getStringArray(R.array.weekly_encouragement);
		int index = sRandom.nextInt(values.length);
		return values[index];
	}


	/**
	 * Each helper throws a NullPointerException before initApp or after shutdownApp, because ctx
	 * is null then.
	 */
	static public Resources res() { return ctx.getResources(); }
	static public String resString(int resId) { return ctx.getResources().getString(resId); }
	static public float resDim(int resId) { return ctx.getResources().getDimension(resId); }
	static public int resDimPixels(int resId) { return ctx.getResources().getDimensionPixelSize(resId); }
	static public int resColor(int colorResId) { return ctx.getResources().getColor(colorResId); }
	static public ColorDrawable resColorDrawable(int colorResId) { return new ColorDrawable(resColor(colorResId)); }

}
