/*
 * Holds a named vibration pattern as an array of non-negative longs, converting it to and from a
 * comma-separated string. It also looks patterns up in the App-wide list and map, falling back to
 * the default id when needed.
 */
package com.evdenia.dailybadge;

import java.util.List;

import obvirel.str.StrUtil;
import obvirel.sys.FnUtil;

/**
 * Manage the Vibrate Pattern
 *
 */
public class VibratePattern {
	public static final int MAX_SLOT = 32;
	public static final long MAX_DURATION = 10000L;

	public String name; // user friendly name to show to user
	public String id; // internal id referred by Goal
	public boolean isApp;
	public long[] pattern = {};

	public VibratePattern(String name, String id, boolean isApp) {
		this.name = name;
		this.id = id;
		this.isApp = isApp;
	}

	public VibratePattern(String name, String id, boolean isApp, String patternStr) {
		this.name = name;
		this.id = id;
		this.isApp = isApp;
		fromStr(patternStr);
	}

	public void fromStr(String patternStr) {
		String[] tokens = patternStr.split(",");
		pattern = new long[tokens.length];
		for (int i = 0; i < pattern.length; i ++) {
			try {
				// A negative value keeps its magnitude, and an unparsable token becomes 0. For
				// example, "100, -200,x" yields {100, 200, 0}, and an empty string yields {0}.
				pattern[i] = Math.abs(Long.parseLong(StrUtil.trimSpaces(tokens[i])));
			}
			catch (Exception e) {
				pattern[i] = 0;
			}
		}
	}

	public String toStr() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length; i ++) {
			if (i > 0)
				sb.append(",");
			// Writes the values without spaces, so {100,200,0} becomes "100,200,0", which fromStr
			// reads back to the same array.
			sb.append(pattern[i]);
		}

		return sb.toString();
	}

	static public String[] getVibratePatternNames() {
		List<String> names = FnUtil.map(App.vibratePatterns, new FnUtil.TransformFn<String,VibratePattern>(){
				public String apply(VibratePattern vp) {
					return vp.name;
				}
			});
		return names.toArray(new String[0]);
	}

	static public String[] getVibratePatternIds() {
		List<String> ids = FnUtil.map(App.vibratePatterns, new FnUtil.TransformFn<String,VibratePattern>(){
				public String apply(VibratePattern vp) {
					return vp.id;
				}
			});
		return ids.toArray(new String[0]);
	}

	static public VibratePattern getVibratePattern(Goal goal) {
		return getVibratePattern(goal.getVibrateId());
	}

	static public VibratePattern getVibratePattern(String vibrateId) {
		// An empty id and an id missing from the map both end at the default pattern. The result
		// is null only if the default id is also absent from the map.
		if (StrUtil.isEmpty(vibrateId))
			vibrateId = Const.DEFAULT_VIBRATE_ID; // default pattern id

		VibratePattern vp = App.vibratePatternMap.get(vibrateId);
		if (vp == null)
			vp = App.vibratePatternMap.get(Const.DEFAULT_VIBRATE_ID); // fall back to the default pattern

		return vp;
	}

}
