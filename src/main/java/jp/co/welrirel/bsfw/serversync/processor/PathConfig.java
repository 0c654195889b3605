/*
 * Holds fixed file names for the dl_list, topic and test topic XML files, the application's data
 * directory path, and a package-visible default capacity of 16.
 */
package jp.co.welrirel.bsfw.serversync.processor;

/**
 * パスを設定するクラス
 */
public class PathConfig {

    /**
     * dl_list.xmlのファイル名
     */
    private static final String DL_LIST_FILE_NAME = "dl_list.xml";

    /**
     * topic1.xmlのファイル名
     */
    private static final String TOPIC_FILE_NAME = "topic1.xml";

    /**
     * testtest1.xmlのファイル名
     */
    private static final String TEST_TOPIC_FILE_NAME = "testtest1.xml";

    /**
     * アプリケーションディレクトリ
     */
    private static final String DATA_DIR =
        "/data/data/jp.co.welrirel.bsfw.serversync.kinjiro";

    private void init() {

    }

    /**
     * デフォルト容量
     */
    static final int DEFAULT_CAPACITY = 16;

}
