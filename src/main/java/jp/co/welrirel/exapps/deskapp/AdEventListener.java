/*
 * Callbacks fired when an ad finishes appearing and when it finishes disappearing.
 */
package jp.co.welrirel.exapps.deskapp;

public interface AdEventListener {

    void onAdStart();

    void onAdEnd();
}
