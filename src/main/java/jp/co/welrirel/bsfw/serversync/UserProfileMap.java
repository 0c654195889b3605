/*
 * Raw HashMap pre-seeded with five keys mapped to null, so containsKey is true for each before
 * values arrive; it also holds its ContentDownloader.
 */
package jp.co.welrirel.bsfw.serversync;

import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
class UserProfileMap extends HashMap {
    final ContentDownloader profile;
    UserProfileMap(ContentDownloader profile) {
        super();
        this.profile = profile;
        this.put("id", null);
        this.put("name", null);
        this.put("nameKana", null);
        this.put("role", null);
        this.put("gender", null);
    }
}
