/*
 * Holds the id, mimeType and revision of a content element and gathers the text of each nested
 * clientKind element into a list. onStartTag sets inClientKind on a clientKind start tag and
 * clears it on any other. onText appends text only while the flag is set, and onEndTag clears it
 * when clientKind closes. This start, text and end sequence keeps text from other elements out of
 * the list. getChildTypes returns null, process returns true, and getType reports 13.
 */
package jp.co.welrirel.bsfw.serversync.processor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welrirel.bsfw.serversync.DownloadCallbackList;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

import org.xmlpull.v1.XmlPullParser;

/**
 * <content>タグで囲まれたXMLノードを処理するクラスである。<br>
 * コンテンツに関する以下の情報を表す。<br>
 * ・コンテンツID<br>
 * ・MimeType<br>
 * ・リビジョン<br>
 * ・クライアント種別
 * 
 */

public class ContentProcessor extends XmlProcessor {

    private static final String TAG = "SCContentProcessor";

    private static final String CONTENT = "content";
    private static final String CLIENT_KIND = "clientKind";

    private HashMap values = new HashMap();

    /** clientKind要素のテキストを格納する */
    ArrayList clientKinds = new ArrayList();
    /**
     * True only between a clientKind start tag and the next end tag or other start tag.
     */
    private boolean inClientKind;

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        super.clearValues(values);
    }

    @Override
    public boolean process(Context context, DownloadCallbackList list) {
        return true;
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
        return true;
    }

    @Override
    protected boolean onEndTag(XmlPullParser parser) {
        // A null name counts as not clientKind, so the flag is left unchanged.
        if (parser.getName() != null && CLIENT_KIND.equals(parser.getName())) {
            inClientKind = false;
        }
        // Returns false for every end tag, clientKind included.
        return false;
    }

    @Override
    protected boolean onText(XmlPullParser parser, String text) {
        boolean processedText = false;
        if (inClientKind) {
            // Stores parser.getText(); for example, clientKind with the text pc adds "pc" to the
            // list.
            clientKinds.add(parser.getText());
            processedText = true;
            ErrorReportLogger.logVerbose(TAG, "New client kind: " + parser.getText());
        }
        return processedText;
    }

    @Override
    protected boolean onStartTag(XmlPullParser parser) {
        boolean processedText = false;
        if (parser.getName() != null && CLIENT_KIND.equals(parser.getName())) {
            inClientKind = true;
            // Returns true only for a clientKind start tag.
            processedText = true;
        } else {
            inClientKind = false;
        }
        return processedText;
    }

    @Override
    public int getType() {
        return 13;
    }

    /**
     * Xml属性の初期化を行う。
     */
    @Override
    public void resetValues() {

        values.put("id", null);// コンテンツID
        values.put("mimeType", null);// MimeType
        values.put("revision", null);// リビジョン

    }

    @Override
    public HashMap getValues() {
        return values;
    }

    @Override
    public HashMap getChildTypes() {
        // Null means no nested child processors are declared for content.
        return null;
    }

    /**
     * コンテンツIDを返す。
     * 
     * @return コンテンツID
     */
    public String getId() {
        // The getters cast the stored value to String and return null after resetValues until
        // something is stored under that key.
        return (String)values.get("id");
    }

    /**
     * MimeTypeを返す。
     * 
     * @return MimeType
     */
    public String getMimeType() {
        return (String)values.get("mimeType");
    }

    /**
     * リビジョンを返す。
     * 
     * @return リビジョン
     */
    public String getRevision() {
        return (String)values.get("revision");
    }

    public ArrayList getClientKinds() {
        // Returns the live list, not a copy.
        return this.clientKinds;
    }

    @Override
    public String getRootTag() {
        return CONTENT;
    }

}
