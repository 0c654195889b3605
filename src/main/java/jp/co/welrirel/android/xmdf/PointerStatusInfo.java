/*
 * Holds the result of a pointer hit: the object type code, the event flags, the event index and
 * kind, the character kind, and the focused image path and kind. The constructor runs each numeric
 * code through the shared ArgumentCheck instance and assigns fields only after every check passes.
 * The class has no setters, so after construction the values can only be read through the getters.
 * A charKind or eventKind of zero bypasses its flag check.
 */
package jp.co.welrirel.android.xmdf;

/**
 * <p>タッチ情報を保持しておくクラスです。
 */
public class PointerStatusInfo {

	/**
	 * 文字カインド指定なし。
	 */
	public static final int XE_CHARKIND_NON = 0x0000;
	/**
	 * 英字。
	 */
	public static final int XE_CHARKIND_ENG = 0x0001;
	/**
	 * 英単語複数単語単位。
	 */
	public static final int XE_CHARKIND_ENGWORDS = 0x0010;
	/**
	 * 英単語単語単位。
	 */
	public static final int XE_CHARKIND_ENGWORD = 0x0020;
	/**
	 * 漢字＋英単語単位。
	 */
	public static final int XE_CHARKIND_JWORDENGWORD = 0x0040;

	/**
	 * オブジェクト情報タイプなし。
	 */
	public static final int XE_OBJTYPE_UNKNOWN = 0;

	/**
	 * 文字オブジェクト。
	 */
	public static final int XE_OBJTYPE_CHAR = 0x00000001;

	/**
	 * マークオブジェクト。
	 */
	public static final int XE_OBJTYPE_MARK = 0x00000002;

	/**
	 * イベント ON オブジェクト。
	 */
	public static final int XE_OBJTYPE_ONMASK = 0x00000004;

	/**
	 * イベント OFF オブジェクト。
	 */
	public static final int XE_OBJTYPE_OFFMASK = 0x00000008;

	/**
	 * その他イベント情報。
	 */
	public static final int XE_OBJTYPE_OTHEREVENT = 0x00000010;

	/**
	 * ルビ振り対象文字。
	 */
	public static final int XE_OBJTYPE_RUBYBASECHAR = 0x00000020;

	/**
	 * 折り返し文字。
	 */
	public static final int XE_OBJTYPE_WORDWRAPCHAR = 0x00000020;

	/**
	 * 縦中横情報。
	 */
	public static final int XE_OBJTYPE_TATENAKAYOKO = 0x00000040;

	/**
	 * 外字情報。
	 */
	public static final int XE_OBJTYPE_GAIJI = 0x00000080;

	/**
	 * 画像（インライン）情報。
	 */
	public static final int XE_OBJTYPE_INLINE_IMG = 0x00000100;

	/**
	 * アニメ情報のオブジェクトを示す。
	 */
	public static final int XE_OBJTYPE_INLINE_ANIM = 0x00000200;

	/**
	 * 画像（位置合せ）情報。
	 */
	public static final int XE_OBJTYPE_ALIGNED_IMG = 0x00000400;

	/**
	 * アニメ情報のオブジェクトを示す。
	 */
	public static final int XE_OBJTYPE_ALIGNED_ANIM = 0x00000800;

	/**
	 * テロップ情報。
	 */
	public static final int XE_OBJTYPE_TELOP = 0x00001000;

	/**
	 * 縦中横情報（スレッドのみ作成）。
	 */
	public static final int XE_OBJTYPE_TATENAKAYOKO_NOSLT = 0x00001000;

	/**
	 * 横線情報。
	 */
	public static final int XE_OBJTYPE_HRLINE = 0x00001000;

	/**
	 * 割注ルビ用の文字以外。
	 */
	public static final int XE_OBJTYPE_DIVIDE_RUBY_NOCHAR = 0x00001000;

	/**
	 * テキスト調整情報
	 */
	public static final int XE_OBJTYPE_MARGIN = 0x00001000;

	/**
	 * チェックボックス入力エントリ情報
	 */
	public static final int XE_OBJTYPE_CHECKBOX = 0x00002000;

	/**
	 * コンボボックス入力エントリ情報
	 */
	public static final int XE_OBJTYPE_COMBOBOX = 0x00002000;

	/**
	 * エディットボックス入力エントリ情報
	 */
	public static final int XE_OBJTYPE_EDITBOX = 0x00002000;

	/**
	 * 検索タイトル画像
	 */
	public static final int XE_OBJTYPE_SEARCHTITLE_IMG = 0x00004000;

	/**
	 * オブジェクトエリア情報
	 */
	public static final int XE_OBJTYPE_OBJECTAREA = 0x00008000;

	/**
	 * ファイル種別不明。
	 */
	public static final int XE_FILETYPE_UNKNOWN = 0;

	/**
	 * PNG形式ファイル。
	 */
	public static final int XE_FILETYPE_IMAGE_PNG = 1;

	/**
	 * JPEG形式ファイル。
	 */
	public static final int XE_FILETYPE_IMAGE_JPEG = 2;

	/**
	 * 文字種別。
	 */
	private short charKind;
	/**
	 * イベント情報出力/非出力。
	 */
	private boolean event;
	/**
	 * イベントの選択/非選択。
	 */
	private boolean eventSelected;
	/**
	 * オブジェクトの種類。
	 */
	private long objectType;
	/**
	 * イベント情報インデックス。
	 */
	private long listIndex;
	/**
	 * イベント種類。
	 */
	private long eventKind;
	/**
	 * 選択中イメージファイルパス。
	 */
	private String focusedFilePath;
	/**
	 * 選択中イメージファイル種別。
	 */
	private int focusedFileKind;

	/**
	 * PointerStatusInfoコンストラクタ。
	 * @param objectType
	 * オブジェクトの種類。
	 * @param event
	 * イベント情報。
	 * @param eventSelected
	 * イベント選択。
	 * @param charKind
	 * 文字の種別。
	 * @param listIndex
	 * イベント情報インデックス。
	 * @param eventKind
	 * イベント種類。
	 * @param focusedFilePath
	 * 選択中イメージファイルパス。
	 * @param focusedFileKind
	 * 選択中イメージファイル種別。
	 */
	public PointerStatusInfo(
					long objectType,
					boolean event,
					boolean eventSelected,
					short charKind,
					long listIndex,
					long eventKind,
					String focusedFilePath,
					int focusedFileKind) {

		// 引数チェック
		try {
			// The checker comes from ArgumentCheck.getInstance(). Any IllegalArgumentException it
			// raises leaves the constructor before a single field is assigned.
			ArgumentCheck argcheck = ArgumentCheck.getInstance();
			// オブジェクトの種類
			int ckInt[] = { XE_OBJTYPE_CHAR,
					XE_OBJTYPE_MARK,XE_OBJTYPE_ONMASK,XE_OBJTYPE_OFFMASK,
					XE_OBJTYPE_OTHEREVENT,XE_OBJTYPE_RUBYBASECHAR,
					XE_OBJTYPE_WORDWRAPCHAR,XE_OBJTYPE_TATENAKAYOKO,XE_OBJTYPE_GAIJI,
					XE_OBJTYPE_INLINE_IMG,XE_OBJTYPE_INLINE_ANIM,
					XE_OBJTYPE_ALIGNED_IMG,XE_OBJTYPE_ALIGNED_ANIM,
					XE_OBJTYPE_TELOP,XE_OBJTYPE_TATENAKAYOKO_NOSLT,
					XE_OBJTYPE_HRLINE,XE_OBJTYPE_DIVIDE_RUBY_NOCHAR,
					XE_OBJTYPE_MARGIN,XE_OBJTYPE_CHECKBOX,
					XE_OBJTYPE_COMBOBOX,XE_OBJTYPE_EDITBOX,
					XE_OBJTYPE_SEARCHTITLE_IMG,
					XE_OBJTYPE_OBJECTAREA};
			// The cast passes only the low 32 bits of objectType to the check, while the full long
			// is stored below. Several type codes share a value (0x20 twice, 0x1000 five times,
			// 0x2000 three times), so the list holds duplicates. For the same reason, the stored
			// code alone cannot tell RUBYBASECHAR from WORDWRAPCHAR, for example.
			argcheck.checkflag((int)objectType, ckInt);
			//
			//  英字,英単語複数単語単位,
			//  英単語単語単位,漢字＋英単語単位
			if ( charKind != 0 ) {
				// A value of 0 is XE_CHARKIND_NON and skips this check. Any other value is widened
				// from short to int and checked against the four kind flags.
				argcheck.checkflag(charKind, new int[]{
						XE_CHARKIND_ENG, XE_CHARKIND_ENGWORDS,
						XE_CHARKIND_ENGWORD, XE_CHARKIND_JWORDENGWORD});
			}
			// The bounds 0 to 0xFFFFFFFF are the unsigned 32-bit range held in a long. For
			// example, -1 and 0x100000000 both fall outside them.
			argcheck.check(0L,0xFFFFFFFFL,listIndex);

			// An eventKind of zero is stored without any flag check.
			if ( eventKind != 0 ) {
				// The allowed values are the 21 single bits from 0x01 to 0x100000. As with
				// objectType, only the low 32 bits of the long reach the check.
				argcheck.checkflag((int)eventKind, new int[]{
						0x01,0x02,0x04,0x08,0x010,0x020,0x040,0x080,0x0100,0x0200,
						0x0400,0x0800,0x01000,0x02000,0x04000,0x08000,0x010000,
						0x020000,0x040000,0x080000,0x0100000});
			}

			// XE_FILETYPE_UNKNOWN is in this list, so a file kind of zero goes through the check,
			// not around it as zero does for charKind and eventKind.
			int ckFileKind[] = { XE_FILETYPE_UNKNOWN,
					XE_FILETYPE_IMAGE_PNG,XE_FILETYPE_IMAGE_JPEG};
			argcheck.checkflag(focusedFileKind, ckFileKind);

		} catch ( java.lang.IllegalArgumentException ex ) {
			// The exception is rethrown unchanged, so the caller sees exactly what the checker
			// raised.
			throw ex;
		}

		// This point is reached only when every check above has passed. focusedFilePath is never
		// checked and is stored as given, null included.
		this.objectType = objectType;
		this.event = event;
		this.eventSelected = eventSelected;
		this.charKind = charKind;
		this.listIndex = listIndex;
		this.eventKind = eventKind;
		this.focusedFilePath = focusedFilePath;
		this.focusedFileKind = focusedFileKind;
	}

	/**
	 * 文字種別を返します。
	 * 
	 * @return	文字の種別。
	 */
	public short getCharKind() {
		return this.charKind;
	}

	/**
	 * イベント出力判定を返します。
	 * 
	 * @return	true:イベント情報を出力する。 false:イベント情報を出力しない。
	 */
	public boolean getEvent() {
		return this.event;
	}

	/**
	 * イベント種類を返します。
	 * 
	 * @return	イベント種類。
	 */
	public long getEventKind() {
		return this.eventKind;
	}

	/**
	 * イベント選択を返します。
	 * 
	 * @return	イベント選択。
	 */
	public boolean getEventSelected() {
		return this.eventSelected;
	}

	/**
	 * 選択中の画像ファイルの種別を返します。
	 * 
	 * @return	選択中の画像ファイル種別。
	 */
	public int getFocusedFileKind() {
		return this.focusedFileKind;
	}

	/**
	 * 選択中の画像ファイルのパスを返します。
	 * 
	 * @return	選択中の画像ファイルのパス。
	 */
	public String getFocusedFilePath() {
		return this.focusedFilePath;
	}

	/**
	 * イベント情報インデックスを返します。
	 * 
	 * @return	イベント情報インデックス。
	 */
	public long getListIndex() {
		return this.listIndex;
	}

	/**
	 * オブジェクトの種類を返します。
	 * 
	 * @return	オブジェクトの種類。
	 */
	public long getObjectType() {
		// Returns the full long passed to the constructor, so bits above the int range come back
		// even though the check saw only the low 32.
		return this.objectType;
	}

}
