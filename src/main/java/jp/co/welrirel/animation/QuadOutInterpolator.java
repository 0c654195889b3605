/*
 * Quadratic ease-out, 1 - (1 - t)^2, so t = 0.5 gives 0.75.
 */
package jp.co.welrirel.animation;

public class QuadOutInterpolator implements Interpolator {

  @Override
  public final float ease(final float time) {
    return 1.0f - (1.0f - time) * (1.0f - time);
  }

}
