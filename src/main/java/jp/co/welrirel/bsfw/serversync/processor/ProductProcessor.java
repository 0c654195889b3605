/*
 * Declares the attribute keys of a product element (id, start and end dates, price, sale price and
 * pop) and exposes them through getValues and getProductValues. Both methods return the same map.
 * It has no child types, process returns false, and getType reports 12, a code that
 * BookInfoProcessor accepts but ignores.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

/**
 * <product>タグで囲まれたXMLノードを処理するクラスである。<br>
 * 商品のID、開始日、終了日、価格、セール価格、POPを属性とする。
 * 
 */
public class ProductProcessor extends XmlProcessor {

    private static final String TAG = "SCProductProcessor";

    private static final String PRODUCT = "product";

    private HashMap values = new HashMap();

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        super.clearValues(values);
    }

    @Override
    public boolean process(Context context, DownloadCallbackList list) {
        return false;
    }

    @Override
    public int getType() {
        return 12;
    }

    /**
     * Xml属性の初期化を行う。
     */
    @Override
    public void resetValues() {

        values.put("id", null);// ID
        values.put("startDate", null);// 開始日
        values.put("endDate", null);// 終了日
        values.put("price", null);// 価格
        values.put("salesPrice", null);// セール価格
        values.put("pop", null);// POP表記
    }

    @Override
    public HashMap getValues() {
        return values;
    }

    @Override
    public HashMap getChildTypes() {
        // Null means no nested elements are declared for product.
        return null;
    }

    /**
     * Package-private access to the same live map that getValues returns.
     */
    HashMap getProductValues() {
        return this.values;
    }

    @Override
    public String getRootTag() {
        return PRODUCT;
    }

}
