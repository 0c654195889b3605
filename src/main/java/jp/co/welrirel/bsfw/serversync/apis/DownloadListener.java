package jp.co.welrirel.bsfw.serversync.apis;

/***********************************************************************
 * インターフェース名： DownloadListener
 **********************************************************************/
public interface DownloadListener {

     /***********************************************************************
     * 開始メソッド：DownloadApi利用者の通知先設定処理
     * bindService実行後でonServiceConnected以降に呼び出されること
     *
     **********************************************************************/
    public void onDownloadServiceConnected();

    /***********************************************************************
     * サービス切断通知
     **********************************************************************/
    public void onDownloadServiceDisconnected();

    /*****
     * エラー通知
     * @param errorNum エラーコード
     */
    public void onReceivedError(int errorNum);

    /*******
     * ダウンロード進捗変更通知
     *
     * @param id 第1引数
     * @param percent  進捗状況
     */
    public abstract void onProgressChanged(int id, int percent);

    /**
     * ログインURL起動要求
     *
     * @param url URL
     * @return void
     */
    public void launchLoginUrl(String url);

    /**
     * ダウンロードステータス通知
     * @param net ダウンロードの状態
     * @param status ステータス
     * @return void
     */
    public void onStatusChanged(int net, int status);

    /**
     * 全ステータス変更通知
     * @param status ステータス
     */
    public void onStatusChanged(int status);

    /**
     * アプリ終了通知
     * @return void
     */
    public void closeApp();

    /**
     * アイテム追加時の通知処理ステータスが変更したコンテンツのコンテンツＩＤを通知する。
     *
     * @param cId コンテンツID
     * @return なし
     */
    public void onItemAdded(int[] cId);

    /*******
     * 立ち読みアイテムダウンロード開始処理
     *
     * @param sampleUrl 立ち読みURL
     * @return void
     */
    public abstract void onSampleDownloadStarted(String sampleUrl);

    /**********************************************************************
     * 開始メソッド：立ち読みダウンロード開始通知処理
     *
     * @return void
     *********************************************************************/
    public void onSampleDownloadStarted();

    /*******
     * 立ち読みアイテムダウンロードキャンセル処理
     *
     * @return void
     */
    public abstract void onSampleDownloadCanceled();

    /***********************************************************************
     * 開始メソッド：立ち読みダウンロードエラー処理
     *
     * @param errorNum エラーコード
     * @return void
     ***********************************************************************/
    public void onSampleDownloadError(int errorNum);

    /**
     * 立ち読みアイテムダウンロード完了通知
     *
     * @param contentsId
     * @return void
     */
    public abstract void onSampleDownloadFinished(String contentsId);
}
