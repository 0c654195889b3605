/*
 * Runs bitmap capture for the capture view. Code 4003 captures the cache view and retries after
 * the scroll delay if no bitmap comes back or the view is still marked visible; a bitmap taken
 * while hidden goes once to the load-complete listener, which is then cleared. Code 4004 reports
 * completion without a bitmap.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.exception.XmdfException2;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

class HtmlCaptureHandler extends Handler {

    /**
     * HtmlCaptureView
     */
    final HtmlCaptureView captureView;

    /**
     * ctor
     *
     * @param captureView HtmlCaptureView
     */
    HtmlCaptureHandler(HtmlCaptureView captureView) {
        this.captureView = captureView;
    }

    /**
     * ロード完了を投げる
     */
    private void flushPending() {
        // Nothing is reported if a delivered capture has already cleared the listener.
        if (captureView.loadCompleteListener != null) {
            captureView.loadCompleteListener.onLoadComplete(
                    captureView.htmlSettingsEnabled
            );
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 4003:
                    // Captureへの要求
                    // 最初にGCを走らせる
                    ViewerUtil.collectGarbage();
                    // Yielding after garbage collection lets other threads run before the capture
                    // allocates a bitmap.
                    Thread.yield();
                    Bitmap bitmap = captureView.htmlCacheView.captureBitmap();
                    if (bitmap != null) {
                        if (captureView.visible) {
                            // 取得結果を捨てて、遅延させて取り直す
                            captureView.visible = false;
                            // While the view is marked visible, this bitmap is discarded and the
                            // flag is cleared, so the delayed retry is the one that gets
                            // delivered.
                            bitmap.recycle();
                            captureView.uiHandler.sendEmptyMessageDelayed(
                                    4003,
                                    DeviceCompat.getScrollDelay()
                                    );
                        } else {
                            if (captureView.loadCompleteListener != null) {
                                captureView.loadCompleteListener.onCaptured(
                                        captureView.htmlSettingsEnabled,
                                        bitmap
                                );
                                // Cleared so that a later 4003 or 4004 message does not notify the
                                // listener again.
                                captureView.loadCompleteListener = null;
                            }
                            // Recycled right after the listener returns, so the listener must copy
                            // any pixels it needs before it returns.
                            bitmap.recycle();
                        }
                    } else {
                        // A null capture is retried after the scroll delay, with no limit on attempts.
                        captureView.uiHandler.sendEmptyMessageDelayed(
                                4003,
                                DeviceCompat.getScrollDelay()
                            );
                    }
                    break;

                case 4004:
                    flushPending();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            captureView.reportException(e);
        } catch (OutOfMemoryError e) {
            // Out-of-memory errors are wrapped with code 76426, the same code the dictionary
            // search uses.
            captureView.reportException(
                    new XmdfException2(76426, e)
            );
        }
    }
}
