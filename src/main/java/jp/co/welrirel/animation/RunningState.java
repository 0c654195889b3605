/*
 * Active playback state: update only reports true, while applyFrame does the per-frame work by
 * advancing the tracks and then the waypoint tick at the same time. Release moves to
 * MomentumState, cancel to SettlingState and reset to idle.
 */
package jp.co.welrirel.animation;

class RunningState extends AnimationState {

  final AnimationController animator;

  /* package */RunningState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    // Ignore
  }

  @Override
  public boolean update(final long now) {
    return true;
  }

  @Override
  public void onRelease() {
    animator.currentState = animator.momentumState;
  }

  @Override
  public void applyFrame(final long now) {
    // Tracks advance before tick, and the flags both calls return are dropped.
    animator.tracks.update(now);
    animator.tick(now);
  }

  @Override
  public void onCancel() {
    animator.currentState = animator.settlingState;
  }

  @Override
  public void reset() {
    animator.position = 0.0f;
    animator.releasePosition = 0.0f;
    animator.currentState = animator.idleState;
  }

  @Override
  public int getStateId() {
    return AnimationController.STATE_RUNNING;
  }

}
