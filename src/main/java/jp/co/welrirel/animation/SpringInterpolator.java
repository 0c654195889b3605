package jp.co.welrirel.animation;

/** Damped spring ease: overshoots the end value slightly and settles on it. */
public class SpringInterpolator implements Interpolator {

  private static final float DAMPING = 6.0f;

  private static final float FREQUENCY = 1.5f;

  @Override
  public float ease(final float time) {
    // 0 maps to 0; at 1 the remaining swing is e^-6, about 0.0025.
    return (float) (1.0 - Math.exp(-DAMPING * time)
        * Math.cos(2.0 * Math.PI * FREQUENCY * time));
  }
}
