/*
 * Names five connection states; no values or behaviour are attached.
 */
package jp.co.welrirel.bsfw.serversync.service;

enum ConnectionState {
	CONNECTED,
	CONNECTING,
	DISCONNECTED, 
	SUSPENDED,
	FAILURE
}
