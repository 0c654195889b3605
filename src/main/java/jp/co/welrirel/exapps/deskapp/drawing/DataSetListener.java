/*
 * Callbacks for a data loader's contents changing or being reset.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;

public interface DataSetListener {
	public void onDataChanged(DataLoader data, boolean reset);
	public void onReset();
}
