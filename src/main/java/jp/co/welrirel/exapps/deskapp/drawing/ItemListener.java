/*
 * Callbacks for a list: an item action (loader, index, selected flag) or a cancel.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;

public abstract interface ItemListener
{
  public abstract void onItemAction(DataLoader loader,int index, boolean selected);

  public abstract void onCancel();
}
