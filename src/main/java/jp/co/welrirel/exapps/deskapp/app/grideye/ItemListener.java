package jp.co.welrirel.exapps.deskapp.app.grideye;

/**
 * Events that ItemActionListener handles.
 */
public interface ItemListener {

    void onItemSelected(int pos);

    void onItemOpenRequested(int pos);

    void onItemClosed(int pos);
}
