package jp.co.welrirel.exapps.deskapp.app.book.page;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Waypoint;

/** Waypoint that hands the stored index to the title grid when reached. */
class SnapAnimation extends Waypoint {

  final TitleGridView host;
  private int index = -1;

  public SnapAnimation(TitleGridView host, float time, int index) {
    super(time);
    this.host = host;
    this.index = index;
  }

  @Override
  public void onReached(AnimationController controller) {
    // Passes the index stored at construction time, not the focus at the moment the waypoint is
    // reached.
    host.animateBounce(index);
  }
}
