package jp.co.welrirel.animation;

import java.util.ArrayList;

/**
 * Key frames of a fixed dimension at absolute times. Values are copied in, so a caller may reuse
 * its array. Between two frames the value is interpolated with the interpolator, or linearly when
 * none is set.
 */
public class KeyFrameSequence {

  private final int dimension;

  private final ArrayList<Long> times = new ArrayList<Long>();

  private final ArrayList<float[]> values = new ArrayList<float[]>();

  private Interpolator interpolator = null;

  public KeyFrameSequence(final int dimension) {
    this.dimension = dimension;
  }

  public int getDimension() {
    return dimension;
  }

  public void addKeyFrame(final long time, final float[] value) {
    times.add(time);
    values.add(copy(value, new float[dimension]));
  }

  /** Replaces frame index; an index just past the end adds the frame. */
  public void setKeyFrame(final int index, final long time, final float[] value) {
    if (index == times.size()) {
      addKeyFrame(time, value);
      return;
    }
    times.set(index, time);
    copy(value, values.get(index));
  }

  public void setInterpolator(final Interpolator interpolator) {
    this.interpolator = interpolator;
  }

  public long getKeyFrameTime(final int index) {
    return times.get(index);
  }

  public float[] getKeyFrameValue(final int index) {
    return values.get(index);
  }

  /**
   * Writes the value at time into out. Before the first frame it is the first value, after the
   * last frame the last value. Returns true while time is before the last frame.
   */
  public boolean getValue(final float time, final float[] out) {
    final int count = times.size();
    if (count == 0) {
      return false;
    }
    final long end = times.get(count - 1);
    if (time >= end) {
      copy(values.get(count - 1), out);
      return false;
    }
    int next = 0;
    while (next < count && times.get(next) <= time) {
      next++;
    }
    if (next == 0) {
      copy(values.get(0), out);
      return true;
    }
    final long t0 = times.get(next - 1);
    final long t1 = times.get(next);
    float progress = (time - t0) / (float) (t1 - t0);
    if (interpolator != null) {
      progress = interpolator.ease(progress);
    }
    final float[] from = values.get(next - 1);
    final float[] to = values.get(next);
    final int n = Math.min(dimension, out.length);
    for (int i = 0; i < n; i++) {
      out[i] = from[i] + (to[i] - from[i]) * progress;
    }
    return true;
  }

  private float[] copy(final float[] src, final float[] dst) {
    System.arraycopy(src, 0, dst, 0, Math.min(Math.min(src.length, dst.length), dimension));
    return dst;
  }
}
