/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.welrirel.bsfw.serversync.service;

class EmptyMarker {
}
