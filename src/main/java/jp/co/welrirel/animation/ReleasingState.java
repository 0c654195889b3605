/*
 * State reached by start from Pressed, Settling or Momentum. Its next update samples the motion
 * into releasePosition, restarts the motion from that point at now and moves to RunningState,
 * returning true; release moves to MomentumState and cancel to SettlingState.
 */
package jp.co.welrirel.animation;

class ReleasingState extends AnimationState {

  final AnimationController animator;

  /* package */ReleasingState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    // Ignore
  }

  @Override
  public boolean update(final long now) {
    animator.releasePosition = animator.motion.getPosition(now);
    animator.motion.setStart(animator.releasePosition, now);
    animator.currentState = animator.runningState;
    return true;
  }

  @Override
  public void onRelease() {
    animator.currentState = animator.momentumState;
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
    return AnimationController.STATE_RELEASING;
  }

}
