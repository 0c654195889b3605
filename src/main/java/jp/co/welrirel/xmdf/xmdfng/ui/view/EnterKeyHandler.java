/*
 * Turns an enter-key EventExecInfo into one action, chosen by bits of its exec type. Simple
 * content actions are posted as messages 1 to 4 to the view's handler, so they run later on that
 * handler's thread. A type-3 link records the current position and starts a transition whose
 * EffectCompleteListener performs the jump. A character selection updates the selection views and
 * may raise a length alert. Errors go to view.onError, and the method returns 0 in every case.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Message;

import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.ViewStubs;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * Key handler for enter key press events.
 */
class EnterKeyHandler implements KeyControlListener {

    final XMDFView view;

    EnterKeyHandler(XMDFView owner) {
        this.view = owner;
    }

    @Override
    public int enterKeyPressed(EventExecInfo info) {
        long execType = info.getEventExecType();
        // Each test masks one bit of execType; if any of the bits 262144, 524288 or 131072 is set,
        // the event is ignored entirely.
        if ((execType & 262144L) != 262144L && (execType & 524288L) != 524288L
                && (execType & 131072L) != 131072L){
            try {
                // The branches are tried in this order and only the first matching bit acts, so an
                // event with both 2048 and 4096 set sends only message 1.
                if ((execType & 2048L) == 2048L){
                    // obtainMessage stores the contents string as the message object; the handler
                    // reads it when it processes the message.
                    Message msg = this.view.handler.obtainMessage(1, info.getContentsString());
                    this.view.handler.sendMessage(msg);
                } else if((execType & 4096L) == 4096L) {
                    Message msg = this.view.handler.obtainMessage(2, info.getContentsString());
                    this.view.handler.sendMessage(msg);
                } else if((execType & 1024L) == 1024L) {
                    Message msg = this.view.handler.obtainMessage(3, info.getContentsString());
                    this.view.handler.sendMessage(msg);
                } else if ((execType & 1048576L) == 1048576L) {
                    String url = info.getContentsString();
                    // The link type decides which message is sent
                    int result = ViewerUtil.getLinkType(url);
                    switch (result) {
                    // Type 1 sends message 3, like bit 1024 does, but carries only the parameter
                    // extracted from the URL instead of the whole string.
                    case 1:
                        String param = ViewerUtil.extractUrlParam(url);
                        Message msg = this.view.handler.obtainMessage(3, param);
                        this.view.handler.sendMessage(msg);
                        break;
                    case 2:
                        // msg is the variable declared under case 1, because all cases of a switch
                        // share one scope. Type 2 passes the whole URL as message 4, and any other
                        // link type leaves the switch with nothing sent.
                        msg = this.view.handler.obtainMessage(4, url);
                        this.view.handler.sendMessage(msg);
                        break;
                    case 3:
                        // Without a move listener nothing can jump, so a type-3 link is silently
                        // ignored.
                        if( this.view.viewMoveListener == null ) {
                            break;
                        }
                        BookmarkRecord markInfo = ViewerUtil.parseKjViewerUri(url);
                        // A URI that fails to parse and a page that canJumpTo rejects both raise
                        // the same exception, code 75010 with the view's errorText.
                        if( markInfo == null ){
                            this.view.contentEventListener.onViewerException(
                                    new XmdfException2(75010, this.view.errorText));
                        } else {
                            if( !this.view.viewMoveListener.canJumpTo(markInfo.getPage()) ) {
                                this.view.contentEventListener.onViewerException(
                                    new XmdfException2(75010, this.view.errorText));
                            } else {
                                BookmarkRecord restoreInfo = this.view.getCurrentPosition();

                                // ヒストリスタックに現在位置をセット
                                HistoryStack.getInstance().push(restoreInfo);

                                // Stubs are released and the transition started only after the
                                // current position is on the history stack. The jump itself
                                // happens in EffectCompleteListener.onEnd, which carries markInfo
                                // to the end of the effect.
                                ViewStubs.releaseAll();
                                this.view.transitionEffect.startEffect(this.view.getBackColor(), new EffectCompleteListener(this,markInfo), true );
                            }
                        }
                        break;
                    }
                } else if ((execType & 256L) != 256L) {
                    if ((execType & 65536L) == 65536L){
                        int length = info.getContentsString().length();
                        // An empty selection string skips every selection update, including the
                        // alerts below.
                        if( length != 0 ){
                            XmdfMarkInfo markinfo = this.view.toMarkInfo( info );
                            this.view.charSelectView.setMarkInfo(markinfo);
                            // Direction設定
                            this.view.charSelectView.setDirection(this.view.uiBase.getFontInfo().getDirection());
                            this.view.selectModeController.setStartRect( info.getStartCharRect() );
                            this.view.selectModeController.setEndRect( info.getEndCharRect() );
                            // Last actions 1, 3 and 4 show both change-point handles, index 1 at
                            // the start rect and index 2 at the end rect. The selection itself is
                            // drawn only in state 1, with the last action passed as a byte.
                            if( this.view.selectModeController.getLastAction() == 1 || this.view.selectModeController.getLastAction() == 3 || this.view.selectModeController.getLastAction() == 4 ){
                                if( this.view.selectModeController.getState() == 1){
                                    this.view.charSelectView.setSelection(info.getStartCharRect(), info.getEndCharRect(), (byte) this.view.selectModeController.getLastAction());
                                }
                                this.view.charSelectView.showChangePoint(info.getStartCharRect(), 1);
                                this.view.charSelectView.showChangePoint(info.getEndCharRect(), 2);
                            }
                            // In state 1 the selected text becomes the search string, and a length
                            // limit per last action decides on an alert: 20 characters for action
                            // 3, 1000 for actions 1 and 4.
                            if( this.view.selectModeController.getState() == 1){
                                this.view.charSelectView.setSearchString(info.getContentsString());
                                if( this.view.selectModeController.getLastAction() == 3 ){
                                    // For example, a 25-character selection shows alert 78012
                                    // under action 3 but nothing under action 1; the selection is
                                    // kept either way.
                                    if( info.getContentsString().length() >= 20 ){
                                        this.view.contentEventListener.onShowAlertDialog(78012, null, 1);
                                    }
                                } else if( this.view.selectModeController.getLastAction() == 1 ){
                                    if( info.getContentsString().length() >= 1000 ){
                                        this.view.contentEventListener.onShowAlertDialog(78006, null, 1);
                                    }
                                } else if( this.view.selectModeController.getLastAction() == 4 ){
                                    if( info.getContentsString().length() >= 1000 ){
                                        this.view.contentEventListener.onShowAlertDialog(78020, null, 1);
                                    }
                                }
                            }
                            // If either rectangle is missing while in state 1, the selection view
                            // is given the last action through onStatus.
                            if( (info.getStartCharRect() == null || info.getEndCharRect() == null)
                                    && this.view.selectModeController.getState() == 1 ){
                                this.view.charSelectView.onStatus(this.view.selectModeController.getLastAction() );
                            }
                        }
                    }
                }
            }catch(Exception e){
                // Any exception from the branches goes to onError, and 0 is still returned.
                this.view.onError(e);
            }
        }
        return 0;
    }

}
