/*
 * Switches clicks back on after applyState has saved changed data.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

class ShowListenerRunnable implements Runnable {
 final DeskTableSprite outer;

 ShowListenerRunnable(DeskTableSprite sprite) {
 this.outer = sprite;
 }

 @Override
 public void run() {
 this.outer.listener.setClickEnabled(true);
 }
}
