/*
 * Dispatches messages for an XMDFView by their what code on the handler's looper. Codes 1 to 4
 * hand a string link to the content event listener as telephone, mail, web browser or store app.
 * Code 5 moves to a bookmark, 7 starts a streaming movie in a new BookMovieView, 8 performs the
 * latest queued rate jump, and 6 replays a size change into the surface listener. A message whose
 * obj has the wrong type is dropped, and any exception escaping a case goes to the view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

class MessageHandler extends Handler {
    private final XMDFView view;

    MessageHandler(final XMDFView view) {
        this.view = view;
    }

    public void handleMessage(final Message msg) {
        try {
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    // A missing or non-string obj, or a null content event listener, drops the
                    // link message without any notice.
                    if ((msg.obj == null) || (!(msg.obj instanceof String))
                            || (this.view.contentEventListener == null)) {
                        break;
                    }
                    final String link = (String) msg.obj;
                    switch (msg.what) {
                        case 1: {
                            this.view.contentEventListener.startTel(link);
                            break;
                        }
                        case 2: {
                            this.view.contentEventListener.startMailTo(link);
                            break;
                        }
                        case 3: {
                            this.view.contentEventListener.startWebBrowser(link);
                            break;
                        }
                        case 4: {
                            this.view.contentEventListener.startStoreApp(link);
                            break;
                        }
                    }
                    break;
                }

                case 5: {
                    if ((msg.obj == null) || (!(msg.obj instanceof BookmarkRecord))) {
                        break;
                    }
                    final BookmarkRecord bookmarkRecord = (BookmarkRecord) msg.obj;
                    // Moves to the record's page with the record itself and a fixed value of 2. A
                    // null viewMoveListener throws here, and the outer catch reports it.
                    this.view.viewMoveListener.moveTo(bookmarkRecord.getPage(), bookmarkRecord, 2);
                    break;
                }

                case 7: {
                    if ((msg.obj == null) || (!(msg.obj instanceof StreamingMediaSource))) {
                        break;
                    }
                    final StreamingMediaSource streamingMediaSource = (StreamingMediaSource) msg.obj;
                    try {
                        // An empty pending movie path means there is nothing to play, so the
                        // stream source is released and the book-movie orientation reset before
                        // leaving. A null pendingMovie throws here instead, and the inner catch
                        // below handles it.
                        if (TextUtils.isEmpty(this.view.pendingMovie.getPath())) {
                            streamingMediaSource.release();
                            if (this.view.contentEventListener != null) {
                                this.view.contentEventListener.setBookMovieOrientation(false);
                            }
                            break;
                        }
                        // The movie view is built over drawView and added with the view's shared
                        // matchParentParams; the progress bar is dismissed once the view is
                        // attached.
                        this.view.movieView = new BookMovieView(this.view.getContext(),
                                this.view.drawView);
                        this.view.addView(this.view.movieView, XMDFView.matchParentParams);
                        if (this.view.contentEventListener != null) {
                            this.view.contentEventListener.dismissProgressBar();
                        }
                        this.view.movieView.setIsCompletionFinish(true);
                        this.view.movieView.setBookMovieListener(this.view.viewActionListener);
                        if (this.view.contentEventListener != null) {
                            this.view.movieView.setContentEventListener(this.view.contentEventListener);
                        }
                        // When startMovie returns false, only the orientation is reset;
                        // pendingMovie is still cleared and the bookmark listener still notified
                        // afterwards.
                        if (!this.view.movieView.startMovie(streamingMediaSource, true,
                                this.view.pendingMovie.isAutoPlay(),
                                this.view.pendingMovie.isHighlight(),
                                this.view.pendingMovie.getFontSize())) {
                            if (this.view.contentEventListener != null) {
                                this.view.contentEventListener.setBookMovieOrientation(false);
                            }
                        }
                        // Clearing pendingMovie marks the request as consumed, and the bookmark
                        // listener is then told of the change with true.
                        this.view.pendingMovie = null;
                        if (this.view.bookMarkManagerListener != null) {
                            this.view.bookMarkManagerListener.onBookMarkChanged(true);
                        }
                    } catch (final Exception e1) {
                        // Any failure while setting up the movie stops it and asks for alert
                        // dialog 73008 with value 1, so the error does not reach the outer
                        // onError.
                        this.view.stopMovie();
                        if (this.view.contentEventListener != null) {
                            this.view.contentEventListener
                                    .onShowAlertDialog(73008,
                                            null,
                                            1);
                        }
                    }
                    break;
                }

                case 8: {
                    this.view.drawFillBackColor();
                    // Only the most recent queued rate is used and the rest are discarded: with
                    // 10, 40 and 70 queued, the jump goes to 70. An empty queue makes lastElement
                    // throw NoSuchElementException, which the outer catch reports.
                    final Integer integer = (Integer) this.view.pendingJumps.lastElement();
                    this.view.pendingJumps.clear();
                    // The background fill and the transition reset come before the jump, so it
                    // starts from a fresh effect.
                    this.view.transitionEffect.reset();
                    this.view.jumpByRate(integer.intValue());
                    break;
                }

                case 6: {
                    if ((msg.obj == null) || (!(msg.obj instanceof SizeChangeInfo))) {
                        break;
                    }
                    final SizeChangeInfo info = (SizeChangeInfo) msg.obj;
                    // Passes the stored sizes to the view's surfaceListener in the order new
                    // width, new height, old width, old height.
                    this.view.surfaceListener.onSizeChanged(info.width, info.height, info.oldWidth, info.oldHeight);
                    break;
                }
            }
        } catch (final Exception e2) {
            this.view.onError(e2);
        }
    }
}
