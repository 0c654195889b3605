package jp.co.welrirel.android.xmdf;

/**
 * 頁送りの通知リスナー
 * 頁送りが行われる度に実行される
 */
public interface IndicatorEventListener {

    /**
     * 頁送りイベント時に呼び出されるメソッドを格納します。
     * <br>本リスナーおよび本リスナーのメソッドが通知されるタイミングは以下の２種類があります。
     * <br>１．画面切替（ページングアニメーション画面再生）開始時表示をすべて確定する前に、
     * <br>次画面の頁情報が確定した時点（下位翔向け情報コールバック）
     * <br>２．画面切替（ページングアニメーション画面再生）開終了時画面切替（ページングアニメーション画面再生）後に
     * <br>確定した頁情報を通知するため[１]よりもやや遅い時点（上位翔向け情報　コールバック）
     *
     * @param eBookPosition フォント基準のブック先頭位置
     * @param eBookFlowPosition フォント基準のフロー先頭位置
     * @param eBookSubFlowPosition フォント基準のサブフロー先頭位置
     * @param pageno フロー内での頁数
     * @param lineno 行数
     * @param startX 表示中の頁区間のブック内の開始座標X
     * @param startY 表示中の頁区間のブック内の開始座標Y
     * @param totalFlowNum ブック内フロー数
     * @param totalSubFlowNum フロー内サブフロー数
     * @param totalPageNum フロー内頁数
     * @param totalLineNum フロー内行数
     */
    void updateIndicator(long eBookPosition, long eBookFlowPosition, long eBookSubFlowPosition,
                         int pageno, int lineno, short startX, short startY,
                         int totalFlowNum, int totalSubFlowNum,
                         int totalPageNum, int totalLineNum);

    // 送り方向
    public static final int TURNPAGE_PREVLINE         =  1;
    /**
     * Direction values are distinct bits and can be combined with bitwise OR in one int.
     */
    public static final int TURNPAGE_NEXTLINE         =  2;
    public static final int TURNPAGE_PREVPAGE         =  4;
    public static final int TURNPAGE_NEXTPAGE         =  8;
    public static final int TURNPAGE_PREVSUBFLOW      = 16;
    public static final int TURNPAGE_NEXTSUBFLOW      = 32;

    public static final int TURNPAGE_UPWARD           = 64;
    public static final int TURNPAGE_DOWNWARD        = 128;
    public static final int TURNPAGE_LEFTWARD        = 256;
    public static final int TURNPAGE_RIGHTWARD       = 512;

    /**
     * This vertical direction flag sits above the other bits so it can be combined with any
     * direction.
     */
    public static final int TURNPAGE_DIRECTION_V    = 1024;

    // 境界
    public static final int BORDER_BOOK_TOP     = 1; // ブックトップ
    /**
     * Border values are distinct bits, so several borders, such as the end of a flow and of the
     * book, can be reported together.
     */
    public static final int BORDER_BOOK_END     = 2; // ブックエンド
    public static final int BORDER_FLOW_TOP     = 4; // フロートップ
    public static final int BORDER_FLOW_END     = 8; // フローエンド

    public static final int BORDER_SUBFLOW_TOP = 16; // サブフロートップ
    public static final int BORDER_SUBFLOW_END = 32; // サブフローエンド
}
