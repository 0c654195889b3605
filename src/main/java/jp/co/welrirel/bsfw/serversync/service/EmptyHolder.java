/*
 * Declares an empty package-private class with no members.
 */
package jp.co.welrirel.bsfw.serversync.service;

class EmptyHolder {
}
