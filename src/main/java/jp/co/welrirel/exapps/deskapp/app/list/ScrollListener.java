package jp.co.welrirel.exapps.deskapp.app.list;

/**
 * Events that SelectionEventHandler handles.
 */
public interface ScrollListener {

    void onScrollTo(int index, int duration);
}
