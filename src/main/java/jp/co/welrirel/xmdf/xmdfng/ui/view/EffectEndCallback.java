package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

/**
 * 定型エフェクト終了コールバック
 */
class EffectEndCallback implements EffectListener {
	/**
	 * Replays the stored tap once the effect ends and records the prior position in history.
	 */
	final XMDFView view;
	BookmarkRecord savedState;

	EffectEndCallback(XMDFView view) {
		this.view = view;
		savedState = null;
	}

	@Override
	public void onStart() {
		if (view.xmdfUI != null) {
			EffectController.enable();
			view.suspendDrawing();
			// The position is captured before the tap moves it, so it can be pushed to history.
			savedState = view.getCurrentPosition();
		}
	}

	@Override
	public void onEnd(int direction) {
		if (view.xmdfUI != null) {
			try {
				if (view.lastMotionEvent != null) {
					EffectController.disable();
					boolean started = view.handleTapEvent(view.lastMotionEvent);
					view.effectController.clearEffect();
					view.lastMotionEvent = null;
					// History is pushed only when the tap started a move, and once: savedState is
					// cleared afterward.
					if (started) {
						if (savedState != null) {
							HistoryStack.getInstance().push(savedState);
							savedState = null;
						}
						view.startCompleteWait();
					}
				}
			} catch (Exception e) {
				view.handleException(e);
			} catch (OutOfMemoryError oe) {
				view.handleException(new XmdfException2(76426, oe));
			}
		}
	}
}
