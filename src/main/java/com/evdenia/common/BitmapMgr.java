package com.evdenia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages bitmaps used in images, sprites, texts.
 *
 */
public class BitmapMgr {

  /**
   * Construct a bitmap manager.
   */
  public BitmapMgr() {
    mBitmapMap = new HashMap<String, Bitmap>();
    mSpriteSequenceMap = new HashMap<String, SpriteSequence>();
    mDelayedLoads = new HashMap<String, DelayedLoad>();
  }

  /**
   * Cleans up resources used by the bitmap manager.
   */
  public void cleanup() {
    // Every stored bitmap is recycled, so any Bitmap handed out earlier can no longer be drawn.
    // Sequences and pending loads are left as they are.
    for (String name: getBitmapNames()) {
      getBitmap(name).recycle();
    }
    mBitmapMap.clear();
  }

  /**
   * Loads the bitmap from bitmap resource, and adds to the map with name.
   */
  public Bitmap loadBitmap(Context ctx, String name, int bitmapResourceId) {
    // An older bitmap under the same name is recycled before its replacement is decoded, so
    // holders of the old one must stop drawing it.
    Bitmap bitmap = getBitmap(name);
    if (bitmap != null) {
      bitmap.recycle();
    }
    bitmap = BitmapFactory.decodeResource(ctx.getResources(), bitmapResourceId);
    addBitmap(name, bitmap);
    return bitmap;
  }

  /**
   * Adds bitmap for the name.
   */
  public void addBitmap(String name, Bitmap bitmap) {
    mBitmapMap.put(name, bitmap);
  }

  /**
   * Gets Bitmap for the name.
   */
  public Bitmap getBitmap(String name) {
    return mBitmapMap.get(name);
  }

  /**
   * Gets bitmaps for list of names.
   */
  public Bitmap[] getBitmaps(String... names) {
    // A name that is not found leaves a null entry at its index.
    Bitmap[] array = new Bitmap[names.length];
    for (int i = 0; i < names.length; i++) {
      array[i] = getBitmap(names[i]);
    }
    return array;
  }

  /**
   * Gets list of bitmap for list of names.
   */
  public List<Bitmap> getBitmapList(String... names) {
    // The list is fixed-size and backed by the array, so add and remove throw.
    return Arrays.asList(getBitmaps(names));
  }

  /**
   * Gets bitmap names in map.
   */
  public Set<String> getBitmapNames() {
    // This is a live view of the map. Removing a name here drops the bitmap without recycling it.
    return mBitmapMap.keySet();
  }

  /**
   * Loads sprite sequence from resource, and adds to map for the name.
   */
  public SpriteSequence loadSequence(Context ctx, String name, int bitmapResourceId) {
    // This bitmap is not put in mBitmapMap, so cleanup never recycles it.
    Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), bitmapResourceId);
    SpriteSequence seq = SpriteSequence.buildSequence(bitmap);
    addSequence(name, seq);
    return seq;
  }

  /**
   * Registers a sprite sequence to be loaded on first request by name.
   */
  public void addPendingSequence(Context ctx, String name, int bitmapResourceId) {
    // Only the context and resource id are kept. Decoding waits for the first getSequence, and the
    // same name registered again replaces the earlier entry.
    mDelayedLoads.put(name, new DelayedLoad(ctx, name, bitmapResourceId));
  }

  /**
   * Loads sprite sequence, split into number of sprites horizontally, add to map for name.
   */
  public SpriteSequence loadSequenceH(Context ctx, String name, Bitmap bitmap,
                                      int bitmapX, int bitmapY, int bitmapWidth, int bitmapHeight,
                                      int count) {
    SpriteSequence seq = SpriteSequence.buildSequenceH(
      bitmap, bitmapX, bitmapY, bitmapWidth, bitmapHeight, count);
    addSequence(name, seq);
    return seq;
  }

  /**
   * Adds sprite sequence for the name.
   */
  public void addSequence(String name, SpriteSequence spriteSequence) {
    // Nulls are rejected so that a null from getSequence can only mean the name is unknown.
    if (name == null) {
      throw new NullPointerException();
    }
    if (spriteSequence == null) {
      throw new NullPointerException();
    }
    mSpriteSequenceMap.put(name, spriteSequence);
  }

  /**
   * Gets sprite sequence by name.
   */
  public SpriteSequence getSequence(String name) {
    SpriteSequence seq = mSpriteSequenceMap.get(name);
    if (seq == null) {
      // loadSequence stores its result through addSequence, so the pending entry is used only
      // once. An unknown name yields null.
      BitmapMgr.DelayedLoad dl = mDelayedLoads.get(name);
      if (dl != null) {
        seq = loadSequence(dl.ctx, dl.name, dl.resId);
      }
    }

    return seq;
  }

  private Map<String, Bitmap> mBitmapMap;
  private Map<String, SpriteSequence> mSpriteSequenceMap;

  private Map<String, DelayedLoad> mDelayedLoads;

  private static class DelayedLoad {
    Context ctx;
    String name;
    int resId;
    DelayedLoad(Context ctx, String name, int resId) {
      this.ctx = ctx;
      this.name = name;
      this.resId = resId;
    }
  }
}
