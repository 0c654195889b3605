package jp.co.welrirel.xmdf.xmdfng;

/**
 * Discards the cached next and previous pages after an error.
 */
class RecoveryRunnable implements Runnable {
	/** The owning error handler. */
	final RecoveryErrorHandler owner;
	
	/**
	 * @param owner the owning error handler
	 */
	RecoveryRunnable(RecoveryErrorHandler owner) {
		this.owner=owner;
	}
	  
    @Override
    public void run() {
        if (owner.viewer.pageCacheListener != null) {
            owner.viewer.pageCacheListener.setVisible(true);
            owner.viewer.pageCacheListener.setVisible(false);
        }
    }

}
