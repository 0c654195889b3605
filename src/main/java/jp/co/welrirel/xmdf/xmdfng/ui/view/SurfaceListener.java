/*
 * Reacts to the drawing surface's create, post-draw and size-change callbacks for the owning view.
 * Each callback does nothing while uiBase is null or surfaceLocked is set. Creation and resizing
 * mostly install a completion listener on uiBase, so follow-up work runs when the next drawing
 * completes. Post-draw paints the transition effect and finishes a deferred draw. A resize while
 * the option panel is showing is handed to the view's handler as message 6 instead of being
 * applied here.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Canvas;
import android.os.Message;
import android.view.MotionEvent;

import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.view.XmdfSurface;
import jp.co.welrirel.xmdf.xmdfng.listener.OptionPanel;

/**
 * Receives lifecycle and sizing events from the {@link XmdfSurface}.
 * <p>
 * Handles surface creation, resize handling (a resize while the option
 * panel is showing is posted once and the following one skipped), and
 * post-draw effect dispatching.
 * </p>
 */
class SurfaceListener implements XmdfSurface.OnXMDFSurfaceListener {

    final XMDFView view;
    /**
     * Holds the rectangle of the most recent resize that was posted to the handler while the
     * option panel was showing.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Set after a resize is posted, so the next resize with the panel still showing is dropped;
     * posting and dropping alternate.
     */
    private boolean resizeSkipped;

    SurfaceListener(XMDFView view) {
        this.view = view;
        this.resizeSkipped = false;
    }

    /**
     * Called when the surface is created.
     */
    @Override
    public void onCreate() {
        if( this.view.uiBase == null ){
            return;
        }
        if( this.view.surfaceLocked ){
            return;
        }
        // surfaceReady is cleared on every create that passes the guards, in all-view mode as
        // well.
        this.view.surfaceReady = false;
        if( !this.view.allViewInfo.isAllView() ){
            // For an opened book, movieReady and isWaitingComplete are set and a page complete
            // listener created with true is installed. In search-body status, openCompleteListener
            // is installed instead; any other status installs nothing.
            if( this.view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_OPENED ){
                this.view.movieReady = true;
                this.view.isWaitingComplete = true;
                this.view.uiBase.setCompleteListener(
                        this.view.createPageCompleteListener(true) );
            } else if( this.view.uiBase.getBookViewStatus() == XmdfViewer.STATUS_SEARCH_BODY ){
                this.view.uiBase.setCompleteListener( this.view.openCompleteListener );
            }
        }
    }

    /**
     * Called after the surface has drawn content.
     *
     * @param canvas the current surface canvas
     */
    @Override
    public void onPostDraw(Canvas canvas) {
        if( this.view.uiBase == null ){
            return;
        }
        if( this.view.surfaceLocked ){
            return;
        }
        // Effect type 3 is drawn onto the canvas only when pageBindingState is 0x0001 or 0x0020.
        // This runs before the orientation check, so it also happens when requiredOrientation is 0
        // or 3.
        if( this.view.effectView != null && this.view.effectType == 3 ){
            if( this.view.pageBindingState == 0x0001 || this.view.pageBindingState == 0x0020 ){
                this.view.effectView.drawCanvas( canvas, this.view );
            }
        }
        if( this.view.requiredOrientation == 0 || this.view.requiredOrientation == 3 ){
            return;
        }
        // A deferred redraw is finished only while the animation state is 0; otherwise the flag
        // stays set and a later post-draw checks again.
        if( this.view.isRedrawDeferred && this.view.getAnimationState() == 0 ){
            this.view.finishPendingDraw( false, false );
        }
    }

    /**
     * Called when the surface size changes.
     *
     * @param gwLeft   left coordinate
     * @param gwTop    top coordinate
     * @param gwRight  right coordinate
     * @param gwBottom bottom coordinate
     */
    @Override
    public void onSizeChanged(int gwLeft, int gwTop, int gwRight,
            int gwBottom) {
        if( this.view.uiBase == null ){
            return;
        }
        if( this.view.surfaceLocked ){
            return;
        }
        // With size info in use and the option panel showing, resizes alternate: one is stored and
        // posted as message 6 with a SizeChangeInfo, and the next is dropped. For example, three
        // resizes in a row with the panel open post the first and the third.
        if( this.view.useSizeInfo && this.view.viewMoveListener != null ){
            OptionPanel optionPanel = this.view.viewMoveListener.getOptionPanel();
            if( optionPanel != null && optionPanel.isShowing() ){
                if( this.resizeSkipped ){
                    this.resizeSkipped = false;
                    return;
                }
                // The values are copied into the fields and into a new SizeChangeInfo, so the
                // handler receives this call's rectangle.
                this.left = gwLeft;
                this.top = gwTop;
                this.right = gwRight;
                this.bottom = gwBottom;
                this.resizeSkipped = true;
                SizeChangeInfo changeInfo = new SizeChangeInfo(
                        this.left, this.top, this.right, this.bottom);
                Message message = this.view.handler
                        .obtainMessage(6, changeInfo);
                this.view.handler.sendMessage(message);
                return;
            }
        }
        // A resize that reaches here resets the alternation, so the next resize with the panel
        // open is posted.
        this.resizeSkipped = false;
        // A resize during a busy text search effect is dropped entirely, after the alternation has
        // been reset.
        if( this.view.textSearchEffectListener != null && this.view.textSearchEffectListener.isBusy() ){
            return;
        }
        try {
            // updateOrientation runs first, so isOrientationChanged reflects this resize.
            this.view.updateOrientation();
            if( this.view.isOrientationChanged ){
                if( this.view.gestureController != null && this.view.gestureEnabled ){
                    // On an orientation change, a pending touch event is rewritten as pointer-up
                    // for pointer index 1 (6 | 1 << 8) and fed to the gesture controller, so it
                    // sees the second pointer lifted; dictView then gets the new rectangle.
                    if( this.view.pendingEvent != null ){
                        this.view.pendingEvent
                                .setAction(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        this.view.gestureController.handleTouch(this.view.pendingEvent);
                    }
                }
                if( this.view.dictView != null ){
                    this.view.dictView.onRectChanged(gwLeft, gwTop, gwRight,
                            gwBottom);
                }
            }
            // Any active text selection is cancelled on every resize that reaches this point.
            if( this.view.selectModeController != null ){
                this.view.selectModeController.cancelSelection();
            }
            // When right and bottom are both 0, only left and top are used. The canvas is resized
            // with them if the orientation or window size changed, and the method returns without
            // taking the reload path below.
            if( gwRight == 0 && gwBottom == 0 ){
                if( this.view.isOrientationChanged || this.view.isWindowSizeChanged(gwLeft, gwTop) ){
                    // With requiredOrientation nonzero, the recommend dialog is dismissed and
                    // checkRecommendSize runs again with the current file path, the password and a
                    // new FontInfo before resizing.
                    if( this.view.requiredOrientation != 0 ){
                        this.view.contentEventListener.onDismissRecommendDialog();
                        FontInfo saveInfo = new FontInfo();
                        this.view.checkRecommendSize(
                                this.view.filePath, this.view.password,
                                saveInfo, true);
                    }
                    this.view.resizeCanvas(gwLeft, gwTop, this.view.lastFlag);
                }
                return;
            }
            // Otherwise left, top and lastFlag are saved and turnState is set to 99.
            // FontDirectionToggler sees this as nonzero, so a direction change then applies at
            // once.
            this.view.checkOrientation();
            this.view.lastLeft = gwLeft;
            this.view.lastTop = gwTop;
            this.view.lastFlagCopy = this.view.lastFlag;
            this.view.turnState = 99;
            // The reload complete listener is installed only when no completion is already
            // awaited, so a listener installed earlier with isWaitingComplete is not replaced
            // here.
            if( !this.view.isWaitingComplete ){
                this.view.isWaitingComplete = true;
                this.view.uiBase.setCompleteListener( this.view.reloadCompleteListener );
            }
        } catch (Exception e) {
            // The saved last values may already be partly updated when an exception reaches
            // onError.
            this.view.onError(e);
        }
    }
}
