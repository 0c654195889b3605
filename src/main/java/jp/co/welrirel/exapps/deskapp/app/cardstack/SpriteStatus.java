package jp.co.welrirel.exapps.deskapp.app.cardstack;

/**
 * Scroll-indicator metrics that the card-stack tab posts (event 5) for the tab group's indicator:
 * its bounds, the offsets of the scrolled content and the scroll step.
 */
public class SpriteStatus {

    public int x;
    public int y;
    public int width;
    public int height;
    public int startOffset;
    public int endOffset;
    public int scrollDelta;
}
