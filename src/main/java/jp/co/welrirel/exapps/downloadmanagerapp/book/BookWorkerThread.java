package jp.co.welrirel.exapps.downloadmanagerapp.book;

/**
 * BookWorker に属するスレッドです。
 */
class BookWorkerThread extends Thread {
    /**
     * Owning worker, kept so code running on this thread can reach the worker that started it.
     */
    final SdCardStateReceiver worker;

    /**
    * コンストラクタ
    * @param worker このスレッドを保持するワーカー
    * @param target スレッドの実行可能オブジェクト
    * @param name スレッド名
    */
    BookWorkerThread(SdCardStateReceiver worker, Runnable target, String name) {
        super(target, name);
        this.worker = worker;
    }
}
