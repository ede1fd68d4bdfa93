/*
 * Holds one high-score entry (score, level, name and timestamp). It round-trips through a JSON
 * object keyed by the field names, and it orders entries so that higher scores come first.
 */
package com.evdenia.common;

import org.json.JSONException;
import org.json.JSONObject;

public class GameScore implements Comparable<GameScore> {
  private int mScore;
  private int mLevel;
  private String mName;
  private long mTimestamp;  /* identifies a score, also when it is tied with others */

  public GameScore() {
  }

  public void set(int score, int level, String name, long timestamp) {
    mScore = score;
    mLevel = level;
    mName = name;
    mTimestamp = timestamp;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject jsonObj = new JSONObject();
    jsonObj.put("mScore", mScore);
    jsonObj.put("mLevel", mLevel);
    jsonObj.put("mName", mName);
    jsonObj.put("mTimestamp", mTimestamp);
    return jsonObj;
  }

  /**
   * A missing key becomes 0, or an empty name, instead of throwing.
   */
  public void fromJson(JSONObject jsonObj) throws JSONException {
    mScore = jsonObj.optInt("mScore", 0);
    mLevel = jsonObj.optInt("mLevel", 0);
    mName = jsonObj.optString("mName", "");
    mTimestamp = jsonObj.optLong("mTimestamp", 0L);
  }

  public int getScore() {
      return mScore;
  }

  public int getLevel() {
    return mLevel;
  }

  public String getName() {
      return mName;
  }

  public long getTimestamp() {
    return mTimestamp;
  }

  @Override
  public int compareTo(GameScore b) {
    // With this at 50 and b at 80 the result is 30, so this sorts after b; equal scores compare as
    // 0.
    return b.mScore - mScore; // sort by score in descending order
  }
}
