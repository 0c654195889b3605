/*
 * State reached by release from Pressed, Running or Releasing. Its next update samples the motion
 * at that time into releasePosition, restarts the motion from there and moves to FlingState,
 * returning false; start moves to ReleasingState instead.
 */
package jp.co.welrirel.animation;

class MomentumState extends AnimationState {

  final AnimationController animator;

  /* package */MomentumState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    animator.currentState = animator.releasingState;
  }

  @Override
  public boolean update(final long now) {

    animator.releasePosition = animator.motion.getPosition(now);
    // Restarting at the sampled position and at now keeps getPosition continuous: at now it
    // returns releasePosition again.
    animator.motion.setStart(animator.releasePosition, now);
    animator.currentState = animator.flingState;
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
    return AnimationController.STATE_MOMENTUM;
  }

}
