/*
 * Implements SoundController by forwarding each getter and setter to its own native method, which
 * reads or writes the native sound state: the playback media type used by the sound-ID scheme and
 * the mute flag. XmdfViewer creates one instance lazily and passes it the viewer's heap pointer,
 * which is kept per instance. Whatever the native calls throw reaches the caller unchanged.
 */
package jp.co.welrirel.android.xmdf;

public class SoundControllerImpl implements SoundController {
    /**
     * Defaults to 0 and is overwritten by the constructor, so every instance holds the value given
     * at creation.
     */
    private int heapPtr = 0;

    static {
        // Runs once when the class is first initialized, so it completes before any constructor or
        // JNI_ method of this class can be invoked.
        LoadLibraryHelper.xmdfLoadLibrary();
    };

    public SoundControllerImpl(int heapPtr) {
        this.heapPtr = heapPtr;
    }

    private native int JNI_getSoundInfo();

    private native boolean JNI_getSoundMute();

    /**
     * No Java-side check is made on mediaType; whatever the native call throws, including
     * IllegalArgumentException, propagates.
     */
    private native void JNI_setSoundInfo(int mediaType);

    private native void JNI_setSoundMute(boolean flag);

    /**
     * 音ID方式で指定している再生音種別の取得
     * 
     * @return 再生音種別。現在の音IDの再生種別
     *         <ul>
     *         <li>XMDF_MEDIA_XMF</li>
     *         <li>XMDF_MEDIA_MW</li>
     *         <li>XMDF_MEDIA_MP3</li>
     *         <li>XMDF_MEDIA_AAC</li>
     *         <li>XMDF_MEDIA_UNKNOWN</li>
     *         </ul>
     */
    @Override
    public int getSoundInfo() {
        // Both catch clauses rethrow the same object, so the behaviour is the same as an unguarded
        // call: native exceptions propagate as they are.
        try {
            return JNI_getSoundInfo();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 音消音状態の取得
     * 
     * @return 音消音状態
     *    <table>
     *     <tr><td>値</td><td>消音状態</td></tr>
     *     <tr><td>true</td><td>消音状態</td></tr>
     *     <tr><td>false</td><td>非消音状態</td></tr>
     *    </table>
     */
    @Override
    public boolean getSoundMute() {
        try {
            return JNI_getSoundMute();
        } catch (IllegalStateException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 音ID方式で指定する再生音種別の設定
     * 
     * @param mediaType
     *            音再生種別。音の種類を以下のいずれかの値で設定
     *            <ul>
     *            <li>XMDF_MEDIA_XMF
     *            <li>XMDF_MEDIA_MW
     *            <li>XMDF_MEDIA_MP3
     *            <li>XMDF_MEDIA_AAC
     *            </ul>
     */
    @Override
    public void setSoundInfo(int mediaType) {
        try {
            JNI_setSoundInfo(mediaType);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * 音消音状態の設定
     * 
     * @param mute
     *            消音状態の設定
     *    <table>
     *     <tr><td>値</td><td>消音状態</td></tr>
     *     <tr><td>true</td><td>消音状態にする</td></tr>
     *     <tr><td>false</td><td>非消音状態する</td></tr>
     *    </table>
     */
    @Override
    public void setSoundMute(boolean mute) {
        try {
            JNI_setSoundMute(mute);
        } catch (IllegalStateException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        }
    }

}
