/*
 * Base of the controller's states: each subclass answers the forwarded calls by editing the
 * controller's fields and switching currentState, and reports a STATE_ id.
 */
package jp.co.welrirel.animation;

abstract class AnimationState {

  final AnimationController controller;

  /* package */AnimationState(final AnimationController animator) {
    this.controller = animator;
  }

  public abstract void onStart();

  public abstract boolean update(final long now);

  public abstract void onRelease();

  public abstract void applyFrame(final long now);

  public abstract void onCancel();

  public abstract void reset();

  public abstract int getStateId();
}
