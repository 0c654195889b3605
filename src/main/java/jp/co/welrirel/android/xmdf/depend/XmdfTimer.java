package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;

import java.util.Timer;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

/**
 * XMDFコアのタイマー.
 * コアからの要求で java.util.Timer に TimerTaskPoster を登録し、
 * 満了時にハンドラのスレッドで JNI_TimerProc を呼び出す。
 */
public class XmdfTimer {

    /** ライブラリロード. */
    static {
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /** タイマーを要求したブックID. */
    int mBookID = 0;

    /** JNI_TimerProcを実行するハンドラ. */
    Handler mHandler = null;

    /** ハンドラで実行する処理. */
    final Runnable mRunnable = new TimerProcRunnable(this);

    /** 例外要求受信リスナ. */
    OnXmdfExceptionListener mXmdfExceptionListener = null;

    /** ヒープポインタ. */
    private int heapPtr = 0;

    /** 実行中のタイマー. */
    private Timer mTimer = null;

    /**
     * コンストラクタ.
     * @param handler  JNI_TimerProcを実行するハンドラ
     * @param listener 例外通知
     */
    public XmdfTimer(final Handler handler,
            final OnXmdfExceptionListener listener) {
        mHandler = handler;
        mXmdfExceptionListener = listener;
    }

    /**
     * ヒープポインタのセット
     * @param heap ヒープポインタ。
     */
    public void setHeapPtr(final int heap) {
        heapPtr = heap;
    }

    /**
     * タイマーの開始. コアから呼ばれる.
     * @param bookID ブックID
     * @param ms     満了までのミリ秒
     */
    public synchronized void setTimer(final int bookID, final int ms) {
        killTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTaskPoster(this, bookID), ms);
    }

    /**
     * タイマーの停止. コアから呼ばれる.
     */
    public synchronized void killTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * タイマー満了の通知.
     * @param bookID ブックID
     */
    native void JNI_TimerProc(int bookID);
}
