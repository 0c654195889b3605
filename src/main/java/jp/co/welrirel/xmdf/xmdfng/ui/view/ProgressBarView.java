/*
 * Wraps the inflated progress_bar layout in a FrameLayout. It creates and closes a registry handle
 * as it is built. finishProgress resumes that handle and then reports completion to the listener
 * through onFirstView, passing this view. A listener set after finishProgress is not notified of
 * that call.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewPairListener;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

public class ProgressBarView extends FrameLayout {

    /** プログレスバーリスナ */
    private ViewPairListener progressListener = null;

    /**
     * The handle is created in the constructor and resumed in finishProgress.
     */
    private RegistryHandle progressLock;

    public ProgressBarView(Context context) {
        super(context);
        // The handle is taken and closed before the layout is inflated.
        progressLock = ObjectRegistry.createHandle();
        progressLock.close();

        // プログレスバーのView を作成する
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent and then added as this view's only child.
        FrameLayout progressBarView = (FrameLayout) layoutInflater.inflate(LayoutIds.progress_bar, null);

        this.addView(progressBarView);
    }

    public void finishProgress() {
        // The handle is resumed before the listener runs, so the listener sees it already resumed.
        progressLock.resume();
        // Without a listener, finishProgress only resumes the handle.
        if (progressListener != null) {
            progressListener.onFirstView(ProgressBarView.this);
        }
    }

    /**
     * プログレスバーリスナを設定する
     *
     */
    public void setProgressBarListener(ViewPairListener progressListener) {
        this.progressListener = progressListener;

    }

}
