package jp.co.welrirel.bsfw.serversync;

import java.util.HashMap;

/**
 * bookinfoの著者1件分（id, name, nameKana, role, gender）
 */
class AuthorInfoMap extends HashMap {
    AuthorInfoMap(ContentDownloader downloader) {
        super();
    }
}
