package com.evdenia.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to load and play sounds.
 *
 */
public class AudioMgr {

  /**
   * Constructs an object to play back audios with explicit app context and max number of streams to play.
   */
  public AudioMgr(Context _appContext, int maxChannelStreams) {
    mAppContext = _appContext;
    // The pool plays on the music stream, and playSound scales volume by that same stream, so the
    // two must stay in step.
    mSoundPool = new SoundPool(maxChannelStreams, AudioManager.STREAM_MUSIC, 0);
    mAudioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
  }

  private static AudioMgr sAudioMgr;

  /**
   * Initializes the default manager.
   */
  public static void initDefaultMgr(Context _appContext, int maxChannelStreams) {
    sAudioMgr = new AudioMgr(_appContext, maxChannelStreams);
  }

  /**
   * Cleans up resources used by default manager.
   */
  public static void releaseDefaultMgr() {
    // A second call, or a call before initDefaultMgr, does nothing.
    if (sAudioMgr != null) {
      sAudioMgr.mSoundPool.release();
      sAudioMgr = null;
    }
  }

  /**
   * Returns the default audio manager.
   */
  public static AudioMgr getDefaultMgr() {
    // Null before initDefaultMgr and after releaseDefaultMgr.
    return sAudioMgr;
  }

  /**
   * Loads the sound with sound resource Id, sounds identified by resource Id.
   */
  public void loadSound(int soundResourceId) {
    loadSound(soundResourceId, soundResourceId);
  }

  /**
   * Loads the sound resource with explicit sound Id and sound resource Id.
   */
  public void loadSound(int soundId, int soundResourceId) {
    // A soundId that is already loaded is skipped, even with another resource id, so the first
    // load wins.
    if (!mSoundPoolMap.containsKey(soundId)) {
      // The map holds the sample id that the pool returns, not the resource id. An id never loaded
      // makes get return null, and unboxing that throws NullPointerException.
      mSoundPoolMap.put(soundId, mSoundPool.load(mAppContext, soundResourceId, 1));
    }
  }

  /**
   * Plays the sound resource identified by sound Id.
   *
   * @param soundId sound Id
   * @param priority priority of the played stream
   * @param loop loop count, specify -1 to loop the sound forever
   * @return stream Id of the played sound
   */
  public int playSound(int soundId, int priority, int loop) {
    // Volume is the fraction of the music stream's current level, e.g. level 6 of max 15 gives
    // 0.4. The float field makes the division fractional.
    float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    return mSoundPool.play(
      mSoundPoolMap.get(soundId), streamVolume, streamVolume,
      priority, loop, 1f);
  }

  /**
   * Stops the playing stream identified by streamId.
   *
   * @param streamId stream Id returned by playSound
   */
  public void stopSound(int streamId) {
    mSoundPool.stop(streamId);
  }

  private Map<Integer, Integer> mSoundPoolMap;

  private Context mAppContext;
  private SoundPool mSoundPool;
  private AudioManager mAudioManager;

  {
    mSoundPoolMap = new HashMap<Integer, Integer>();
  }
}
