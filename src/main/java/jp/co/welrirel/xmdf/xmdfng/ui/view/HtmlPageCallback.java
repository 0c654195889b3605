/*
 * Adapts the HTML web view to the PageViewer interface so that page-turn logic can query and drive
 * it through the view's shared fields. A turn requested while a capture message (10) is queued, or
 * before pageFinished is set, is deferred: both flags are posted as message 11 for the view's
 * handler to replay; otherwise the turn starts at once and timers resume. Whether a turn or next
 * page exists depends on turn permission, the page direction value (1 versus any other) and which
 * edge the view reports reaching. Pausing hands a snapshot to the move listener, pauses timers and
 * hides the parent view; reset shows the parent again, saves the bookmark and redraws.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;
import android.view.View;
import jp.co.welrirel.xmdf.xmdfng.util.PageViewer;

class HtmlPageCallback implements PageViewer {

    final HtmlWebBasicView view;

    HtmlPageCallback(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void setFlags(boolean turnPageAllowed, boolean isReversed) {
        view.contentEventListener.setBookMovieOrientation(false);

        // 裏画面処理中は、処理が終わってから移動する
        // (10: キャプチャ処理、11: ページ移動の再要求)
        if (view.viewHandler != null && (view.viewHandler.hasMessages(10) || !view.pageFinished)) {
            // Both flags travel in one array in this order, because the handler's case 11 reads
            // index 0 as turnPageAllowed and index 1 as isReversed.
            boolean[] params = {turnPageAllowed, isReversed};
            Message msg = view.viewHandler.obtainMessage(11, params);
            view.viewHandler.sendMessage(msg);
        } else {
            view.startPageTurn(turnPageAllowed, isReversed);

            // ページ移動後にタイマを再開する
            view.resumeTimers();
        }

        if (view.viewListener != null) {
            view.viewListener.onPageStart();
        }
    }

    @Override
    public float getScale() {
        // The scale reported is the view width in pixels as a float; e.g. a 1080-pixel-wide view
        // returns 1080.0.
        return view.getWidth();
    }

    @Override
    public Rect getRectA() {
        return new Rect(0, 0, view.getWidth(), view.getHeight());
    }

    @Override
    public Rect getRectB() {
        // Left half of the view. With an odd width the integer division gives the extra pixel to
        // the right half: width 1081 gives 0 to 540 here and 540 to 1081 in getRectC.
        return new Rect(0, 0, view.getWidth() / 2, view.getHeight());
    }

    @Override
    public Rect getRectC() {
        return new Rect(view.getWidth() / 2, 0, view.getWidth(), view.getHeight());
    }

    @Override
    public boolean canTurnPage(boolean turnPageAllowed) {
        // Without turn permission, no move request is made and no edge is checked.
        if (!view.turnPagePermission) {
            return false;
        }

        // ページ方向に応じて、移動要求が通り端に達しているかを判定する
        boolean page = true;
        // requestMove runs first on every branch and the edge flag is read only if it returns
        // true. Direction 1 swaps the edges: a true request needs the left edge instead of the
        // right, and a false request needs the right edge instead of the left.
        if (turnPageAllowed) {
            if (view.pageDirection != 1) {
                if (!view.requestMove(turnPageAllowed) || !view.atRightEdge) {
                    page = false;
                }
            } else {
                if (!view.requestMove(turnPageAllowed) || !view.atLeftEdge) {
                    page = false;
                }
            }
        } else {
            if (view.pageDirection != 1) {
                if (!view.requestMove(turnPageAllowed) || !view.atLeftEdge) {
                    page = false;
                }
            } else {
                if (!view.requestMove(turnPageAllowed) || !view.atRightEdge) {
                    page = false;
                }
            }
        }
        return page;
    }

    @Override
    public int getType() {
        return view.pageDirection;
    }

    @Override
    public boolean canScroll() {
        // Scrolling is refused while active mode is on or the menu is available.
        return !view.activeMode && !view.isMenuAvailable();
    }

    @Override
    public void pauseView(boolean withPalette) {
        if (view.viewHandler != null) {
            // Pending message 1 (the handler's tap action) is dropped before capturing, so a
            // queued tap can't act on the page being paused.
            view.viewHandler.removeMessages(1);
            saveSnapshot();
            // 活性化されているタイマを非活性化
            view.pauseTimers();

            // WebViewの親のHtmlWebViewを非表示にする
            ((HtmlWebView) view.getParent()).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void reset() {
        view.contentEventListener.setBookMovieOrientation(false);

        // WebViewを表示状態にする
        ((HtmlWebView) view.getParent()).setVisibility(View.VISIBLE);

        // Saving the bookmark before the redraw records the current position once the view is
        // visible again.
        view.saveBookmark();
        view.requestRedraw();

        if (view.viewListener != null) {
            view.viewListener.disableLookahead();
        }
    }

    @Override
    public Bitmap getSnapshot() {
        // While blank drawing is on, callers get null instead of a capture of an empty page.
        if (view.drawBlank) {
            return null;
        } else {
            return view.captureView();
        }
    }

    @Override
    public void saveSnapshot() {
        // The capture goes to the move listener only when one is set, while the page reset on the
        // view listener runs independently of it.
        if (view.viewMoveListener != null) {
            Bitmap currentSnap = view.captureView();
            view.viewMoveListener.onSnapshot(currentSnap);
        }

        if (view.viewListener != null) {
            view.viewListener.resetPage();
        }
    }

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public boolean canScrollHorizontally(boolean isReversed) {
        // ページ移動できる状況にない
        if (!view.turnPagePermission || view.activeMode || view.isMenuAvailable()) {
            return false;
        }

        // The boolean returned by the effect callback's setVisible decides this step: false blocks
        // horizontal scrolling.
        if (!view.effectCallback.setVisible(isReversed)) {
            return false;
        }

        // 処理中表示ならば移動できない
        return !view.contentEventListener.isProgressBarDisplayed();
    }

    @Override
    public boolean hasNextPage(boolean isReversed) {
        // ページ移動できる状況にない
        if (!view.turnPagePermission || view.viewHandler == null) {
            return false;
        }

        // 処理中表示ならば移動できない
        if (view.contentEventListener.isProgressBarDisplayed()) {
            return false;
        }

        // Outside display mode 1, a successful move request must also get true from the effect
        // callback's setVisible. In mode 1 no move request is made here at all.
        if (view.displayMode != 1 && view.requestMove(isReversed)) {
            if (!view.effectCallback.setVisible(isReversed)) {
                return false;
            }
        }

        // The edge mapping mirrors canTurnPage: for a direction other than 1 with isReversed true,
        // a next page exists only when the view is at its right edge.
        boolean pageLeft = false;
        if (isReversed) {
            if (view.pageDirection != 1) {
                pageLeft = view.atRightEdge;
            } else {
                pageLeft = view.atLeftEdge;
            }
        } else {
            if (view.pageDirection != 1) {
                pageLeft = view.atLeftEdge;
            } else {
                pageLeft = view.atRightEdge;
            }
        }

        return pageLeft;
    }

    @Override
    public boolean isVerticalLayout() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean canMoveByStep(int txtOnly) {
        return !view.activeMode && !view.isMenuAvailable();
    }

    @Override
    public Bitmap getBitmap(boolean isPrev) {
        // No prepared bitmap is offered for either neighbouring page.
        return null;
    }

}
