package jp.co.welrirel.bsfw.serversync;

/**
 * SessionLog用LogTagクラス
 */
class SessionLogTag {
    /**
     * SessionManagerログ用TAG
     */
    private static final String TAG = "SCSessionManager";
}
