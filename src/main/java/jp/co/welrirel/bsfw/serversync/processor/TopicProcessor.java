/*
 * Holds the rev and url attributes of a topic_index element during parsing, so
 * SubscriptionProcessor.onChildParsed can read them through getRevision and getUrl. resetValues
 * registers the attribute map under topic_index in sections, which getElementAttributes exposes,
 * and reset clears its values. It writes nothing itself: process always returns false, and
 * getValues and getRootTag return null.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

/**
 * topicのsubscription要素のサブパーサ
 */
public class TopicProcessor extends XmlProcessor {

    /**
     * パーサ固有の属性のマップ
     */
    private HashMap sections = new HashMap();

    /**
     * topic_index要素の保存先
     */
    private HashMap topicParams= new HashMap();

    /**
     * 上位クラスの抽象メソッド
     * 
     * topic_index要素の値をクリアする。
     * @see XmlProcessor#reset()
     */
    @Override
    public void reset() {
        clearValues(topicParams);
    }

    /**
     * 上位クラスの抽象メソッド
     * 
     * DB周りの処理ではなく、お皿として振る舞うクラスなので、processは持たない
     * @see XmlProcessor#process(Context, DownloadCallbackList)
     */
    @Override
    public boolean process(Context context, DownloadCallbackList listeners) {
        return false;
    }

    /**
     * 上位クラスの抽象メソッド
     * 
     * パーサ固有のsectionsを返す。
     * @see XmlProcessor#getElementAttributes()
     */
    @Override
    public HashMap getElementAttributes() {
        return sections;
    }

    /**
     * 上位クラスの抽象メソッド
     * 定数"3"を返す
     * @see XmlProcessor#getType()
     */
    @Override
    public int getType() {
        // 3 matches the value SubscriptionProcessor maps to topic_index in its child types.
        return 3;
    }

    /**
     * 上位クラスの抽象メソッド
     * 
     * 要素のタグと属性をマップに保持する
     * @see XmlProcessor#resetValues()
     */
    @Override
    public void resetValues() {
        // Both keys are pre-set to null so the attributes exist before parsing; until they are
        // filled, getUrl and getRevision return null.
        topicParams.put("rev", null);
        topicParams.put("url", null);
        sections.put("topic_index", topicParams);
    }

    @Override
    public HashMap getValues() {
        return null;
    }

    /**
     * urlを取得する
     * 
     * XMLのtopic_indexのattribute:urlを返す。
     * SubscriptionProcessorから参照する
     * 
     * @return url
     */
    String getUrl() {
        return (String) topicParams.get("url");
    }

    /**
     * revisionを取得する
     * 
     * XMLのtopic_indexのattribute:revを返す。
     * SubscriptionProcessorから参照する
     * 
     * @return revision
     */
    String getRevision() {
        return (String) topicParams.get("rev");
    }

    @Override
    public String getRootTag() {
        return null;
    }

}
