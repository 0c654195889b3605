/*
 * Implements the tab sprite's SpriteCallback by forwarding each call to the owning TabGroupPart's
 * toolbar, its scroll indicator, the background or the tab state. It keeps no state of its own and
 * reads the owner's fields at call time. Those fields are set in the TabGroupPart constructor
 * before this callback is registered.
 */
package jp.co.welrirel.exapps.deskapp.app.tab.group;

import jp.co.welrirel.exapps.deskapp.app.cardstack.SpriteStatus;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.SpriteCallback;
import jp.co.welrirel.ui.effect.ScrollBar;

class TabGroupCallback implements SpriteCallback {

  final TabGroupPart owner;

  TabGroupCallback(TabGroupPart tabGroupPart) {
    super();
    owner = tabGroupPart;
  }

  @Override
  public int getState() {
    return owner.toolbar.getState();
  }

  /**
   * Despite the name, this scrolls the toolbar's indicator by x.
   */
  @Override
  public void setState(int x) {
    owner.toolbar.getIndicator().scrollBy(x);
  }

  @Override
  public void dispatchEvent(int what, Object data) {
    owner.toolbar.setState(what, data);
  }

  @Override
  public void setEnabledFlag(Boolean enabled) {
    // setEnabledFlag and setLoading both end in setFlagThree, so whichever is called last decides
    // that flag.
    owner.toolbar.setFlagThree(enabled);
  }

  @Override
  public void setIndex(Integer index) {
    owner.toolbar.onSelectionChanged(index);
  }

  @Override
  public void setSource(SpriteStatus status) {
    // Applies the offsets and scroll delta, sets the track length to the indicator's current
    // height, and moves the indicator bounds only when that height differs from status.height.
    // Example: a height of 200 against a status height of 240 moves the bounds; 240 against 240
    // leaves them.
    ScrollBar indicator = owner.toolbar.getIndicator();
    indicator.setStartOffset(status.startOffset);
    indicator.setEndOffset(status.endOffset);
    indicator.scrollBy(status.scrollDelta);
    indicator.setTrackLength((int) indicator.getHeight());
    if ((int) indicator.getHeight() != status.height) {
      owner.toolbar.setIndicatorBounds(status.x, status.y, status.width, status.height);
    }
  }

  @Override
  public void setFlag(boolean enabled) {
    owner.background.setEnabled(enabled);
  }

  @Override
  public void setSelected(boolean selected) {
  }

  @Override
  public void reset() {
    owner.toolbar.updateBadge();
  }

  @Override
  public void setVisible(boolean visible) {
    owner.toolbar.setFlagTwo(visible);
  }

  @Override
  public void setMode(int index) {
    owner.toolbar.selectTab(index);
  }

  @Override
  public int getMode() {
    // Mode and page are read from and written to the owner's tab state, not the toolbar.
    return owner.tabState.getState();
  }

  @Override
  public void setEditable(boolean editable) {
    owner.toolbar.setFlagZero(editable);
  }

  @Override
  public void setPage(int page) {
    owner.tabState.setState(page);
  }

  @Override
  public void setLoading(boolean loading) {
    owner.toolbar.setFlagThree(loading);
  }

  @Override
  public void setEnabled(boolean enabled) {
    owner.toolbar.setIndicatorVisible(enabled);
  }
}
