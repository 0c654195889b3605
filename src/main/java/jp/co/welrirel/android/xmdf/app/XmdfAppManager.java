/*
 * Reference-counts the engine's global setup. Only a call to initializeAll made while the count is
 * zero runs XmdfApp.initializeAll. Each destroyAll undoes one call, and the engine is torn down
 * when the count reaches zero or when destroyAllByForce is called.
 */
package jp.co.welrirel.android.xmdf.app;

import jp.co.welrirel.android.xmdf.XmdfApp;

/**
 * SDKの初期化管理クラスです.
 */
public class XmdfAppManager {

    /** 実行カウンタです. */
    private static int mRequestInitializeCount = 0;

    /**
     * インスタンスの生成はさせません.
     */
    private XmdfAppManager() {
    }


    /**
     * 初期化です.
     * @param heapSize ヒープサイズ
     * @param modelId モデルID
     */
    public static void initializeAll(int heapSize, int modelId) {
        // While the count is above zero, the heap size and model ID of later calls are ignored.
        if (mRequestInitializeCount == 0) {
            XmdfApp.initializeAll(heapSize, modelId);
        }

        mRequestInitializeCount++;
    }


    /**
     * 初期化された逆の事をします.
     */
    public static void destroyAll() {
        mRequestInitializeCount--;

        // Two initializeAll calls followed by one destroyAll leave the count at 1 and the engine
        // alive; the second destroyAll brings it to 0 and destroys the engine.
        if (mRequestInitializeCount <= 0) {
            destroyAllByForce();
        }
    }

    /**
     * 初期化アクションがどんな状態にあっても、強制的に破棄します.
     */
    public static void destroyAllByForce() {
        // The count is reset to 0, so any earlier initializeAll calls no longer need matching
        // destroyAll calls.
        mRequestInitializeCount = 0;
        XmdfApp.destroyAll();
    }
}
