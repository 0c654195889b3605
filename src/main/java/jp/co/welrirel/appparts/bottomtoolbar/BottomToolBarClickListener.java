package jp.co.welrirel.appparts.bottomtoolbar;

import android.view.View;

/**
 * ボトムツールバーアイテムのイベントリスナです。
 */

public interface BottomToolBarClickListener {

	/**
	 * アイテム１イベントリスナ
	 * @param btn 該当アイテム
	 */
    public void onItem1Click(View btn);

    /**
     * アイテム２イベントリスナ
     * @param btn 該当アイテム
     */
    public void onItem2Click(View btn);

    /**
     * アイテム３イベントリスナ
     * @param btn 該当アイテム
     */
    public void onItem3Click(View btn);

    /**
     * アイテム４イベントリスナ
     * @param btn 該当アイテム
     */
    public void onItem4Click(View btn);

    /**
     * アイテム６イベントリスナ
     * @param btn 該当アイテム
     */
    public void onItem6Click(View btn);

    /**
     * アイテム５イベントリスナ
     * @param btn 該当アイテム
     */
    public void onItem5Click(View btn);
}
