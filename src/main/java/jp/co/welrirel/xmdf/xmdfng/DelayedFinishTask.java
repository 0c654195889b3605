package jp.co.welrirel.xmdf.xmdfng;

/** Shows the view again and finishes the viewer when requested. */
class DelayedFinishTask implements Runnable {
	/** The containing viewer. */
	final BaseWebView viewer;
	
	/**
	 * @param viewer the owning viewer
	 */
	DelayedFinishTask(BaseWebView viewer) {
		this.viewer=viewer;
	}
    
    @Override
    public void run() {
        viewer.showViewAgain();
    	// The cancel flag is cleared before the pending check, so the finish happens only when a
    	// search was still pending.
    	viewer.searchCancelled = false;
        if (viewer.searchPending) {
        	viewer.contentEventListener.finishFromAlert(true);
        }
    }
}
