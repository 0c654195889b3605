/*
 * Reacts to the HTML view's WebView load events and routes taps on links. Each callback skips its
 * view work when the view's handler is null, and reports failures through notifyException with
 * error codes. On a first finish with an effect callback, the page-finished step posts message 10
 * so the handler captures the page, and then marks the page finished. A link tap is swallowed
 * during gestures, effects, movement or progress display. Otherwise the link is classified by type
 * and dispatched to an in-book jump, mail, telephone, intent, browser or store, and jump, browser
 * and store links push the current page onto the history stack first.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import jp.co.welrirel.xmdf.xmdfng.HistoryStack;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.ui.view.effect.EffectController;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;
import jp.co.welrirel.xmdf.xmdfng.util.Logger;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class HtmlWebClient extends WebViewClient {

    final HtmlWebBasicView view;

    HtmlWebClient(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // After movie cleanup, a full-size black ImageView is added over the web content so the
        // failed page isn't visible.
        if (this.view.viewHandler != null) {
            try {
                if (this.view.viewListener != null) {
                    this.view.viewListener.onMovieCleanup();
                }

                ImageView imageView = new ImageView(this.view.getContext());
                imageView.setBackgroundColor(Color.BLACK);

                this.view.addView(
                    imageView
                    , android.view.ViewGroup.LayoutParams.FILL_PARENT
                    , android.view.ViewGroup.LayoutParams.FILL_PARENT
                );

                this.view.invalidate();
            } catch (Exception e) {
                this.view.notifyException(new XmdfException2(71010, e));
            }

            // The load error itself is reported after the overlay attempt.
            this.view.notifyException(new XmdfException2(71010, "90044"));
        }

        // The error is logged whether or not a handler exists.
        Logger.warn("error:" + errorCode + "/" + failingUrl + ":" + description);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (this.view.viewHandler != null) {
            try {
                // jump://kjviewer のURLは対象外
                if (!url.startsWith("jump://kjviewer")) {
                    if (this.view.viewListener != null) {
                        this.view.viewListener.onPageLoadStarted();
                    }
                }
            } catch (Exception e) {
                this.view.notifyException(new XmdfException2(71010, "90041", e));
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.view.viewHandler != null) {
            try {
                // With no content info the content is treated as normal. For normal content,
                // touches are routed back to the content listener, and the bookmark is saved
                // unless a search is running or the content index is 0.
                if (this.view.contentInfo != null ? this.view.contentInfo.isNormal() : true) {
                    this.view.touchController.setListener(this.view.contentEventListener, false);

                    if (this.view.viewListener != null && !this.view.viewListener.isSearching()
                            && this.view.contentIndex != 0) {
                        this.view.saveBookmark();
                    }
                }

                // jump://kjviewer のURLは対象外
                if (!url.startsWith("jump://kjviewer")) {
                    // When pageFinished is already set, the finish is reported directly, blank
                    // drawing ends and the scroll bars come back.
                    if (this.view.viewListener != null && this.view.pageFinished) {
                        this.view.viewListener.onPageFinished();

                        this.view.drawBlank = false;
                        this.view.setHorizontalScrollBarEnabled(true);
                        this.view.setVerticalScrollBarEnabled(true);
                        this.view.invalidate();
                    }

                    if (this.view.paletteOpen) {
                        this.view.paletteOpen = false;
                    }

                    // On a first finish with an effect callback, message 10 is posted so the
                    // handler captures the page. pageFinished is set only when a view listener
                    // exists and isn't in the background; otherwise it stays false and a later
                    // finish posts another capture.
                    if (this.view.effectCallback != null && !this.view.pageFinished) {
                        // キャプチャ取得
                        this.view.viewHandler.sendEmptyMessage(10);
                        if (this.view.viewListener != null && !this.view.viewListener.isInBackground()) {
                            this.view.pageFinished = true;
                        }
                    }
                }
            } catch (Exception e) {
                this.view.notifyException(new XmdfException2(71010, "90042", e));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
        // False lets the WebView load the URL itself. The result stays false when there is no
        // handler and for link type 6.
        boolean consumed = false;

        if (this.view.viewHandler != null) {
            try {
                boolean moving;
                // A NullPointerException from a missing content or move listener is treated like a
                // blocked state: the URL is consumed and nothing loads.
                try {
                    if (!this.view.contentEventListener.isTop()) {
                        return true;
                    }

                    if (this.view.isGestureInProgress() || EffectController.isEnabled()) {
                        return true;
                    }

                    moving = this.view.viewMoveListener.isMoving();
                } catch (NullPointerException e) {
                    return true;
                }

                if (moving) {
                    return true;
                }

                // プログレスバー画面表示中
                if (this.view.contentEventListener.isProgressBarDisplayed()) {
                    return true;
                }

                // Pending menu-show (9) and tap-action (1) messages are cancelled before acting on
                // the link, so they can't fire over the navigation.
                this.view.viewHandler.removeMessages(9);
                this.view.viewHandler.removeMessages(1);
                if (this.view.viewListener != null) {
                    this.view.viewListener.onPageCleared();
                }

                switch (ViewerUtil.getLinkType(url)) {
                case 3:
                    // An in-book jump is accepted only when no effect is marked ready and the
                    // effect callback isn't drawing. In any other case loading stops and the URL
                    // is consumed.
                    if (!this.view.ready && (this.view.effectCallback == null || !this.view.effectCallback.isDrawing())) {
                        // フォーカス中のビューのソフトキーボードを閉じる
                        DialogUtils.hideKeyboard(this.view.getFocusedChild());
                        if (this.view.viewMoveListener != null) {
                            // The parsed record is kept on the view because
                            // ViewEffectListener.onEnd reads it to move to the target once the
                            // transition effect ends.
                            this.view.bookmarkRecord = ViewerUtil.parseKjViewerUri(url);
                            if (this.view.bookmarkRecord != null) {
                                // An unreachable target stops the load and shows an error whose
                                // dialog button does nothing.
                                if (!this.view.viewMoveListener.canMoveTo(this.view.bookmarkRecord.getTarget())) {
                                    // 移動できないリンクはエラー表示
                                    wv.stopLoading();
                                    this.view.contentEventListener.onViewerException(new XmdfException2(
                                            75010, this.view.dialogClickListener));
                                    return true;
                                }
                                if (this.view.viewListener == null) {
                                    return true;
                                }
                                this.view.requestResumeTouch();
                                // 戻り先として現在のページを履歴に積む
                                BookmarkRecord record = new BookmarkRecord();
                                record.setPage(this.view.contentIndex);
                                record.setLinkId("");
                                // The current page goes on the history stack with an empty link
                                // id, giving a return point before the jump.
                                HistoryStack.getInstance().push(record);
                                wv.stopLoading();

                                // The effect listener sets ready when this transition starts and
                                // performs the move when it ends.
                                this.view.transitionEffect.start(-1, this.view.effectListener);
                                this.view.viewListener.resetPage();
                            }
                        }
                        break;
                    }
                    wv.stopLoading();
                    return true;

                case 5:
                    // Mail (8) and telephone (7) links are handed to the view handler as messages
                    // carrying the URL, rather than handled inline.
                    Message msg = this.view.viewHandler.obtainMessage(8, url);
                    this.view.viewHandler.sendMessage(msg);
                    break;

                case 4:
                    Message telmsg = this.view.viewHandler.obtainMessage(7, url);
                    this.view.viewHandler.sendMessage(telmsg);
                    break;

                case 6:
                    // Returns false so the WebView loads this link type itself.
                    return consumed;

                case 7:
                    this.view.requestResumeTouch();
                    // Starts the intent stored on the view; the URL itself isn't passed.
                    this.view.contentEventListener.startIntent(this.view.intent);
                    break;

                case 1:
                    this.view.requestResumeTouch();
                    BookmarkRecord record = new BookmarkRecord();
                    record.setPage(this.view.contentIndex);
                    record.setLinkId("");
                    HistoryStack.getInstance().push(record);
                    // Only the extracted URL parameter goes to the browser, after the current page
                    // is pushed as a return point.
                    this.view.contentEventListener.startWebBrowser(ViewerUtil.extractUrlParam(url));
                    break;

                case 2:
                    this.view.requestResumeTouch();
                    BookmarkRecord record2 = new BookmarkRecord();
                    record2.setPage(this.view.contentIndex);
                    record2.setLinkId("");
                    HistoryStack.getInstance().push(record2);
                    this.view.contentEventListener.startStoreApp(url);
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                // Any failure while routing is reported, and the URL still counts as consumed.
                this.view.notifyException(new XmdfException2(75001, e));
            }

            // Reached for every type that didn't return early, so the WebView doesn't load these
            // URLs.
            consumed = true;
        }

        return consumed;
    }

}
