package jp.co.welrirel.bsfw.serversync.apis;

/**
 * LoginConnection calls onLoginStarted after binding and onLoginFinished after an unexpected
 * disconnect.
 */
public interface LoginEventListener {
    public void onLoginStarted();
    public void onUserIdReceived(String userId);
    public void onLoginFinished();
    public void onLoginFailed(String message);
    public void onLogout();
    public void onAccountChanged(String account);
    public void closeApp();
    public void onDisconnected();
    public void onReceivedError(int errorCode);
}
