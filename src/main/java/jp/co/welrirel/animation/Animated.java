package jp.co.welrirel.animation;

/** An object whose values are driven by the tracks of an AnimationController. */
public interface Animated {

  AnimationController getTimeline();

  void attach(AnimationController controller);

  void start();

  void addTrack(PropertyAnimation animation);

  void removeTrack(PropertyAnimation animation);

  PropertyAnimation getTrack(int index);

  int getTrackCount();

  void reset();

  boolean update(long time);

  /** Only sprites animate their alpha; others ignore it. */
  default void setAlphaAnimated() {
  }
}
