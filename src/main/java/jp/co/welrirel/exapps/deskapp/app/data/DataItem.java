/*
 * Holds the display fields of one shelf entry, copied from a ContentInfo2 that must be given with
 * setContent before bind or refresh is called. bind fills every field from scratch and always
 * marks the item changed. refresh re-reads the same fields but raises changed only when series (in
 * SUBSCRIPT sets), file path, title, author or subtitle differ. reset clears references and flags
 * so the item can be reused. Both bind and refresh read dataType from the owning DataSet. bind
 * stores that set first, while refresh relies on a set stored earlier.
 */
package jp.co.welrirel.exapps.deskapp.app.data;

import android.text.TextUtils;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.engine.util.FileUtils;
import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;
import jp.co.welrirel.util.log.LogUtil;

public class DataItem {

    // 外部アプリのbodytextにデータが存在する場合の分類フラグ
    public static final int TYPE_EXTERNAL = 8;

    /**
     * 本棚のコンテンツ情報
     */
    private ContentInfo2 content = null;
    
    /**
     * 本棚のコンテンツid
     */
    public String itemCode;

    /**
     * 本棚のコンテンツのファイルパス
     */
    public String contentId;

    /**
     * 本棚のコンテンツのシリーズ
     */
    public String series;

    /**
     * 本棚のコンテンツのシリーズID
     */
    public String seriesId;

    /**
     * 本棚のコンテンツのタイトル
     */
    public String category;

    /**
     * 本棚のコンテンツの作者
     */
    public String author;

    /**
     * 本棚のコンテンツの紹介文
     */
    public String summary;

    public String thumbnail;

    public String label;

    /**
     * 本棚のコンテンツの更新日時
     */
    public long timestamp;

    /**
     * 外部アプリのbodytextにデータが存在する場合の分類
     */
    public int itemType;

    /**
     * DBにキャッシュされるMissingUrlコンテンツかどうか
     */
    public boolean missingUrl = false;

    /**
     * DBにキャッシュされるDLCDBかどうか
     */
    public boolean hasCount = false;

    /**
     * DBにキャッシュされるFlagかどうか
     */
    public boolean flagged = false;

    /**
     * DBにキャッシュされるChangedかどうか
     */
    public boolean changed = false;

    /**
     * Dataの位置
     */
    public int position;

    /**
     * 購読アプリ判断有無
     */
    public boolean isSeriesItem = false;

    /**
     * 購読アプリ用変数
     */
    public String series_id = null;

    /**
     * 外部アプリ判断有無
     */
    public boolean hasLocalFile = false;

    /**
     * ダウンロード判断有無
     */
    public boolean needsDownload = false;

    /**
     * 有効フラグ
     */
    public boolean valid = false;

    /**
     * DataSetのポインタ
     */
    public DataSet dataSet;

    /**
     * 該当Dateは有効かフラグ
     */
    public boolean visible = false;
    /**
     * 該当Dateはロックされるかフラグ
     */
    public boolean locked = false;
    /**
     * 該当Dateが削除されるかフラグ
     */
    public boolean deleted = false;

    public int count;
    public long expireTime = -1;
    /**
     * Items without a time limit; the desk list skips the expiry check for them. Never set by the
     * loader, so every item is checked.
     */
    public boolean permanent = false;

    /**
     * Created once per item and final. reset does not replace or clear it.
     */
    public final ItemInfo info = new ItemInfo();

    /** コンテンツを取得する
     * @return ContentInfo2
     */
    public ContentInfo2 getContent() {
        return content;
    }

    /**
     * コンテンツを設置する
     * 
     * @param content
     */
    public void setContent(ContentInfo2 content) {
        this.content = content;
    }

    /**
     * データを処理する
     * 
     * @param dataSet
     */
    protected void bind(DataSet dataSet) {
        // With no content, the item is invalid but still reports changed. dataSet is not stored in
        // this case.
        if (content == null) {
            valid = false;
            changed = true;
            return;
        }

        // Stored before any field is read, because the dataType checks further down dereference
        // it.
        this.dataSet = dataSet;

        timestamp = FileUtils.getTimestamp(content.getFilePath());
        itemCode = content.getContentId();
        contentId = content.getFilePath();

        series = content.getSourceName();
        summary = content.getSubtitle();
        category = content.getTitle();
        author = content.getAuthor();

        series_id = content.getSearchKey();
        thumbnail = content.getSeriesName();

        // TextUtils.isEmpty treats null as empty, so a null or "" display number both set
        // missingUrl. DataSet ORs this flag into its highlight.
        missingUrl = (TextUtils.isEmpty(content.getDisplayNo()));
        hasCount = (content.getCount() > 0);
        flagged = (content.getFlag() != 0);
        valid = true;
        itemType = content.getSize();

        // bind always reports a change without comparing old values, unlike refresh.
        changed = true;

        // Example: size 8 with an empty description gives needsDownload true and hasLocalFile
        // false. Size 8 with a description gives the reverse. Any other size clears both.
        if (content.getSize() == TYPE_EXTERNAL) {
            if (TextUtils.isEmpty(content.getDescription())) {
                needsDownload = true;
                hasLocalFile = false;
            } else {
                needsDownload = false;
                hasLocalFile = true;
            }
        } else {
            needsDownload = false;
            hasLocalFile = false;
        }

        seriesId = content.getBodyText();
 
        // 購読以外で種別12のコンテンツはタイトルをシリーズとして扱う
        if (!this.dataSet.dataType.equals("SUBSCRIPT")
              && content.getKind() == 12) {
            series = content.getTitle();
            isSeriesItem = true;
        } else if (!this.dataSet.dataType.equals("SUBSCRIPT")) {
            isSeriesItem = false;
            series = content.getSourceName();
        }
        if(this.dataSet.dataType.equals("RECENTLY"))
            LogUtil.trace("DataItem", "mSeries:", series, "  mSeries_id:", seriesId);
    }

    //CHECKSTYLE:OFF
    /**
     * 購読データ用に変数を設置しておく
     */
    protected void refresh() {
        // Unlike bind, missing content clears changed instead of setting it.
        if (content == null) {
            valid = false;
            changed = false;
            return;
        }

        // changed is never reset here, so the comparisons below only OR into its earlier value,
        // and a true from bind survives every refresh.
        missingUrl = TextUtils.isEmpty(content.getDisplayNo());
        itemCode = content.getContentId();
        hasCount = (content.getCount() > 0);
        flagged = (content.getFlag() != 0);
        valid = true;

        if (content.getSize() == TYPE_EXTERNAL) {
            if (TextUtils.isEmpty(content.getDescription())) {
                needsDownload = true;
                hasLocalFile = false;
            } else {
                needsDownload = false;
                hasLocalFile = true;
            }
        } else {
            needsDownload = false;
            hasLocalFile = false;
        }

        itemType = content.getSize();

        seriesId = content.getBodyText();

        if (!this.dataSet.dataType.equals("SUBSCRIPT")
              && content.getKind() == 12) {
            series = content.getTitle();
            isSeriesItem = true;
        } else if (!this.dataSet.dataType.equals("SUBSCRIPT")) {
            isSeriesItem = false;
            series = content.getSourceName();
        } else {
            // Example: a series of "A" against a source name of "B" sets changed. Equal values
            // leave it as it was. isSeriesItem is not touched in this branch.
            changed |= !DeskUtil.equalsSafe(series, content.getSourceName());
            series = content.getSourceName();
        }

        changed |= !DeskUtil.equalsSafe(contentId, content.getFilePath());
        contentId = content.getFilePath();

        // The timestamp is re-read from the file but not compared, so a newer file alone does not
        // set changed.
        timestamp = FileUtils.getTimestamp(content.getFilePath());

        changed |= !DeskUtil.equalsSafe(category, content.getTitle());
        category = content.getTitle();

        changed |= !DeskUtil.equalsSafe(author, content.getAuthor());
        author = content.getAuthor();

        changed |= !DeskUtil.equalsSafe(summary, content.getSubtitle());
        summary = content.getSubtitle();
        
        if(this.dataSet.dataType.equals("RECENTLY"))
            LogUtil.trace("DataItem", "mSeries:", series, "  mSeries_id:", seriesId);
    }
    //CHECKSTYLE:ON

    protected void reset() {
        // Only the listed fields are cleared. summary, seriesId, timestamp, itemType, position and
        // the visibility flags keep their old values until the next bind.
        content = null;
        dataSet = null;

        itemCode = null;
        contentId = null;
        series = null;
        category = null;
        author = null;
        thumbnail = null;

        missingUrl = false;
        hasCount = false;
        flagged = false;
        valid = false;
        changed = false;
        needsDownload = false;
        hasLocalFile = false;

        isSeriesItem = false;
        series_id = null;
    }
}
