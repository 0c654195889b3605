/*
 * Connection states; ServiceStateHolder starts each holder at UNKNOWN.
 */
package jp.co.welrirel.bsfw.serversync.service;

enum ConnectivityState {

    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    SUSPENDED,
    UNKNOWN

}
