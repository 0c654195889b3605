/*
 * Static helpers for animation values: clamping, interpolation and easing, a hit test, a damped
 * step toward a target, distance-based duration scaling, and copying between scene objects and
 * flat float buffers. The pack and unpack pairs share one buffer layout, colors as alpha, red,
 * green, blue and points or vectors as x, y, z, matching the component counts in
 * PropertyAnimation. Shared interpolator instances are exposed as constants.
 */
package jp.co.welrirel.animation;

import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Vector3;

public class MotionUtils {

  public static final int LONG_DURATION_MS = 2000;

  public static final int SHORT_DURATION_MS = 530;

  public static final int MEDIUM_DURATION_MS = 760;

  public static final int DEFAULT_DURATION_MS = 500;

  public static final int MIN_DURATION_MS = 100;

  private static final float SPRING_FACTOR = 4.0f;

  private static final float EPSILON_F = 1.0e-4f;

  public static final SpringInterpolator DEFAULT_INTERPOLATOR = new SpringInterpolator();

  public static final ExponentialDecayInterpolator EXPONENTIAL_INTERPOLATOR = new ExponentialDecayInterpolator();

  public static final QuadOutInterpolator QUAD_OUT_INTERPOLATOR = new QuadOutInterpolator();

  public static final float easeOutCubic(final float t) {
    // Inputs below 0.01 snap to 0; otherwise 1 - (1 - t)^3, so t = 0.5 gives 0.875.
    return t < 0.01f ? 0.0f : (float) (1.0f - Math.pow(1.0f - t, 3));
  }

  public static final float max(final float a, final float b) {
    return a < b ? b : a;
  }

  public static final float approachWithSpeed(final float value,
      final float target, final float speed) {
    // Speed is scaled by SPRING_FACTOR, so speed 0.1 moves 40% of the gap per call.
    return approach(value, target, SPRING_FACTOR * speed);
  }

  public static final int clampInt(final int value, final int min,
      final int max) {
    int v = value;
    // If min exceeds max, values below min still return min, since that test runs first.
    if (value < min) {
      v = min;
    } else if (value > max) {
      v = max;
    }
    return v;
  }

  /** Scales the duration by the remaining distance relative to the full distance. */
  public static long estimateDuration(final float[] initial,
      final float[] start, final float[] target, final long duration) {
    // Both distances are summed per component. Example: full 10, remaining 4, duration 500 gives
    // 200. When there is no full distance, the result is 0.
    float total = 0;
    float remaining = 0;
    for (int i = 0; i < initial.length; i++) {
      remaining += Math.abs(target[i] - start[i]);
      total += Math.abs(target[i] - initial[i]);
    }
    return total != 0 ? (long) (duration * (remaining / total)) : 0;
  }

  public static void packQuad(final ColorState quad, final float[] buffer) {
    buffer[0] = quad.alpha;
    buffer[1] = quad.red;
    buffer[2] = quad.green;
    buffer[3] = quad.blue;
  }

  public static void packVector(final Vector3 vec, final float[] buffer) {
    buffer[0] = vec.getX();
    buffer[1] = vec.getY();
    buffer[2] = vec.getZ();
  }

  public static final void lerpPoint(final Point3 start, final Point3 target,
      final float delta) {
    // Each axis moves independently, so axes can reach the target on different calls.
    final float factor = SPRING_FACTOR * delta;
    start.x = approach(start.x, target.x, factor);
    start.y = approach(start.y, target.y, factor);
    start.z = approach(start.z, target.z, factor);
  }

  public static void packPoint(final Point3 point, final float[] buffer) {
    buffer[0] = point.x;
    buffer[1] = point.y;
    buffer[2] = point.z;
  }

  public static void unpackQuad(final float[] buffer, final ColorState quad) {
    quad.alpha = buffer[0];
    quad.red = buffer[1];
    quad.green = buffer[2];
    quad.blue = buffer[3];
  }

  public static void unpackVector(final float[] buffer, final Vector3 vec) {
    vec.setX(buffer[0]);
    vec.setY(buffer[1]);
    vec.setZ(buffer[2]);
  }

  public static void unpackPoint(final float[] buffer, final Point3 point) {
    point.x = buffer[0];
    point.y = buffer[1];
    point.z = buffer[2];
  }

  public static final boolean contains(final float left, final float right,
      final float top, final float bottom, final float x, final float y) {
    // Edges count as inside; top is the smaller y, since y < top is outside.
    return !(x < left || x > right || y < top || y > bottom);
  }

  public static final float min(final float a, final float b) {
    return a > b ? b : a;
  }

  public static final float clampFloat(final float value, final float min,
      final float max) {
    float v = value;
    if (value < min) {
      v = min;
    } else if (value > max) {
      v = max;
    }
    return v;
  }

  public static final float maxValue(final float a, final float b) {
    return a > b ? a : b;
  }

  public static final float lerp(final float a, final float b, final float t) {
    final float scaled = b - a;
    // t outside 0..1 extrapolates: a 0, b 10, t 1.5 gives 15.
    return a + scaled * t;
  }

  /**
   * Moves value by the fraction speed of the gap to target. A step smaller than EPSILON_F snaps to
   * target, and a step that would pass target lands on it. Example: value 0, target 10, speed 0.4
   * gives 4; speed 1.5 gives 10.
   */
  private static float approach(final float value, final float target,
      final float speed) {
    float v = value;
    if (v != target) {
      float newValue = v + (target - v) * speed;
      if (Math.abs(newValue - v) < EPSILON_F) {
        return target;
      }
      if (!((v > target && newValue < target))
          && !((v < target && newValue > target))) {
        v = newValue;
      } else {
        v = target;
      }
    }
    return v;
  }
}
