/*
 * Pinch events; the sprite's onStop ends a pinch through onPinchEnd.
 */
package jp.co.welrirel.exapps.deskapp.app.list;

/**
 * Events that MultiTouchHandler handles.
 */
public interface ScaleListener {

    void onPinchEnd();

    void onPinchStart(float x, float y);

    void onPinchStep(int step);
}
