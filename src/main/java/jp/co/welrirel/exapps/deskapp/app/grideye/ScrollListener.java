package jp.co.welrirel.exapps.deskapp.app.grideye;

/**
 * Events that PageLoadListener handles.
 */
public interface ScrollListener {

    void onMove(int index, int duration);
}
