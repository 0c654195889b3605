/*
 * Declares an empty package-private class with no members.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

class GimPlaceholder {
}
