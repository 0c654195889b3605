/*
 * A WebView with JavaScript and built-in zoom enabled that forwards every touch to page script.
 * onTouchEvent shows the zoom buttons, passes the event to handleMotionEvent and consumes it.
 * Down, move and up call mouseDownXY, mouseMoveXY and mouseUpXY, each preceded by
 * setAlwaysCopyMode, and up is followed by unsetAlwaysCopyMode. setEnableDraw lets callers
 * suppress rendering in onDraw.
 */
package jp.co.welrirel.xmdf.xmdfng.js;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

/**
 * JavaScriptの入ったWebViewのタッチなどの機能を定義
 */
public class JsTouchWebView extends WebView {

    /**
     * When false, onDraw skips super.onDraw, so the view renders nothing.
     */
    private boolean drawEnabled = true;

    /**
     * View bounds are recorded on down and move but are not read in this class.
     */
    private int prevLeft = 0;
    private int prevTop = 0;
    private int prevRight = 0;
    private int prevBottom = 0;
    /**
     * The last touch position, truncated to int.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Counts move events since the last down; down and up both reset it to zero.
     */
    private int moveCount = 0;

    private ZoomButtonsController zoomController = null;

    public JsTouchWebView(Context context) {
        super(context);
        // Every constructor runs initSettings, so all instances are configured the same way.
        initSettings();
    }

    public JsTouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public JsTouchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    private void initSettings() {

        setFocusable(true);
        setFocusableInTouchMode(true);

        // WebViewの設定
        WebSettings webSettings = this.getSettings();
        // JavaScript must be enabled for the loadUrl("javascript:...") calls in handleMotionEvent
        // to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // タッチ操作有効化
        webSettings.setLightTouchEnabled(true);

        // ズームコントロールの、ズームイン・ズームアウトボタンの動作を自前で定義
        zoomController = new ZoomButtonsController(this);
        zoomController.setAutoDismissed(true);
        zoomController.setFocusable(true);
        zoomController.setZoomInEnabled(true);
        zoomController.setZoomOutEnabled(true);
        zoomController.setZoomSpeed(50);
        // The zoom buttons' in/out actions are handled by ZoomControlListener, which receives this
        // view.
        zoomController.setOnZoomListener(new ZoomControlListener(this));
    }

    public void handleMotionEvent(final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.info("JsTouchWebView.java:MotionEvent.ACTION_MOVE");

            // 前回座標からの移動量(未使用)
            @SuppressWarnings("unused")
            int deltaX = (int) (event.getX() - lastX);
            @SuppressWarnings("unused")
            int deltaY = (int) (event.getY() - lastY);

            // 以前の座標持っておく
            prevLeft = getLeft();
            prevTop = getTop();
            prevRight = getRight();
            prevBottom = getBottom();
            this.lastX = (int) event.getX();
            this.lastY = (int) event.getY();
            moveCount++;

            loadUrl("javascript:setAlwaysCopyMode()");
            // Coordinates are passed as float text, e.g. "javascript:mouseMoveXY(12.5,40.0)".
            loadUrl("javascript:mouseMoveXY(" + event.getX() + ","
                    + event.getY() + ")");
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.info("JsTouchWebView.java:MotionEvent.ACTION_DOWN Start");

            prevLeft = getLeft();
            prevTop = getTop();
            prevRight = getRight();
            prevBottom = getBottom();
            this.lastX = (int) event.getX();
            this.lastY = (int) event.getY();
            moveCount = 0;

            loadUrl("javascript:setAlwaysCopyMode()");
            loadUrl("javascript:mouseDownXY(" + event.getX() + ","
                    + event.getY() + ")");

            Logger.info("JsTouchWebView.java:MotionEvent.ACTION_DOWN End");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.info("JsTouchWebView.java:MotionEvent.ACTION_UP Start");

            Integer.valueOf(moveCount).toString();
            moveCount = 0;

            loadUrl("javascript:setAlwaysCopyMode()");
            loadUrl("javascript:mouseUpXY(" + event.getX() + "," + event.getY()
                    + ")");
            // Copy mode is unset only after up; each down or move sets it again.
            loadUrl("javascript:unsetAlwaysCopyMode()");

            Logger.debug("javascript:call mouseUpXY");
            String text = Integer.valueOf(getTop()).toString();
            Logger.debug("javascript pos:" + text);

            Logger.info("JsTouchWebView.java:MotionEvent.ACTION_UP End [");

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawEnabled check is the only thing setEnableDraw affects.
        if (this.drawEnabled) {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The buttons are shown on every touch; auto-dismiss from initSettings hides them again.
        zoomController.setVisible(true);
        handleMotionEvent(event);

        // Returns true without calling super.onTouchEvent, so WebView's own scroll and gesture
        // handling never runs.
        return true;
    }

    public void setEnableDraw(boolean value) {
        drawEnabled = value;
    }

}
