/*
 * Eases a single float from its current value to a new target over a duration in seconds along a
 * half-cosine curve, with times given in milliseconds. A startTime of 0 means idle: getValue then
 * returns startValue directly, and interpolate sets startTime back to 0 once the duration has
 * passed.
 */
package jp.co.welrirel.animation;

public final class CosineTween {

  public static final float MS_TO_SECONDS = 0.001f;

  public static final float MS_TO_SECONDS_FACTOR = 0.001f;

  public static final float HALF = 0.5f;

  public static final float PI_FLOAT = (float) Math.PI;

  private float delta;

  private float duration;

  private float startValue;

  /**
   * 0 doubles as the idle marker, so a tween started at time 0 reports not running.
   */
  private long startTime;

  public CosineTween(final float initial) {
    startValue = initial;
    startTime = 0;
  }

  private float interpolate(final long now) {
    final float t = (now - startTime) * MS_TO_SECONDS / duration;
    final float result;

    if (t >= 1.0f) {
      startTime = 0;
      result = startValue;
    } else {
      // f runs from 0 to 1 as t does, so the result moves from startValue + delta to startValue;
      // at t = 0.5, f = 0.5 and the result is halfway.
      final float f = HALF - (float) Math.cos(t * PI_FLOAT) * HALF;
      result = startValue + (1.0f - f) * delta;
    }
    return result;
  }

  public float getRemaining(final long now) {
    // Seconds left, never negative; example: duration 0.5 and 200 ms elapsed give 0.3.
    final float elapsed = (now - startTime) * MS_TO_SECONDS_FACTOR;
    final float remaining;

    if (duration > elapsed) {
      remaining = duration - elapsed;
    } else {
      remaining = 0.0f;
    }
    return remaining;
  }

  public void setStartValue(final float value) {
    startValue = value;
    startTime = 0;
  }

  public void start(final float value, final float seconds,
      final long now) {
    // delta is taken before startValue is replaced, so the tween begins at the value shown at now,
    // whether idle or mid-tween.
    delta = getValue(now) - value;
    startValue = value;
    duration = seconds;
    startTime = now;
  }

  public boolean isRunning() {
    return startTime != 0;
  }

  public float getValue(final long time) {
    return startTime == 0 ? startValue : interpolate(time);
  }

  public void stop() {
    startTime = 0;
  }

}
