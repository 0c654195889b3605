/*
 * Serves read-only title and message text for numeric message IDs through a content provider. A
 * caller passes the ID as the query selection. query parses it, and getMessageStrings asks
 * categoryOf for a category number and picks a pair of string resources for that category. It then
 * appends the ID, wrapped in the codePrefix and codeSuffix resources, to the message. The result
 * is a MatrixCursor with the columns title and message and at most one row, while insert, delete,
 * update and getType change nothing.
 */
package jp.co.welrirel.messagemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import jp.co.welrirel.util.ResourceIds;

/**
 * メッセージマスタ管理
 * 
 * エラーなどで出力されるメッセージをIDに応じて選択的に返す<br>
 * メッセージマスタ内のテキストデータはリソースデータを参照する<br>
 * 
 */
public class MessageManager extends ContentProvider {
	/** コンテンツプロバイダ名 */
	public static final String AUTHORITY = "jp.co.welrirel.messagemanager.MessageManager";

	/** DB URI */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/");

	/**
	 * Category numbers that categoryOf returns and that the switch in getMessageStrings matches. A
	 * value with no case here, such as the 0 that categoryOf leaves for unknown IDs, falls to the
	 * default title and message.
	 */
	private static final int CODE_1 = 1;
	private static final int CODE_2 = 2;
	private static final int CODE_3 = 3;
	private static final int CODE_4 = 4;
	private static final int CODE_5 = 5;
	private static final int CODE_6 = 6;
	private static final int CODE_7 = 7;
	private static final int CODE_8 = 8;
	private static final int CODE_9 = 9;
	private static final int CODE_10 = 10;
	private static final int CODE_11 = 11;
	private static final int CODE_12 = 12;
	private static final int CODE_13 = 13;
	private static final int CODE_14 = 14;
	private static final int CODE_15 = 15;
	private static final int CODE_16 = 16;
	private static final int CODE_17 = 17;
    private static final int CODE_18 = 18;
	/**
	 * Category for an ID that must yield no message: getMessageStrings turns it into null, so
	 * query returns an empty cursor.
	 */
	private static final int NO_MATCH = -1;

	/** DBカラム名 */
	private static final String[] COLUMNS = { 
		"title" ,
		"message"
	};
	
	/**
	 * コンストラクタ
	 */
	public MessageManager(){
	}
	
	@Override
	public boolean onCreate() {
		return false;
	}
	
	/**
	 * Only selection is read; uri, projection, selectionArgs and sortOrder are ignored. The cursor
	 * always has both COLUMNS and gets one row unless the ID maps to NO_MATCH, so selection
	 * "80001" gives an empty cursor.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MatrixCursor mCursor = new MatrixCursor(COLUMNS);

		String[] getMessage;
		// Integer.valueOf throws NumberFormatException when selection is null or not a decimal
		// integer, so the ID must arrive as digits in the selection text.
		getMessage = getMessageStrings(Integer.valueOf(selection));
		if (getMessage != null) {
			mCursor.addRow(getMessage);
		}
		return mCursor;
	}
	 
	/**
	 * 文書の書き込みは行いません<br>
	 * 
	 */
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * 文書の削除は行いません<br>
	 * 
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * 文書の更新は行いません<br>
	 * 
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// メッセージIDからメッセージ種別を求める
	private int categoryOf(int msgId) {
		// Starts at 0, the value kept for any ID that no branch matches; 0 has no case in
		// getMessageStrings, so it selects the default resources.
		int ret = 0;
		
		if ((msgId >= 10001) && (msgId <= 10003)) {
			ret = 1;
		} else if (msgId == 10004) {
			ret = 2;
		} else if (msgId == 10005) {
			ret = 3;
		} else if (msgId == 10006) {
			ret = 4;
		} else if (msgId == 10007) {
			ret = 5;
		} else if (msgId == 10008) {
            ret = 18;
        } else if (msgId == 20001) {
			ret = 6;
		} else if (msgId == 20002) {
			ret = 7;
		} else if ((msgId >= 20003) && (msgId <= 20010)) {
			ret = 8;
		} else if ((msgId >= 30001) && (msgId <= 30017)) {
			ret = 9;
		} else if ((msgId >= 40001) && (msgId <= 40007)) {
			ret = 10;
		} else if (((msgId >= 50001) && (msgId <= 50018) && (msgId != 50012))
			|| (msgId == 52401) || ((msgId >= 52411) && (msgId <= 52414))
			|| (msgId == 52431) || (msgId == 52703) || (msgId == 52704)
			|| (msgId == 51401) || (msgId == 51703) || (msgId == 51704)
			|| (msgId == 51006) || ((msgId > 55000) && (msgId < 56000))) {
			// Category 11 covers 50001 to 50018 except 50012, a set of single 51xxx and 52xxx IDs,
			// and every ID from 55001 to 55999. 50012 is kept out so the next branch can give it
			// category 12.
			ret = 11;
		} else if (msgId == 50012) {
			ret = 12;
		} else if (msgId == 60001) {
			ret = 13;
		} else if (((msgId >= 70001) && (msgId <= 72999)
			&& (msgId != 70010) && (msgId != 70015) && (msgId != 70016) && (msgId != 70017) && (msgId != 70019) && (msgId != 71000) && (msgId != 72000) && (msgId != 70038) && (msgId != 71005) && (msgId != 70200))
			|| (msgId >= 73001) && (msgId <= 73005) || (msgId == 73008) || (msgId == 73999) || (msgId == 73330) || (msgId == 73331) || (msgId == 52006)
		|| (msgId == 62007)) {
			// Category 14 takes 70001 to 72999 minus the listed exceptions, plus 73001 to 73005
			// and a few single IDs including 52006 and 62007. This branch is tested first, so
			// 70038, 71005 and 70200 are excluded here to reach categories 15, 16 and 17 below.
			// The other excluded IDs, such as 70010, match nothing later and keep 0.
			ret = 14;
		} else if (msgId == 80001) {
			ret = NO_MATCH;
		} else if (msgId == 70038) {
            ret = 15;
        } else if (msgId == 71005) {
            ret = 16;
        } else if (msgId == 70200) {
        	ret = 17;
        }

		return ret;
	}
	
	// メッセージIDに対応するタイトルと本文を返す（本文末尾にIDを付加する）
	private String[] getMessageStrings(int msgId) {
		
		// Allocated up front so each non-null case only fills slot 0 (title) and slot 1 (message).
		String[] msg = new String[2];
		int category;
		category = categoryOf(msgId);
		
		switch (category) {
		// Dropping the array makes query add no row and skips the ID suffix below.
		case NO_MATCH:
			msg = null;
			break;
		case CODE_1:
			msg[0] = getContext().getResources().getString(ResourceIds.title10001To10006);
			msg[1] = getContext().getResources().getString(ResourceIds.message10001To10003);
			break;
		case CODE_2:
			msg[0] = getContext().getResources().getString(ResourceIds.title10001To10006);
			msg[1] = getContext().getResources().getString(ResourceIds.message10004);
			break;
		case CODE_3:
			msg[0] = getContext().getResources().getString(ResourceIds.title10001To10006);
			msg[1] = getContext().getResources().getString(ResourceIds.message10005);
			break;
		case CODE_4:
			msg[0] = getContext().getResources().getString(ResourceIds.title10001To10006);
			msg[1] = getContext().getResources().getString(ResourceIds.message10006);
			break;
		case CODE_5:
			msg[0] = getContext().getResources().getString(ResourceIds.title10007);
			msg[1] = getContext().getResources().getString(ResourceIds.message10007);
			break;
		case CODE_6:
			msg[0] = getContext().getResources().getString(ResourceIds.title20001To20010);
			msg[1] = getContext().getResources().getString(ResourceIds.message20001);
			break;
		case CODE_7:
			msg[0] = getContext().getResources().getString(ResourceIds.title20001To20010);
			msg[1] = getContext().getResources().getString(ResourceIds.message20002);
			break;
		case CODE_8:
			msg[0] = getContext().getResources().getString(ResourceIds.title20001To20010);
			msg[1] = getContext().getResources().getString(ResourceIds.message20003To20010);
			break;
		case CODE_9:
			msg[0] = getContext().getResources().getString(ResourceIds.title30001To30017);
			msg[1] = getContext().getResources().getString(ResourceIds.message30001To30017);
			break;
		case CODE_10:
			msg[0] = getContext().getResources().getString(ResourceIds.title40001To40007);
			msg[1] = getContext().getResources().getString(ResourceIds.message40001To40007);
			break;
		case CODE_11:
			msg[0] = getContext().getResources().getString(ResourceIds.title50001To50018);
			msg[1] = getContext().getResources().getString(ResourceIds.message50001To50018);
			break;
		case CODE_12:
			msg[0] = getContext().getResources().getString(ResourceIds.title50001To50018);
			msg[1] = getContext().getResources().getString(ResourceIds.message50012);
			break;
		case CODE_13:
			msg[0] = getContext().getResources().getString(ResourceIds.title60001);
			msg[1] = getContext().getResources().getString(ResourceIds.message60001);
			break;
		case CODE_14:
			msg[0] = getContext().getResources().getString(ResourceIds.title70001To73999);
			msg[1] = getContext().getResources().getString(ResourceIds.message70001To73999);
			break;
        case CODE_15:
            msg[0] = getContext().getResources().getString(ResourceIds.title60001);
            msg[1] = getContext().getResources().getString(ResourceIds.message70038);
            break;
        case CODE_16:
            msg[0] = getContext().getResources().getString(ResourceIds.title71005);
            msg[1] = getContext().getResources().getString(ResourceIds.message71005);
            break;
        case CODE_17:
            // Numeric resource IDs are passed directly instead of ResourceIds fields; they are
            // looked up in this provider's Context resources like every other case.
            msg[0] = getContext().getResources().getString(2131493281);
            msg[1] = getContext().getResources().getString(2131493302);
            break;
        case CODE_18:
            msg[0] = getContext().getResources().getString(ResourceIds.title10008);
            msg[1] = getContext().getResources().getString(ResourceIds.message10008);
            break;
		// Reached by category 0, that is, by any ID categoryOf does not recognise, such as 99999.
		default:
			msg[0] = getContext().getResources().getString(ResourceIds.titleDefault);
			msg[1] = getContext().getResources().getString(ResourceIds.messageDefault);
			break;
		}
		
		// Only the body gets the ID. For 10002 the category is 1, so the body becomes
		// message10001To10003 followed by codePrefix, the digits 10002 and codeSuffix, and the
		// title stays title10001To10006.
		if ((msg != null) && (msg[1] != null)) {
			msg[1] += getContext().getResources().getString(ResourceIds.codePrefix) 
				 + msgId 
				 + getContext().getResources().getString(ResourceIds.codeSuffix);
		}
		
		return msg;		
	}
}
