/*
 * State entered from SettlingState's update. Each update advances the tracks and the waypoint tick
 * and returns true; once neither reports activity while the controller is enabled, it resets to
 * idle.
 */
package jp.co.welrirel.animation;

class PressedState extends AnimationState {

  final AnimationController animator;

  /* package */PressedState(final AnimationController animator) {
    super(animator);
    this.animator = animator;
  }

  @Override
  public void onStart() {
    animator.currentState = animator.releasingState;
  }

  @Override
  public boolean update(final long now) {
    // Non-short-circuit | runs both calls every frame; with || a true from tracks.update would
    // skip tick and its waypoints.
    final boolean repaint = animator.tracks.update(now) | animator.tick(now);

    if (!repaint && animator.enabled) {
      reset();
    }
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
    return AnimationController.STATE_PRESSED;
  }

}
