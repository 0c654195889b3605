/*
 * Collects a bookInfo element's own fields in values. As each child processor finishes,
 * onChildParsed copies that child's result, chosen by the child's type code, into the brand and
 * genre lists or the single series, publisher, category and label fields. On the closing bookInfo
 * tag, onEndTag logs everything gathered. childTypes maps each child tag name to the code that
 * onChildParsed switches on, so the two must stay in step. process returns false, and getType
 * reports 15.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;

/**
 * <bookInfo>タグで囲まれたXMLノードを処理するクラスである。
 * 
 */

public class BookInfoProcessor extends XmlProcessor {

    private static final String TAG = "SCBookInfoProcessor";

    /**
     * Keys for bookInfo's own fields, all set to null by resetValues.
     */
    private HashMap values = new HashMap();
    /**
     * Child tag name to type code, exposed through getChildTypes.
     */
    private HashMap childTypes = new HashMap();
    /**
     * One ItemInfo per brand child, in the order they are parsed.
     */
    private ArrayList brands = new ArrayList();
    /**
     * series, label, category and publisher hold a single value each: a later child of the same
     * type replaces the earlier one.
     */
    private SeriesInfo series;
    private ArrayList genres = new ArrayList();
    private LabelInfo label;
    private ItemInfo category;
    private ItemInfo publisher;

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        // Only values is cleared; the child lists and the single child fields are left as they
        // are.
        super.clearValues(values);
    }

    @Override
    public boolean process(Context context, DownloadCallbackList list) {
        return false;
    }

    /**
     * 子Xmlノードを処理する。
     * 
     * @param tagName 現在処理中の子要素のタグ名
     * @param childProcessor 現在まで解析した結果
     * @return 常にtrue
     */
    @Override
    public boolean onChildParsed(String tagName, XmlProcessor childProcessor) {

        // Author children are matched by class before any type code is checked, so they never
        // reach the code chain.
        if (childProcessor instanceof AuthorProcessor) {
            // <author>要素は何もしない。
        } else {
            // Each cast depends on the code: 8 expects a SeriesProcessor, 11 a LabelProcessor, and
            // 6, 7, 9 and 10 an IdNameValueProcessor. A processor of another class reporting one
            // of these codes throws ClassCastException. Codes 12 to 14 and any unknown code are
            // accepted and dropped.
            if (childProcessor.getType() == 6) {
                brands.add(((IdNameValueProcessor)childProcessor).getInfo());
            } else if (childProcessor.getType() == 7) {
                genres.add(((IdNameValueProcessor)childProcessor).getInfo());
            } else if (childProcessor.getType() == 8) {
                series = ((SeriesProcessor)childProcessor).getSeriesInfo();
            } else if (childProcessor.getType() == 9) {
                publisher = ((IdNameValueProcessor)childProcessor).getInfo();
            } else if (childProcessor.getType() == 10) {
                category = ((IdNameValueProcessor)childProcessor).getInfo();
            } else if (childProcessor.getType() == 11) {
                label = ((LabelProcessor)childProcessor).getInfo();
            } else if (childProcessor.getType() == 12) {
                // product要素は何もしない。
            } else if (childProcessor.getType() == 13) {
                // content要素は何もしない。
            } else if (childProcessor.getType() == 14) {
                // userData要素は何もしない。
            }
        }

        return true;
    }

    /**
     * endTagタグ要素を処理する。
     * 
     * @param parser XMLパーサ
     * @return 常にtrue
     */
    @Override
    protected boolean onEndTag(XmlPullParser parser) {

        // 解析結果をログに出力する
        if (parser.getName().equals("bookInfo")) {
            // The raw lists are cast to ItemInfo, which holds because only getInfo results are
            // added to them.
            for (ItemInfo info : (ArrayList<ItemInfo>)brands) {
                ErrorReportLogger.logVerbose(TAG, "brand: id=" + info.getId());
                ErrorReportLogger.logVerbose(TAG, "brand: name=" + info.getName());
                ErrorReportLogger.logVerbose(TAG, "brand: nameKana=" + info.getNameKana());
            }
            for (ItemInfo info : (ArrayList<ItemInfo>)genres) {
                ErrorReportLogger.logVerbose(TAG, "genre: id=" + info.getId());
                ErrorReportLogger.logVerbose(TAG, "genre: name=" + info.getName());
                ErrorReportLogger.logVerbose(TAG, "genre: nameKana=" + info.getNameKana());
            }
            // Label, series, category and publisher are read directly here, and each is logged
            // only when that child was parsed before the closing tag.
            if (label != null) {
            ErrorReportLogger.logVerbose(TAG, "label: new=" + label.getNewLabel());
            ErrorReportLogger.logVerbose(TAG, "label: recommend=" + label.getRecommend());
            ErrorReportLogger.logVerbose(TAG, "label: limitedTime=" + label.getLimitedTime());
            }
            if (series != null) {
            ErrorReportLogger.logVerbose(TAG, "series: id=" + series.getId());
            ErrorReportLogger.logVerbose(TAG, "series: name=" + series.getName());
            ErrorReportLogger.logVerbose(TAG, "series: nameKana=" + series.getNameKana());
            ErrorReportLogger.logVerbose(TAG, "series: volume=" + series.getVolume());
            }
            if (category != null) {
            ErrorReportLogger.logVerbose(TAG, "category: new=" + category.getId());
            ErrorReportLogger.logVerbose(TAG, "category: recommend=" + category.getName());
            ErrorReportLogger.logVerbose(TAG, "category: limitedTime=" + category.getNameKana());
            }
            if (publisher != null) {
            ErrorReportLogger.logVerbose(TAG, "publisher: id=" + publisher.getId());
            ErrorReportLogger.logVerbose(TAG, "publisher: name=" + publisher.getName());
            ErrorReportLogger.logVerbose(TAG, "publisher: nameKana=" + publisher.getNameKana());
            }
        }

        return true;
    }

    @Override
    public int getType() {
        return 15;
    }

    /**
     * Xml属性の初期化を行う。
     */
    @Override
    public void resetValues() {

        // The element's own tag name is also kept as a key, next to its fields.
        values.put("bookInfo", null); // 書籍情報

        values.put("bookCode", null); // 書籍コード
        values.put("title", null); // タイトル
        values.put("titleKana", null); // タイトルカナ
        values.put("subtitle", null); // サブタイトル
        values.put("subtitleKana", null); // サブタイトル：カナ
        values.put("shortDesc", null); // 短い説明
        values.put("longDesc", null); // 詳細説明
        values.put("keyword", null); // 検索キーワード
        values.put("target", null); // ターゲット
        values.put("ristricted", null); // 制限
        values.put("detailUrl", null); // コンテンツ詳細情報取得URL
        values.put("sampleFileUrl", null); // サンプルファイルUrl
        values.put("thumbnailUrl", null); // サムネイル画像Url
        values.put("onSaleDate", null); // 発売日

        // These codes must match each child processor's getType; for example, LabelProcessor
        // returns 11, ProductProcessor 12 and ContentProcessor 13.
        childTypes.put("author", 5);
        childTypes.put("brand", 6);
        childTypes.put("genre", 7);
        childTypes.put("series", 8);
        childTypes.put("publisher", 9);
        childTypes.put("category", 10);
        childTypes.put("label", 11);
        childTypes.put("product", 12);
        childTypes.put("content", 13);
        childTypes.put("userData", 14);
    }

    @Override
    public HashMap getValues() {
        // The live map is returned, so a caller's changes show up in this processor.
        return values;
    }

    @Override
    public HashMap getChildTypes() {
        return childTypes;
    }

}
