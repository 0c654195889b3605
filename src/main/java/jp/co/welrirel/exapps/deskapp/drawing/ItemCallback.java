/*
 * Callback receiving the BasicItem whose change is being reported.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

public interface ItemCallback {
	void onItemChanged(BasicItem item);
}
