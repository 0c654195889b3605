package jp.co.welrirel.xmdf.xmdfng.ui.view;

/**
 * Runnable that dismisses the scalable view; it is posted when the fade animation ends.
 */
class ScalableViewUpdateTask implements Runnable {

    final ScalableView this$0;

    ScalableViewUpdateTask(ScalableView view) {
        this.this$0 = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        this$0.dismiss();
    }

}
