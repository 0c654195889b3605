/*
 * Lifecycle contract: implementers provide start() and stop() entry points.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

public interface GridLifecycle {
    void start();
    void stop();
}
