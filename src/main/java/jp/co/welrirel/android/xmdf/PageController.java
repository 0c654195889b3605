package jp.co.welrirel.android.xmdf;

/**
 * ページコントローラインターフェイス.
 * 
 */
public interface PageController {

    /**
     * 前の画面の有無を返す.
     * 
     * @return 前の画面が存在する場合は true 前の画面が存在しない場合は false
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    boolean hasBackwardPage();

    /**
     * 次の画面の有無を返す.
     * 
     * @return 次の画面が存在する場合は true 次の画面が存在しない場合は false
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    boolean hasForwardPage();

    /**
     * 指定ブロックに移動.
     * 
     * @param nBlockNo
     *            ブロックNO
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpByBlockNo(int nBlockNo);

    /**
     * 指定セルに移動.
     * 
     * @param nCellNo
     *            セルNO
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws IllegalArgumentException
     *             パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpByCell(int nCellNo);

    /**
     * 前後の画面に移動.
     * 
     * @param nRes
     *            解像度
     * @param nOffset
     *            オフセット
     * @param exclusive
     *            排他フラグ
     * @param bForward
     *            前後の画面に移動
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws IllegalArgumentException
     *             パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpByIndex(int nRes, int nOffset, boolean exclusive, boolean bForward);

    /**
     * 指定位置に移動.
     * 
     * @param nRate
     *            位置
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws IllegalArgumentException
     *             パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpByRate(int nRate);

    /**
     * しおり指定位置に移動.
     * 
     * @param bkMark
     *            しおり情報
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws IllegalArgumentException
     *             パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpToBookMark(BookMark bkMark);

    /**
     * ラストページに移動.
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpToEnd();

    /**
     * ファーストページに移動.
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void jumpToTop();

    /**
     * 一つ後の履歴に移動.
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void nextHistory();

    /**
     * 一つ前の履歴に移動.
     * 
     * @throws IllegalStateException
     *             ライブラリが初期化されていないときに例外がスローされる
     * @throws RuntimeException
     *             ライブラリの実行時エラーまたは内部エラーの場合に例外がスローされる
     */
    void prevHistory();

}
