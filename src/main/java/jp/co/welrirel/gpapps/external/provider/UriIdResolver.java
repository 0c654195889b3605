package jp.co.welrirel.gpapps.external.provider;

import android.content.Context;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.bsfw.cmc.content.ContentManager;
import jp.co.welrirel.gpapps.external.shared.ProviderException;
import jp.co.welrirel.gpapps.external.shared.ProviderUtil;

/**
 * Resolves the content id of a provider URI to the content's file path, as the viewer
 * wrapper does (ContentManager.getContentByName, then getDecodedUri).
 */
final class UriIdResolver {

    private UriIdResolver() {
    }

    static String resolve(final Context context, final String uriId) throws ProviderException {
        ContentInfo2 info = ContentManager.getContentByName(context, uriId);
        if (info == null || info.getDecodedUri() == null) {
            throw ErrorCursors.createError(context, ProviderUtil.ERROR_CODE_71004,
                    ProviderUtil.ERROR_CODE_90101);
        }
        return info.getDecodedUri();
    }
}
