/*
 * Holds the constants the sync component and its content provider share: the provider authority,
 * the base content URI built from it, and the method and command names used to commit or roll back
 * a transaction.
 */
package jp.co.welrirel.bsfw.serversync.provider;

import android.net.Uri;

/**
 * ServerSyncとContentProvider間のIFクラス
 */
public final class ScProviderContract {

	/** Authority */
	public static final String AUTHORITY = "jp.co.welrirel.bsfw.serversync.provider.scprovider";

	/** Transactionメソッド名 */
	public static final String TRANSACTION = "transaction";

	/** コミットコマンド名 */
	public static final String COMMIT = "commit";

	/** ロールバックコマンド名 */
	public static final String ROLLBACK = "rollback";

	private static final String TAG = ScProviderContract.class.getSimpleName();

	/** ContentProvider Uri */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/");
}
