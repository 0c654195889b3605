package jp.co.welrirel.android.xmdf.depend;

    /**
     * Called after each decode result has been sent to native code.
     */
    public interface XmdfImageDecoder$OnDecodeEndListener {

        void onDecodeEnd();
    }
