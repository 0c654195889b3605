/*
 * Handles author elements as an IdNameValueProcessor with the tag "author" and type 5, adding role
 * and gender to the inherited value keys.
 */
package jp.co.welrirel.bsfw.serversync.processor;

/**
 * <author>タグで囲まれたXMLノードを処理するクラスである。<br>
 * 作者の役割、性別を属性に加える。
 * 
 */
public class AuthorProcessor extends IdNameValueProcessor {

    private static final String AUTHOR = "author";

    /**
     * コンストラクタ
     */
    AuthorProcessor() {
        super(AUTHOR, 5);
    }

    /**
     * コンストラクタ。引数は使用しない。
     * 
     * @param rootTag
     * @param type
     */
    AuthorProcessor(String rootTag, int type) {
        // Both arguments are ignored, so this builds the same processor as the no-argument
        // constructor.
        super(AUTHOR, 5);
    }

    /**
     * Xml属性をリセットする。
     */
    @Override
    public void reset() {
        super.clearValues(values);
    }

    /**
     * Xml属性の初期化を行う。
     */
    @Override
    public void resetValues() {
        // The base keys are set first and the two author keys are then added to the same inherited
        // map.
        super.resetValues();

        values.put("role", null);// 役割
        values.put("gender", null);// 性別

    }

}
