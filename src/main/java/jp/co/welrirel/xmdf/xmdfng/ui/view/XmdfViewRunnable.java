/*
 * Posted work that draws the view's item at itemIndex as read at run time and passes any exception
 * to onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class XmdfViewRunnable implements Runnable {
    final XMDFView view;

    XmdfViewRunnable(XMDFView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.view.drawItem(this.view.itemIndex);
        } catch (Exception e) {
            this.view.onError(e);
        }
    }
}
