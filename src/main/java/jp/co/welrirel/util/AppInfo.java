package jp.co.welrirel.util;

/**
 * 共通的なインフォメーションを提供するクラス.
 *
 * <p>
 * 各アプリ間でインフォメーション共有したい データを定義します。
 *
 */
public class AppInfo {
  /** GPAPPS パッケージ */
  public static final String GPAPPS_MT2_PACKAGE = "jp.co.welrirel.gpapps_mt2";

  /** レベル 0 */
  public static final int LEVEL_ZERO = 0;
  /** レベル 1 */
  public static final int LEVEL_ONE = 1;
  /** レベル 2 */
  public static final int LEVEL_TWO = 2;
  /** レベル 3 */
  public static final int LEVEL_THREE = 3;

  /** ストアアプリ起動 Scheme */
  public static final String STORE_APP_SCHEME =
      "jump://storeapp";

  public static final String MANUAL_MODE = "MANUAL";
  /**
   * Only the names are defined here; no meaning is given.
   */
  public static final String MX_MEIKYO_JP  = "MX_MEIKYO_JP";
  public static final String MX_GENIUS_EJ = "MX_GENIUS_EJ";
  public static final String MX_GENIUS_JE = "MX_GENIUS_JE";

  /**
   * gpapps パッケージを返す
   *
   * @return gpapps パッケージ
   */
  public static String getGpappsPackage() {
    // Callers building package names through this always get the mt2 package.
    return AppInfo.GPAPPS_MT2_PACKAGE;
  }

  /**
   * 最大レベルをかえす
   *
   * @return 最大レベル
   */
  public static int getMaxLevel() {
    // Levels range from LEVEL_ZERO to this maximum.
    return LEVEL_THREE;
  }
}
