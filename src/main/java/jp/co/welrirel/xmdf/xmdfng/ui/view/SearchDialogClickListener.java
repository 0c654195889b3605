/*
 * On any button click, searches for the stored word. The search goes through requestSearch while
 * isDictSearching() is true, and through the content event listener's searchBySearchManager
 * otherwise. An error from either path is reported to the content event listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

/**
 * Dialog click listener that starts a search for the given word.
 */
class SearchDialogClickListener implements DialogInterface.OnClickListener {

    final XMDFView view;
    final String searchWord;

    SearchDialogClickListener(XMDFView owner, String searchWord) {
        this.view = owner;
        this.searchWord = searchWord;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if( this.view.isDictSearching() ){
                this.view.requestSearch( this.searchWord );
            } else {
                this.view.contentEventListener.searchBySearchManager( this.searchWord );
            }
        }catch(Exception e){
            this.view.contentEventListener.onViewerException(e);
        }
    }
}
