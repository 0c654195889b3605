package jp.co.welrirel.admodule.admanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.welrirel.admodule.admanager.adcode.AdCommonUtil;
import jp.co.welrirel.admodule.admanager.adcode.AdRecord;
import jp.co.welrirel.bsfw.serversync.service.SCStatusMonitor;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.AppInfo;

/**
 * コンテントプロバイダ
 */
public class AdDataProvider extends ContentProvider {

	/** 創作物データを格納のベースパス */
	private static String pathRoot = "/data/data/"; //$NON-NLS-1$
	/** 創作物データを格納のパス */
	private static String pathCreative = "/files/sbaddata"; //$NON-NLS-1$

	/** 創作物データ格納のフォルダ */
	private static File creativeDir = null;

	/** 同期用のオブジェクト */
	private static Object sync = new Object();

	/** 創作物名のパラメータキー */
	private static final String CREATIVE_NAME = "creative_name"; //$NON-NLS-1$

	/** 創作物データのパラメータキー */
	private static final String CREATIVE_DATA = "creative_data"; //$NON-NLS-1$

	/** 保持している創作物を削除するパラメータ(DBに無いものを削除) */
	public static final String CREATIVE_DELETE_EXCLUSIVE = "CreativeDeleteExclusive"; //$NON-NLS-1$

	/** 保持している創作物全てを削除するパラメータ */
	public static final String CREATIVE_DELETE_ALL = "CreativeDeleteALL"; //$NON-NLS-1$

	/** コンテントタイプのディレクトリ */
	private static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/jp.co.welrirel.admodule.admanager"; //$NON-NLS-1$

	/** コンテントタイプのアイテム */
	private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/jp.co.welrirel.admodule.admanager"; //$NON-NLS-1$

	/** コンテントURI */
	private static final Uri CONTENT_URI = AdCommonUtil.BASE_URI;

	/** IDカラム名 */
	protected static final String COLUMN_ID = "_id"; //$NON-NLS-1$

	/** キャンセル状態を確認する削除件数の間隔 */
	private static final int BATCH_DELETE_MAX = 5;

	/** エラー値 */
	private static final int ERROR_VAL = -1;

	/** リクエストID */
	private static final String GET_AD_DATA = "getAdData"; //$NON-NLS-1$

	/** 乗算値 */
	private static final int MAGNIFICATION = 1000;

	/** SQL SELECT句 OR */
	private static final String PIPE_OR = " OR "; //$NON-NLS-1$
	/** SQL SELECT句 Top */
	private static final String PIPE_TOP = ""; //$NON-NLS-1$
	/** SQL SELECT句 AND */
	private static final String PIPE_AND = " AND "; //$NON-NLS-1$

	/** IMAGESIZEのベース値 */
	private static final int IMAGE_SIZEBASE = 1048576; // 1MB

	/** 最大取得数 */
	private static final String GET_LIMIT = "1"; //$NON-NLS-1$

	/** ディスク空き容量が有るかどうかを判定 */
	private static boolean isFreeSpace() {
		long imageSize = 0;
		File file = ExternalStorage.getDataDirectory();
		if (file != null) {
			StatFs sf = new StatFs(file.getPath());
			imageSize = sf.getBlockSize() * (long)sf.getAvailableBlocks();
		}
		if (IMAGE_SIZEBASE < imageSize) {
			return true;
		}
		return false;
	}

	/** データベースのヘルパー */
	private AdDatabaseHelper dbHelper = null;
	/** コンテキスト */
	private Context context = null;

	/** ログ出力 */
	private static int logOutput = 0;
	/** タグ */
	private static final String TAG = "@admanager"; //$NON-NLS-1$

	/**
	 * ログ出力
	 * @param str ログ文字列
	 */
	public static void alwaysLog(String str) {
		if (null != str) Log.v(TAG, str);
		logOutput = AdCommonUtil.appendLogLine(logOutput, TAG, str);
	}

	/** プロジェクション */
	private static final String[] ADPROJECTION = {
		AdRecord.AD_LINK_URL_COLUMN,		// 0
		AdRecord.CREATIVE_PATH_COLUMN,	// 1
		AdRecord.MIME_TYPE_COLUMN,	// 2
		AdRecord.PRIORITY_ORDER_COLUMN, 	// 3
		AdRecord.LOG_PARAM_COLUMN,	// 4
		AdRecord.DELIVERY_RATE_COLUMN,		// 5
		COLUMN_ID,	// 6
		AdRecord.AD_ID_COLUMN		// 7
	};

	/**
	 * privateメソッド
	 */

	/**
	 * ファイルがベースフォルダ配下にあるかを判定する
	 * @param base ベースフォルダのパス
	 * @param f 対象ファイル
	 * @return 配下にあればtrue
	 */
	private static boolean isInsideDir(final String base, final File f) {
		try {
			String basePath = new File(base).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			sysLog("isInsideDir :" + e); //$NON-NLS-1$
			return false;
		}
	}

	/**
	 * 創作物データの保存
	 * @param data データ
	 * @param filename ファイル名(場所/ファイル名)
	 * @return 成功ならばtrueが返る
	 */
	private boolean appendCreative(final byte[] data, final String filename) {
		FileOutputStream fos = null;
		boolean ret = false;
		if (!isFreeSpace()) {
			return ret;
		}
		File target = new File(pathCreative + "/" + filename); //$NON-NLS-1$
		if (!isInsideDir(pathCreative, target)) {
			sysLog("appendCreative : invalid name " + filename); //$NON-NLS-1$
			return ret;
		}
		try {
			fos = new FileOutputStream(target);
			if (null != fos) {
				fos.write(data);
				ret = true;
			}
		} catch (FileNotFoundException e) {
			sysLog("appendCreative :" + e); //$NON-NLS-1$
		} catch (IOException e) {
			sysLog("appendCreative :" + e); //$NON-NLS-1$
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					printStackTrace(e);
				}
			}
		}
		return ret;
	}

	/**
	 * 保持している創作物の全てを削除する
	 * @return 削除したファイル数
	 */
	public static final int deleteAllCreative() {
		int delete = 0;
		try {
			File[] files = creativeDir.listFiles();
			// ファイルの保存が行われていないとnullになります
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					try {
						if (0 != files[i].getName().compareTo("server.txt") // ServerURL保存用は除外 //$NON-NLS-1$
								&& 0 != files[i].getName().compareTo("uid") // UID保存用は除外 //$NON-NLS-1$
								&& 0 != files[i].getName().compareTo("cid") // CID保存用は除外 //$NON-NLS-1$
								&& 0 != files[i].getName().compareTo("download") // ダウンロードリスト保存用は除外 //$NON-NLS-1$
								&& 0 != files[i].getName().compareTo("adcode.xml") // 広告制御コード保存用は除外 //$NON-NLS-1$
								&& 0 != files[i].getName().compareTo("adcode.txt") // 広告コードテキストファイル保存用は除外 //$NON-NLS-1$
						) {
							if (files[i].delete()) {
								delete++;
							}
						}
					} catch (SecurityException e) {
						printStackTrace(e);
					}
				}
			}
		} catch (SecurityException e) {
			printStackTrace(e);
		}
		return delete;
	}

	/**
	 * 創作物データの削除
	 * @param strName ファイル名
	 * @return 実行結果 削除できたらtrue
	 */
	public static final boolean deleteCreative(String strName) {
		boolean result = false;
		// 削除処理
		String path = pathCreative + "/" + strName; //$NON-NLS-1$
		try {
			if(null != strName
					&& 0 != strName.compareTo("server.txt") // ServerURL保存用は除外 //$NON-NLS-1$
					&& 0 != strName.compareTo("uid") // UID保存用は除外 //$NON-NLS-1$
					&& 0 != strName.compareTo("cid") // CID保存用は除外 //$NON-NLS-1$
					&& 0 != strName.compareTo("download") // ダウンロードリスト保存用は除外 //$NON-NLS-1$
					&& 0 != strName.compareTo("adcode.xml") // 広告制御コード保存用は除外 //$NON-NLS-1$
					&& 0 != strName.compareTo("adcode.txt") // 広告コードテキストファイル保存用は除外 //$NON-NLS-1$
			) {
				File f = new File(path);
				if (isInsideDir(pathCreative, f)) {
					result = f.delete();
				}
			}
		} catch (SecurityException e) {
			printStackTrace(e);
		}
		// ログ出力
		sysLog("deleteCreative(" + result + ") : " + strName); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 * 保持している創作物のうちDBに無いものを削除する
	 * @param creativeList 保持している創作物名リスト
	 * @return 削除したファイル数
	 */
	private int deleteExclusive(String[] creativeList) {
		String[] sl = new String[1];
		String[] pl = {COLUMN_ID};
		int delete = 0;
		// 一度取得した創作物がいまだ必要ならばスキップ
		for (int i = 0; i < creativeList.length; i++) {
			sl[0] = AdCommonUtil.DATA_URI + "/" + creativeList[i]; //$NON-NLS-1$
			Cursor cur = query(CONTENT_URI, pl, AdRecord.CREATIVE_PATH_COLUMN + " = ? ", sl, null); //$NON-NLS-1$
			if (null != cur) {
				if (0 >= cur.getCount()) {
					if(deleteCreative(creativeList[i])) {
						delete++;
						if (0 == (delete % BATCH_DELETE_MAX)
								&& SCStatusMonitor.getInstance().isCancelAll()) {
							// 一定件数の削除毎にキャンセル状態を確認してキャンセルの場合は処理中断
							return delete;
						}
					}
				}
				cur.close();
			} else {
				break;
			}
		}
		return delete; // 削除数を返す
	}

	/**
	 * 広告データ取得
	 * @param strName 広告名
	 * @return カーソル
	 */
	private Cursor getAdData(final String strName) {
		synchronized (sync) {
			SQLiteDatabase db = null;
			try {
				 db = dbHelper.getReadableDatabase();
			} catch (SQLiteException e) {
				printStackTrace(e);
				return null;
			}
			// 広告を任意で指定
			Cursor cur = null;
			try {
				cur = getAdDataForPriority(strName, db);
			} catch (EmptyCursorException e) {
				// 広告が存在しない場合、全社広告から指定広告IDの広告を取得
				String sqlwhere = PIPE_TOP;
				// キャンペーンID
				sqlwhere += getSelectionNull(sqlwhere, AdRecord.CAMPAIGN_ID_COLUMN); //$NON-NLS-1$
				// 開始日時
				sqlwhere += getSelectionNull(PIPE_AND, AdRecord.CAMPAIGN_START_COLUMN); //$NON-NLS-1$
				// 終了日時
				sqlwhere += getSelectionNull(PIPE_AND, AdRecord.CAMPAIGN_END_COLUMN); //$NON-NLS-1$
				// 広告ID
				sqlwhere += getSelectionEq(PIPE_AND, AdRecord.REQ_MNG_ID_COLUMN, strName); //$NON-NLS-1$

				cur = dbHelper.queryEntries(ADPROJECTION,	// プロジェクション
						sqlwhere,					// セレクション
						null,						// 変数
						null,						// グループ化
						null,						// フィルタ
						null,						// ソート順
						GET_LIMIT,					// 最大取得数
						db);
			} catch (CursorNullException e) { // エラー処理
				sysLog("getAdData():" + e); //$NON-NLS-1$
				cur = null;
			}

			// 広告が存在しなかった場合、nullを代入する
			if (null != cur && 0 == cur.getCount()) {
				cur.close();
				cur = null;
			}
			return cur;
		}
	}

	/**
	 * 広告取得(任意指定)
	 * @param strName 広告名
	 * @param db データベースオブジェクト
	 * @return カーソル
	 * @throws CursorNullException カーソルがNULLの場合の例外
	 * @throws EmptyCursorException カーソルの中身が空の場合の例外
	 */
	private Cursor getAdDataForPriority(String strName, SQLiteDatabase db) throws CursorNullException, EmptyCursorException {
		Cursor campaign = null;
		Cursor cur = null;
		int nColnum = 0;
		campaign = getValidCampign(strName, db);
		log(null, "cur = " + campaign); //$NON-NLS-1$
		if (null != campaign) {
			int nAllRate = 0;
			int[] nDeliveryRate = null;
			int randCreative = 0;

			// 準抽選計算
			int creativeCount = campaign.getCount();
			int colRate = campaign.getColumnIndex(AdRecord.PRIORITY_ORDER_COLUMN); //$NON-NLS-1$
			nDeliveryRate = new int[creativeCount];
			campaign.moveToFirst();
			for (int i = 0; i < nDeliveryRate.length; i++) {
				nAllRate += campaign.getInt(colRate);
				nDeliveryRate[i] = nAllRate;
				campaign.moveToNext();
			}
			Random rand = new Random();
			if (0 < nAllRate) {
				randCreative = rand.nextInt(nAllRate);
			}
			// １次元の配列内からランダムな数をはさむ間隔の配列を走査する
			for (int i = 0; i < nDeliveryRate.length; i++) {
				if (randCreative < nDeliveryRate[i]) {
					campaign.moveToPosition(i);
					nColnum = campaign.getInt(campaign.getColumnIndex(COLUMN_ID));
					break;
				}
			}
			campaign.close();
		}

		// 本番抽選
		String sqlstr = PIPE_TOP;
		// 広告ID
		sqlstr += getSelectionEq(sqlstr, COLUMN_ID, nColnum);
		// 広告名
		sqlstr += getSelectionEq(PIPE_AND, AdRecord.REQ_MNG_ID_COLUMN, strName); //$NON-NLS-1$

		// 広告本体取得
		cur = dbHelper.queryEntries(
				ADPROJECTION,	// プロジェクション
				sqlstr,			// セレクション
				null,			// 変数
				null,			// グループ化
				null,			// フィルタ
				null,			// ソート順
				GET_LIMIT,		// 最大取得数
				db);
		return cur;
	}

	/**
	 * キャンペーン指定データ取得
	 * @param strName 広告名
	 * @param campaign カーソル
	 * @param nTime 現在時刻
	 * @param db データベースオブジェクト
	 * @return カーソル
	 */
	private Cursor getCampaignData(String strName, Cursor campaign, long nTime, SQLiteDatabase db) {
		Cursor cur = null;
		int[] nDeliveryRate = null;
		int colRate = -1;
		String campaignid = null;

		campaign.moveToFirst();

		// 該当するデータがある場合の処理
		if (null != campaign && 0 < campaign.getCount() ) {
			int nCount = campaign.getCount();
			colRate = campaign.getColumnIndex(AdRecord.DELIVERY_RATE_COLUMN); //$NON-NLS-1$
			nDeliveryRate = new int[nCount];
			campaign.moveToNext();
		}

		// 使用できるデータがある場合の処理
		if (null != nDeliveryRate) {
			// RateをＭＡＸに変更、Ｒａｔｅ範囲内でランダムを指定し、誤差として含める
			campaign.moveToFirst();
			int nAllRate = 0, nRate = 0, nRand = 0;
			int nDivRate = 0, checkZero = 0;
			for (int i = 0; i < nDeliveryRate.length; i++) {
				nDeliveryRate[i] = campaign.getInt(colRate);
				log(null, "nDeliveryRate[" + i + "] = " + nDeliveryRate[i]); //$NON-NLS-1$ //$NON-NLS-2$
				nAllRate += nDeliveryRate[i];
				// Rateが0のデータを調べる
				if (0 == nDeliveryRate[i]) {
					checkZero++;
				}
				campaign.moveToNext();
			}
			// 全ての社内Rateを1000として、0のデータがあった場合に均等に入れなおす
			if (0 < checkZero && MAGNIFICATION > nAllRate) {
				// 均等値
				nDivRate = (MAGNIFICATION - nAllRate) / checkZero;
				// 配列に値を入れる
				for (int i = 0; i < nDeliveryRate.length; i++) {
					if (0 == nDeliveryRate[i]) {
						nDeliveryRate[i] = nDivRate;
						nAllRate += nDivRate;
					}
				}
				log(null, "nDivRate = " + nDivRate); //$NON-NLS-1$
			}
			// 合計にして配列に積み直す
			log(null, "nAllRate = " + nAllRate); //$NON-NLS-1$
			nRate = nDeliveryRate[0];
			log(null, "Fix Rate[0] = " + nDeliveryRate[0]); //$NON-NLS-1$
			int maxNum = 0;
			for (int i = 1; i < nDeliveryRate.length; i++) {
				maxNum += nDeliveryRate[i];
				if (0 == nDeliveryRate[i]) {
					// Rateが0の場合は合計値以上の数値にして、抽選漏れをはさむ幅を持たせる
					nDeliveryRate[i] = nAllRate + 1;
				} else {
					nDeliveryRate[i] += nRate;
					nRate = nDeliveryRate[i];
				}
				log(null, "Fix Rate[" + i + "] = " + nDeliveryRate[i]); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// 抽選
			Random rand = new Random();
			nRand = rand.nextInt(nAllRate);
			log(null, "nRand = " + nRand); //$NON-NLS-1$
			// １次元の配列内からランダムな数をはさむ間隔の配列を走査する
			for (int i = 0; i < nDeliveryRate.length; i++) {
				if (nRand < nDeliveryRate[i] && nDeliveryRate[i] <= nAllRate) {
					campaign.moveToPosition(i);
					campaignid = campaign.getString(campaign.getColumnIndex(AdRecord.CAMPAIGN_ID_COLUMN)); //$NON-NLS-1$
					log(null, "Fix CampaginID: " + campaignid); //$NON-NLS-1$
					break;
				}
			}
		}

		// 使用できるデータがあった場合に、DBから取得する
		if (null != campaignid) {
			String sqlstr = PIPE_TOP;
			// 開始日時
			sqlstr += getSelectionGteOrNull(sqlstr, AdRecord.CAMPAIGN_START_COLUMN, nTime); //$NON-NLS-1$
			// 終了日時
			sqlstr += getSelectionLteOrNull(PIPE_AND, AdRecord.CAMPAIGN_END_COLUMN, nTime); //$NON-NLS-1$
			// キャンペーン開始日付
			sqlstr += getSelectionGteOrNull(PIPE_AND, AdRecord.AD_START_COLUMN, nTime); //$NON-NLS-1$
			// キャンペーン終了日付
			sqlstr += getSelectionLteOrNull(PIPE_AND, AdRecord.AD_END_COLUMN, nTime); //$NON-NLS-1$
			// キャンペーンID
			sqlstr += getSelectionEq(PIPE_AND, AdRecord.CAMPAIGN_ID_COLUMN, campaignid); //$NON-NLS-1$
			// 広告ID
			sqlstr += getSelectionEq(PIPE_AND, AdRecord.REQ_MNG_ID_COLUMN, strName); //$NON-NLS-1$

			cur = dbHelper.queryEntries(ADPROJECTION,	// プロジェクション
										sqlstr,			// セレクション
										null,			// 変数
										null,			// グループ化
										null,			// フィルタ
										null,			// ソート順
										null,			// 最大取得数
										db);
		}
		return cur;
	}

	/**
	 * DB等のIsequalをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @param param セットする値
	 * @return パラメータ
	 */
	private String getSelectionEq(String separate, String strcol, int param) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		strbuf.append(strcol).append("==").append(param).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
		return strbuf.toString();
	}

	/**
	 * DB等のIsequalをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @param param セットする値
	 * @return パラメータ
	 */
	private String getSelectionEq(String separate, String strcol, String param) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		// 文字列リテラル内のシングルクォートをエスケープする
		String escaped = (null != param) ? param.replace("'", "''") : param; //$NON-NLS-1$ //$NON-NLS-2$
		strbuf.append(strcol).append("=='").append(escaped).append("')"); //$NON-NLS-1$ //$NON-NLS-2$
		return strbuf.toString();
	}

	/**
	 * DB等のIsGteOrNullをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @param param セットする値
	 * @return パラメータ
	 */
	private String getSelectionGteOrNull(String separate, String strcol, long param) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		strbuf.append(strcol).append("<=").append(param).append(PIPE_OR).append(strcol).append(" IS NULL)"); //$NON-NLS-1$ //$NON-NLS-2$
		return strbuf.toString();
	}

	/**
	 * DB等のIsLteOrNullをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @param param セットする値
	 * @return パラメータ
	 */
	private String getSelectionLteOrNull(String separate, String strcol, long param) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		strbuf.append(strcol).append(">=").append(param).append(PIPE_OR).append(strcol).append(" IS NULL)"); //$NON-NLS-1$ //$NON-NLS-2$
		return strbuf.toString();
	}

	/**
	 * DB等のIsNotNullをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @return パラメータ
	 */
	private String getSelectionNotNull(String separate, String strcol) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		strbuf.append(strcol).append(" IS NOT NULL)"); //$NON-NLS-1$
		return strbuf.toString();
	}

	/**
	 * DB等のIsNullをセットする
	 * @param separate セパレータ
	 * @param strcol カラム名
	 * @return パラメータ
	 */
	private String getSelectionNull(String separate, String strcol) {
		StringBuilder strbuf = new StringBuilder(separate).append("("); //$NON-NLS-1$
		strbuf.append(strcol).append(" IS NULL)"); //$NON-NLS-1$
		return strbuf.toString();
	}

	/**
	 * キャンペーンの確認と広告選定（現在時刻からキャンペーンの有効期間をチェック）
	 * @param strName 広告名
	 * @param db データベースオブジェクト
	 * @return カーソル
	 * @throws CursorNullException カーソルがNULLの場合の例外
	 * @throws EmptyCursorException カーソルの中身が空の場合の例外
	 */
	private Cursor getValidCampign(String strName, SQLiteDatabase db) throws CursorNullException, EmptyCursorException {
		long nTime = System.currentTimeMillis();
		String sqlstr = PIPE_TOP;
		// 開始日時
		sqlstr += getSelectionGteOrNull(sqlstr, AdRecord.CAMPAIGN_START_COLUMN, nTime); //$NON-NLS-1$
		// 終了日時
		sqlstr += getSelectionLteOrNull(PIPE_AND, AdRecord.CAMPAIGN_END_COLUMN, nTime); //$NON-NLS-1$
		// キャンペーン開始日付
		sqlstr += getSelectionGteOrNull(PIPE_AND, AdRecord.AD_START_COLUMN, nTime); //$NON-NLS-1$
		// キャンペーン終了日付
		sqlstr += getSelectionLteOrNull(PIPE_AND, AdRecord.AD_END_COLUMN, nTime); //$NON-NLS-1$
		// 広告ID
		sqlstr += getSelectionEq(PIPE_AND, AdRecord.REQ_MNG_ID_COLUMN, strName); //$NON-NLS-1$
		// キャンペーンＩＤ
		sqlstr += getSelectionNotNull(PIPE_AND, AdRecord.CAMPAIGN_ID_COLUMN); //$NON-NLS-1$

		final String[] projection = {	AdRecord.CAMPAIGN_ID_COLUMN,		// 0
										AdRecord.DELIVERY_RATE_COLUMN		// 1
									 };

		Cursor cur = dbHelper.queryEntries(projection, // プロジェクション
				sqlstr, // セレクション
				null, // 変数
				AdRecord.CAMPAIGN_ID_COLUMN, // グループ化 //$NON-NLS-1$
				null, // フィルタ
				null, // ソート順
				null, // 最大取得数
				db);
		// 戻り値がnullなら例外を投げる
		if (null == cur) {
			throw new CursorNullException("getValidCampign()"); //$NON-NLS-1$
		}

		// マッチするデータ数を取得
		int nCount = cur.getCount();
		log(null, "getValidCampign Count = " + nCount); //$NON-NLS-1$
		if (0 == nCount) {
			// 例外を投げる(この場合、全社広告を取得しにいかなければならない)
			cur.close();
			throw new EmptyCursorException("getValidCampign()"); //$NON-NLS-1$
		}

		Cursor campaign = null;
		// 該当するデータが1件の場合はそのまま取得、複数ある場合は抽選
		if (1 == nCount) {
			campaign = dbHelper.queryEntries(ADPROJECTION,	// プロジェクション
										sqlstr,				// セレクション
										null,				// 変数
										null,				// グループ化
										null,				// フィルタ
										null,				// ソート順
										null,				// 最大取得数
										db
			);
		} else {
			campaign = getCampaignData(strName, cur, nTime, db);
		}

		cur.close();
		return campaign;
	}

	/**
	 * ProviderImplメソッド
	 */

	/**
	 * データの削除（同期）
	 *
	 * @param uri
	 *            URI
	 * @param selection
	 *            where句
	 * @param selectionArgs
	 *            引数
	 * @return 削除数
	 * @see android.content.ContentProvider#delete(android.net.Uri,
	 *      java.lang.String, java.lang.String[])
	 */
	@Override
	public final int delete(Uri uri, String selection, String[] selectionArgs) {
		// 返す用
		int rows = 0;
		// 保持している創作物をチェックしたい
		if (null != selection) {
			if (0 == selection.compareTo(CREATIVE_DELETE_EXCLUSIVE)) { // 保持している創作物のうち除外バージョン
				String[] str = new File(pathCreative).list();
				if (null != str) {
					rows = deleteExclusive(str);
				}
				return rows;
			} else if(0 == selection.compareTo(CREATIVE_DELETE_ALL)) { // 全削除
				rows = deleteAllCreative();
				return rows;
			}
		}

		if (null == dbHelper) {
			log(this, "delete:mDBManger == null"); //$NON-NLS-1$
		} else {
			synchronized (sync) {
				SQLiteDatabase db = null;
				try {
					db = dbHelper.getWritableDatabase();
				} catch (SQLiteException e) {
					return rows;
				}
				// データベースの操作
				rows = dbHelper.deleteEntry(selection, selectionArgs, db);
				if (null != db) {
					db.close();
				}
			}

			// コンテントリゾルバに変更を通知する
			// データベースに変更があったことを通知する
			if (null == context) {
				log(this, "delete:mContext == null"); //$NON-NLS-1$
			} else if (null == context.getContentResolver()) {
				log(this, "delete:getContentResolver() == null"); //$NON-NLS-1$
			} else {
				context.getContentResolver().notifyChange(uri, null);
			}
		}
		return rows;
	}

	/**
	 * コンテントタイプ取得。
	 *
	 * @param uri
	 *            URI
	 * @return コンテントタイプ
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public final String getType(Uri uri) {
		String ret = CONTENT_TYPE_ITEM;
		if (uri.getPath().equals("/")) { //$NON-NLS-1$
			// ルートのみだった場合はディレクトリを示す
			ret = CONTENT_TYPE_DIR;
		}
		return ret;
	}

	/**
	 * データの挿入 創作物の書き込み可能。
	 *
	 * @param uri
	 *            URI
	 * @param values
	 *            ContentValues(こいつに入っている値を使ってinsertする)
	 * @return 挿入したデータのURI
	 * @see android.content.ContentProvider#insert(android.net.Uri,
	 *      android.content.ContentValues)
	 */
	@Override
	public final Uri insert(final Uri uri, final ContentValues values) {
		// 戻り値の用意
		Uri ret = null;
		long rowId = 0;
		// ファイルの指定があるかチェック
		if (null != uri && null != values) {
			String filename = values.getAsString(CREATIVE_NAME);
			byte[] file = values.getAsByteArray(CREATIVE_DATA);
			if (null != filename && null != file) {
				if (appendCreative(file, filename)) { // 成功したら
					ret = Uri.parse(pathCreative + "/" + filename); //$NON-NLS-1$
				}
			} else if (null == filename && null == file) { // データベース操作,ItemのインサートはDB操作になる
				// データベースの操作
				synchronized (sync) {
					SQLiteDatabase db = null;
					try {
						db = dbHelper.getWritableDatabase();
					} catch (SQLiteException e) {
						return ret;
					}
					rowId = dbHelper.insertEntry(values, db);
					if (null != db) {
						db.close();
					}
				}
				// キーの取得
				if (0 < rowId) {
					ret = ContentUris.withAppendedId(CONTENT_URI, rowId);
					// コンテントリゾルバに変更を通知する
					// データベースに変更があったことを通知する
					if (null == context) {
						log(this, "insert:mContext == null"); //$NON-NLS-1$
					} else if (null == context.getContentResolver()) {
						log(this, "insert:getContentResolver() == null"); //$NON-NLS-1$
					} else {
						context.getContentResolver().notifyChange(ret, null);
					}
				} else if (ERROR_VAL == rowId) {
					ret = ContentUris.withAppendedId(CONTENT_URI, rowId);
				}
			}
		}
		return ret;
	}

	/**
	 * コンテントプロバイダーの初期化
	 *
	 * @return 常にtrue
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public final boolean onCreate() {
		context = getContext();
		// パスを設定する
		pathRoot = "/data/data/" + AppInfo.getGpappsPackage(); //$NON-NLS-1$
		pathCreative = pathRoot + "/files/sbaddata"; //$NON-NLS-1$

		// ディレクトリ生成、ディレクトリが存在しない
		creativeDir = new File(pathCreative);
		sysLog("mPATH_CREATIVE " + pathCreative); //$NON-NLS-1$

		// DBヘルパーのインスタンス作成
		dbHelper = new AdDatabaseHelper(context);

		if (creativeDir.exists() == false) { // ディレクトリ無かったら作る
			boolean makeDir = creativeDir.mkdirs();        // 作成成功したかの結果がこっち
			sysLog("make dirs " + makeDir); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * ファイル入出力
	 *
	 * @param uri
	 *            URI
	 * @param mode
	 *            モード r ReadOnly c CacheFile w Write
	 * @return ParcelFileDescriptor
	 * @throws FileNotFoundException
	 *             例外
	 * @throws SecurityException
	 *             例外
	 * @see android.content.ContentProvider#openFile(android.net.Uri,
	 *      java.lang.String)
	 */
	@Override
	public final ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {

		// 結果入れる
		ParcelFileDescriptor pfd = null;
		sysLog("openFile : " + uri.getPath() + " @mode:" + mode); //$NON-NLS-1$ //$NON-NLS-2$

		// どのmodeかによって処理分岐
		File f = null;
		if (0 == mode.compareTo("r")) { //$NON-NLS-1$
			String path = pathRoot + uri.getPath();
			f = new File(path);
			if (isInsideDir(pathRoot, f)) {
				try {
					pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
				} catch (FileNotFoundException e) {
					sysLog("openFile : " + e); //$NON-NLS-1$
				}
			} else {
				sysLog("openFile : invalid path " + path); //$NON-NLS-1$
			}

		} else if (0 == mode.compareTo("c")) { // Cacheファイルを読み出す //$NON-NLS-1$
			String path = pathRoot + uri.getPath();
			// ファイル日付チェック(未来日付でないこと、過去一週間以内であること)
			if (0 == uri.getPath().compareTo("/files/sbaddata/adcode.xml")) { //$NON-NLS-1$
				f = new File(path);
				long lastModified = f.lastModified();
				long now = System.currentTimeMillis();
				boolean bResult = true;
				if (0 < lastModified &&  now > lastModified + 604800000L) {
					// 広告制御コードファイル日付チェック エラー
					sysLog("Check AdCtrlCode file(Limit Over) failed."); //$NON-NLS-1$
					bResult = false;
				} else if (lastModified > now) {
					// 広告制御コードファイル日付チェック エラー
					sysLog("Check AdCtrlCode file(future date) failed."); //$NON-NLS-1$
					bResult = false;
				}
				if (bResult) {
					try {
						pfd = ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
					} catch (FileNotFoundException e) {
						sysLog("openFile : " + e); //$NON-NLS-1$
					}
				}
			}
		} else if (0 == mode.compareTo("w")) { // 書き込み //$NON-NLS-1$
			// 広告制御コードファイルのみ
			if (0 == uri.getPath().compareTo("/files/sbaddata/adcode.xml")) { //$NON-NLS-1$
				// ファイル生成
				String path = pathRoot + uri.getPath();
				f = new File(path);
				try {
					f.createNewFile();
					pfd = ParcelFileDescriptor.open(f,
							ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
				} catch (FileNotFoundException e) {
					sysLog("openFile :" + path + ":" + e); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (IOException e) {
					sysLog("openFile :" + path + ":" + e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				throw new SecurityException();
			}
		} else {
			// 未対応のモード
			throw new SecurityException();
		}

		// ParcelFileDescriptorがnullの時はException
		if (null == pfd) {
			throw new FileNotFoundException();
		}
		return pfd;
	}

	/**
	 * Cursorの取得
	 *
	 * @param uri
	 *            URI
	 * @param projection
	 *            select直後に並ぶカラム一覧を指定する。指定したカラム名の順番にカーソルはデータを返す。
	 * @param selection
	 *            where句
	 * @param selectionArgs
	 *            whereの可変部分を指定
	 * @param sortOrder
	 *            ソート条件
	 * @return Cursor
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 *      java.lang.String[], java.lang.String, java.lang.String[],
	 *      java.lang.String)
	 */
	@Override
	public final Cursor query(Uri uri, String[] projection, final String selection, String[] selectionArgs,
			String sortOrder) {

		Cursor cur = null;
		if (isRequestValid()) {
			// 広告専用メソッド名
			if (null != selection && 0 == selection.compareTo(GET_AD_DATA)) {
				if (null != selectionArgs) {
					// 広告データ
					cur = getAdData(selectionArgs[0]);
					if (null != cur) {
						cur.setNotificationUri(getContext().getContentResolver(), uri);
					}
				}
			} else {

				synchronized (sync) {
					SQLiteDatabase db = null;
					try {
						db = dbHelper.getReadableDatabase();
					} catch (SQLiteException e) {
						return cur;
					} catch (IllegalStateException e) {
						printStackTrace(e);
					}

					cur = dbHelper.queryEntries(projection, selection, selectionArgs, null, null, sortOrder, null, db);
					if (null != cur) {
						cur.setNotificationUri(getContext().getContentResolver(), uri);
					}
				}
			}
		}
		return cur;
	}

	/**
	 * 更新
	 *
	 * @param uri
	 *            URI
	 * @param values
	 *            ContentValues
	 * @param selection
	 *            where句
	 * @param selectionArgs
	 *            where句の可変部にわたす文字列(selectionの?の部分)
	 * @return たぶんレコード数
	 * @see android.content.ContentProvider#update(android.net.Uri,
	 *      android.content.ContentValues, java.lang.String,
	 *      java.lang.String[])
	 */
	@Override
	public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = 0;
		synchronized (sync) {
			// データベースの書き込み
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException e) {
				if (null == selection && null == selectionArgs) { // selectionと
								  // selectionArgsが空ならデータベースをdelete
					AdDatabaseHelper.deleteDatabase(AppInfo.getGpappsPackage()); // DBの削除
				}
				return rows;
			}
			rows = dbHelper.updateEntry(values, selection, selectionArgs, db);
			if (null != db) {
				db.close();
			}
		}
		// コンテントリゾルバに変更を通知する
		// データベースに変更があったことを通知する
		if (null == context) {
			log(this, "update:mContext == null"); //$NON-NLS-1$
		} else if (null == context.getContentResolver()) {
			log(this, "update:getContentResolver() == null"); //$NON-NLS-1$
		} else {
			context.getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

	/**
	 * ログ関連メソッド
	 */

	/**
	 * ログ出力(何も出力しない)
	 *
	 * @param cls
	 *            クラス
	 * @param ss
	 *            文字列
	 */
	public static final void log(Object cls, String ss) {
	}

	/**
	 * エラー出力
	 *
	 * @param e エラー
	 */
	public static void printStackTrace(Exception e) {
		StackTraceElement[] error = e.getStackTrace();
		StringBuffer buff = new StringBuffer(e.toString());
		for (int i = 0; i < error.length; i++) {
			buff.append('\n').append(error[i].toString());
		}
		Log.w(TAG, buff.toString());
	}

	/**
	 * ログ出力(システム用)
	 *
	 * @param ss
	 *            文字列
	 */
	public static final void sysLog(String ss) {
		if (null != ss) {
			logOutput = AdCommonUtil.appendLogLine(logOutput, TAG, ss);
		}
	}

	/**
	 * リクエスト制限
	 *
	 * @return 常にtrue
	 */
	private boolean isRequestValid() {
		return true;
	}

}
