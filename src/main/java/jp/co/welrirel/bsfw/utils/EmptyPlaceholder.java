/*
 * Package-private class that declares no members and holds no state.
 */
package jp.co.welrirel.bsfw.utils;

class EmptyPlaceholder {

}
