/*
 * Callbacks a login client implements; in the shown code, LoginConnection signals onLoginStarted
 * after binding and onLoginFinished on disconnect.
 */
package jp.co.welrirel.bsfw.serversync.apis;

public interface LoginEventListener {
    public void onServiceConnected();
    public void onLoginStarted();
    public void loadLoginUrl(String url);
    public void onLoginFinishedUrl(String url);
    public void onActivateFinished();
    public void onLoginFinished();
    public void closeApp();
    public void onReceivedError(int errorCode);
}
