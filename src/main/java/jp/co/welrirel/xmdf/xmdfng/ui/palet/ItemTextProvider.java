/*
 * Returns the text for the item at the given index.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

public interface ItemTextProvider {

    String getItemText(int i);
}
