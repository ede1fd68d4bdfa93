package com.evdenia.common;

/**
 * Interface of the game world model.
 */
public interface GameUpdatable {
    /**
     * Called on the game thread once per tick. updateCount starts at 0 on each run and increases
     * by one per call.
     */
    void updateModel(int updateCount);
}
