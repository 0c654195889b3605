/*
 * Process-wide wait point. A thread blocks in await on the shared INSTANCE until another thread
 * calls cancelWaits or notifyWaiters, or until the timeout passes; the result code tells
 * cancellation apart from the other two. The static methods, register and unregister all act on
 * INSTANCE, which also counts the receivers registered and unregistered through it.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * スレッド間の待ち合わせとレシーバ登録数の管理を行う。
 */
public class WaitSignal {

    static final String TAG = "WaitObject";

    static final int RESULT_ERROR = -1;
    static final int RESULT_OK = 0;
    static final int RESULT_TIMEOUT = 1;

    /**
     * Shared instance used by every static helper and by register and unregister; the public
     * constructor can still make other instances, which do not share its monitor.
     */
    static WaitSignal INSTANCE = new WaitSignal();

    /**
     * Set by cancelAll and read by the waiter after it wakes; both sides hold the instance
     * monitor.
     */
    private boolean cancelled = false;
    private boolean ready;
    /**
     * Goes up on each registerInternal and down on each unregisterInternal.
     */
    private int receiverCount = 0;

    public WaitSignal() {
        super();
    }

    /**
     * 待ち合わせ
     * @param timeOut タイムアウト
     * @return 結果
     */
    public static int await(int timeOut) {
        return INSTANCE.awaitSignal(timeOut);
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static WaitSignal getInstance() {
        return INSTANCE;
    }

    /**
     * 待機中のスレッドを起こす
     */
    public static void notifyWaiters() {
        WaitSignal.getInstance().notifyAllWaiters();
    }

    /**
     * 待機をキャンセルする
     */
    public static void cancelWaits() {
        WaitSignal.getInstance().cancelAll();
    }

    /**
     * レシーバ解除
     * @param context コンテクスト
     * @param receiver ブロードキャストレシーバ
     */
    public synchronized void unregister(Context context, BroadcastReceiver receiver) {
        // Always acts on INSTANCE, whichever object the method is called on.
        INSTANCE.unregisterInternal(context, receiver);
    }

    /**
     * レシーバ登録
     * @param context コンテクスト
     * @param receiver ブロードキャストレシーバ
     * @param filter インテントフィルタ
     */
    public void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        INSTANCE.registerInternal(context, receiver, filter);
    }
    public synchronized int awaitSignal(int timeOut) {
        int result = RESULT_ERROR;

        // Cleared before waiting, so a cancelAll made before this call does not end the next wait.
        cancelled = false;
        try {
            // wait releases the monitor while blocked, which lets cancelAll and notifyAllWaiters
            // run. timeOut is in milliseconds, 0 waits with no limit, and a negative value throws
            // IllegalArgumentException, which is not caught here.
            wait(timeOut);
            // Only cancelAll sets the flag, so a wake-up by notifyAllWaiters, or a spurious one,
            // is reported as RESULT_TIMEOUT, the same as a real timeout.
            result = cancelled ? RESULT_OK : RESULT_TIMEOUT;

        } catch (InterruptedException e) {
            e.printStackTrace();
            result = RESULT_ERROR;
        }

        return result;
    }

    public synchronized void notifyAllWaiters() {
        notifyAll();
    }

    public synchronized void unregisterInternal(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
        // The count changes only after the Context call returns; if unregisterReceiver throws, the
        // count stays as it was.
        receiverCount--;
    }

    public synchronized void registerInternal(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
        receiverCount++;
    }

    public synchronized void cancelAll() {
        ErrorReportLogger.logVerbose(TAG, "notifyCancellAll()");
        // Flag first, then notifyAll, both under the monitor, so a waiter sees cancelled as true
        // when it resumes.
        cancelled = true;
        notifyAll();
    }
}
