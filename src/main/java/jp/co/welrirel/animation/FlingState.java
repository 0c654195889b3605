/*
 * State entered from MomentumState after the release position is sampled; it does no per-frame
 * work and update returns false until start, cancel or reset moves on.
 */
package jp.co.welrirel.animation;

class FlingState extends AnimationState {

  final AnimationController animator;

  /* package */FlingState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    // Restarts the motion at position 0 with releasePosition, cast to long, as its start time,
    // then hands over to RunningState.
    animator.motion.setStart(0.0f, (long) animator.releasePosition);
    animator.currentState = animator.runningState;
  }

  @Override
  public boolean update(final long now) {
    return false;
  }

  @Override
  public void onRelease() {
    // Ignore
  }

  @Override
  public void applyFrame(final long now) {
    // Ignore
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
    return AnimationController.STATE_FLING;
  }

}
