/*
 * Describes one badge theme by name and flags, and gives static lookups over App.themes,
 * App.themeMap and App.bitmapMgr. A theme's name is also its sprite-sequence key: sprites 0 to 2
 * hold the normal, focus and invert images, and sprites from ANIM_START on are animation frames.
 * Name lookups fall back to Const.DEFAULT_THEME when the name is empty or unknown, and animation
 * indices are cached per name in a static map.
 */
package com.evdenia.dailybadge;

import com.evdenia.common.Sprite;
import com.evdenia.common.SpriteSequence;

import java.util.HashMap;
import java.util.Map;

import obvirel.str.StrUtil;

/** Defines a theme.
 */
public class Theme {
    /**
     * Sprite slots within a theme's sequence: NORMAL to INVERT are fixed images and ANIM_START is
     * the first animation frame.
     */
    public static final int NORMAL = 0;
    public static final int FOCUS = 1;
    public static final int INVERT = 2;
    public static final int ANIM_START = 3;

    //////////////////////////////////////////////////////////////////////////////////
    public String name;
    public String bitmapNormal;
    public String bitmapFocus;
    public String bitmapInvert;
    public int position = 0;
    public boolean isApp = false;
    public boolean isSprite = false;

    // UI ctor
    public Theme(String name, boolean isApp, boolean isSprite, int position) {
        this.name = name;
        this.isApp = isApp;
        this.isSprite = isSprite;
        this.position = position;

        // bitmap names follow the theme name
        bitmapNormal = name + "_normal";
        bitmapFocus = name + "_focus";
        bitmapInvert = name + "_invert";
    }

    public Sprite getNormalSprite() {
        // Unlike the static getSequence, these look up this.name with no default fallback and
        // return null when no sequence is registered.
        SpriteSequence ss = App.bitmapMgr.getSequence(this.name);
        return ss != null ? ss.getSprite(Theme.NORMAL) : null;
    }

    public Sprite getFocusSprite() {
        SpriteSequence ss = App.bitmapMgr.getSequence(this.name);
        return ss != null ? ss.getSprite(Theme.FOCUS) : null;
    }

    public Sprite getInvertSprite() {
        SpriteSequence ss = App.bitmapMgr.getSequence(this.name);
        return ss != null ? ss.getSprite(Theme.INVERT) : null;
    }

    //////// static helpers /////////////////
    public static String[] getThemeNames () {
        String[] themeNames = new String[App.themes.size()];
        int i = 0;
        for (Theme theme : App.themes) {
            themeNames[i++] = theme.name;
        }
        return themeNames;
    }

    public static Theme getTheme (String name) {
        if (StrUtil.isEmpty(name))
            name = Const.DEFAULT_THEME;              // safety

        Theme theme = App.themeMap.get(name);
        // An unknown name gets the default theme's entry rather than null, unless the default
        // itself is absent from the map.
        return theme == null ? App.themeMap.get(Const.DEFAULT_THEME) : theme;     // safety
    }

    public static SpriteSequence getSequence (String themeName) {
        if (StrUtil.isEmpty(themeName))
            themeName = Const.DEFAULT_THEME;              // safety

        SpriteSequence ss = App.bitmapMgr.getSequence(themeName);
        if (ss == null)
            ss = App.bitmapMgr.getSequence(Const.DEFAULT_THEME);     // safety
        return ss;
    }

    ///////////////////////////////////////
    private static final Map<String, int[]> sAnimationSprites = new HashMap<>();     // animation sprite indices per theme

    /**
     * Example: a sequence of 7 sprites gives [3, 4, 5, 6]. The array is cached under the name as
     * passed, so an empty or unknown name caches the default theme's frames under that key. The
     * sequence needs at least ANIM_START sprites, or the array size is negative.
     */
    public static int[] getAnimationSpriteIndices (String themeName) {
        int[] spriteIndices = sAnimationSprites.get(themeName);
        if (spriteIndices == null) {
            int spriteCount = getSequence(themeName).getCount() - ANIM_START;
            spriteIndices = new int[spriteCount];
            for (int i = 0; i < spriteCount; i++)
                spriteIndices[i] = ANIM_START + i;
            sAnimationSprites.put(themeName, spriteIndices);
        }
        return spriteIndices;
    }

    public static int getAnimationSpriteIndex (String themeName, int index) {
        // Reads only the cache, so getAnimationSpriteIndices must already have run for the same
        // themeName, and index must be below that array's length.
        int[] spriteIndices = sAnimationSprites.get(themeName);
        return spriteIndices[index];
    }
}
