/*
 * A no-argument action with no result, invoked through run.
 */
package jp.co.welrirel.exapps.deskapp.layout;

public interface Callback {
    void run();
}
