package jp.co.welrirel.android.xmdf;

import android.graphics.Point;

/**
 * ポインタ系制御のインターフェイス.
 * 
 */
public interface PointerController {

    /** 選択範囲変更時... 開始点停止. */
    public static final int CHANGE_CHAR_SEL_START = 0x01;
    /** 選択範囲変更時... 終了点停止. */
    public static final int CHANGE_CHAR_SEL_END = 0x02;
    
    /**
     * ペンキーの状態を設定する.
     * @param penFlg ペンキーの状態 true:有効 false:無効
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    void changePenKeyStatus(boolean penFlg);
    
    /**
     * 選択範囲を変更する.
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @param arg 選択範囲変更対象（開始点、終了点）を指定する
     *            CHANGE_CHAR_SEL_START：開始点停止
     *            CHANGE_CHAR_SEL_END：終了点停止
     * @return 処理結果
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    boolean changeSelectRange(Point dwData, int arg);
    
    /**
     * ペンキーの有効/無効状態取得.
     * @return ペンキーの状態 true:有効 false:無効
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    boolean getPenKeyStatus();
    
    
    /**
     * ポインタの状態を取得する.
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @return ポインタの状態
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    PointerStatusInfo getPointerStatus(Point dwData);
    
    
    /**
     * 選択中の文字列を取得する.
     * @return 選択されている文字列
     */
    String getSelectString();
    
    
    /**
     * ポインタを移動する.
     * 
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @return 処理結果
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    boolean movePointer(Point dwData);

    /**
     * ポインタ位置を示す情報を設定する.
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @return 処理結果
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    boolean pressPointer(Point dwData);
    
    /**
     * ポインタを離す.
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @return ポインタ情報をセットした EventExecInfo
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */
    EventExecInfo releasePointer(Point dwData);
    
    /**
     * フォーカスを設定する.
     * @param dwData ポイントデータ
     *               画面表示依存の座標系
     * @return 処理結果
     * @throws IllegalStateException ライブラリが初期化されていないとき
     * @throws IllegalArgumentException パラメーターが異常の場合に例外がスローされる
     * @throws RuntimeException ライブラリの実行時エラーまたは内部エラーの場合
     *         に例外がスローされる
     */    
    boolean setFocus(Point dwData);

}
