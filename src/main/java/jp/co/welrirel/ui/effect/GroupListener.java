/*
 * Callbacks that a ButtonGroup and its buttons' actions send to one listener.
 */
package jp.co.welrirel.ui.effect;

public   interface GroupListener
{
    public void onSelectionChanged();
    public void onIndexSelected(int i);
}
