/*
 * Holds a mutable width and height for a drawn item, both 0 until set; setFrom copies both from
 * another size.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

/**
 * Width and height of a drawn item, in pixels.
 */
public class ItemSize {

    private float width;

    private float height;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Reads other's fields directly, so a null other throws NullPointerException before either
     * field changes.
     */
    public void setFrom(ItemSize other) {
        this.width = other.width;
        this.height = other.height;
    }
}
