/*
 * Key listener for the viewer that filters, remaps and routes hardware key events. onKey swaps
 * left and right when swapArrowKeys is set, drops non-back keys while keys are blocked or a redraw
 * is deferred, and rate-limits key-up events on an opened book. It then sends the event to
 * handleAllViewKey in all-view mode, or to dispatchKey otherwise, which picks page turning or line
 * moves by content type. A consumed key clears swapArrowKeys, and an exception goes to
 * view.onError with the key reported as not consumed.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import jp.co.welrirel.android.xmdf.BookItem;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * Hardware key handler for the viewer.
 * <p>
 * Handles D-pad navigation (Up/Down/Left/Right/Enter) and all-view mode
 * key handling.
 * </p>
 */
class KeyHandler implements View.OnKeyListener {

    final XMDFView view;

    KeyHandler(XMDFView view) {
        this.view = view;
    }

    /**
     * Dispatches the key event to the appropriate handler.
     *
     * @param keyCode the Android key code
     * @param event   the key event
     * @return true if the event was consumed
     */
    private boolean dispatchKey(View v, int keyCode, KeyEvent event) {
        // An active movie, or a scalable view in mode 0x0002, leaves the key unconsumed so that
        // other handlers can take it.
        if( this.view.movieView != null && this.view.movieView.isActive() ){
            return false;
        }
        if( this.view.scalableView != null && this.view.scalableView.getMode() == 0x0002 ){
            return false;
        }
        // Selection mode sees the key first; if onKeyBack reports it handled, nothing else runs.
        if( this.view.selectModeController.onKeyBack( event ) ){
            return true;
        }
        // Navigation acts only on key-up for an opened book, so key-down events pass through
        // unconsumed. Content type 4 moves by lines, and every other type turns pages.
        if( event.getAction() == KeyEvent.ACTION_UP &&
                this.view.getBookViewStatus() == XmdfViewer.STATUS_OPENED ){
            if( this.view.getContentsType() != 4 ){
                return handlePageKey(v, keyCode, event);
            }
            return handleVerticalKey(v, keyCode, event);
        }
        return false;
    }

    /**
     * Handles D-pad keys for horizontal (page) navigation.
     *
     * @param keyCode the Android key code
     * @param event   the key event
     * @return true if the event was consumed
     */
    private boolean handlePageKey(View v, int keyCode, KeyEvent event) {
        // While busy or not displaying contents the key is swallowed by returning true, so it
        // neither navigates nor reaches other listeners.
        if( this.view.isBusy() ){
            return true;
        }
        if( !this.view.isDispContents() ){
            return true;
        }
        // A prev-page key with no backward page moves to the previous view instead of turning.
        if( this.view.isPrevPageKey( keyCode ) ){
            if( !this.view.hasBackwardPage() ){
                this.view.movePrevView();
                return true;
            }
            // The binding decides which way the prev key turns. With binding 0x0001 it checks
            // previous look-ahead and presses page up; with any other binding it checks next
            // look-ahead and presses page down, mirroring the next-key branch below.
            if( this.view.updateBinding() == 0x0001 ){
                if( !this.view.uiBase.getCanPrevLookAhead() ){
                    // When the palette is not showing, the engine's own page key is pressed
                    // directly.
                    if( !this.view.isPaletShowNow ){
                        this.view.uiBase.getKeyController().pressPageUpKey( false, true );
                        return true;
                    }
                    // With the palette showing, index 1 presses the page key unless the flow kind
                    // is 2, which shows alert 78016 instead. Index 0 shows alert 78014, and any
                    // other index does nothing. Every one of these paths consumes the key.
                    int inputResult = this.view.selectPaletteListener.getSelectedIndex();
                    if( inputResult == 1 ){
                        if( this.view.uiBase.getPrevFlowKind() == 2 ){
                            this.view.contentEventListener.onShowAlertDialog( 78016, this.view.prevViewDialogListener, 1 );
                            return true;
                        }
                        this.view.uiBase.getKeyController().pressPageUpKey( false, true );
                        return true;
                    }
                    if( inputResult == 0 ){
                        this.view.contentEventListener.onShowAlertDialog( 78014, this.view.prevViewDialogListener, 1 );
                    }
                    return true;
                }
            } else if( !this.view.uiBase.getCanNextLookAhead() ){
                if( !this.view.isPaletShowNow ){
                    this.view.uiBase.getKeyController().pressPageDownKey( false, true );
                    return true;
                }
                int inputResult = this.view.selectPaletteListener.getSelectedIndex();
                if( inputResult == 1 ){
                    if( this.view.uiBase.getNextFlowKind() == 2 ){
                        this.view.contentEventListener.onShowAlertDialog( 78016, this.view.nextViewDialogListener, 1 );
                        return true;
                    }
                    this.view.uiBase.getKeyController().pressPageDownKey( false, true );
                    return true;
                }
                if( inputResult == 0 ){
                    this.view.contentEventListener.onShowAlertDialog( 78014, this.view.nextViewDialogListener, 1 );
                }
                return true;
            }
            // When look-ahead is available the turn is animated by startEffect, with false for the
            // prev key and true for the next key, whatever the binding.
            this.view.startEffect( false, this.view.effectType );
            return true;
        }
        // The next-page key mirrors the prev branch with the directions swapped, and moves to the
        // next view when there is no forward page.
        if( this.view.isNextPageKey( keyCode ) ){
            if( !this.view.hasForwardPage() ){
                this.view.moveNextView();
                return true;
            }
            if( this.view.updateBinding() == 0x0001 ){
                if( !this.view.uiBase.getCanNextLookAhead() ){
                    if( !this.view.isPaletShowNow ){
                        this.view.uiBase.getKeyController().pressPageDownKey( false, true );
                        return true;
                    }
                    int inputResult = this.view.selectPaletteListener.getSelectedIndex();
                    if( inputResult == 1 ){
                        if( this.view.uiBase.getNextFlowKind() == 2 ){
                            this.view.contentEventListener.onShowAlertDialog( 78016, this.view.nextViewDialogListener, 1 );
                            return true;
                        }
                        this.view.uiBase.getKeyController().pressPageDownKey( false, true );
                        return true;
                    }
                    if( inputResult == 0 ){
                        this.view.contentEventListener.onShowAlertDialog( 78014, this.view.nextViewDialogListener, 1 );
                    }
                    return true;
                }
            } else if( !this.view.uiBase.getCanPrevLookAhead() ){
                if( !this.view.isPaletShowNow ){
                    this.view.uiBase.getKeyController().pressPageUpKey( false, true );
                    return true;
                }
                int inputResult = this.view.selectPaletteListener.getSelectedIndex();
                if( inputResult == 1 ){
                    if( this.view.uiBase.getPrevFlowKind() == 2 ){
                        this.view.contentEventListener.onShowAlertDialog( 78016, this.view.prevViewDialogListener, 1 );
                        return true;
                    }
                    this.view.uiBase.getKeyController().pressPageUpKey( false, true );
                    return true;
                }
                if( inputResult == 0 ){
                    this.view.contentEventListener.onShowAlertDialog( 78014, this.view.prevViewDialogListener, 1 );
                }
                return true;
            }
            this.view.startEffect( true, this.view.effectType );
            return true;
        }
        // Keys that are neither prev-page nor next-page keys are left unconsumed.
        return false;
    }

    /**
     * Handles up/down keys.
     *
     * @param keyCode the Android key code
     * @param event   the key event
     * @return true if the event was consumed
     */
    private boolean handleVerticalKey(View v, int keyCode, KeyEvent event) {
        // Up and down pass 16 as the third argument to the key controller when a line turn is
        // possible, and otherwise fall back to the previous or next view. Both paths consume the
        // key.
        if( this.view.isUpKey( keyCode ) ){
            if( this.view.isEnableTurnPrevLine() ){
                this.view.uiBase.getKeyController().pressUpKey( false, true,
                        16 );
                if( this.view.getContentsType() != 4 ){
                    this.view.startRedraw();
                }
                return true;
            }
            this.view.movePrevView();
            return true;
        }
        if( this.view.isDownKey( keyCode ) ){
            if( this.view.isEnableTurnNextLine() ){
                this.view.uiBase.getKeyController().pressDownKey( false, true,
                        16 );
                if( this.view.getContentsType() != 4 ){
                    this.view.startRedraw();
                }
                return true;
            }
            this.view.moveNextView();
            return true;
        }
        // Any other key is not consumed.
        return false;
    }

    /**
     * Handles keys in all-view layout mode.
     *
     * @param keyCode the Android key code
     * @param event   the key event
     * @return true if the event was consumed
     */
    private boolean handleAllViewKey(View v, int keyCode, KeyEvent event)
            throws XmdfException2 {
        // The busy check comes before the key-up check, so while busy both key-down and key-up
        // events are swallowed.
        if( this.view.isBusy() ){
            return true;
        }
        if( event.getAction() != KeyEvent.ACTION_UP ){
            return false;
        }
        // Until isAllViewReady is set, key-up events pass through unconsumed.
        if( !this.view.isAllViewReady ){
            return false;
        }

        boolean handled = true;
        // Left and right cycle through book items with wrap-around: decrementing past the first
        // item jumps to the maximum index, and incrementing past the last returns to 0.
        if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ){
            if( !this.view.allViewInfo.decBookItemIndex() ){
                this.view.allViewInfo.setBookItemMaxIndex();
            }
        } else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
            if( !this.view.allViewInfo.incBookItemIndex() ){
                this.view.allViewInfo.setBookItemIndex( 0 );
            }
        } else if( keyCode == KeyEvent.KEYCODE_DPAD_UP ){
            // Up turns to the previous plate page, or shows a short toast when that is not
            // possible; down turns to the next plate page and does nothing at the end.
            if( this.view.allViewInfo.isEnableTurnPrevPage() ){
                this.view.prevPlatePage();
            } else {
                Toast.makeText( this.view.getContext(),
                        ResourceIds.prevPageMessage, Toast.LENGTH_SHORT ).show();
            }
        } else if( keyCode == KeyEvent.KEYCODE_DPAD_DOWN ){
            if( this.view.allViewInfo.isEnableTurnNextPage() ){
                this.view.nextPlatePage();
            }
        } else if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ){
            // Center selects the item at the current book item index.
            this.view.selectItem( this.view.allViewInfo.getBookItemIndex() );
        } else {
            handled = false;
        }

        // The polygon of the current item is redrawn after every key, handled or not, as long as
        // the view is in all-view mode at this point and an item exists.
        if( this.view.allViewInfo.isAllView() ){
            BookItem item = this.view.allViewInfo.getCurrentBookItem();
            if( this.view.polygonView != null && item != null ){
                this.view.polygonView.drawPolygon(
                        item.getXPoints(), item.getYPoints() );
            }
        }
        return handled;
    }

    /**
     * Called by the framework when a key is pressed.
     *
     * @param v       the view that received the event
     * @param keyCode the Android key code
     * @param event   the key event
     * @return true if the event was consumed
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        try{
            int effectiveKeyCode = keyCode;
            KeyEvent effectiveEvent = event;
            // 左右キーが反転されている場合、左右キーの情報を書き換えたイベントを生成する
            if( this.view.swapArrowKeys &&
                    ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) ){
                // The left/right swap happens only while swapArrowKeys is true. The new event
                // copies everything except the key code.
                effectiveKeyCode = keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        ? KeyEvent.KEYCODE_DPAD_RIGHT
                        : KeyEvent.KEYCODE_DPAD_LEFT;
                effectiveEvent = new KeyEvent( event.getDownTime(), event.getEventTime(),
                        event.getAction(), effectiveKeyCode, event.getRepeatCount(), event.getMetaState(),
                        event.getDeviceId(), event.getScanCode(), event.getFlags() );
            }
            // Back stays usable while keys are blocked or a redraw is deferred; any other key
            // returns false at once.
            if( effectiveKeyCode != KeyEvent.KEYCODE_BACK && this.view.keyBlocked ){
                return false;
            }
            if( effectiveKeyCode != KeyEvent.KEYCODE_BACK && this.view.isRedrawDeferred ){
                return false;
            }
            // Key-up events on an opened book are rate-limited before routing. Content type 4
            // needs a throttle permit, and other types need isTapAccepted to accept the original
            // event's down time. A rejected event returns false and is not routed.
            if( effectiveEvent.getAction() == KeyEvent.ACTION_UP &&
                    this.view.getBookViewStatus() == XmdfViewer.STATUS_OPENED ){
                if( this.view.getContentsType() == 4 ){
                    if( !this.view.throttle.tryAcquire() ){
                        return false;
                    }
                } else if( !ViewerUtil.isTapAccepted( event.getDownTime() ) ){
                    return false;
                }
            }
            // All-view mode takes priority over normal navigation, and both routes receive the
            // possibly swapped key code and event.
            if( this.view.allViewInfo.isAllView() ){
                consumed = handleAllViewKey( v, effectiveKeyCode, effectiveEvent );
            } else {
                consumed = dispatchKey( v, effectiveKeyCode, effectiveEvent );
            }
        }catch(Exception e){
            this.view.onError(e);
            consumed = false;
        }
        // Only a consumed key resets swapArrowKeys, so the swap stays in effect through any number
        // of unconsumed keys.
        if( consumed ){
            this.view.swapArrowKeys = false;
        }
        return consumed;
    }
}
