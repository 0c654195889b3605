/*
 * Decodes compressed image data off the caller's thread. Each request gets an ImageDecodeTask on a
 * new Thread, is stored in a SparseArray under an increasing ID, and that ID is returned so the
 * request can be cancelled. Decoded pixels come back through AsyncDecodeImageHandler, which passes
 * them to the native callback and then notifies the optional end listener. A RegistryHandle is
 * closed when each decode starts and paused on each cancel request. The native library is loaded
 * in a static block so the native method can be bound.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;
import android.util.SparseArray;

import jp.co.welrirel.android.xmdf.LoadLibraryHelper;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * 画像の解凍を行うクラス.
 * 解凍は別スレッドで非同期に行い、結果をJNI経由で通知する。
 */
public class XmdfImageDecoder {
    
    /**
     * エラーなし.
     */
    private static final int BV_NO_ERROR = 0;
    
    /**
     * fatalerror.
     */
    private static final int BV_ERROR = -255;
    
    /**
     * メモリ不足.
     */
    private static final int BV_ERROR_ALLOCATE = -17;

    /**
     * ユニークID.
     */
    private int mDecodeID = 0;

    /** ライブラリロード. */
    static {
        // Runs once when the class is initialized, before any instance can call the native
        // callback.
        LoadLibraryHelper.xmdfLoadLibrary();
    }

    /**
     * コンストラクタ.
     * @param handler              描画ブロック用ハンドラオブジェクト
     * @param exceptionListener    例外通知
     */
    public XmdfImageDecoder(final Handler handler,
            final OnXmdfExceptionListener exceptionListener) {

        // 変数の初期化
        mXmdfExceptionListener = exceptionListener;
        
        // One handle per decoder. releaseMemory hands it back to ObjectRegistry.
        mPoweroffSwitch = ObjectRegistry.createHandle();
    }
    
    private void cancelAllDecode() {
        ImageDecodeTask imgTask;
        // Every task still in the array is cancelled, including finished ones, because entries are
        // not removed here or on completion in the shown code.
        for ( int i = 0 ; i < mSparseArray.size() ; i ++){
            imgTask = (ImageDecodeTask)mSparseArray.get(mSparseArray.keyAt(i));
            imgTask.cancel();
        }
    }
    
    RegistryHandle mPoweroffSwitch;
    /**
     * 全ての解凍処理をキャンセルする。
     */
    public void destroy() {
        cancelAllDecode();
    }
    
    /**
     * Tasks are cancelled before the array is cleared, because clearing first would lose the
     * references needed to cancel them.
     */
    public void releaseMemory() {
        cancelAllDecode();
        mHandler = null;
        mSparseArray.clear();
        ObjectRegistry.releaseHandle(mPoweroffSwitch);
    }
    
    /**
     * ヒープポインタ.
     */
    private int heapPtr = 0;
    /**
     * ヒープポインタのセット
     * @param heap ヒープポインタ。
     */
    public void setHeapPtr(final int heap) {
        heapPtr = heap;
    }
    
    private native int JNI_AsyncDecodeImageCallBack( final byte[] buf, final int buf_size, final int width,final int height, final int threadID);

    /** 例外要求受信リスナ. */
    OnXmdfExceptionListener mXmdfExceptionListener = null;
    
    public interface OnDecodeEndListener {

        void onDecodeEnd();
    }

    private OnDecodeEndListener mOnDecodeEndListener = null;
    
    public void setOnDecodeEndListener(OnDecodeEndListener listener) {
        mOnDecodeEndListener = listener;
    }
    
    SparseArray mSparseArray = new SparseArray();
    
    /** 
     * 非同期画像解凍依頼。
     * @param abImage 画像情報 
     * @param rawSize 解凍する画像データのサイズ 
     * @return 解凍処理のID 
     */
    public int AsyncDecodeImage(final byte [] abImage, final int rawSize) {
        // The returned ID is the counter's value before the increment, so the first request gets 0
        // and the next 1. append suits this because keys always arrive in increasing order.
        mPoweroffSwitch.close();
        mLastDecodeTask = new ImageDecodeTask(this, abImage, rawSize, mDecodeID);
        mSparseArray.append(mDecodeID, mLastDecodeTask);
        new Thread(mLastDecodeTask).start();
        return mDecodeID++;
    }
    
    private ImageDecodeTask mLastDecodeTask = null;
    
    public void CancelAsyncDecode(final int threadID) {
        // An unknown ID is ignored, but the handle is paused regardless.
        if (mSparseArray.get(threadID) != null) {
            ((ImageDecodeTask)mSparseArray.get(threadID)).cancel();
        }
        mPoweroffSwitch.pause();
    }
    
    /**
     * UIHandlerクラスの参照。
     */
    Handler mHandler = new ImageDecodeHandler(this);
    int mCount = 0;
    
    /**
     * The native callback receives the result first, then the listener is told decoding ended, so
     * a listener sees the native side already updated.
     */
    final void AsyncDecodeImageHandler(byte[] buf, final int buf_size, final int width, final int height, final int threadID) {

        JNI_AsyncDecodeImageCallBack(buf, buf_size, width, height, threadID);
        if (mOnDecodeEndListener != null) {
            mOnDecodeEndListener.onDecodeEnd();
        }
    }
}
