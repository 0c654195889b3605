package jp.co.welrirel.xmdf.xmdfng.listener;

public interface ErrorListener {
    /**
     * Status codes and exceptions come through separate callbacks.
     */
    void onStatus(int status);
    void onException(Exception e);
}
