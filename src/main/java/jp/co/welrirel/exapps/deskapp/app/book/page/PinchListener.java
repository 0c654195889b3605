/*
 * Pinch gesture callbacks: start point, scale steps, and end.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

/**
 * Events that MultiTouchHandler handles.
 */
public interface PinchListener {

    void onPinchEnd();

    void onPinchStart(float x, float y);

    void onPinchScale(int scale);
}
