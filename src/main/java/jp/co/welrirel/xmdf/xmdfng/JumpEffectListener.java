package jp.co.welrirel.xmdf.xmdfng;

import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectListener;

/** Restores normal state and re-applies jumps after the navigation effect. */
class JumpEffectListener implements EffectListener {
	/** The containing viewer. */
	final BaseWebView viewer;
	/** Current jump state. */
	private int jumpState;
	/**
	 * @param viewer the owning viewer
	 */
	JumpEffectListener(BaseWebView viewer) {
		// Initialize instance fields
		this.viewer = viewer;
        // The initial jump state is 3; setJumpState is the only method that changes it.
        jumpState = 3;
	}



	@Override
	public void onStart(){
		
	}

	@Override
	public void onEnd(int mode){
        if (viewer.contentManager == null) {
            // Nothing to do once the content manager has been released
            return;
        }
        // naviTarget is cancelled and set to null, so a second onEnd would throw a
        // NullPointerException.
        viewer.naviTarget.cancel();
        viewer.naviTarget = null;
        // When the view did not change, the background is refilled and the same view jumps to the
        // position.
        if (viewer.currentViewId == viewer.previousViewId) {
        	viewer.drawFillBackColor();
            ((ViewHost) viewer.getSecondView())
                    .jump(viewer.currentPosition);
        }
        if (viewer.currentViewId == viewer.previousViewId &&
        		viewer.isRemoveJumpEffectBgImmediately()) {
        	viewer.contentEventListener.removePageLinkJumpEffectBgImmediately();
        } else {
        	viewer.contentEventListener.removePageLinkJumpEffectBg();
        }
        EffectController.disable();		
	}

	/**
	 * Sets the jump state
	 * 
	 * @param state the jump state value
	 */
	void setJumpState(int state) {
		jumpState = state;
	}
}
