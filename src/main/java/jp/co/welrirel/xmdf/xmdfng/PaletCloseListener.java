package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import jp.co.welrirel.xmdf.xmdfng.listener.ViewPairListener;

/**
 * Paletがクローズ時のイベントリスナ内部保持クラス
 * 
 */
class PaletCloseListener implements ViewPairListener {
	final XmdfUIActivity _a;
    /**
     * コンストラクタ
     */
    PaletCloseListener(XmdfUIActivity a){
    	_a = a;
    }

    /**
     * 一つ目のViewクローズ時の処理
     */
    @Override
    public void onFirstView(View v) {
        // Without a palette layout nothing is removed and the close flags stay unchanged; the
        // timer still resumes.
        if (_a.mPaletLayout != null) {
            _a.mPaletLayout.removeView(v);
            // The view just removed is the progress bar, so its reference is cleared too.
            _a.mProgressBarView = null;
            _a.mProgressDialogClose = true;
        }
        // Resumes the timer that was paused while the dialog was shown.
        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }
    }

    /**
     * 二つ目ののViewクローズ時の処理
     */
    @Override
    public void onSecondView(View v) {
        // プログレスダイアログクローズされた
    	_a.mProgressDialogClose = true;
        // タップによる閉じる命令
        _a.mProgressDialogCancel = true;
        // A tap close sets both flags, unlike a view close, which sets only the close flag.
        if (_a.mPoweroffSwitchForDalog != null) {
        	_a.mPoweroffSwitchForDalog.resume();
        }
    }
}
