/*
 * Flips the text direction on uiBase by setting a new FontInfo whose direction is the opposite of
 * the current one. If turnState is nonzero the view is told at once through onDirectionChanged.
 * Otherwise the view waits for the next drawing completion, through viewCompleteListener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.FontInfo;

/**
 * Toggles the font direction and reapplies the page.
 */
class FontDirectionToggler implements Runnable {

    final XMDFView view;

    FontDirectionToggler(XMDFView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try{
            FontInfo fi = new FontInfo();
            boolean current = this.view.uiBase.getFontInfo().getDirection();
            fi.setDirection( !current );
            this.view.uiBase.setFontInfo( fi );

            if( this.view.turnState != 0 ){
                this.view.onDirectionChanged();
            } else {
                // isWaitingComplete is set together with the listener, and SurfaceListener checks
                // that flag before it installs its own reload listener.
                this.view.isWaitingComplete = true;
                this.view.uiBase.setCompleteListener( this.view.viewCompleteListener );
            }
        }catch(Exception e){
            this.view.onError(e);
        }
    }
}
