package jp.co.welrirel.exapps.deskapp.app.grideye;

/**
 * Events that NavigationListener handles.
 */
public interface SelectionListener {

    void onPageSelected(int pos);

    void onActivityResult(int requestCode, int resultCode, int data);

    void onLockChanged(boolean locked);
}
