/*
 * Touch-zoom callbacks for where a touch starts, when it ends, and focus state changes.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

/**
 * Events that TouchHandler handles.
 */
public interface ZoomListener {

    void onFocusChanged(int state);

    void onTouchEnd();

    void onTouchBegin(float startX, float startY);
}
