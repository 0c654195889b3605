package jp.co.welrirel.xmdf.xmdfng;

import android.view.View;

import java.util.HashMap;

import jp.co.welrirel.xmdf.xmdfng.listener.LookaheadListener;
import jp.co.welrirel.xmdf.xmdfng.listener.ViewHost;

/** Receives lookahead completion and defers page-move state finishing. */
class LookaheadStateListener implements LookaheadListener {
	/** The containing viewer. */
	final BaseWebView viewer;
	/** Lookahead state map; null when loading has not completed. */
	HashMap savedStates;
	
	/**
	 * @param baseWebView the owning viewer
	 */
	LookaheadStateListener(BaseWebView baseWebView) {
		// Initialize instance fields
		viewer = baseWebView;

        savedStates = null;
	}
	

	@Override
	public void onLookaheadStart(){
        // A saved state exists only after onLookaheadDone, so a start without it only detaches the
        // listener.
        if (savedStates != null) {
            viewer.handleMoveMessage(savedStates);
            // If listening is possible, send a move completion notification
            if (viewer.viewMoveListener != null) {
                viewer.viewMoveListener.finishMove();
            }
        }
        View view = viewer.getSecondView();
        // The listener is unregistered so that this completion is handled only once.
        if (view != null && view instanceof ViewHost) {
            ((ViewHost) view).setLookaheadCompleteListener(null);
        }
	}

	@Override
	public void onLookaheadDone(HashMap states){
		// Keep the view state at the time loading completed
        savedStates = states;		
	}
}
