/*
 * Runnable whose only step is to dismiss its ScalableView; it runs on whatever thread or handler
 * executes it.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class ScalableViewUpdateTask implements Runnable {

    final ScalableView scalableView;

    ScalableViewUpdateTask(ScalableView view) {
        this.scalableView = view;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        scalableView.dismiss();
    }

}
