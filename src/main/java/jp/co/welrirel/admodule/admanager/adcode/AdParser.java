/*
 * Drives a streaming parse of ad-code XML as a state machine. The caller passes each start tag to
 * startElement, each attribute name and value to setTagValue and each end tag to endElement, and
 * always hands back the state the previous call returned. The parser keeps the raw attribute
 * strings for the current zone, campaign, ad and defaultAd in instance fields. It also counts
 * elements to enforce nesting and per-level limits. After endElement closes an ad or a defaultAd,
 * buildRecord checks the held strings and turns them into an AdRecord. Unwanted elements are
 * skipped by marking the state with SKIP_FLAG until their matching end tag.
 */
package jp.co.welrirel.admodule.admanager.adcode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 広告コードXMLの要素・属性を解析する
 */
public final class AdParser {
    /** コンストラクタ */
    public AdParser(final int inMaxCampaignNum, final int inMaxAdNum) {
        // Passes maxAds as the per-campaign cap too, so adLimit starts at maxAds and the switch in
        // endElement leaves it unchanged.
        this(inMaxCampaignNum, inMaxAdNum, inMaxAdNum);
    }

    /** コンストラクタ */
    public AdParser(final int inMaxCampaignNum, final int inMaxAdNum, final int inMaxAdPerCampaign) {
        this.maxCampaigns = inMaxCampaignNum;
        this.maxAds = inMaxAdNum;
        this.maxAdsPerCampaign = inMaxAdPerCampaign;
        // adLimit starts at the per-campaign cap, and endElement raises it to maxAds once a
        // campaign reaches that cap; no reset method lowers it again. Example: with caps of 3 per
        // campaign and 5 overall, the first campaign takes 3 ads, then after the third ad ends it
        // can take up to 5, and every later campaign is allowed 5.
        this.adLimit = inMaxAdPerCampaign;
        // These two counters are set only here and never reset, so one parser instance accepts a
        // single adsInZones and a single zone.
        this.adsInZonesCount = 0;
        this.zoneCount = 0;
        // Starts with every held attribute null and every lower-level counter at zero, so the
        // first start tags pass their count checks.
        resetZoneState();
        resetCampaignState();
        resetAdState();
        resetDefaultAdState();
        // An empty skippedTag means no element is being skipped.
        this.skippedTag = "";
    }

    /**
     * 日付テキストを日付のミリ秒値に変換する
     *
     * @param inDateTime 日付テキスト
     * @return Longオブジェクト
     * @throws DateFormatException 日付テキストの解析エラー
     */
    public static Long parseDateTime(final String inDateTime) throws DateFormatException {
        String errtxt = "";
        Long dateMs = null;
        // Null is rejected before length() is read.
        if (inDateTime == null) {
            throw new DateFormatException("DateTime null");
        }
        int len = inDateTime.length();
        // Only texts of 24 or 25 characters reach the formatter; any other length leaves dateMs
        // null and falls through to the length error below.
        if (len == DATE_LENGTH_WITH_ZONE || len == DATE_LENGTH_NO_ZONE) {
            errtxt = "";
            Date dateObj;
            try {
                // DATE_FORMAT is one static SimpleDateFormat shared by all instances, and
                // SimpleDateFormat is not thread-safe, so setting leniency and parsing both happen
                // under its lock.
                synchronized (DATE_FORMAT) {
                    // Non-lenient parsing rejects out-of-range fields, such as month 13, instead
                    // of rolling them into the next year.
                    DATE_FORMAT.setLenient(false);
                    dateObj = DATE_FORMAT.parse(inDateTime);
                }
                dateMs = dateObj.getTime();
            } catch (ParseException ex) {
                errtxt = "DateTime Format Error :" + inDateTime + ":" + ex.toString();
            } catch (IllegalArgumentException ex) {
                errtxt = "DateTime Format Error :" + inDateTime + ":" + ex.toString();
            }
            // Both kinds of parse failure are logged and reported as one DateFormatException that
            // carries the original text.
            if (errtxt.length() > 0) {
                AdDownloader.logIfEnabled(errtxt);
                throw new DateFormatException(errtxt);
            }
        }
        // dateMs can only be null here when the length check failed, because a parse failure has
        // already thrown above.
        if (dateMs == null) {
            throw new DateFormatException("DateTime Length(" + inDateTime.length() + ") :" + inDateTime);
        }
        return dateMs;
    }

    /**
     * zone下の属性を保持する
     *
     * @param inTag 属性名
     * @param inValue 設定値
     * @throws UnknownTagException 既知以外の属性を検出
     */
    private void setZoneAttr(final String inTag, final String inValue) throws UnknownTagException {
        // Keys must match exactly, with case. A repeated key overwrites the earlier value, and any
        // other key throws.
        if (inTag.compareTo(ID_KEY) == 0) {
            this.zoneId = inValue;
        } else if (inTag.compareTo(AGG_ID_KEY) == 0) {
            this.aggId = inValue;
        } else if (inTag.compareTo(DISPLAY_TYPE_KEY) == 0) {
            this.displayType = inValue;
        } else {
            throw new UnknownTagException("zone:tag = " + inTag);
        }
    }

    /**
     * zone/id属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @throws ZoneFormatException 属性値に異常
     */
    private void applyZoneId(final AdRecord inAdRec) throws ZoneFormatException {
        // The zone id is optional: null leaves the record untouched, but a present value must be 1
        // to 12 characters long.
        if (this.zoneId != null) {
            if (this.zoneId.length() > MAX_ZONE_ID_LENGTH || this.zoneId.length() == 0) {
                throw new ZoneFormatException("zone/id:" + this.zoneId);
            }

            inAdRec.setZoneId(this.zoneId);
        }
    }

    /**
     * aggId属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inManagedId 管理ID
     * @throws ZoneFormatException 属性値に異常
     */
    private void applyAggId(final AdRecord inAdRec, final String inManagedId) throws ZoneFormatException {
        if (this.aggId != null) {
            // A present aggId must equal the managed id given to buildRecord exactly and be 1 to
            // 64 characters long; a null managed id rejects any aggId.
            if (inManagedId == null || this.aggId.compareTo(inManagedId) != 0
                    || this.aggId.length() > MAX_AGG_ID_LENGTH || this.aggId.length() == 0) {
                throw new ZoneFormatException("aggId:" + this.aggId);
            }
            inAdRec.setAggId(this.aggId);
        }
    }

    /**
     * 開始/終了日時の設定
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inIsCampaign キャンペーンか広告か
     * @param inStart 開始日時
     * @param inEnd 終了日時
     * @throws ValidationException 日時フォーマットエラー
     */
    private void applyDateRange(
            final AdRecord inAdRec,
            final boolean inIsCampaign,
            final String inStart,
            final String inEnd
            ) throws ValidationException {
        Long dateStart = null;
        Long dateEnd = null;
        String errtxt = "";
        try {
            // Either bound may be absent: a null text leaves that bound null, and it is neither
            // parsed nor set on the record.
            if (inStart != null) {
                dateStart = parseDateTime(inStart);
            }
            if (inEnd != null) {
                dateEnd = parseDateTime(inEnd);
            }
            // The pair, with null for an absent bound, must pass AdRecord.isWithinPeriod. This
            // ValidationException is not caught below and propagates unchanged.
            if (!AdRecord.isWithinPeriod(dateStart, dateEnd)) {
                throw new ValidationException("illigal date set:" + dateStart + "/" + dateEnd);
            }
            // One method serves both campaign and ad periods, so the flag picks which pair of
            // record fields is written.
            if (inIsCampaign) {
                if (dateStart != null) {
                    inAdRec.setCampaignStartDate(dateStart);
                }
                if (dateEnd != null) {
                    inAdRec.setCampaignEndDate(dateEnd);
                }
            } else {
                if (dateStart != null) {
                    inAdRec.setAdStartDate(dateStart);
                }
                if (dateEnd != null) {
                    inAdRec.setAdEndDate(dateEnd);
                }
            }
        } catch (DateFormatException ex) {
            // A DateFormatException from either bound is logged and replaced by a generic
            // ValidationException, so buildRecord's callers only handle ValidationException for
            // dates.
            errtxt = ex.toString();
        }
        if (errtxt.length() > 0) {
            AdDownloader.logIfEnabled(errtxt);
            throw new ValidationException("illigal date format");
        }
    }

    /**
     * group対の有効性をチェック
     *
     * @param inParentGroup 親グループ
     * @param inChildGroup 子グループ
     * @return true:有効な組み合わせ
     */
    public static boolean isValidGroupPair(final int inParentGroup, final int inChildGroup) {
        // True only for the states before and after endElement closes an ad (TAG_AD to TAG_ADS) or
        // a defaultAd (TAG_DEFAULT_AD to TAG_ZONE). These are the two transitions after which
        // buildRecord has a complete record to build.
        return ((inParentGroup == TAG_AD && inChildGroup == TAG_ADS)
                || (inParentGroup == TAG_DEFAULT_AD && inChildGroup == TAG_ZONE));
    }

    /**
     * zone下の属性を初期化する
     */
    private void resetZoneState() {
        // Runs when a zone starts, so the checks in startElement for one campaigns, one defaultAd
        // and at most maxCampaigns campaigns count per zone.
        this.campaignsCount = 0;
        this.campaignCount = 0;
        this.defaultAdCount = 0;
        this.zoneId = null;
        this.aggId = null;
        this.displayType = null;
    }

    /**
     * campaign下の属性を保持する
     *
     * @param inTag 属性名
     * @param inValue 設定値
     * @throws UnknownTagException 既知以外の属性を検出
     */
    private void setCampaignAttr(final String inTag, final String inValue) throws UnknownTagException {
        // Only the raw text is stored; range and format checks wait until buildRecord.
        if (inTag.compareTo(ID_KEY) == 0) {
            this.campaignId = inValue;
        } else if (inTag.compareTo(START_DATE_KEY) == 0) {
            this.campaignStart = inValue;
        } else if (inTag.compareTo(END_DATE_KEY) == 0) {
            this.campaignEnd = inValue;
        } else if (inTag.compareTo(DELIVERY_RATE_KEY) == 0) {
            this.campaignRate = inValue;
        } else {
            throw new UnknownTagException("campaign:tag = " + inTag);
        }
    }

    /**
     * zone/displayType属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @throws ZoneFormatException 属性値に異常
     */
    private void applyDisplayType(final AdRecord inAdRec) throws ZoneFormatException {
        // An absent displayType is allowed and sets nothing. An empty value or one longer than 64
        // characters throws, and of the remaining values only DISPLAY_TYPE_NORMAL is stored; any
        // other value is rejected.
        if (this.displayType == null || this.displayType.length() > MAX_DISPLAY_TYPE_LENGTH
                || this.displayType.length() <= 0) {
            if (this.displayType != null) {
                throw new ZoneFormatException("displayType:" + this.displayType);
            }
        } else if (this.displayType.compareTo(DISPLAY_TYPE_NORMAL) == 0) {
            inAdRec.setDisplayType(this.displayType);
        } else {
            throw new ZoneFormatException("displayType:" + this.displayType);
        }
    }

    /**
     * 広告ID属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inAdId 広告ID
     * @throws ValidationException 属性値に異常
     */
    private void applyAdId(final AdRecord inAdRec, final String inAdId) throws ValidationException {
        // Serves both ad and defaultAd ids. The id is required and must be 1 to 12 characters
        // long.
        if (inAdId == null || inAdId.length() > MAX_AD_ID_LENGTH || inAdId.length() == 0) {
            throw new ValidationException("id:" + inAdId);
        }
        inAdRec.setAdId(inAdId);
    }

    /**
     * zone下で既知の属性か判定
     *
     * @param inTag 属性名
     * @return true:既知
     */
    private boolean isZoneAttr(final String inTag) {
        // Must list the same keys that setZoneAttr accepts, because startElement uses it to tell
        // attribute names apart from unwanted elements.
        return inTag.compareTo(ID_KEY) == 0 || inTag.compareTo(AGG_ID_KEY) == 0
                || inTag.compareTo(DISPLAY_TYPE_KEY) == 0;
    }

    /**
     * campaign下の属性を初期化する
     */
    private void resetCampaignState() {
        // Runs when a campaign starts, so the one-ads check and the adLimit check count per
        // campaign. Clearing the campaign attributes keeps a campaign from inheriting the previous
        // one's dates or rate.
        this.adsCount = 0;
        this.adCount = 0;
        this.campaignId = null;
        this.campaignStart = null;
        this.campaignEnd = null;
        this.campaignRate = null;
    }

    /**
     * Ad下の属性を保持する
     *
     * @param inTag 属性名
     * @param inValue 設定値
     * @throws UnknownTagException 既知以外の属性を検出
     */
    private void setAdAttr(final String inTag, final String inValue) throws UnknownTagException {
        // Ad attributes are kept apart from defaultAd ones. Unlike defaultAd, an ad also accepts
        // startDate, endDate and priorityOrder.
        if (inTag.compareTo(ID_KEY) == 0) {
            this.adId = inValue;
        } else if (inTag.compareTo(TYPE_KEY) == 0) {
            this.adType = inValue;
        } else if (inTag.compareTo(LOG_PARAM_KEY) == 0) {
            this.adLogParam = inValue;
        } else if (inTag.compareTo(CLICK_COUNT_URL_KEY) == 0) {
            this.adLinkUrl = inValue;
        } else if (inTag.compareTo(START_DATE_KEY) == 0) {
            this.adStart = inValue;
        } else if (inTag.compareTo(END_DATE_KEY) == 0) {
            this.adEnd = inValue;
        } else if (inTag.compareTo(PRIORITY_ORDER_KEY) == 0) {
            this.adPriority = inValue;
        } else if (inTag.compareTo(CREATIVE_URL_KEY) == 0) {
            this.adCreativeUrl = inValue;
        } else {
            throw new UnknownTagException("ad:tag = " + inTag);
        }
    }

    /**
     * キャンペーンID属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @throws ValidationException 属性値に異常
     */
    private void applyCampaignId(final AdRecord inAdRec) throws ValidationException {
        // A campaign id is required for every ad record: null, empty or longer than 12 characters
        // throws.
        if (this.campaignId == null || this.campaignId.length() > MAX_CAMPAIGN_ID_LENGTH
                || this.campaignId.length() == 0) {
            throw new ValidationException("campaign/id:" + this.campaignId);
        }

        inAdRec.setCampaignId(this.campaignId);
    }

    /**
     * logParam属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inLogParam 属性値
     * @throws ValidationException 属性値に異常
     */
    private void applyLogParam(final AdRecord inAdRec, final String inLogParam) throws ValidationException {
        // Required, 1 to 256 characters long.
        if (inLogParam == null || inLogParam.length() > MAX_LOG_PARAM_LENGTH || inLogParam.length() == 0) {
            throw new ValidationException("logParam:" + inLogParam);
        }
        inAdRec.setLogParam(inLogParam);
    }

    /**
     * traking-URLのチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inLinkUrl 属性値
     * @throws ValidationException 属性値に異常
     */
    private void applyClickUrl(final AdRecord inAdRec, final String inLinkUrl) throws ValidationException {
        // Required and 1 to 2047 characters long; after that the scheme prefix is checked.
        if (inLinkUrl == null || inLinkUrl.length() > MAX_CLICK_URL_LENGTH || inLinkUrl.length() == 0) {
            throw new ValidationException("clickCountUrl:" + inLinkUrl);
        }
        if (inLinkUrl.startsWith("jump://browser?")) {
            if (!inLinkUrl.startsWith("jump://browser?url=http://")
                    && !inLinkUrl.startsWith("jump://browser?url=https://")) {
                throw new ValidationException("clickCountUrl:" + inLinkUrl);
            }
        } else if (inLinkUrl.startsWith("jump://storeapp?")) {
            if (!inLinkUrl.startsWith("jump://storeapp?url=http://")
                    && !inLinkUrl.startsWith("jump://storeapp?url=https://")) {
                throw new ValidationException("clickCountUrl:" + inLinkUrl);
            }
        } else if (inLinkUrl.startsWith("jump://viewer?")) {
            if (!inLinkUrl.startsWith("jump://viewer?url=book://open?")) {
                throw new ValidationException("clickCountUrl:" + inLinkUrl);
            }
            if (inLinkUrl.indexOf("aurl=http://") < 0 && inLinkUrl.indexOf("aurl=https://") < 0) {
                throw new ValidationException("clickCountUrl:" + inLinkUrl);
            }
        } else if (!inLinkUrl.startsWith("http://") && !inLinkUrl.startsWith("https://")) {
            throw new ValidationException("clickCountUrl:" + inLinkUrl);
        }
        inAdRec.setAdUrl(inLinkUrl);
    }

    /**
     * 既知の属性か判定
     *
     * @param inState カレント要素
     * @param inTag 属性
     * @return true:既知の属性
     */
    private boolean isKnownAttr(final int inState, final String inTag) {
        boolean isKnown = false;
        // Attribute names are known only for the four attribute-holding states; any other state,
        // including one carrying SKIP_FLAG, yields false.
        switch (inState) {
        case TAG_ZONE:
            isKnown = isZoneAttr(inTag);
            break;
        case TAG_CAMPAIGN:
            isKnown = isCampaignAttr(inTag);
            break;
        case TAG_AD:
            isKnown = isAdAttr(inTag);
            break;
        case TAG_DEFAULT_AD:
            isKnown = isDefaultAdAttr(inTag);
            break;
        default:
            break;
        }
        return isKnown;
    }

    /**
     * Ad下で既知の属性か判定
     *
     * @param inTag 属性名
     * @return true:既知
     */
    private boolean isAdAttr(final String inTag) {
        // Must stay in step with setAdAttr.
        return inTag.compareTo(ID_KEY) == 0 || inTag.compareTo(TYPE_KEY) == 0
                || inTag.compareTo(LOG_PARAM_KEY) == 0
                || inTag.compareTo(CLICK_COUNT_URL_KEY) == 0
                || inTag.compareTo(START_DATE_KEY) == 0
                || inTag.compareTo(END_DATE_KEY) == 0
                || inTag.compareTo(PRIORITY_ORDER_KEY) == 0
                || inTag.compareTo(CREATIVE_URL_KEY) == 0;
    }

    /**
     * campaign下で既知の属性か判定
     *
     * @param inTag 属性名
     * @return true:既知
     */
    private boolean isCampaignAttr(final String inTag) {
        // Must stay in step with setCampaignAttr.
        return inTag.compareTo(ID_KEY) == 0 || inTag.compareTo(START_DATE_KEY) == 0
                || inTag.compareTo(END_DATE_KEY) == 0
                || inTag.compareTo(DELIVERY_RATE_KEY) == 0;
    }

    /**
     * Ad下の属性を初期化する
     */
    private void resetAdState() {
        // Runs at each ad start, so an ad never inherits attributes from the previous ad. The
        // campaign attributes stay held because applyAd reads them for every ad.
        this.adId = null;
        this.adType = null;
        this.adLogParam = null;
        this.adLinkUrl = null;
        this.adStart = null;
        this.adEnd = null;
        this.adPriority = null;
        this.adCreativeUrl = null;
    }

    /**
     * defaultAd下の属性を初期化する
     */
    private void resetDefaultAdState() {
        // Runs when defaultAd starts.
        this.defId = null;
        this.defType = null;
        this.defLogParam = null;
        this.defLinkUrl = null;
        this.defCreativeUrl = null;
    }

    /**
     * defaultAd下の属性を保持する
     *
     * @param inTag 属性名
     * @param inValue 設定値
     * @throws UnknownTagException 既知以外の属性を検出
     */
    private void setDefaultAdAttr(final String inTag, final String inValue) throws UnknownTagException {
        // defaultAd has no dates or priority, so those keys throw here.
        if (inTag.compareTo(ID_KEY) == 0) {
            this.defId = inValue;
        } else if (inTag.compareTo(TYPE_KEY) == 0) {
            this.defType = inValue;
        } else if (inTag.compareTo(LOG_PARAM_KEY) == 0) {
            this.defLogParam = inValue;
        } else if (inTag.compareTo(CLICK_COUNT_URL_KEY) == 0) {
            this.defLinkUrl = inValue;
        } else if (inTag.compareTo(CREATIVE_URL_KEY) == 0) {
            this.defCreativeUrl = inValue;
        } else {
            throw new UnknownTagException("defaultAd:tag = " + inTag);
        }
    }

    /**
     * campaign/deliveryRate属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @throws ValidationException 属性値に異常
     */
    private void applyDeliveryRate(final AdRecord inAdRec) throws ValidationException {
        String errtxt = "";
        // deliveryRate is optional; a present value must parse as a decimal int from 1 to 1000.
        if (this.campaignRate != null) {
            try {
                int rate = Integer.parseInt(this.campaignRate);
                if (rate < MIN_DELIVERY_RATE || rate > MAX_DELIVERY_RATE) {
                    // This range error is not a NumberFormatException, so it leaves the method
                    // directly without being logged.
                    throw new ValidationException("deliveryRate:" + this.campaignRate);
                }
                inAdRec.setCampaignDeliveryRate(rate);
            } catch (NumberFormatException ex) {
                // Non-numeric or overflowing text, such as 2147483648, is logged and then reported
                // as a ValidationException with the raw value.
                errtxt = ex.toString();
            }
            if (errtxt.length() > 0) {
                AdDownloader.logIfEnabled(errtxt);
                throw new ValidationException("deliveryRate:" + this.campaignRate);
            }
        }
    }

    /**
     * defaultAd下で既知の属性か判定
     *
     * @param inTag 属性名
     * @return true:既知
     */
    private boolean isDefaultAdAttr(final String inTag) {
        // Must stay in step with setDefaultAdAttr.
        return inTag.compareTo(ID_KEY) == 0 || inTag.compareTo(TYPE_KEY) == 0
                || inTag.compareTo(LOG_PARAM_KEY) == 0
                || inTag.compareTo(CLICK_COUNT_URL_KEY) == 0
                || inTag.compareTo(CREATIVE_URL_KEY) == 0;
    }

    /**
     * type属性のチェック
     *
     * @param inAdType adType
     * @throws ValidationException 属性値に異常
     */
    private void validateAdType(final String inAdType) throws ValidationException {
        // Ads and defaultAds must both carry exactly AD_TYPE_VALUE; the value is checked but not
        // copied into the record.
        if (inAdType == null || inAdType.compareTo(AD_TYPE_VALUE) != 0) {
            throw new ValidationException("type:" + inAdType);
        }

    }

    /**
     * priorityOrder属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @throws ValidationException 属性値に異常
     */
    private void applyPriority(final AdRecord inAdRec) throws ValidationException {
        String errtxt = "";
        // Unlike deliveryRate, priorityOrder is required for every ad.
        if (this.adPriority == null) {
            throw new ValidationException("priorityOrder:" + this.adPriority);
        }
        try {
            int priority = Integer.parseInt(this.adPriority);
            // The accepted range is 1 to 10 inclusive. Out-of-range values throw directly, while
            // unparsable ones are logged first.
            if (priority < MIN_PRIORITY_ORDER || priority > MAX_PRIORITY_ORDER) {
                throw new ValidationException("priorityOrder:" + this.adPriority);
            }
            inAdRec.setPriorityOrder(priority);
        } catch (NumberFormatException ex) {
            errtxt = ex.toString();
        }
        if (errtxt.length() > 0) {
            AdDownloader.logIfEnabled(errtxt);
            throw new ValidationException("priorityOrder:" + this.adPriority);
        }
    }

    /**
     * creativeUrl属性のチェック
     *
     * @param inAdRec AdRecordオブジェクト
     * @param inCreativeUrl 属性値
     * @throws ValidationException 属性値に異常
     */
    private void applyCreativeUrl(final AdRecord inAdRec, final String inCreativeUrl)
            throws ValidationException {
        // Required and 1 to 2047 characters long; unlike the click URL, its scheme is not checked.
        if (inCreativeUrl == null || inCreativeUrl.length() > MAX_CREATIVE_URL_LENGTH
                || inCreativeUrl.length() == 0) {
            throw new ValidationException("creativeUrl:" + inCreativeUrl);
        }

        inAdRec.setAdCreativeUrl(inCreativeUrl);
    }

    /**
     * Ad下の要素を取り込む
     *
     * @param inAdRec Adコードレコード
     * @throws ValidationException 属性値の異常が検出された
     */
    private void applyAd(final AdRecord inAdRec) throws ValidationException {
        // Campaign attributes are checked first, then the ad's, and the first failure stops the
        // build. The held campaign values are checked again for each ad, because they stay until
        // the next campaign starts.
        applyCampaignId(inAdRec);
        applyDeliveryRate(inAdRec);
        applyDateRange(inAdRec, true, this.campaignStart, this.campaignEnd);
        applyAdId(inAdRec, this.adId);
        validateAdType(this.adType);
        applyLogParam(inAdRec, this.adLogParam);
        applyClickUrl(inAdRec, this.adLinkUrl);
        applyCreativeUrl(inAdRec, this.adCreativeUrl);
        // Ad dates are checked after the URLs, so an ad with both a bad URL and a bad date reports
        // the URL.
        applyDateRange(inAdRec, false, this.adStart, this.adEnd);
        applyPriority(inAdRec);
    }

    /**
     * defaultAd下の要素を取り込む
     *
     * @param inAdRec Adコードレコード
     * @throws ValidationException 属性値の異常が検出された
     */
    private void applyDefaultAd(final AdRecord inAdRec) throws ValidationException {
        // Uses only the defaultAd fields; no campaign id, dates, rate or priority are applied.
        applyAdId(inAdRec, this.defId);
        validateAdType(this.defType);
        applyLogParam(inAdRec, this.defLogParam);
        applyClickUrl(inAdRec, this.defLinkUrl);
        applyCreativeUrl(inAdRec, this.defCreativeUrl);
    }

    /**
     * TAG開始の処理
     *
     * @param inCurState 現在の状態
     * @param inTag タグ
     * @return 遷移後の状態
     * @throws ZoneFormatException 属性値に異常を検出
     * @throws UnknownTagException 解析不能なTAGを検出(サポート外を検出したが続行可能)
     */
    public int startElement(
            final int inCurState,
            final String inTag)
                    throws ZoneFormatException, UnknownTagException {
        int nextState = NO_STATE;

        // A null tag name is a format error, unlike an unwanted name.
        if (inTag == null) {
            throw new ZoneFormatException("start:tag = null");
        }

        // While an element is being skipped, any nested start tag throws instead of changing
        // state, so the caller keeps its current state.
        if ((inCurState & SKIP_FLAG) != 0) {
            throw new UnknownTagException("skip start:tag = " + inTag);
        }

        nextState = NO_STATE;
        boolean isNotSupported = false;
        // Each branch allows one child element for the current state and enforces its count: one
        // adsInZones and one zone per parser, one campaigns and one defaultAd per zone, up to
        // maxCampaigns campaigns, one ads per campaign and up to adLimit ads. Entering zone,
        // defaultAd, campaign or ad clears the attributes held for that level.
        if (inCurState == STATE_DONE && inTag.compareTo("adsInZones") == 0
                && this.adsInZonesCount < 1) {
            nextState = TAG_ADS_IN_ZONES;
        } else if (inCurState == TAG_ADS_IN_ZONES && inTag.compareTo("zone") == 0
                && this.zoneCount < 1) {
            nextState = TAG_ZONE;
            resetZoneState();
        } else if (inCurState == TAG_ZONE && inTag.compareTo("campaigns") == 0
                && this.campaignsCount < 1) {
            nextState = TAG_CAMPAIGNS;
        } else if (inCurState == TAG_ZONE && inTag.compareTo("defaultAd") == 0
                && this.defaultAdCount < 1) {
            nextState = TAG_DEFAULT_AD;
            resetDefaultAdState();
        } else if (inCurState == TAG_CAMPAIGNS && inTag.compareTo("campaign") == 0
                && this.campaignCount < this.maxCampaigns) {
            nextState = TAG_CAMPAIGN;
            resetCampaignState();
        } else if (inCurState == TAG_CAMPAIGN && inTag.compareTo("ads") == 0
                && this.adsCount < 1) {
            nextState = TAG_ADS;
        } else if (inCurState == TAG_ADS && inTag.compareTo("ad") == 0
                && this.adCount < this.adLimit) {
            nextState = TAG_AD;
            resetAdState();
        } else {
            isNotSupported = true;
        }

        // A rejected element, whether unwanted or over its count (a second zone, say), becomes a
        // skip region unless its name is an attribute key of the current state. Example: an
        // unwanted element inside ad gives TAG_AD | SKIP_FLAG = 0x10060000, while an element named
        // id there throws.
        if (isNotSupported) {
            if (!isKnownAttr(inCurState, inTag)) {
                nextState = inCurState | SKIP_FLAG;
                this.skippedTag = inTag;
                AdDownloader.logObject(null, "skip in tag:" + inTag);
            } else {
                throw new UnknownTagException("skip start:tag = " + inTag);
            }
        }

        return nextState;
    }

    /**
     * 内部状態をダンプ（デバッグ用）
     */
    public void dumpState() {
        // Logs the held attribute strings of every level, but not the counters or limits.
        AdDownloader.logIfEnabled("=================");
        AdDownloader.logIfEnabled("mZoneId         :" + this.zoneId);
        AdDownloader.logIfEnabled("mAggId          :" + this.aggId);
        AdDownloader.logIfEnabled("mDisplayType    :" + this.displayType);
        AdDownloader.logIfEnabled("mCampaignId     :" + this.campaignId);
        AdDownloader.logIfEnabled("mCampaignStart  :" + this.campaignStart);
        AdDownloader.logIfEnabled("mCampaignEnd    :" + this.campaignEnd);
        AdDownloader.logIfEnabled("mCampaignRate   :" + this.campaignRate);
        AdDownloader.logIfEnabled("mAdId           :" + this.adId);
        AdDownloader.logIfEnabled("mAdType         :" + this.adType);
        AdDownloader.logIfEnabled("mAdLogParam     :" + this.adLogParam);
        AdDownloader.logIfEnabled("mAdLinkUrl      :" + this.adLinkUrl);
        AdDownloader.logIfEnabled("mAdStart        :" + this.adStart);
        AdDownloader.logIfEnabled("mAdEnd          :" + this.adEnd);
        AdDownloader.logIfEnabled("mAdPriority     :" + this.adPriority);
        AdDownloader.logIfEnabled("mAdCreativeUrl  :" + this.adCreativeUrl);
        AdDownloader.logIfEnabled("mDefId          :" + this.defId);
        AdDownloader.logIfEnabled("mDefType        :" + this.defType);
        AdDownloader.logIfEnabled("mDefLogParam    :" + this.defLogParam);
        AdDownloader.logIfEnabled("mDefLinkUrl     :" + this.defLinkUrl);
        AdDownloader.logIfEnabled("mDefCreativeUrl :" + this.defCreativeUrl);
        AdDownloader.logIfEnabled("=================");
    }

    /**
     * TAG内の属性取り込み処理
     *
     * @param inCurState 現在の状態
     * @param inTag 要素名
     * @param inValue 設定値
     * @throws UnknownTagException 未知のタグ属性を検出した
     */
    public void setTagValue(
            final int inCurState,
            final String inTag,
            final String inValue)
                    throws UnknownTagException {
        // A null name or value is rejected before dispatch.
        if (inTag == null || inValue == null) {
            throw new UnknownTagException("tag = " + inTag + "/param = " + inValue);
        }

        // Values are accepted only in the four attribute-holding states. Any other state,
        // including one carrying SKIP_FLAG, throws, so an attribute reported inside a skipped
        // element raises UnknownTagException.
        switch (inCurState) {
        case TAG_ZONE:
            setZoneAttr(inTag, inValue);
            break;
        case TAG_CAMPAIGN:
            setCampaignAttr(inTag, inValue);
            break;
        case TAG_AD:
            setAdAttr(inTag, inValue);
            break;
        case TAG_DEFAULT_AD:
            setDefaultAdAttr(inTag, inValue);
            break;
        default:
            throw new UnknownTagException("miss group :tag = " + inTag);
        }
    }

    /**
     * TAG終了時の処理
     *
     * @param inCurState 現在の状態
     * @param inTag 要素名
     * @return 遷移先の状態
     * @throws ZoneFormatException 空のタグ名を検出(解析エラー)
     * @throws UnknownTagException 未知のタグ属性を検出した.
     */
    public int endElement(final int inCurState, final String inTag)
            throws ZoneFormatException, UnknownTagException {
        int nextState = NO_STATE;

        if (inTag == null) {
            throw new ZoneFormatException("end:tag = null");
        }

        // Outside skip mode, the end tag must close the element of the current state. It then
        // moves one level up and counts the closed element; a mismatched name leaves NO_STATE and
        // throws below.
        if ((inCurState & SKIP_FLAG) == 0) {
            if (inCurState == TAG_ADS_IN_ZONES && inTag.compareTo("adsInZones") == 0) {
                nextState = STATE_DONE;
                this.adsInZonesCount++;
            } else if (inCurState == TAG_ZONE && inTag.compareTo("zone") == 0) {
                nextState = TAG_ADS_IN_ZONES;
                this.zoneCount++;
            } else if (inCurState == TAG_CAMPAIGNS && inTag.compareTo("campaigns") == 0) {
                nextState = TAG_ZONE;
                this.campaignsCount++;
            } else if (inCurState == TAG_DEFAULT_AD && inTag.compareTo("defaultAd") == 0) {
                nextState = TAG_ZONE;
                this.defaultAdCount++;
            } else if (inCurState == TAG_CAMPAIGN && inTag.compareTo("campaign") == 0) {
                nextState = TAG_CAMPAIGNS;
                this.campaignCount++;
            } else if (inCurState == TAG_ADS && inTag.compareTo("ads") == 0) {
                nextState = TAG_CAMPAIGN;
                this.adsCount++;
            } else if (inCurState == TAG_AD && inTag.compareTo("ad") == 0) {
                // adCount counts the ads of the current campaign and is the value startElement
                // compares with adLimit.
                this.adCount++;

                // Both branches return TAG_ADS. The only difference is that reaching
                // maxAdsPerCampaign raises adLimit to maxAds for this campaign and all later ones.
                if (this.maxAdsPerCampaign == this.adCount) {
                    this.adLimit = this.maxAds;
                    nextState = TAG_ADS;
                } else {
                    nextState = TAG_ADS;
                }
            } else {
                nextState = NO_STATE;
            }
        } else {
            // In skip mode, only an end tag with the skipped name ends skipping. Clearing
            // SKIP_FLAG restores the state held when the element started, for example 0x10060000
            // back to TAG_AD.
            if (inTag.compareTo(this.skippedTag) != 0) {
                throw new UnknownTagException("skip end:tag =" + inTag);
            } else {
                nextState = inCurState & (~SKIP_FLAG);
                this.skippedTag = "";
                AdDownloader.logObject(null, "skip out tag:" + inTag);
            }
        }

        // NO_STATE is the only negative result, so this check catches every unmatched end tag.
        if (nextState < 0) {
            throw new UnknownTagException("end:tag = " + inTag);
        }

        return nextState;
    }

    /**
     * AdRecordオブジェクトの生成
     *
     * @param inState 遷移後の状態
     * @param inManagedId 管理ID
     * @return AdRecordオブジェクト
     * @throws ValidationException 既知タグ属性にルール違反を検出
     * @throws ZoneFormatException zone/displayType属性にルール違反を検出
     */
    public AdRecord buildRecord(final int inState, final String inManagedId)
            throws ValidationException, ZoneFormatException {
        // Call with the state endElement returned after closing an ad (TAG_ADS) or a defaultAd
        // (TAG_ZONE). The zone checks run first, so a zone error surfaces before any ad error.
        AdRecord record = new AdRecord();
        // The managed id is copied in without a check; applyAggId then compares it with the zone
        // aggId.
        record.setAdManagedId(inManagedId);
        applyZoneId(record);
        applyAggId(record, inManagedId);
        applyDisplayType(record);

        if (inState == TAG_ADS) {
            applyAd(record);
        } else if (inState == TAG_ZONE) {
            applyDefaultAd(record);
        } else {
            // Any other state throws, so calling at the wrong point yields no record.
            throw new ValidationException("iliigal group:" + inState);
        }

        return record;
    }

    /* ==== 定数 ==== */
    /** zone/id属性の最大サイズ */
    private static final int MAX_ZONE_ID_LENGTH = 12;
    /** zone/aggId属性の最大サイズ */
    private static final int MAX_AGG_ID_LENGTH = 64;
    /** zone/displayType属性の最大サイズ */
    private static final int MAX_DISPLAY_TYPE_LENGTH = 64;
    /** campaign/id属性の最大サイズ */
    private static final int MAX_CAMPAIGN_ID_LENGTH = 12;
    /** campaign/deliveryRate属性の最大値 */
    private static final int MAX_DELIVERY_RATE = 1000;
    /** campaign/deliveryRate属性の最小値 */
    private static final int MIN_DELIVERY_RATE = 1;
    /** ad/id属性の最大サイズ */
    private static final int MAX_AD_ID_LENGTH = 12;
    /** ad/logParam属性の最大サイズ */
    private static final int MAX_LOG_PARAM_LENGTH = 256;
    /** ad/clickCountUrl属性の最大サイズ */
    private static final int MAX_CLICK_URL_LENGTH = 2047;
    /** ad/creativeUrl属性の最大サイズ */
    private static final int MAX_CREATIVE_URL_LENGTH = 2047;
    /** 解析終了指示 */
    public static final int STATE_DONE = 0;
    /** ad/priorityOrder属性の最大値 */
    private static final int MAX_PRIORITY_ORDER = 10;
    /** ad/priorityOrder属性の最小値*/
    private static final int MIN_PRIORITY_ORDER = 1;

    /** zone/displayType属性の値 */
    private static final String DISPLAY_TYPE_NORMAL = "desk:p-normal";

    /** ad/type属性の値 */
    private static final String AD_TYPE_VALUE = "2";
    /** defaultAd/type属性の値 */
    private static final String DEF_AD_TYPE_VALUE = "2";


    /** 日時テキストの許容長 */
    private static final int DATE_LENGTH_WITH_ZONE = 25;
    /**
     * The allowed text lengths are 24 and 25 characters. The yyyy-MM-dd'T'HH:mm:ss part takes 19
     * of them, which leaves 5 or 6 characters for the zone.
     */
    private static final int DATE_LENGTH_NO_ZONE = 24;

    /** AdsInZones内のzoneの最小（必須）個数*/
    private static final int MIN_ZONE_COUNT = 1;
    /** 属性の最小（必須）個数 未使用*/
    private static final int MIN_DEPTH = 1;
    /** zone内のcampaignの最小（必須）個数*/
    private static final int MIN_CAMPAIGN_COUNT = 1;
    /** campaign内のadの最小（必須）個数 未使用*/
    private static final int MIN_AD_COUNT = 1;
    /** AdsInZones内のcampaigns(defaultAd)の最小（必須）個数 未使用*/
    private static final int MIN_GROUP_COUNT = 1;

    /*=== 状態 === */
    /** adsInZones内 */
    public static final int TAG_ADS_IN_ZONES = 0x10000;
    /** zone内 */
    public static final int TAG_ZONE = 0x20000;
    /** campaigns内 */
    public static final int TAG_CAMPAIGNS = 0x30000;
    /** campaign内 */
    public static final int TAG_CAMPAIGN = 0x40000;
    /** ads内 */
    public static final int TAG_ADS = 0x50000;
    /** ad内 */
    public static final int TAG_AD = 0x60000;
    /** defaultAd内 */
    public static final int TAG_DEFAULT_AD = 0x70000;
    /** 未知のタグをスキップ中 */
    public static final int SKIP_FLAG = 0x10000000;
    /** 遷移先なし */
    public static final int NO_STATE = -1;

    /*=== XMLタグ === */
    /* zone:id属性 */
    private static final String ID_KEY = "id";
    /* zone:aggId属性 */
    private static final String AGG_ID_KEY = "aggId";
    /* zone:displayType属性 */
    private static final String DISPLAY_TYPE_KEY = "displayType";
    /* campaign:startDate属性 */
    private static final String START_DATE_KEY = "startDate";
    /* campaign:endDate属性 */
    private static final String END_DATE_KEY = "endDate";
    /* campaign:deliveryRate属性 */
    private static final String DELIVERY_RATE_KEY = "deliveryRate";
    /* ad:type属性 */
    private static final String TYPE_KEY = "type";
    /* ad:logParam属性 */
    private static final String LOG_PARAM_KEY = "logParam";
    /* ad:traking-URL属性 */
    private static final String CLICK_COUNT_URL_KEY = "clickCountUrl";
    /* ad:priorityOrder属性 */
    private static final String PRIORITY_ORDER_KEY = "priorityOrder";
    /* ad:creativeUrl属性 */
    private static final String CREATIVE_URL_KEY = "creativeUrl";

    /*=== データ === */
    /** 日時テキストの変換 */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    /* === 状態に依存する変数 === */
    /** zone/id属性 */
    private String zoneId = null;
    /** zone/aggId属性 */
    private String aggId = null;
    /** zone/displayType */
    private String displayType = null;
    /** campaign/id属性 */
    private String campaignId = null;
    /** campaign/startDate属性 */
    private String campaignStart = null;
    /** campaign/endDate属性 */
    private String campaignEnd = null;
    /** campaign/deliveryRate属性 */
    private String campaignRate = null;
    /** ad/id属性 */
    private String adId = null;
    /** ad/type属性 */
    private String adType = null;
    /** ad/logParam属性 */
    private String adLogParam = null;
    /** ad/clickCountUrl属性 */
    private String adLinkUrl = null;
    /** ad/startDate属性 */
    private String adStart = null;
    /** ad/endDate属性 */
    private String adEnd = null;
    /** ad/priorityOrder属性 */
    private String adPriority = null;
    /** ad/creativeUrl属性 */
    private String adCreativeUrl = null;

    /** defaultAd/id属性 */
    private String defId = null;
    /** defaultAd/type属性 */
    private String defType = null;
    /** defaultAd/logParam属性 */
    private String defLogParam = null;
    /** defaultAd/clickCountUrl属性 */
    private String defLinkUrl = null;
    /** defaultAd/creativeUrl属性 */
    private String defCreativeUrl = null;

    /** 未知のタグ */
    private String skippedTag = "";
    /** adsInZones要素の個数 */
    private int adsInZonesCount = 0;
    /** zone要素の個数 */
    private int zoneCount = 0;
    /** campaigns要素の個数 */
    private int campaignsCount = 0;
    /** campaign要素の個数 */
    private int campaignCount = 0;
    /** ads要素の個数 */
    private int adsCount = 0;
    /** ad要素の個数(キャンペーン辺り) */
    private int adCount = 0;
    /** defaultAd要素の個数 */
    private int defaultAdCount = 0;

    /*=== 状態に依存しない変数 === */
    /** キャンペーン個数の上限 */
    private int maxCampaigns = 0;
    /** 現在の広告個数の上限 */
    private int adLimit = 0;
    /** 広告個数の上限(切替後) */
    private int maxAds = 0;
    /** キャンペーン辺りの広告個数の上限 */
    private int maxAdsPerCampaign = 0;
}
