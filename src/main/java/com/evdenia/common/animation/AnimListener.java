/*
 * Empty animation event callbacks that receive a caller-supplied context; override only the ones
 * you need.
 */
package com.evdenia.common.animation;

public abstract class AnimListener<T> {

    public void onStart(T context) {}
    public void onCancel(T context) {}
    public void onEnd(T context) {}
    public void onRepeat(T context) {}
    public void onUpdate(T context) {}
}
