/*
 * Thumb offset and length in pixels, refilled by ScrollBar.computeRange on each draw.
 */
package jp.co.welrirel.ui.effect;

class ScrollRange
{

    final ScrollBar owner;
    public int offset;
    public int length;

    ScrollRange(ScrollBar scrollbar)
    {
        owner = scrollbar;
        offset = 0;
        length = 0;
    }
}
