/*
 * Holds one ad code record and maps it to the database columns COL1 to COL18. Callers fill the
 * fields through setters, then call toContentValues to get the values for storing or
 * buildWhereClause to get a selection that matches the row; both throw AdParamException when
 * fields are missing or inconsistent. Whether campaignId is null decides the path through both: a
 * default ad must leave the campaign dates, rate, ad dates and priority unset, while a campaign ad
 * must have a priority. isWithinPeriod is a separate static check of a start/end pair against the
 * current time.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import android.content.ContentValues;

/**
 * 広告コードレコード格納用クラス .
 * 
 */
public final class AdRecord {

	public static final int MODE_ONE = 1;
	public static final int MODE_TEN = 10;

	/**
	 * Serves as the keyword of the first clause, so the WHERE string does not begin with
	 * AND_SEPARATOR.
	 */
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String AND_SEPARATOR = " AND "; //$NON-NLS-1$

	/*
	 * Column name of databases.
	 */
	public static final String ID_COLUMN = "_id"; //$NON-NLS-1$
	// DB保存カラム名
	/** ゾーンIDカラム名.                      */
	public static final String ZONE_ID_COLUMN = "COL1"; //$NON-NLS-1$
	/** キャンペーンIDカラム名.                  */
	public static final String CAMPAIGN_ID_COLUMN = "COL2"; //$NON-NLS-1$
	/** キャンペーン開始日カラム名.                  */
	public static final String CAMPAIGN_START_COLUMN = "COL3"; //$NON-NLS-1$
	/** キャンペーン終了日カラム名.                  */
	public static final String CAMPAIGN_END_COLUMN = "COL4"; //$NON-NLS-1$
	/** キャンペーン配信率カラム名.                    */
	public static final String DELIVERY_RATE_COLUMN = "COL5"; //$NON-NLS-1$
	/** 広告IDカラム名.                  */
	public static final String AD_ID_COLUMN = "COL6"; //$NON-NLS-1$
	/** 広告リンクURLカラム名.              */
	public static final String AD_LINK_URL_COLUMN = "COL7"; //$NON-NLS-1$
	/** 広告掲載開始日カラム名.              */
	public static final String AD_START_COLUMN = "COL8"; //$NON-NLS-1$
	/** 広告掲載終了日カラム名.                */
	public static final String AD_END_COLUMN = "COL9"; //$NON-NLS-1$
	/** 優先順位カラム名.                */
	public static final String PRIORITY_ORDER_COLUMN = "COL10"; //$NON-NLS-1$
	/** クリエイティブURLカラム名.           */
	public static final String CREATIVE_URL_COLUMN = "COL11"; //$NON-NLS-1$
	/** クリエイティブファイルパスカラム名.     */
	public static final String CREATIVE_PATH_COLUMN = "COL12"; //$NON-NLS-1$
	/** MIMEタイプカラム名.                 */
	public static final String MIME_TYPE_COLUMN = "COL13"; //$NON-NLS-1$
	/** 判定用フラグカラム名.                        */
	public static final String UPDATE_FLAG_COLUMN = "COL14"; //$NON-NLS-1$
	/** 集約IDカラム名.                 */
	public static final String AGG_ID_COLUMN = "COL15"; //$NON-NLS-1$
	/** 広告管理IDカラム名.              */
	public static final String REQ_MNG_ID_COLUMN = "COL16"; //$NON-NLS-1$
	/** 表示パターンカラム名.                    */
	public static final String DISPLAY_TYPE_COLUMN = "COL17"; //$NON-NLS-1$
	/** ログパラメータカラム名.                  */
	public static final String LOG_PARAM_COLUMN = "COL18"; //$NON-NLS-1$

	/**	キャンペーンメソッド種別:デフォルト.*/
	public static final int METHOD_DEFAULT  = 0x00;
	/**	キャンペーンメソッド種別:キャンペーン.*/
	public static final int METHOD_CAMPAIGN = 0x01;
	/** 長さ. */
	public static final int CODE_LENGTH = 12;
	/** 長さ. */
	public static final int CAMPAIGN_CODE_LENGTH = 12;
	/** 長さ. */
	public static final int AD_CODE_LENGTH = 12;
	/** 画像. */
	public static final int DISPLAY_TYPE_IMAGE  = 1;
	/** 優先順位デフォルト値. */
	public static final int DEFAULT_PRIORITY = 1000;

	/** ゾーンID.                      */
	private String zoneId = null;
	/** キャンペーンID.                  */
	private String campaignId = null;
	/** キャンペーン開始日.                  */
	private Long campaignStartDate = null;
	/** キャンペーン終了日.                  */
	private Long campaignEndDate = null;
	/** キャンペーン配信率.                    */
	private Integer campaignDeliveryRate = null;
	/** 広告ID.                  */
	private String adId = null;
	/** 広告リンクURL.              */
	private String adUrl = null;
	/** 広告掲載開始日.              */
	private Long adStartDate = null;
	/** 広告掲載終了日.                */
	private Long adEndDate = null;
	/** 優先順位.                */
	private Integer priorityOrder = null;
	/** クリエイティブURL.           */
	private String adCreativeUrl = null;
	/** クリエイティブファイルパス.     */
	private String creativeImgSavePath = null;
	/** MIMEタイプ.                 */
	private String creativeMimeType = null;
	/** 判定用フラグ.                        */
	private Integer updateFlag = null;
	/** 集約ID.                 */
	private String aggId = null;
	/** 広告管理ID.              */
	private String adManagedId = null;
	/** 表示パターン.                    */
	private String displayType = null;
	/** ログパラメータ.                  */
	private String logParam = null;

	/**
	 * Add value with nullable type of integer.
	 * 
	 * @param values ContentValues
	 * @param key key string.
	 * @param value Value object.
	 * @return ContentValues.
	 */
	private ContentValues putInteger(final ContentValues values, final String key, final Integer value) {
		// Skipping a null leaves the key absent, so an update keeps the stored column instead of
		// writing NULL; the direct put calls in toContentValues write NULL instead.
		if (value != null) {
			values.put(key, value);
		}
		return values;
	}

	/**
	 * Add value with nullable type of string.
	 * 
	 * @param values ContentValues
	 * @param key key string.
	 * @param value Value object.
	 * @return ContentValues.
	 */
	private ContentValues putString(final ContentValues values, final String key, final String value) {
		if (value != null) {
			values.put(key, value);
		}
		return values;
	}

	/**
	 * Build isNull clause with keyword.
	 * 
	 * @param keyword pre-keyword.
	 * @param columnName Column name.
	 * @return Constructed string.
	 */
	private String isNullClause(final String keyword, final String columnName) {
		// Produces, for example, " AND (COL15 IS NULL)"; IS NULL is needed because an ==
		// comparison with NULL never matches in SQL.
		return keyword + "(" + columnName + " IS NULL)" ; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Build equals clause with keyword.
	 * 
	 * @param keyword pre-keyword.
	 * @param columnName Column name.
	 * @param value Value string.
	 * @return Constructed string.
	 */
	private String equalsClause(final String keyword, final String columnName, final String value) {
		// シングルクォートをエスケープして SQL リテラルとして埋め込む
		return keyword + "(" + columnName + "==" + "'" + value.replace("'", "''") + "'" + ")" ; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 指定した期間内にあるかどうか.
	 * @param start 開始日.
	 * @param end 終了日.
	 * @return 結果（true:期間内 false:期間外か未登録）.
	 */
	public static boolean isWithinPeriod(final Long start, final Long end) {
		// A null end counts as open-ended and returns true whatever start is. Otherwise the result
		// is false when end has passed or start is not before end, so a start equal to end gives
		// false even when both are in the future. start is never compared with now, so a period
		// that has not yet begun still counts as within. Both bounds are compared directly with
		// System.currentTimeMillis().
		if (end != null) {
			final long now = System.currentTimeMillis();
			if ((end < now) || ((start != null) && (start >= end))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the fields that toContentValues needs; zoneId and displayType are not checked here.
	 * The null checks run first, which lets the final startsWith call dereference
	 * creativeImgSavePath.
	 */
	private void validate() throws AdParamException {
		if ((aggId == null)
				|| (adManagedId == null)
				|| (adId == null)
				|| (logParam == null)
				|| (adUrl == null)
				|| (adCreativeUrl == null)
				|| (creativeImgSavePath == null)
				|| (creativeMimeType == null)
				|| (updateFlag == null)) {
			throw new AdParamException("must params null"); //$NON-NLS-1$
		}

		// A default ad, one with no campaignId, may have none of the campaign or ad-period fields
		// and no priority, so calling setPriorityOrder(1000) on it makes it invalid.
		if (campaignId == null) {
			if ((campaignStartDate != null)
					|| (campaignEndDate != null)
					|| (campaignDeliveryRate != null)
					|| (adStartDate != null)
					|| (adEndDate != null)
					|| (priorityOrder != null)) {
				throw new AdParamException("defaultAd illigal params"); //$NON-NLS-1$
			}
		}
		else {
			// A campaign ad needs only a priority; its dates and delivery rate may stay null.
			if (priorityOrder == null) {
				throw new AdParamException("ad illigal params"); //$NON-NLS-1$
			}
		}

		if (!creativeImgSavePath.startsWith(AdCommonUtil.CONTENT_SCHEME)) {
			throw new AdParamException("image path"); //$NON-NLS-1$
		}
	}

	/**
	 * kind must be METHOD_DEFAULT or METHOD_CAMPAIGN, but apart from that check it does not change
	 * the values produced. validate runs first, so no values are built for an invalid record.
	 */
	public ContentValues toContentValues(final int kind) throws AdParamException {
		final ContentValues values;
		if ((kind != METHOD_DEFAULT) && (kind != METHOD_CAMPAIGN)) {
			throw new AdParamException("unknwon method (" + kind + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		validate();
		{
			ContentValues tempValues;
			tempValues = new ContentValues();
			// putString and putInteger skip nulls; after validate, zoneId is the only one of these
			// fields that can be null, and in that case COL1 is left out.
			tempValues = putString(tempValues, ZONE_ID_COLUMN, zoneId);
			tempValues = putString(tempValues, AD_ID_COLUMN, adId);
			tempValues = putString(tempValues, AD_LINK_URL_COLUMN, adUrl);
			tempValues = putString(tempValues, CREATIVE_URL_COLUMN, adCreativeUrl);
			tempValues = putString(tempValues, CREATIVE_PATH_COLUMN, creativeImgSavePath);
			tempValues = putString(tempValues, MIME_TYPE_COLUMN, creativeMimeType);
			tempValues = putString(tempValues, LOG_PARAM_COLUMN, logParam);
			
			tempValues = putInteger(tempValues, UPDATE_FLAG_COLUMN, updateFlag);
			tempValues = putString(tempValues, AGG_ID_COLUMN, aggId);
			tempValues = putString(tempValues, REQ_MNG_ID_COLUMN, adManagedId);
			// displayType is put directly, so a null becomes an explicit NULL value.
			tempValues.put(DISPLAY_TYPE_COLUMN, displayType);
			// For a default ad, validate has already made sure priorityOrder is null, so COL10
			// gets NULL; a campaign ad gets its id and its non-null priority.
			if (campaignId == null) {
				tempValues.put(PRIORITY_ORDER_COLUMN, priorityOrder);
			} else {
				tempValues = putString(tempValues, CAMPAIGN_ID_COLUMN, campaignId);
				tempValues = putInteger(tempValues, PRIORITY_ORDER_COLUMN, priorityOrder);
			}
			
			// These puts run for both kinds. A campaign ad rewrites COL2 with the same id, and a
			// default ad gets NULL in COL2 and in the date and rate columns, so an update clears
			// whatever was stored there.
			tempValues.put(CAMPAIGN_ID_COLUMN, campaignId);
			tempValues.put(CAMPAIGN_START_COLUMN, campaignStartDate);
			tempValues.put(CAMPAIGN_END_COLUMN, campaignEndDate);
			tempValues.put(DELIVERY_RATE_COLUMN, campaignDeliveryRate);
			tempValues.put(AD_START_COLUMN, adStartDate);
			tempValues.put(AD_END_COLUMN, adEndDate);

			values = tempValues;
		}
		return values;
	}

	/**
	 * Requires zoneId, adId and adCreativeUrl and joins one clause per key column with AND. With
	 * zone Z1, ad A1, creative u, no aggId and campaign C1 it gives (COL1=='Z1') AND (COL6=='A1')
	 * AND (COL11=='u') AND (COL15 IS NULL) AND (COL2=='C1').
	 */
	public String buildWhereClause() throws AdParamException {
		String where;

		if ((zoneId == null) || (adId == null) || (adCreativeUrl == null)) {
			throw new AdParamException("Needs params null."); //$NON-NLS-1$
		}

		where  = equalsClause(EMPTY_STRING, ZONE_ID_COLUMN, zoneId);
		where += equalsClause(AND_SEPARATOR, AD_ID_COLUMN, adId);
		where += equalsClause(AND_SEPARATOR, CREATIVE_URL_COLUMN, adCreativeUrl);
		// A null aggId or campaignId matches rows whose column is NULL instead of dropping the
		// clause, so default and campaign rows with the same zone and ad stay separate.
		// buildWhereClause accepts a null aggId, but validate does not.
		if (aggId == null) {
			where += isNullClause(AND_SEPARATOR, AGG_ID_COLUMN);
		} else {
			where += equalsClause(AND_SEPARATOR, AGG_ID_COLUMN, aggId);
		}

		if (campaignId == null) {
			// Only the campaign dates are checked here; a default ad with a rate or a priority
			// still gets a clause and is rejected only by validate.
			if ((campaignStartDate != null) || (campaignEndDate != null)) {
				throw new AdParamException("Needs params defaultAd."); //$NON-NLS-1$
			}
			where += isNullClause(AND_SEPARATOR, CAMPAIGN_ID_COLUMN);
		}
		else {
			where += equalsClause(AND_SEPARATOR, CAMPAIGN_ID_COLUMN, campaignId);
		}
		return where;
	}

	/**
	 * デバッグ用.
	 */
	public void dump(final ContentValues values) {
		AdDownloader.logIfEnabled("---------------------"); //$NON-NLS-1$
		// With null, logs the fields as held; otherwise logs what the given values contain, with
		// getAsString giving null for any key that was left out.
		if (values == null) {
			AdDownloader.logIfEnabled("mZoneId              :" + zoneId); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mDisplayType         :" + displayType); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCampaignId          :" + campaignId); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCampaignStartDate   :" + campaignStartDate); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCampaignEndDate     :" + campaignEndDate); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCampaignDeliveryRate:" + campaignDeliveryRate); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdId                :" + adId); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mLogParam            :" + logParam); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdUrl               :" + adUrl); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdStartDate         :" + adStartDate); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdEndDate           :" + adEndDate); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mPriorityOrder       :" + priorityOrder); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdCreativeUrl       :" + adCreativeUrl); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCreativeImgSavePath :" + creativeImgSavePath); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mCreativeMimeType    :" + creativeMimeType); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mUpdateFlag          :" + updateFlag); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAggId               :" + aggId); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mAdManagedId         :" + adManagedId); //$NON-NLS-1$
		}
		else {
			AdDownloader.logIfEnabled("zoneId               :" + values.getAsString(ZONE_ID_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("campaignId           :" + values.getAsString(CAMPAIGN_ID_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("campaignStartDate    :" + values.getAsString(CAMPAIGN_START_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("campaignEndDate      :" + values.getAsString(CAMPAIGN_END_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("deleiveryRate        :" + values.getAsString(DELIVERY_RATE_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("adId                 :" + values.getAsString(AD_ID_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("adLinkUrl            :" + values.getAsString(AD_LINK_URL_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("adStartDate          :" + values.getAsString(AD_START_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("adEndDate            :" + values.getAsString(AD_END_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("priorityOrder        :" + values.getAsString(PRIORITY_ORDER_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("creativeUrl          :" + values.getAsString(CREATIVE_URL_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("creativePath         :" + values.getAsString(CREATIVE_PATH_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("mimeType             :" + values.getAsString(MIME_TYPE_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("updateFlg            :" + values.getAsString(UPDATE_FLAG_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("aggId                :" + values.getAsString(AGG_ID_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("reqMngId             :" + values.getAsString(REQ_MNG_ID_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("displayType          :" + values.getAsString(DISPLAY_TYPE_COLUMN)); //$NON-NLS-1$
			AdDownloader.logIfEnabled("logParam             :" + values.getAsString(LOG_PARAM_COLUMN)); //$NON-NLS-1$
		}
		AdDownloader.logIfEnabled("---------------------"); //$NON-NLS-1$
	}

	/**
	 * ゾーンID. 
	 * @param zoneId ゾーンID
	 */
	public void setZoneId(final String zoneId) {
		// zoneId is required by buildWhereClause but not by validate.
		this.zoneId = zoneId;
	}

	public String getCreativeImgSavePath() {
		return creativeImgSavePath;
	}

	/**
	 * キャンペーン配信率.
	 * @param rate キャンペーン配信率
	 */
	public void setCampaignDeliveryRate(final Integer rate) {
		campaignDeliveryRate = rate;
	}

	/**
	 * 優先順位. 
	 * @param priority 優先順位
	 */
	public void setPriorityOrder(final int priority) {
		// Takes an int, so once called the priority cannot be set back to null, and validate then
		// fails for a record without campaignId.
		this.priorityOrder = priority;
	}

	/**
	 * 広告ID. 
	 * @param adId 広告ID
	 */
	public void setAdId(final String adId) {
		this.adId = adId;
	}

	/**
	 * 広告掲載開始日. 
	 * @param start 広告掲載開始日
	 */
	public void setAdStartDate(final long start) {
		// Each date setter boxes a primitive, so a date, once set, cannot be cleared back to null
		// through these setters.
		adStartDate = Long.valueOf(start);
	}

	/**
	 * 広告掲載終了日. 
	 * @param end 広告掲載終了日
	 */
	public void setAdEndDate(final long end) {
		adEndDate = Long.valueOf(end);
	}

	/**
	 * キャンペーン開始日. 
	 * @param start キャンペーン開始日
	 */
	public void setCampaignStartDate(final long start) {
		campaignStartDate = Long.valueOf(start);
	}

	/**
	 * キャンペーン終了日. 
	 * @param end キャンペーン終了日
	 */
	public void setCampaignEndDate(final long end) {
		campaignEndDate = Long.valueOf(end);
	}

	/**
	 * キャンペーンID. 
	 * @param campaignId キャンペーンID
	 */
	public void setCampaignId(final String campaignId) {
		// Whether this is null or not selects the default-ad rules or the campaign-ad rules in
		// validate, toContentValues and buildWhereClause.
		this.campaignId = campaignId;
	}

	/**
	 * 判定用フラグ. 
	 * @param flag 判定用フラグ
	 */
	public void setUpdateFlag(final int flag) {
		updateFlag = Integer.valueOf(flag);
	}

	/**
	 * クリエイティブURL. 
	 * @return クリエイティブURL
	 */
	public String getAdCreativeUrl() {
		return adCreativeUrl;
	}
	/**
	 * クリエイティブURL. 
	 * @param adCreativeUrl クリエイティブURL
	 */
	public void setAdCreativeUrl(final String adCreativeUrl) {
		this.adCreativeUrl = adCreativeUrl;
	}

	/**
	 * 広告リンクURL. 
	 * @param adUrl 広告リンクURL
	 */
	public void setAdUrl(final String adUrl) {
		this.adUrl = adUrl;
	}

	/**
	 * クリエイティブファイルパス. 
	 * @param savePath クリエイティブファイルパス
	 */
	public void setCreativeImgSavePath(final String savePath) {
		creativeImgSavePath = savePath;
	}

	/**
	 * MIMEタイプ. 
	 * @param type MIMEタイプ
	 */
	public void setCreativeMimeType(final String type) {
		creativeMimeType = type;
	}

	/**
	 * 集約ID. 
	 * @param aggId 集約ID
	 */
	public void setAggId(final String aggId) {
		this.aggId = aggId;
	}

	/**
	 * 広告管理ID. 
	 * @param adManagedId 広告管理ID
	 */
	public void setAdManagedId(final String adManagedId) {
		this.adManagedId = adManagedId;
	}

	/**
	 * 表示パターン. 
	 * @param type 表示パターン
	 */
	public void setDisplayType(final String type) {
		displayType = type;
	}

	/**
	 * ログパラメータ. 
	 * @param logParam ログパラメータ
	 */
	public void setLogParam(final String logParam) {
		this.logParam = logParam;
	}

}
