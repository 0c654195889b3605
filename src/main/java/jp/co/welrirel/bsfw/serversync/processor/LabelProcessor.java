/*
 * Gathers a label element's new, recommend and limitedTime values and exposes them as a LabelInfo
 * that getInfo builds on demand. BookInfoProcessor reads that LabelInfo for type 11 children.
 * resetValues drops the cached object, so the next getInfo call builds a new one from the current
 * values.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

/**
 * <label>タグで囲まれたXMLノードを処理するクラスである。<br>
 * 新着、おすすめ、期間限定を属性とする。
 * 
 */
public class LabelProcessor extends XmlProcessor {

    private static final String TAG = "SCLabelProcessor";

    private static final String LABEL = "label";

    private HashMap values = new HashMap();
    LabelInfo info;

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        // Only the value map is cleared; a LabelInfo that is already cached survives reset.
        super.clearValues(values);
    }

    @Override
    public boolean process(Context context, DownloadCallbackList list) {
        return false;
    }

    @Override
    public int getType() {
        return 11;
    }

    /**
     * Xml属性の初期化を行う。
     */
    @Override
    public void resetValues() {
        // Clearing the cache here is what lets getInfo rebuild after the values are reinitialised.
        info = null;

        values.put("new", null);// 新着ラベル
        values.put("recommend", null);// おすすめ
        values.put("limitedTime", null);// 期間限定
    }

    @Override
    public HashMap getValues() {
        return values;
    }

    public LabelInfo getInfo() {

        // After the first call the cached object is returned until a reset, so values changed
        // later by parsing are not reflected.
        if (info == null) {
            // The map key "new" becomes newLabel; missing keys become null fields.
            info = new LabelInfo((String)values.get("new"), (String)values.get("recommend"),
                    (String)values.get("limitedTime"));
        }
        return info;
    }

    @Override
    public String getRootTag() {
        return LABEL;
    }

}
