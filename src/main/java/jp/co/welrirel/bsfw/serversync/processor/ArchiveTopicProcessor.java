/*
 * Declares the attribute keys expected on archive and topic elements. These are kept in
 * per-element maps nested inside root, and the parser reads root through getElementAttributes.
 * process does no work and returns true, and getType reports 4.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;

/**
 * 公開トピック情報のXMLを処理するクラスである。
 * 
 */
public class ArchiveTopicProcessor extends XmlProcessor {

    /**
     * Maps an element name to that element's attribute map; it is filled only by resetValues.
     */
    private HashMap root = new HashMap();
    private HashMap archive = new HashMap();
    private HashMap topic = new HashMap();
    private HashMap archiveDetail = new HashMap();

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        // Passes each nested attribute map to clearValues, but not root itself, so the element
        // names stay registered.
        for (HashMap map : (Collection<HashMap>) root.values()) {
            clearValues(map);
        }
    }

    @Override
    public boolean process(Context context, DownloadCallbackList list) {
        return true;
    }

    @Override
    public HashMap getElementAttributes() {
        return root;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void resetValues() {

        archive.put("content_id", null); // ダウンロードコンテンツ識別子
        archive.put("updated", null); // コンテンツ更新日

        root.put("archive", archive);

        archiveDetail.put("content_id", null); // ダウンロードコンテンツ識別子
        archiveDetail.put("ack_url", null);
        archiveDetail.put("content_url", null);

        // 同じキーのため、上のarchiveは置き換えられる
        root.put("archive", archiveDetail);

        topic.put("flow_id", null);
        topic.put("topic_id", null);
        topic.put("revision", null);

        root.put("topic", topic);
        // "topic" and "topics" share one map instance, so a value stored under either element is
        // seen under both.
        root.put("topics", topic);

    }
}
