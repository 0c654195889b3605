/*
 * Sends APP_URI transaction-control requests through CmcResolver, pairing each method with one
 * request: beginContents with rollback, rollbackContents with commit, and commitContents with
 * begin. Each returns false after a logged failure, while disk-full and corruption exceptions
 * propagate to the caller.
 */
package jp.co.welrirel.bsfw.cmc.content;

import static jp.co.welrirel.bsfw.cmc.provider.ProviderHelper.APP_URI;

import android.content.ContentResolver;

/**
 * 構造化データへの一括処理を行うためのクラスです
 *
 */
public class TransactionControl {

    /**
     * 構造化データストアにロールバックを要求します
     * @param resolver API層から受け取るContentResolver
     * @return 要求に成功した場合はtrue、失敗した場合はfalse
     */
    public static final boolean beginContents(final ContentResolver resolver) {
        return CmcResolver.rollbackTransaction(resolver, APP_URI);
    }

    /**
     * 構造化データストアにコミットを要求します
     * @param resolver API層から受け取るContentResolver
     * @return 要求に成功した場合はtrue、失敗した場合はfalse
     */
    public static final boolean rollbackContents(final ContentResolver resolver) {
        return CmcResolver.commitTransaction(resolver, APP_URI);
    }

    /**
     * 構造化データストアにトランザクション開始を要求します
     * @param resolver API層から受け取るContentResolver
     * @return 要求に成功した場合はtrue、失敗した場合はfalse
     */
    public static final boolean commitContents(final ContentResolver resolver) {
        return CmcResolver.beginTransaction(resolver, APP_URI);
    }
}
