/*
 * Linear motion: position is startPosition plus velocity times the time elapsed since startTime.
 * setStart moves the origin without changing velocity, while restart changes velocity and keeps
 * position continuous; bounds and damping are stored and returned but do not enter getPosition.
 */
package jp.co.welrirel.animation;

public class MotionState {

  private float startPosition = 0.0f;

  private long startTime = 0;

  private long minPosition = 0;

  private long maxPosition = 0;

  private float velocity = 1.0f;

  private float damping = 1.0f;

  public float getPosition(final long time) {
    // Example: start 10 at time 100 with velocity 0.5, sampled at time 140, gives 30.
    return startPosition + velocity * (time - startTime);
  }

  public long getMinPosition() {
    return minPosition;
  }

  public void setDamping(final float dmp) {
    damping = dmp;
  }

  public void restart(final float vel, final int time) {
    // The position is sampled before startTime moves, so the new velocity applies from where the
    // motion stands at time.
    startPosition = getPosition(time);
    startTime = time;
    velocity = vel;
  }

  public void setStart(final float start, final long time) {
    startPosition = start;
    startTime = time;
  }

  public void setBounds(final int min, final int max) {
    minPosition = min;
    maxPosition = max;
  }

  public long getMaxPosition() {
    return maxPosition;
  }

  public long getStartTime() {
    return startTime;
  }

  public float getVelocity() {
    return velocity;
  }

  public float getDamping() {
    return damping;
  }
}
