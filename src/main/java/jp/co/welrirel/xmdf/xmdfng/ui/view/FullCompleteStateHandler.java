/*
 * Drives the view's completeState machine each time the UI base reports a full completion. In
 * state 1 or 99 it starts the pending jump, moves to state 3 and installs the view's move-complete
 * listener. A later completion in state 3 closes the menu if needed, saves the reading position,
 * refreshes the palette, finishes the jump and returns to state 0, while state 0 only finishes the
 * jump. The forward canvas is set first on every call, and any exception goes to the view's
 * onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.CompleteListener;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;

class FullCompleteStateHandler implements CompleteListener {
    private final XMDFView view;

    FullCompleteStateHandler(final XMDFView view) {
        this.view = view;
    }

    public void fullComplete() {
        try {
            this.view.uiBase.setForwardCanvas();
            switch (this.view.completeState) {
                case 1:
                case 99: {
                    // The jump target, offset and option are read from the pending fields, so they
                    // have to be filled before the state is set to 1 or 99.
                    this.view.startJump(this.view.pendingJumpTarget, this.view.pendingJumpOffset,
                            this.view.pendingJumpOption);
                    // State 3 selects the branch below the next time this handler receives a
                    // completion.
                    this.view.completeState = 3;
                    this.view.jumpStarted = true;
                    this.view.uiBase.setCompleteListener(this.view.moveCompleteListener);
                    break;
                }
                case 3: {
                    // The menu is closed only when displayState is neither 0 nor 3 and the menu
                    // manager reports that it is showing.
                    if (this.view.displayState != 0 && this.view.displayState != 3
                            && this.view.menuManager.isShowing()) {
                        this.view.menuManager.close();
                    }
                    // Saves the view's current mark flow and start and end offsets under its
                    // viewId, passing true as the last argument.
                    BookmarkControl.getInstance(this.view.getContext())
                            .savePosition(this.view.viewId, this.view.markFlowId,
                                    this.view.markStartOffset, this.view.markEndOffset, true);
                    if (this.view.isPaletShowNow) {
                        // While the palette is on screen, only palette modes 0 and 1 trigger a
                        // refresh here.
                        final int i_paletteMode = this.view.selectPaletteListener.getSelectedIndex();
                        if (i_paletteMode == 1 || i_paletteMode == 0) {
                            this.view.updatePaletteState();
                        }
                    }
                    // A pending refresh triggers updatePaletteState independently of the palette
                    // check above, so both can run in one completion.
                    if (this.view.paletteRefreshPending) {
                        this.view.updatePaletteState();
                    }
                    this.view.finishJump();
                    // The state returns to 0 before openViewInfo(false) is called.
                    this.view.completeState = 0;
                    this.view.openViewInfo(false);
                    break;
                }
                // State 0 is a plain move, which ends as a jump ends; any other state ignores the completion.
                case 0:
                    this.view.finishJump();
                    break;
                default:
                    break;
            }
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
