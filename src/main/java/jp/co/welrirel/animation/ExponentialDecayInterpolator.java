/*
 * Eases time along (1 - e^(-decayRate * time / friction)) / decayRate, a curve that rises fast and
 * flattens toward 1 / decayRate.
 */
package jp.co.welrirel.animation;

public class ExponentialDecayInterpolator implements Interpolator {

  public static final float DEFAULT_DECAY_RATE = 1.0f;

  public static final float DEFAULT_FRICTION = 0.16f;

  private float decayRate;

  private float friction;

  public ExponentialDecayInterpolator() {
    decayRate = DEFAULT_DECAY_RATE;
    friction = DEFAULT_FRICTION;
  }

  public ExponentialDecayInterpolator(final float newDecayRate,
      final float newFriction) {
    decayRate = newDecayRate;
    friction = newFriction;
  }

  @Override
  public float ease(final float time) {
    // With the defaults 1 and 0.16, time 0.16 gives 1 - e^-1, about 0.632.
    return (float) (1.0 / decayRate * (1.0 - Math.exp(-decayRate * time
        / friction)));
  }
}
