/*
 * Drives a set of property tracks and position-triggered waypoints through a state machine of
 * AnimationState objects. Each public action (start, release, cancel, reset, update, applyFrame)
 * is forwarded to currentState, and the states switch currentState and edit the package fields
 * position, releasePosition and motion. During a frame, tick samples the shared MotionState at the
 * given time, calls onReached on each waypoint crossed between the old and new position, and
 * stores the new position. Waypoints are kept sorted by position, so the first and last entries
 * bound the range in which tick reports activity.
 */
package jp.co.welrirel.animation;

import java.util.ArrayList;

/** Runs animations through a set of states and fires waypoints. */
public class AnimationController {

  /**
   * Ids returned by getStateId of the matching state classes; getState exposes the id of the
   * current state.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_PRESSED = 1;
  public static final int STATE_FLING = 2;
  public static final int STATE_RUNNING = 3;
  public static final int STATE_SETTLING = 4;
  public static final int STATE_MOMENTUM = 5;
  public static final int STATE_RELEASING = 6;

  /* package */float position = 0;

  /* package */float releasePosition = 0;

  /* package */boolean enabled = true;

  /**
   * Set by addWaypoint and clearWaypoints and cleared at the start of tick; while set, tick's
   * waypoint loop stops, so a list change made from inside onReached ends that pass over the list.
   */
  private boolean cancelled = false;

  /* package */AnimationPlayer tracks = new AnimationPlayer();

  /* package */MotionState motion = new MotionState();

  /**
   * Kept in ascending position order by findInsertIndex; getFirstPosition and getLastPosition rely
   * on that order.
   */
  private ArrayList waypoints = new ArrayList();

  /* package */AnimationState pressedState = new PressedState(this);

  /* package */AnimationState settlingState = new SettlingState(this);

  /* package */AnimationState flingState = new FlingState(this);

  /* package */AnimationState momentumState = new MomentumState(this);

  /* package */AnimationState runningState = new RunningState(this);

  /* package */AnimationState releasingState = new ReleasingState(this);

  /* package */AnimationState idleState = new IdleState(this);

  /* package */AnimationState currentState = idleState;

  /**
   * Returns the index of the first waypoint whose position is strictly greater than pos, or the
   * list size if there is none, so a waypoint equal to an existing position goes after it.
   * Example: positions 10 and 20 with pos 20 give index 2.
   */
  private int findInsertIndex(final float pos) {
    int i;
    for (i = 0; i < waypoints.size(); i++) {

      final Waypoint pt = (Waypoint) waypoints.get(i);
      if (pt != null) {
        if (pos < pt.getPosition()) {
          break;
        }
      }
    }
    return i;
  }

  /**
   * Returns whether position was inside the waypoint range before this step: at or below the last
   * waypoint when velocity is not negative, at or above the first when it is. With no waypoints
   * the bounds -1 and Float.MAX_VALUE make it false for any position from 0 up to below
   * Float.MAX_VALUE.
   */
  final boolean tick(final long time) {

    cancelled = false;
    final float newPosition = motion.getPosition(time);

    boolean active;
    if (motion.getVelocity() >= 0) {
      active = position <= getLastPosition();
    } else {
      active = position >= getFirstPosition();
    }

    float pos;
    Waypoint pt;
    for (int i = 0; i < waypoints.size(); i++) {
      if (!active || cancelled) {
        break;
      }
      pt = (Waypoint) waypoints.get(i);
      if (pt != null) {
        pos = pt.getPosition();
        final boolean predicate = pt.isFired();
        // Moving forward, a waypoint fires when it lies in [position, newPosition) and is not
        // marked fired; moving backward, when it lies in (newPosition, position] and is marked
        // fired. Example: position 5 to 8 fires an unfired waypoint at 5 but not one at 8.
        if (pos >= position && pos < newPosition && !predicate) {
          pt.onReached(this);
        } else if (pos <= position && pos > newPosition && predicate) {
          pt.onReached(this);
        }
      }
    }

    // Stored even when active is false, so the next tick measures its crossing from here.
    position = newPosition;
    return active;
  }

  private float getFirstPosition() {
    float p;
    if (0 < waypoints.size()) {
      final Waypoint pt = (Waypoint) waypoints.get(0);
      p = pt.getPosition();
    } else {
      p = Float.MAX_VALUE;
    }
    return p;
  }

  private float getLastPosition() {
    float p;
    final int i = waypoints.size() - 1;
    if (i >= 0) {
      final Waypoint pt = (Waypoint) waypoints.get(i);
      p = pt.getPosition();
    } else {
      p = -1;
    }
    return p;
  }

  public int getState() {
    return currentState.getStateId();
  }

  /** The number of tracks being played: 0 while idle, else every track. */
  public int getRunningCount() {
    return currentState == idleState ? 0 : tracks.getTrackCount();
  }

  /**
   * A null motion is ignored; otherwise every track already added is given the new motion as well.
   */
  public void setMotion(final MotionState motion) {
    if (motion != null) {
      this.motion = motion;

      final int count = tracks.getTrackCount();
      for (int i = 0; i < count; ++i) {
        tracks.getTrack(i).setMotion(motion);
      }
    }
  }

  public void addWaypoint(final Waypoint waypoint) {

    // Waypoints with a negative position are dropped without notice. Setting cancelled ends a tick
    // pass in progress when this is called from onReached.
    if (waypoint != null && waypoint.getPosition() >= 0) {
      cancelled = true;
      final int index = findInsertIndex(waypoint.getPosition());
      waypoints.add(index, waypoint);
    }
  }

  public void addLayer(final LayerProperties layer) {
    tracks.applyTo(layer);
  }

  /**
   * The animation is bound to the motion current at the time of this call.
   */
  public void addAnimation(final PropertyAnimation anim, final float[] buf) {
    tracks.addTrack(anim, buf);
    anim.setMotion(motion);
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * The current state may replace currentState during the call; the flag is that state's own, for
   * example always true in RunningState and always false in IdleState.
   */
  public boolean update(final long now) {
    return currentState.update(now);
  }

  public void applyFrame(final long now) {
    currentState.applyFrame(now);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void cancel() {
    currentState.onCancel();
  }

  public void reset() {
    currentState.reset();
  }

  public void release() {
    currentState.onRelease();
  }

  public void start() {
    currentState.onStart();
  }

  public MotionState getMotion() {
    return motion;
  }

  public void resetTracks() {
    tracks.clear();
  }

  /**
   * Sets cancelled so a tick pass in progress stops at its next check.
   */
  public void clearWaypoints() {
    cancelled = true;
    waypoints.clear();
  }

}
