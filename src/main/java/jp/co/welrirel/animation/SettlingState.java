/*
 * State reached by cancel. Its single update re-anchors the motion at releasePosition and now,
 * advances the tracks, switches to PressedState and then runs tick; start moves to ReleasingState.
 */
package jp.co.welrirel.animation;

class SettlingState extends AnimationState {

  final AnimationController animator;

  /* package */SettlingState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    animator.currentState = animator.releasingState;
  }

  @Override
  public boolean update(final long now) {
    animator.motion.setStart(animator.releasePosition, now);
    animator.tracks.update(now);
    // currentState changes before tick, so an onReached callback that calls the controller reaches
    // PressedState, not this state.
    animator.currentState = animator.pressedState;
    animator.tick(now);
    return true;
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
    // Ignore
  }

  @Override
  public void reset() {
    animator.position = 0.0f;
    animator.releasePosition = 0.0f;
    animator.currentState = animator.idleState;
  }

  @Override
  public int getStateId() {
    return AnimationController.STATE_SETTLING;
  }

}
