package com.evdenia.common;

import android.graphics.Canvas;

/**
 * A game element that is renderable, such as player sprite, enemy sprite and bullet sprite.
 *
 */
public interface GameRenderable {
  /**
   * Renders on canvas.
   */
  public void renderDisplay(Canvas canvas, float interpolation);
}
