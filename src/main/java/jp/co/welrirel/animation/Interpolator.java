package jp.co.welrirel.animation;

/** Maps the linear progress of a key-frame segment (0 to 1) to an eased progress. */
public interface Interpolator {

  float ease(float time);
}
