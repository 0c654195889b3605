/*
 * One listener type combining LoginEventListener and DownloadListener for a single implementing
 * object.
 */
package jp.co.welrirel.bsfw.serversync.apis;

public interface LoginListener extends LoginEventListener, DownloadListener {
}
