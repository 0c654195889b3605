package jp.co.welrirel.exapps.bookshelfapp;

/**
 * 処理の終了通知に使用するリスナー.
 *
 */
public interface OnFinishedListener {

    /**
     * 処理の終了を通知する.
     */
    void onFinished();
}
