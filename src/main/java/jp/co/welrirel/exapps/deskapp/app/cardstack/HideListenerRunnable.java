/*
 * Switches clicks off on the table's input controller; posted by postDialogTask.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

class HideListenerRunnable implements Runnable {
 final DeskTableSprite outer;

 HideListenerRunnable(DeskTableSprite sprite) {
 this.outer = sprite;
 }

 @Override
 public void run() {
 this.outer.listener.setClickEnabled(false);
 }
}
