package jp.co.welrirel.android.xmdf;

/**
 * Immutable summary of one book's metadata, built by the native layer through
 * XmdfViewer.getSimpleBookInfo. The constructor validates enumerated and ranged arguments before
 * any field is set, so a rejected call leaves no partly filled instance.
 */
public class SimpleBookInfo {
    public static final int XE_PROTECT_OTHER    = 0;

    public static final int XE_PROTECT_FREE     = 1;

    public static final int XE_PROTECT_PASSWORD = 2;

    public static final int XE_PROTECT_TICKET   = 3;

    /**
     * Protect type values are not contiguous: 4 is skipped here, and that value is used by
     * XE_STABLE_HELP_PAGE in the index-table kind set instead.
     */
    public static final int XE_PROTECT_KEYFILE  = 5;

    public static final int XE_STABLE_HELP_PAGE = 4;

    /**
     * Index-table kinds are single-bit values (0x80, 0x40, 0x20, 0x10, 0x08), and
     * XE_STABLE_HELP_PAGE (4) fits below them. The constructor checks tableKind entries against
     * this set through checkflag.
     */
    public static final int XE_STABLE_KIND_KANJI   = 0x0080;

    public static final int XE_STABLE_KIND_NOKANJI = 0x0040;

    public static final int XE_STABLE_KIND_WILD    = 0x0020;

    public static final int XE_STABLE_KIND_BLANK   = 0x0010;

    public static final int XE_STABLE_KIND_END     = 0x0008;

    public static final int FILETYPE_UNKNOWN         = 0;
    public static final int FILETYPE_IMAGE_PNG       = 1;
    public static final int FILETYPE_IMAGE_JPEG      = 2;
    public static final int FILETYPE_IMAGE_CCF       = 3;
    /**
     * The EWX data types are declared but not in the set the constructor accepts for
     * thumbnailImageType, so passing 4 or 5 makes the check reject the argument.
     */
    public static final int FILETYPE_IMAGE_EWX_DATA  = 4;
    public static final int FILETYPE_IMAGE_EWX_DATA_COLOR = 5;

    /** ID種別 */
    private String idType;

    /** ブックID */
    private String id;

    /** タイトル名 */
    private String title;

    /** 作者名 */
    private String author;

    /** 出版社 */
    private String publisher;

    /** URL */
    private String url;

    /** 保護種別 */
    private short protectType;

    /** コンテンツ種別 */
    private String contentsType;

    /** 内部構造種別 */
    private String archiveType;

    /** 備考 */
    private String memo;

    /** デフォルトCCS */
    private String defaultCcs;

    /** 商品コード1 */
    private String productCode;

    /** 商品コード2 */
    private String prevProductCode;

    /** ストア名 */
    private String storeName;

    /** あらすじ */
    private String introduction;

    /** 巻 */
    private String volumeNo;

    /** 画面有効サイズ横幅 */
    private short displaySizeX;

    /** 画面有効サイズ縦幅 */
    private short displaySizeY;

    /** サムネイル画像種別 */
    private long thumbnailImageType;

    /** サムネイル画像の総サイズ */
    private long thumbnailImageSize;

    /** サムネイル画像 */
    private byte[] thumbnailImage;

    /** 栞有無 */
    private boolean bookmarkFlag;

    /** 単語帳有無 */
    private boolean wordBookFlag;

    /** ジャンプ元有無 */
    private boolean jumpSearchRootFlag;

    /** ジャンプ先有無 */
    private boolean jumpSearchFlag;

    /** 全検索有無 */
    private boolean searchAllFlag;

    /** 索引テーブルのグループ数 */
    private short groupNum;

    /** 索引テーブルの用途 */
    private short[] tableKind;

    /** 索引ページが含まれる本文ページのページID */
    private long[] pageID;

    /** 索引入力種別 */
    private short[] inputType;

    /** 索引表示テーブルの表示名 */
    private String[] tableName;

    /** 索引検索用テーブルの短い表示名 */
    private String[] shortTableName;

    /**
     * コンストラクタ
     * 
     * @param idType
     *            ID種別
     * @param id
     *            ブックID
     * @param title
     *            タイトル名
     * @param author
     *            作者名
     * @param publisher
     *            出版社
     * @param url
     *            URL
     * @param protectType
     *            保護種別
     *            （SimpleBookInfo.XE_PROTECT_OTHER
     *            またはSimpleBookInfo.XE_PROTECT_FREE
     *            またはSimpleBookInfo.XE_PROTECT_PASSWORD
     *            またはSimpleBookInfo.XE_PROTECT_TICKET
     *            またはSimpleBookInfo.XE_PROTECT_KEYFILE）のいずれかで指定します。
     * @param contentsType
     *            コンテンツ種別
     * @param archiveType
     *            内部構造種別
     * @param memo
     *            備考
     * @param defaultCcs
     *            デフォルトCCS
     * @param productCode
     *            商品コード1
     * @param prevProductCode
     *            商品コード2
     * @param storeName
     *            ストア名
     * @param introduction
     *            あらすじ
     * @param volumeNo
     *            巻
     * @param displaySizeX
     *            画面有効サイズ横幅
     * @param displaySizeY
     *            画面有効サイズ縦幅
     * @param thumbnailImageType
     *            サムネイル画像種別
     * @param thumbnailImageSize
     *            サムネイル画像の総サイズ
     * @param thumbnailImage
     *            サムネイル画像
     * @param bookmarkFlag
     *            栞有無
     * @param wordBookFlag
     *            単語帳有無
     * @param jumpSearchRootFlag
     *            ジャンプ元有無
     * @param jumpSearchFlag
     *            ジャンプ先有無
     * @param searchAllFlag
     *            全検索有無
     * @param groupNum
     *            索引テーブルのグループ数
     * @param tableKind
     *            索引テーブルの用途
     * @param pageID
     *            索引ページが含まれる本文ページのページID
     * @param inputType
     *            索引入力種別
     * @param tableName
     *            索引表示テーブルの表示名
     * @param shortTableName
     *            索引検索用テーブルの短い表示名
     * @throws IllegalArgumentException
     */
    public SimpleBookInfo(String idType, String id, String title,
            String author, String publisher, String url, short protectType,
            String contentsType, String archiveType, String memo,
            String defaultCcs, String productCode, String prevProductCode,
            String storeName, String introduction, String volumeNo,
            short displaySizeX, short displaySizeY, long thumbnailImageType,
            long thumbnailImageSize, byte[] thumbnailImage,
            boolean bookmarkFlag, boolean wordBookFlag,
            boolean jumpSearchRootFlag, boolean jumpSearchFlag,
            boolean searchAllFlag, short groupNum, short[] tableKind,
            long[] pageID, short[] inputType, String[] tableName,
            String[] shortTableName) {
        // Any IllegalArgumentException from ArgumentCheck is rethrown unchanged, so callers see
        // the checker's own exception.
        try {
            ArgumentCheck cArgumentCheck = ArgumentCheck.getInstance();

            // 引数チェック
            cArgumentCheck.checkdefineFlag(protectType, new int[] {
                    XE_PROTECT_FREE, XE_PROTECT_PASSWORD, XE_PROTECT_TICKET,
                    XE_PROTECT_KEYFILE, XE_PROTECT_OTHER });
            // A short always lies in -32768..32767, so this check accepts every value. It keeps
            // the width and height handled the same way as the other ranged fields.
            cArgumentCheck.check((int) -32768, 32767, displaySizeX);
            cArgumentCheck.check((int) -32768, 32767, displaySizeY);
            // The long type is cast to int before the check, so only the low 32 bits are compared
            // against the file type constants.
            cArgumentCheck.checkdefineFlag((int) thumbnailImageType,
                    new int[] { FILETYPE_UNKNOWN, FILETYPE_IMAGE_PNG,
                            FILETYPE_IMAGE_JPEG, FILETYPE_IMAGE_CCF });
            // The upper bound 4294967295 is 2^32 - 1, the largest unsigned 32-bit size.
            cArgumentCheck.check(0L, 4294967295L, thumbnailImageSize);
            // Negative group counts are rejected, and zero means there are no index tables at all.
            cArgumentCheck.check((int) 0, 32767, groupNum);
            // With zero groups the five per-table arrays are neither dereferenced nor checked, so
            // they may be null or of any length. With a nonzero count, a null array throws
            // NullPointerException at its .length.
            if (groupNum != 0) {
                // Element values are checked only when the checker reports that the array length
                // matches groupNum.
                if (cArgumentCheck.checkCount(tableKind.length, groupNum)) {
                    cArgumentCheck.checkflag(
                            tableKind,
                            new int[] { XE_STABLE_KIND_KANJI,
                                    XE_STABLE_KIND_NOKANJI,
                                    XE_STABLE_KIND_WILD, XE_STABLE_KIND_BLANK,
                                    XE_STABLE_KIND_END, XE_STABLE_HELP_PAGE });
                }
                if (cArgumentCheck.checkCount(pageID.length, groupNum)) {
                    // Each page ID must fit in an unsigned 32-bit range, the same bound used for
                    // the thumbnail size.
                    cArgumentCheck.check(0L, 4294967295L, pageID);
                }
                if (cArgumentCheck.checkCount(inputType.length, groupNum)) {
                    // Input types must be one of the single-bit values 1, 2, 4 or 8.
                    cArgumentCheck
                            .checkflag(inputType, new int[] { 1, 2, 4, 8 });
                }
                // The name arrays are checked only for length; their String elements are not
                // inspected.
                cArgumentCheck.checkCount(tableName.length, groupNum);
                cArgumentCheck.checkCount(shortTableName.length, groupNum);
            }

            this.idType = idType;
            this.id = id;
            this.title = title;
            this.author = author;
            this.publisher = publisher;
            this.url = url;
            this.protectType = protectType;
            this.contentsType = contentsType;
            this.archiveType = archiveType;
            this.memo = memo;
            this.defaultCcs = defaultCcs;
            this.productCode = productCode;
            this.prevProductCode = prevProductCode;
            this.storeName = storeName;
            this.introduction = introduction;
            this.volumeNo = volumeNo;
            this.displaySizeX = displaySizeX;
            this.displaySizeY = displaySizeY;
            this.thumbnailImageType = thumbnailImageType;
            this.thumbnailImageSize = thumbnailImageSize;
            // The arrays are stored as passed, so the caller and this instance share them, and a
            // caller's later writes show through the indexed getters.
            this.thumbnailImage = thumbnailImage;
            this.bookmarkFlag = bookmarkFlag;
            this.wordBookFlag = wordBookFlag;
            this.jumpSearchRootFlag = jumpSearchRootFlag;
            this.jumpSearchFlag = jumpSearchFlag;
            this.searchAllFlag = searchAllFlag;
            this.groupNum = groupNum;
            this.tableKind = tableKind;
            this.pageID = pageID;
            this.inputType = inputType;
            this.tableName = tableName;
            this.shortTableName = shortTableName;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * 内部構造種別の取得
     * 
     * @return 内部構造種別 ( 半角文字列、null終端なし )
     */
    public String getArchiveType() {
        return archiveType;
    }

    /**
     * 作者名の取得
     * 
     * @return 作者名( 全角文字列、null終端なし )
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 栞有無の取得
     * 
     * @return 栞有無(true:有, false:無)
     */
    public boolean getBookmarkFlag() {
        return bookmarkFlag;
    }

    /**
     * コンテンツ種別の取得
     * 
     * @return コンテンツ種別 ( 半角文字列、null終端なし )
     */
    public String getContentsType() {
        return contentsType;
    }

    /**
     * デフォルトCCSの取得
     * 
     * @return デフォルトCCS ( 半角文字列、null終端なし )
     */
    public String getDefaultCcs() {
        return defaultCcs;
    }

    /**
     * 画面有効サイズ横幅の取得
     * 
     * @return 画面有効サイズ横幅(ピクセル)
     */
    public short getDisplaySizeX() {
        return displaySizeX;
    }

    /**
     * 画面有効サイズ縦幅の取得
     * 
     * @return 画面有効サイズ縦幅(ピクセル)
     */
    public short getDisplaySizeY() {
        return displaySizeY;
    }

    /**
     * 索引テーブルのグループ数の取得
     * 
     * @return 索引テーブルのグループ数
     */
    public short getGroupNum() {
        return groupNum;
    }

    /**
     * ブックID( ISBN、ISSN コード等 )の取得
     * 
     * @return ブックID ( 半角文字列、null終端なし )
     */
    public String getID() {
        return id;
    }

    /**
     * ID種別の取得
     * 
     * @return ID種別 ( 半角文字列、null終端なし )
     */
    public String getIDType() {
        return idType;
    }

    /**
     * 索引入力種別の取得
     * 
     * @param index
     *            索引テーブルの番号
     * @return 当該索引テーブルの索引入力種別
     * @throws IllegalArgumentException
     */
    public short getInputType(short index) {
        try {
            // Bounds are checked by checkCountFn before indexing, so a bad index surfaces through
            // that check rather than through array access. A null array still throws
            // NullPointerException at .length.
            ArgumentCheck.getInstance().checkCountFn(inputType.length, index);
        } catch (IllegalArgumentException e) {
            throw e;
        }

        return inputType[index];
    }

    /**
     * あらすじの取得
     * 
     * @return あらすじ ( 全角文字列、null終端なし )
     */
    public String getIntroduction() {
        return introduction;
    }

    /**
     * ジャンプ先有無の取得
     * 
     * @return ジャンプ先有無(true:有, false:無)
     */
    public boolean getJumpSearchFlag() {
        return jumpSearchFlag;
    }

    /**
     * ジャンプ元有無の取得
     * 
     * @return ジャンプ元有無(true:有, false:無)
     */
    public boolean getJumpSearchRootFlag() {
        return jumpSearchRootFlag;
    }

    /**
     * 備考の取得
     * 
     * @return 備考 ( 半角・全角文字列混在可能、null終端なし )
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 索引ページが含まれる本文ページのページIDの取得
     * 
     * @param index
     *            索引テーブルの番号
     * @return 当該索引テーブルのページID
     * @throws IllegalArgumentException
     */
    public long getPageID(short index) {
        try {
            ArgumentCheck.getInstance().checkCountFn(pageID.length, index);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return pageID[index];
    }

    /**
     * 商品コード2の取得
     * 
     * @return 商品コード2 ( 半角文字列、null終端なし )
     */
    public String getPrevProductCode() {
        return prevProductCode;
    }

    /**
     * 商品コード1の取得
     * 
     * @return 商品コード1 ( 半角文字列、null終端なし )
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * 保護種別の取得
     * 
     * @return 保護種別
     * （SimpleBookInfo.XE_PROTECT_OTHER
     * またはSimpleBookInfo.XE_PROTECT_FREE
     * またはSimpleBookInfo.XE_PROTECT_PASSWORD
     * またはSimpleBookInfo.XE_PROTECT_TICKET
     * またはSimpleBookInfo.XE_PROTECT_KEYFILE）のいずれか
     */
    public short getProtectType() {
        return protectType;
    }

    /**
     * 出版社の取得
     * 
     * @return 出版社 ( 全角文字列、null終端なし )
     */
    public String getPublisher() {
        return publisher;
    }

    /**
     * 全検索有無の取得
     * 
     * @return 全検索有無(true:有, false:無)
     */
    public boolean getSearchAllFlag() {
        return searchAllFlag;
    }

    /**
     * 索引検索用テーブルの短い表示名の取得
     * 
     * @param index
     *            索引テーブルの番号
     * @return 当該索引テーブルの索引検索用短い表示名
     * @throws IllegalArgumentException
     */
    public String getShortTableName(short index) {
        try {
            ArgumentCheck.getInstance().checkCountFn(shortTableName.length, index);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return shortTableName[index];
    }

    /**
     * ストア名の取得
     * 
     * @return ストア名( 全角文字列、null終端なし )
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * 索引テーブルの用途の取得
     * 
     * @param index
     *            索引テーブルの番号
     * @return 当該索引テーブルの用途
     * （SimpleBookInfo.XE_STABLE_HELP_PAGE
     * またはSimpleBookInfo.XE_STABLE_KIND_KANJI
     * またはSimpleBookInfo.XE_STABLE_KIND_NOKANJI
     * またはSimpleBookInfo.XE_STABLE_KIND_WILD
     * またはSimpleBookInfo.XE_STABLE_KIND_BLANK
     * またはSimpleBookInfo.XE_STABLE_KIND_END）
     * @throws IllegalArgumentException
     */
    public short getTableKind(short index) {
        try {
            ArgumentCheck.getInstance().checkCountFn(tableKind.length, index);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return tableKind[index];
    }

    /**
     * 索引表示テーブルの表示名の取得
     * 
     * @param index
     *            索引テーブルの番号
     * @return 当該索引テーブルの表示名
     * @throws IllegalArgumentException
     */
    public String getTableName(short index) {
        try {
            ArgumentCheck.getInstance().checkCountFn(tableName.length, index);
        } catch (IllegalArgumentException e) {
            throw e;
        }
        return tableName[index];
    }

    /**
     * サムネイル画像の取得
     * 
     * @return サムネイル画像( 総サイズはSimpleBookInfo.getThumbnailImageSize()メソッドで取得 ) 
     * サムネイル画像がないコンテンツの場合はnull
     */
    public byte[] getThumbnailImage() {
        return this.thumbnailImage;
    }

    /**
     * サムネイル画像の総サイズの取得
     * 
     * @return サムネイル画像の総サイズ
     */
    public long getThumbnailImageSize() {
        return this.thumbnailImageSize;
    }

    /**
     * サムネイル画像種別の取得
     * 
     * @return サムネイル画像種別
     *          (FILETYPE_UNKNOWN:不明,FILETYPE_IMAGE_PNG:PNG,FILETYPE_IMAGE_JPEG:JPEG,FILETYPE_IMAGE_CCF:CCF)
     */
    public long getThumbnailImageType() {
        return this.thumbnailImageType;
    }
    

    /**
     * タイトル名の取得
     * 
     * @return タイトル名 ( 全角文字列、null終端なし )
     */
    public String getTitle() {
        return title;
    }

    /**
     * URLの取得
     * 
     * @return URL ( 全角文字列、null終端なし )
     */
    public String getURL() {
        return url;
    }

    /**
     * 巻の取得
     * 
     * @return 巻 ( 全角文字列、null終端なし )
     */
    public String getVolumeNo() {
        return volumeNo;
    }

    /**
     * 単語帳有無の取得
     * 
     * @return 単語帳有無(true:有, false:無)
     */
    public boolean getWordBookFlag() {
        return wordBookFlag;
    }

}
