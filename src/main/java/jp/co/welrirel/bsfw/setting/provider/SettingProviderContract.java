package jp.co.welrirel.bsfw.setting.provider;

import android.net.Uri;

/**
 * SettingProviderを利用する際に必要な情報を保持するクラス
 */
public final class SettingProviderContract {
    /** 設定値を保持するProviderにアクセスするための AUTHORITY。 */
    public static final String AUTHORITY = "jp.co.welrirel.bsfw.setting.provider.settingprovider";

    /** トランザクション実行指定。 */
    public static final String TRANSACTION_METHOD = "transaction";

    /** トランザクションコミット指定。 */
    public static final String COMMIT_METHOD = "commit";

    /** トランザクションロールバック指定。 */
    public static final String ROLLBACK_METHOD = "rollback";

    /** 保持しているデータベースの解放 */
    public static final String RELEASE_METHOD = "release";

    /** 設定リセット指定。 */
    public static final String RESET_METHOD = "reset";

    /** データベース更新指定 */
    public static final String UPDATE_DATABASE_METHOD = "update_database";

    /** SettingProviderのBase Uri。 */
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY + '/');

    /** 設定リセット用のUri。 */
    public static final Uri RESET_URI = Uri.withAppendedPath(BASE_URI,
            RESET_METHOD);

    /**
     * privateコンストラクタ
     */
    private SettingProviderContract() {
        // このクラスはインスタンス不可
    }
}
