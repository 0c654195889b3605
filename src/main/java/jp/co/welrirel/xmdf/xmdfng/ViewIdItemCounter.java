/*
 * Counts the view-id entries of a BaseWebView whose COLV_view value is 0 or 1. The result is
 * cached in searchIndex, where -1 means not yet counted, and 0 is returned while viewIdEntries is
 * null. isChecked is true when the count is positive.
 */
package jp.co.welrirel.xmdf.xmdfng;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoBase;
import jp.co.welrirel.xmdf.xmdfng.db.dao.Daotbl_viewid;
import jp.co.welrirel.xmdf.xmdfng.listener.Checkable;

class ViewIdItemCounter implements Checkable {
	final BaseWebView baseWebView;
    ViewIdItemCounter(BaseWebView  basewebview) {
    	baseWebView = basewebview;
    }
    @Override
    public boolean isChecked() {
        return getValue() > 0;
    }
    @Override
    public int getValue() {
        // 未計算の場合は計算する
        if (baseWebView.viewIdEntries != null) {
            // A recount happens only when searchIndex is -1, so it must be reset to -1 after
            // viewIdEntries changes. For example, values 1, 2, 0 give a count of 2.
            if (baseWebView.searchIndex == -1) {
                baseWebView.searchIndex = 0;
                for (DaoBase d : (ArrayList<DaoBase>) baseWebView.viewIdEntries) {
                    Daotbl_viewid viewid = (Daotbl_viewid) d;
                    if (viewid.getCOLV_view().intValue() == 1 || viewid.getCOLV_view().intValue() == 0) {
                        baseWebView.searchIndex++;
                    }
                }
            }
            // 計算後の値を返す
            return baseWebView.searchIndex;
        } else {
            // Entriesが未生成の場合は０を返す
            return 0;
        }
    }
}
