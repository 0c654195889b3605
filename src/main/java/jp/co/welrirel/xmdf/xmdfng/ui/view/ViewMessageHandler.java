/*
 * Runs the HTML view's queued work by message code and ignores every message once the view is no
 * longer alive. Code 10 is the capture step posted after a page finishes: it snapshots the page,
 * draws the bitmap through the effect callback, reports the page finished and restores the scroll
 * bars. A null snapshot is retried every 10 ms up to 30 times, after which the page is finished
 * without a capture. Code 11 replays a page turn deferred by the page callback, and other codes
 * handle taps, timers, bookmarks, menus, mail and telephone links.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;

class ViewMessageHandler extends Handler {

    final HtmlWebBasicView view;

    /** 裏画面ループ回数 */
    private static final int maxRetries = 30;
    /** 裏画面ループ間隔(ms) */
    private static final int retryDelayMs = 10;

    /**
     * True from the first null snapshot until a capture succeeds or the retry limit is hit. It
     * persists across messages, so together with retryCount it spans one capture sequence.
     */
    private boolean retrying;

    /**
     * Number of retries already posted in the current null-snapshot sequence.
     */
    private int retryCount;

    ViewMessageHandler(HtmlWebBasicView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // 終了処理中は処理しない
            if (view.alive) {
                // While the view is not alive, every message is skipped, so late messages after
                // shutdown do no work.
                switch (msg.what) {
                case 1:
                    Object pageTouch = msg.obj;
                    // Message 1 carries a Boolean that says whether to show the menu. The tap
                    // action runs only when the menu is enabled, the menu isn't available, active
                    // mode is off and page turns are permitted.
                    if (pageTouch != null && pageTouch instanceof Boolean) {
                        Boolean isMenuShow = (Boolean) pageTouch;
                        if (view.isMenuEnabled() && (!view.isMenuAvailable() && !view.activeMode) && view.turnPagePermission) {
                            view.touchController.tryTapAction(isMenuShow.booleanValue());
                        }
                    }
                    break;
                case 2:
                    view.paletteOpen = true;
                    view.resumeTimers();
                    break;
                case 3:
                    view.disableDrawingCache();
                    break;
                case 4:
                    view.saveBookmark();
                    break;
                case 5:
                    view.clearBookmark();
                    break;
                case 6:
                    if (view.menuManager != null) {
                        view.menuManager.refresh();
                    }
                    break;
                case 7:
                    if (msg.obj != null && msg.obj instanceof String) {
                        // The length of "tel:" (4) is passed as the head length to toLowerCaseHead
                        // before the call starts. Mail links below pass 7, the length of
                        // "mailto:".
                        String tel = HtmlWebBasicView.toLowerCaseHead((String) msg.obj, "tel:".length());
                        view.contentEventListener.startTel(tel);
                    }
                    break;
                case 8:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String mailto = HtmlWebBasicView.toLowerCaseHead((String) msg.obj, "mailto:".length());
                        view.contentEventListener.startMailTo(mailto);
                    }
                    break;
                case 9:
                    if (view.menuEnabled) {
                        view.menuManager.setVisible(true);
                    }
                    break;
                case 10: {
                    // キャプチャ処理
                    try {
                        // 他のスレッドに実行を譲る
                        Thread.yield();
                        // キャプチャ取得。
                        Bitmap bitmap = view.createSnapshot();
                        // A non-null bitmap ends any retry sequence and resets the counter for the
                        // next page.
                        if (bitmap != null) {
                            // 裏画面処理中
                            if (retrying) {
                                // 裏画面処理解除
                                retrying = false;
                                // リトライカウントを0に戻す。
                                retryCount = 0;
                            }
                            // In scroll mode this capture is discarded and a new capture is posted
                            // after the device's scroll delay. scrollMode is cleared, so the next
                            // capture is drawn.
                            if (view.scrollMode) {
                                view.scrollMode = false;
                                // キャプチャを破棄
                                bitmap.recycle();
                                // 再度キャプチャ取得処理を実行するためのメッセージ通知
                                view.viewHandler.sendEmptyMessageDelayed(10, DeviceCompat.getScrollDelay());
                            } else {
                                // The bitmap is recycled right after drawing, so drawBitmap must
                                // have finished with it by the time it returns.
                                view.effectCallback.drawBitmap(bitmap);
                                bitmap.recycle();

                                view.viewListener.onPageFinished();

                                // When input is blocked, the page zoom effect is started once and
                                // the flag is cleared.
                                if (view.inputBlocked) {
                                    view.contentEventListener.startPageZoomEffect(true, null, view, null);
                                    view.inputBlocked = false;
                                }

                                view.viewMoveListener.onCaptureFinished();

                                // After a capture, the view leaves blank drawing and shows its
                                // scroll bars again.
                                view.fullScreenOn = true;
                                view.drawBlank = false;
                                view.setHorizontalScrollBarEnabled(true);
                                view.setVerticalScrollBarEnabled(true);

                                view.invalidate();
                            }
                        } else {
                            // 裏画面処理中でない
                            if (!retrying) {
                                // 裏画面処理中を立てる
                                retrying = true;
                                // リトライカウントを0に戻す。
                                retryCount = 0;
                            }

                            // 裏画面処理ループ回数が限界値に満たない。
                            if (retryCount < maxRetries) {
                                // 裏画面処理メッセージ発行
                                view.viewHandler.sendEmptyMessageDelayed(10, retryDelayMs);
                                // 裏画面処理ループ回数加算処理
                                retryCount++;
                            } else {
                                // ループ上限回数に達した場合 -> 裏画面処理を終了する
                                // 裏画面処理中を解除
                                retrying = false;
                                // リトライカウントを0に戻す。
                                retryCount = 0;

                                // Reached on the 31st consecutive null snapshot, after 30 retries
                                // spaced 10 ms apart (about 300 ms of delay). The same finish
                                // steps as a successful capture run here, without drawing a
                                // bitmap.
                                view.viewListener.onPageFinished();

                                if (view.inputBlocked) {
                                    view.contentEventListener.startPageZoomEffect(true, null, view, null);
                                    view.inputBlocked = false;
                                }

                                view.viewMoveListener.onCaptureFinished();

                                view.fullScreenOn = true;
                                view.drawBlank = false;
                                view.setHorizontalScrollBarEnabled(true);
                                view.setVerticalScrollBarEnabled(true);

                                view.invalidate();
                            }
                        }
                    } catch (Exception e) {
                        view.notifyException(e);
                    } catch (OutOfMemoryError e) {
                        // Running out of memory while capturing is reported with its own code,
                        // while other exceptions are passed on unchanged.
                        view.notifyException(new XmdfException2(76426, e));
                    }
                    break;
                }
                case 11: {
                    // Unpacks the flags in the order the page callback packed them: index 0 is
                    // turnPageAllowed and index 1 is isReversed.
                    if (msg.obj != null && msg.obj instanceof boolean[]) {
                        boolean[] params = (boolean[]) msg.obj;
                        view.startPageTurn(params[0], params[1]);
                    }
                    break;
                }
                }
            }
        } catch (Exception e) {
            // Failures outside the capture step are wrapped with code 71010 and detail 90040.
            view.notifyException(new XmdfException2(71010, "90040", e));
        }
    }
}
