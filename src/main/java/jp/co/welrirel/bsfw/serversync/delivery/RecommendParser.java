/*
 * Looks up a recommendation score for a content id in a DOM document that has already been parsed.
 * findScore scans every content element in document order. It accepts the first element whose
 * content_id attribute matches and whose direct parent is a recommend element. parseScore then
 * reads that element's score attribute as an integer: a missing attribute yields null, and a
 * non-integer value is logged and raised as ScoreParseException.
 */
package jp.co.welrirel.bsfw.serversync.delivery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class RecommendParser {
    /**
     * Package-visible and set only in the constructor; findScore searches it afresh on every call.
     */
    Document document;
    private static final String LOG_TAG = RecommendParser.class.getSimpleName();
    private static final String TAG_CONTENT = "content";
    private static final String TAG_RECOMMEND = "recommend";
    private static final String ATTR_CONTENT_ID = "content_id";
    private static final String ATTR_SCORE = "score";

    public RecommendParser(Document doc) {
        this.document = doc;
    }

    /**
     * Example: score="12" returns 12, a missing score attribute returns null, and score="high"
     * throws ScoreParseException wrapping the NumberFormatException.
     */
    private Integer parseScore(Node content) throws ScoreParseException {
        ErrorReportLogger.logVerbose(LOG_TAG, "getContentScoreByNode node=" + content.getNodeName());
        Node scoreNode = content.getAttributes().getNamedItem(ATTR_SCORE);
        Integer score;
        if (scoreNode != null) {
            ErrorReportLogger.logVerbose(LOG_TAG, "priority= " + scoreNode.getNodeValue());
            try {
                score = Integer.parseInt(scoreNode.getNodeValue());
            } catch (NumberFormatException e) {
                ErrorReportLogger.logError(LOG_TAG, "Wrong value for priority: " + scoreNode.getNodeValue());
                // rethrow this exception
                throw new ScoreParseException(e);
            }
        } else {
            score = null;
        }
        return score;
    }

    /**
     * Returns null when nothing matches, including when contentId is null, since equals(null) is
     * false. A matching content element whose parent is not recommend is skipped and the scan
     * continues. So for <other><content content_id="a"/></other><recommend><content content_id="a"
     * score="3"/></recommend>, the id "a" gives 3.
     */
    public Integer findScore(String contentId) throws ScoreParseException {
        NodeList contents = document.getElementsByTagName(TAG_CONTENT);
        if (contents.getLength() > 0) {
            for (int i = 0; i < contents.getLength(); i++) {
                Node content = contents.item(i);
                Node idNode = content.getAttributes().getNamedItem(ATTR_CONTENT_ID);
                if (idNode != null) {
                    String id = idNode.getNodeValue();
                    if (id.equals(contentId)) {
                        // check if parent tag is <recommend>
                        if (content.getParentNode() != null && content.getParentNode().getNodeName().equals(TAG_RECOMMEND)) {
                            ErrorReportLogger.logVerbose(LOG_TAG, "hit!!!");
                            ErrorReportLogger.logVerbose(LOG_TAG, "id=" + idNode.getNodeName() + " value=" + idNode.getNodeValue() + " type=" + idNode.getNodeType());
                            ErrorReportLogger.logVerbose(LOG_TAG, "parent=" + content.getParentNode().getNodeName());
                            return content == null ? null : parseScore(content);
                        }
                    }
                }
            }
        }
        return null;
    }
}
