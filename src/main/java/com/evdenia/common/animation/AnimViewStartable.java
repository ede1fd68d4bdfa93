package com.evdenia.common.animation;

/**
 * Consumers of animation should usually not need to implement this
 * themselves and instead use {@link AnimView} or {@link AnimViewSet}.
 */
public interface AnimViewStartable {

    /**
     * Starting with a Runnable lets a parent set know when this animation has finished.
     */
    public void start();
    public void start(Runnable doneListener);
}
