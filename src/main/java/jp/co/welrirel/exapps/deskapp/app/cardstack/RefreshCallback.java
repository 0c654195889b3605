/*
 * Ends the slot-1 float started by refresh2: sends event 6 with 0, re-enables parent gestures,
 * clears the list focus and removes the floating copy.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.drawing.ItemCallback;

class RefreshCallback implements ItemCallback {
 final DeskTableSprite outer;

 RefreshCallback(DeskTableSprite sprite) {
 this.outer = sprite;
 }

 @Override
 public void onItemChanged(BasicItem item) {
 this.outer.notifyEvent(6, Integer.valueOf(0));
 ((TabSprite) this.outer.getParentSprite()).setIgnoreGestures(false);

 ((DeskItemManager) this.outer.spriteList).setFocusedItem((DeskTableItem) null);

 if (this.outer.hoverSprite != null) {
 this.outer.hoverSprite.remove();
 this.outer.hoverSprite = null;
 }
 }
}
