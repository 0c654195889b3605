/*
 * Listens to a fixed transition effect: onStart enables the effect controller, suspends drawing
 * and remembers the current position, and onEnd replays the pending pointer event and, if that
 * starts a move, pushes the remembered position onto the history stack and starts a redraw.
 */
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
	final XMDFView view;
	/**
	 * Captured in onStart and pushed to history at most once, then set to null so a later onEnd
	 * without a new onStart pushes nothing.
	 */
	BookmarkRecord savedState;

	EffectEndCallback(XMDFView view) {
		this.view = view;
		savedState = null;
	}

	@Override
	public void onStart() {
		if (view.uiBase != null) {
			EffectController.enable();
			view.suspendDrawing();
			savedState = view.getCurrentPosition();
		}
	}

	@Override
	public void onEnd(int direction) {
		if (view.uiBase != null) {
			try {
				// Without a pending event onEnd does nothing and leaves savedState as it was.
				if (view.pendingEvent != null) {
					EffectController.disable();
					boolean started = view.releaseEventPointer(view.pendingEvent);
					view.transitionEffect.clearEffect();
					view.pendingEvent = null;
					if (started) {
						if (savedState != null) {
							HistoryStack.getInstance().push(savedState);
							savedState = null;
						}
						view.startRedraw();
					}
				}
			} catch (Exception e) {
				view.onError(e);
			} catch (OutOfMemoryError oe) {
				// OutOfMemoryError is wrapped in an XmdfException2 so it reaches the same onError
				// path as other failures.
				view.onError(new XmdfException2(76426, oe));
			}
		}
	}
}
