/*
 * Initial state of every controller: update returns false and applyFrame does nothing; start moves
 * to RunningState and cancel to SettlingState.
 */
package jp.co.welrirel.animation;

class IdleState extends AnimationState {

  final AnimationController animator;

  /* package */IdleState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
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
    // Ignore
  }

  @Override
  public int getStateId() {
    return AnimationController.STATE_IDLE;
  }

}
