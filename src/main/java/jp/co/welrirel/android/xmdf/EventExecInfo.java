/*
 * Holds one event record passed between the content and the companion app: its kind code, content
 * string, input type, trigger string, flow index, start and end offsets, maximum copy length, and
 * optional start and end character rectangles. The 16-argument constructor checks the kind and the
 * input type against the constants declared here, using ArgumentCheck, before it stores anything.
 * It then builds each rectangle from left, top, width and height. The 8-argument constructor
 * delegates to it with all rectangle values at zero. Only getters follow, so the fields keep their
 * constructed values, apart from the returned Rect objects, which callers can change. The static
 * isEffectEvent tests a kind bitmask without needing an instance.
 */
package jp.co.welrirel.android.xmdf;

import android.graphics.Rect;

/**
 * コンテンツからのイベント、及び連携アプリへのイベントで
 * 実行するイベントの情報の取得、設定に使用される。<br>
 * 実行するイベントの種類による情報の項目はこのクラスの説明を参照
 */
public class EventExecInfo {
    /**
     * イベントなし<br>
     */
    public  static  final   int XMDF_EVENT_KIND_NONE   =             0x0000;

    /**
     * OPENFLOWの実行 連携アプリへ通知するイベント<br>
     * 1.flowIndex要素が使用される。
     */
    public  static  final   int XMDF_EVENT_EXEC        =             0x0001;
    /**
     * 別ファイル表示のリクエスト 連携アプリへ通知するイベント<br>
         * 1.contentsString要素が使用される。
     */
    public  static  final   int XMDF_EVENT_OTHERDISP   =             0x0002;
    /**
     * 複数のイベントが起動されている 連携アプリへ通知するイベント<br>
     * 1.startOffset要素が使用される。<br>
     * 2.endOffset要素が使用される。<br>
     *3.contentsString要素に1つのイベントの
     * 情報が連結されている。<br>
     * イベントの情報はtypeとvalueの"<2byteバイナリデータ(型)>:<string(値)>"として連結される。<br>
     * 例:" type1:value1,type2:value2,type3:value3"<br>
         */
    public  static  final   int XMDF_EVENT_MASK        =             0x0010;
    /**
     * mailtoリンクイベント 連携アプリへのリクエスト <br>
     * 1.contentsString要素が使用される。<br>
     */
    public  static  final   int XMDF_EVENT_MAILTO      =             0x1000;

    /**
     * 電話リンクイベント 連携アプリへのリクエスト<br>
     * 1.contentsString要素が使用される。<br>
     */
    public  static  final   int XMDF_EVENT_TEL         =             0x0800;

    /**
     * 別ファイル表示イベント 連携アプリへのリクエスト<br>
     * 1.contentsString要素が使用される。<br>
     */
    public  static  final   int XMDF_EVENT_OTHERBOOKOPEN =         0x40000;

    /**
     * コンテンツ上のCGIの実行イベント 連携アプリへのリクエスト<br>
     * 1.contentsString要素が使用される。<br>
     */
    public  static  final   int XMDF_EVENT_URL         =             0x0400;

    /**
     * コンテンツ上の絵文字情報のイベント表示 連携アプリへのリクエスト<br>
     * 1.contentsString要素に絵文字のタッチ位置を中心とした16×16の範囲のサイ
     * ズの画像が埋め込まれている。
     */
    public  static  final   int XMDF_EVENT_IMAGE       =             0x0004;

    /**
     *  表示画像イベント 連携アプリへのリクエスト<br>
     * 1.contentsString要素に表示用の画像が埋め込まれている。
     */
    public  static  final   int XMDF_EVENT_ANIM        =             0x0008;

    /**
     * 音の再生イベント 連携アプリへのリクエスト<br>
     * 1.contentsString要素に再生用の音が埋め込まれている。<br>
     * また、ボリュームが0〜49,ズレが0の形で連結されている。（暫定）<br>
     */
    public  static  final   int XMDF_EVENT_PLAYSOUND   =             0x0020;
    /**
     * ムービーの再生イベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_PLAYMOVIE   =             0x0040;
    /**
     * アニメーションの再生イベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_PLAYANIM   =              0x0080;
    /**
     * 編集ボックスのイベント<br>
     */
    public  static  final   int XMDF_EVENT_EDITBOX     =             0x0100;
    /**
     * リンクジャンプイベント 連携アプリへのリクエスト<br>
     * 1.flowIndex要素が使用される。<br>
     */
    public  static  final   int XMDF_EVENT_LINKJUMP    =             0x0200;
    /**
     * 拡張機能に対するタイマーイベント<br>
     */
    public  static  final   int XMDF_EVENT_TIMERPROC   =             600;
    /**
     * 画像デコード用コールバック<br>
     */
    public  static  final   int XMDF_EVENT_DECODEIMAGE_CALLBACK = 601;

    /**
     * コピーパーミッションチェックイベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_COPYPERMIT  =             0x4000;
    /**
     * 印刷パーミッションチェックイベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_PRINTPERMIT  =            0x2000;
    /**
     * 印刷コントロールONLYチェックイベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_CPINDEVONLY  =            0x8000;
    /**
     * 文字選択イベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_CHARSELECT   =            0x10000;
    /**
     * 関連Objectイベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_RELATEDOBJ    =           0x20000;
    /**
     * 別書籍表示イベント 連携アプリへのリクエスト<br>
     */
    public  static  final   int XMDF_EVENT_OTHERBOOKDISP =           0x80000;
    /**
     * 特殊イベント<br>
     */
    public  static  final   int XMDF_EVENT_VIEWERSPECIAL =           0x100000;
    /**
     * 入力タイプ
     */
    public  static  final   int XE_KEYINPUT_TYPE_NONE = 0x0;  // XMD 文字---
    /**
     * The input type constants take the single bits 1, 2, 4 and 8, alongside NONE at 0; the
     * constructor skips the check when inputType is 0.
     */
    public  static  final   int XE_KEYINPUT_TYPE_HIRAGANA = 0x1; // XMD 文字ひらがな
    public  static  final   int XE_KEYINPUT_TYPE_ALPHABET = 0x2;  // XMD 文字英字
    public  static  final   int XE_KEYINPUT_TYPE_NUMBER = 0x4;  // XMD 文字数字
    /**
     * KANJI has no inline comment, but it is one of the four values the constructor's input-type
     * list accepts.
     */
    public  static  final   int XE_KEYINPUT_TYPE_KANJI = 0x8;
    /**
     * イベント要求の種類
     */
    private long eventExecType;

    /**
     * イベント要求のコンテンツ情報
     */
    private String contentsString;

    /**
     * 入力タイプ
     */
    private short inputType;

    /**
     * イベントのトリガー文字列
     */
    private String eventTriggerString;

    /**
     * フロー番号
     */
    private int flowIndex;

    /**
     * イベント発生箇所の先頭のコンテンツオフセット情報
     */
    private int startOffset;

    /**
     * イベント発生箇所の末尾のコンテンツオフセット情報
     */
    private int endOffset;

    /**
     * コピー時の最大コピー長
     */
    private int maxCopyLength;

    /**
     * Stays null unless at least one of the four start-character values given to the constructor
     * is non-zero, so callers of getStartCharRect must handle null.
     */
    private Rect startCharRect;

    /**
     * Follows the same rule as startCharRect, using the four end-character values.
     */
    private Rect endCharRect;

    /**
     * コンストラクタ<br>
     * <br>
     * 
     * @param eventExecType
     *            (long)<br>
     *            イベント要求の種類
     * @param contentsString
     *            (String)<br>
     *            イベント要求のコンテンツ情報
     * @param inputType
     *            (short) <br>
     *            入力タイプ
     * @param eventTriggerString
     *            (String)<br>
     *            イベントのトリガー文字列
     * @param flowIndex
     *            (int) <br>
     *            フロー番号
     * @param startOffset
     *            (int) <br>
     *            イベント発生箇所の先頭のコンテンツオフセット情報
     * @param endOffset
     *            (int) <br>
     *            イベント発生箇所の末尾のコンテンツオフセット情報
     * @param maxCopyLength
     *            (int) <br>
     *            コピー時の最大コピー長
     */

    public EventExecInfo(long eventExecType, String contentsString,
            short inputType, String eventTriggerString, int flowIndex,
            int startOffset, int endOffset, int maxCopyLength) {
        // Passing eight zeros makes the full constructor skip both Rect builds, so objects made
        // this way always return null from both rectangle getters.
        this(eventExecType, contentsString, inputType, eventTriggerString, flowIndex, 
                startOffset, endOffset, maxCopyLength, 
                0, 0, 0, 0,
                0, 0, 0, 0);
        
    }

    /**
     * 先頭文字と末尾文字の矩形を指定するコンストラクタ<br>
     * 
     * @param startCharLeft 先頭文字の左端
     * @param startCharTop 先頭文字の上端
     * @param startCharWidth 先頭文字の幅
     * @param startCharHeight 先頭文字の高さ
     * @param endCharLeft 末尾文字の左端
     * @param endCharTop 末尾文字の上端
     * @param endCharWidth 末尾文字の幅
     * @param endCharHeight 末尾文字の高さ
     */
    public EventExecInfo(long eventExecType, String contentsString,
            short inputType, String eventTriggerString, int flowIndex,
            int startOffset, int endOffset, int maxCopyLength, 
            int startCharLeft, int startCharTop, int startCharWidth, int startCharHeight,
            int endCharLeft, int endCharTop, int endCharWidth, int endCharHeight) {
        // The catch only rethrows, so a failed check propagates unchanged and the object is never
        // created.
        try {
            // The one checker instance fetched here serves both the event-kind check and the
            // input-type check below.
            ArgumentCheck check = ArgumentCheck.getInstance();
            // A kind of 0 bypasses validation entirely, so XMDF_EVENT_KIND_NONE is always
            // accepted.
            if (eventExecType != XMDF_EVENT_KIND_NONE) {
                // The list holds all 23 event constants other than KIND_NONE, so a new event
                // constant must be added here to be passed to checkflag. The (int) cast below
                // keeps only the low 32 bits of the long. For example, 0x100000001L is checked as
                // 1.
                int[] setFlags = new int[] { XMDF_EVENT_EXEC,
                        XMDF_EVENT_OTHERDISP, XMDF_EVENT_IMAGE, XMDF_EVENT_ANIM,
                        XMDF_EVENT_MASK, XMDF_EVENT_PLAYSOUND, XMDF_EVENT_PLAYMOVIE,
                        XMDF_EVENT_PLAYANIM, XMDF_EVENT_EDITBOX, XMDF_EVENT_LINKJUMP,
                        XMDF_EVENT_URL, XMDF_EVENT_TEL, XMDF_EVENT_MAILTO,
                        XMDF_EVENT_PRINTPERMIT, XMDF_EVENT_COPYPERMIT, XMDF_EVENT_CPINDEVONLY,
                        XMDF_EVENT_CHARSELECT, XMDF_EVENT_RELATEDOBJ, 
                        XMDF_EVENT_OTHERBOOKOPEN, XMDF_EVENT_OTHERBOOKDISP, 
                        XMDF_EVENT_VIEWERSPECIAL, XMDF_EVENT_TIMERPROC,
                        XMDF_EVENT_DECODEIMAGE_CALLBACK,};
                // 引数flagは上で定義されたものから選択して設定
                check.checkflag((int)eventExecType, setFlags);
            }
            // The short inputType widens to int for checkflag, and the values 1 to 8 fit without
            // loss.
            if (inputType != XE_KEYINPUT_TYPE_NONE) {
                // The list holds the same four bits declared above.
                int[] setFlags = new int[] { XE_KEYINPUT_TYPE_HIRAGANA,
                        XE_KEYINPUT_TYPE_ALPHABET, XE_KEYINPUT_TYPE_NUMBER,
                        XE_KEYINPUT_TYPE_KANJI};
                // 引数flagは上で定義されたものから選択して設定
                check.checkflag(inputType, setFlags);
            }            
            // Assignment starts only after both checks return, so a value that fails a check never
            // reaches a field.
            this.eventExecType = eventExecType;
            // No null check is made, so a null contentsString or eventTriggerString is stored and
            // returned as given.
            this.contentsString = contentsString;
            this.inputType = inputType;
            this.eventTriggerString = eventTriggerString;
            this.flowIndex = flowIndex;
            // The two offsets are not compared with each other or with any bound, so startOffset
            // can exceed endOffset.
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            // maxCopyLength is stored without a range check; zero and negative values pass
            // through.
            this.maxCopyLength = maxCopyLength;
            
            // Width and height become right and bottom. For example, left 10, top 20, width 16 and
            // height 24 give Rect(10, 20, 26, 44). A negative width gives right less than left.
            if (startCharLeft != 0 || startCharTop != 0 || startCharWidth != 0 || startCharHeight != 0)
              this.startCharRect = new Rect(
                      startCharLeft,
                      startCharTop,
                      startCharLeft + startCharWidth,
                      startCharTop + startCharHeight);
            // Uses the same all-zero test and conversion as the start rectangle, applied
            // separately. One rectangle can therefore be null while the other is set.
            if (endCharLeft != 0 || endCharTop != 0 || endCharWidth != 0 || endCharHeight != 0)
                this.endCharRect = new Rect(
                        endCharLeft,
                        endCharTop,
                        endCharLeft + endCharWidth,
                        endCharTop + endCharHeight);
            
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught, and it is rethrown as is. Other runtime
            // exceptions propagate without passing through this block.
            throw e;
        }
    }
    /**
     * 再生・リンクなどの効果を伴うイベントであるか判断。<br>
     * 
     * @param flag
     *            (long)<br>
     * @return true:効果を伴うイベントである false:効果を伴うイベントでない<br>
     */
    public static boolean isEffectEvent(long flag){
        // Each test checks whether one bit is set. So 0x0420 (PLAYSOUND | URL) gives true, while
        // 0x0001 (EXEC) and 0x0004 (IMAGE) give false. TIMERPROC is decimal 600, which is 0x258.
        // That value carries the LINKJUMP bit (0x200) and the PLAYMOVIE bit (0x40), so passing 600
        // returns true. 601 returns true for the same reason.
        return (
                ((flag & XMDF_EVENT_PLAYSOUND) == XMDF_EVENT_PLAYSOUND) ||
                ((flag & XMDF_EVENT_PLAYMOVIE) == XMDF_EVENT_PLAYMOVIE) ||
                ((flag & XMDF_EVENT_PLAYANIM) == XMDF_EVENT_PLAYANIM)   ||
                ((flag & XMDF_EVENT_LINKJUMP) == XMDF_EVENT_LINKJUMP) ||
                ((flag & XMDF_EVENT_URL) == XMDF_EVENT_URL) ||
                ((flag & XMDF_EVENT_TEL) == XMDF_EVENT_TEL)  ||
                ((flag & XMDF_EVENT_MAILTO) == XMDF_EVENT_MAILTO) ||
                ((flag & XMDF_EVENT_VIEWERSPECIAL) == XMDF_EVENT_VIEWERSPECIAL)
        );
    }
    /**
     * 引数flowIndexを取得。<br>
     * <br>
     * 
     * @return 引数flowIndex
     */
    public int getFlowIndex() {
        // This is meaningful for EXEC and LINKJUMP events, which the constant comments say use
        // flowIndex. For other kinds it is whatever the caller passed, often 0.
        return flowIndex;
    }

    /**
     * 引数startOffsetを取得。<br>
     * 
     * @return 引数startOffset
     */
    public int getStartOffset() {
        // The offset is returned exactly as passed to the constructor, with no adjustment.
        return startOffset;
    }

    /**
     * 引数endOffsetを取得。<br>
     * 
     * @return 引数endOffset
     */
    public int getEndOffset() {
        // No ordering against startOffset is enforced, so callers should not assume endOffset >=
        // startOffset.
        return endOffset;
    }

    /**
     * 引数eventExecTypeを取得。<br>
     * 
     * @return 引数eventExecType
     */
    public long getEventExecType() {
        // Returns the full long, including any upper bits that the constructor's (int) cast left
        // out of the check.
        return eventExecType;
    }

    /**
     * 引数contentsStringを取得。<br>
     * 
     * @return 引数contentsString
     */
    public String getContentsString() {
        // For MASK events this holds the joined type:value entries described on that constant. For
        // other kinds its format depends on the event.
        return contentsString;
    }

    /**
     * 引数eventTriggerStringを取得。<br>
     * 
     * @return 引数eventTriggerString
     */
    public String getEventTriggerString() {
        // This may be null, because the constructor stores the argument without a check.
        return eventTriggerString;
    }

    /**
     * 引数inputTypeを取得。<br>
     * 
     * @return 引数inputType
     */
    public short getInputType() {
        // Returns 0 or one of the four input-type bits, since any other non-zero value went
        // through checkflag at construction.
        return inputType;
    }

    /**
     * 引数maxCopyLengthを取得。<br>
     * 
     * @return 引数maxCopyLength
     */
    public int getMaxCopyLength() {
        // The value is stored unchecked, so callers should validate it before using it as a copy
        // limit.
        return maxCopyLength;
    }
    


    /**
     * @return startCharRect
     */
    public Rect getStartCharRect() {
        // Returns the stored instance itself, so changing its public fields changes this object's
        // rectangle. It is null when all four start values were zero.
        return startCharRect;
    }
    
    /**
     * @return endCharRect
     */
    public Rect getEndCharRect() {
        // Like getStartCharRect, it returns the stored instance or null when all four end values
        // were zero.
        return endCharRect;
    }
    
}
