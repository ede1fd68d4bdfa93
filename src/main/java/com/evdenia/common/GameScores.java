/*
 * Keeps a fixed table of high scores sorted highest first. init fills every slot with a
 * placeholder whose score is -1, so any score of 0 or more qualifies. addScore overwrites the
 * last, lowest slot and re-sorts, and toJson and fromJson persist the array. init or fromJson must
 * fill the slots before the other methods run, because the array starts with null entries.
 */
package com.evdenia.common;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scores in a game.
 *
 */
public class GameScores {
  public GameScores() {
  }

  public void init() {
    for (int i = 0; i < MAX_SCORES; i++) {
      mScores[i] = new GameScore();
      mScores[i].set(-1, -1, "", 0L);
    }
  }

  public JSONObject toJson() throws JSONException {
    JSONObject jsonObj = new JSONObject();

    JSONArray arrayScores = new JSONArray();

    for (int i = 0; i < mScores.length; i++) {
      arrayScores.put(mScores[i].toJson());
    }
    jsonObj.put("mScores", arrayScores);

    return jsonObj;
  }

  public void fromJson(JSONObject jsonObj) throws JSONException {
    JSONArray arrayScores = jsonObj.optJSONArray("mScores");
    // Stored entries beyond MAX_SCORES are ignored. With fewer entries, or none stored, the
    // remaining slots keep their current objects.
    for (int i = 0; (arrayScores != null)&&(i < arrayScores.length())&&(i < mScores.length); i++) {
      mScores[i] = new GameScore();
      mScores[i].fromJson(arrayScores.getJSONObject(i));
    }
  }

  /**
   * Only a strictly lower entry qualifies a score, so if the lowest is 20, a score of 20 returns
   * false.
   */
  public boolean qualified(int score) {
    boolean result = false;
    for (int i = 0; i < MAX_SCORES; i++) {
      if (mScores[i].getScore() < score) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Placeholder slots carry timestamp 0, so a lookup of 0 matches them.
   */
  public boolean timestampExists(long timestamp) {
    boolean result = false;
    for (int i = 0; i < MAX_SCORES; i++) {
      if (mScores[i].getTimestamp() == timestamp) {
        result = true;
        break;
      }
    }
    return result;
  }

  public void addScore(int score, int level, String name, long timestamp) {
    if (qualified(score)) {
      // replace the lowest score, then re-sort in descending order
      mScores[MAX_SCORES-1].set(score, level, name, timestamp);
      // Arrays.sort is stable for objects, so the new entry stays after existing entries with an
      // equal score.
      Arrays.sort(mScores);
    }
  }

  public GameScore[] getGameScores() {
      return mScores;
  }

  /**
   * The length comes from MAX_SCORES when the instance is created.
   */
  private GameScore[] mScores = new GameScore[MAX_SCORES];

  public static int MAX_SCORES = 10;
}
