/*
 * Abstract marker at a fixed position whose subclasses act in onReached. The fired flag picks the
 * direction in tick: unfired waypoints fire when moving forward, fired ones when moving backward.
 */
package jp.co.welrirel.animation;

/** Specifies a particular position within the animation. */
public abstract class Waypoint {

  private boolean fired;

  private float position;

  public Waypoint(final float position) {
    this.position = position;
  }

  public abstract void onReached(AnimationController animator);

  public void setFired(final boolean fired) {
    this.fired = fired;
  }

  public boolean isFired() {
    return fired;
  }

  public float getPosition() {
    return position;
  }
}
