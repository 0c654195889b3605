/*
 * Holds a mutable RGBA colour whose public fields can be written directly or through set; setFrom
 * copies another instance, and matches, isAt and isEqual all compare the four channels exactly.
 */
package jp.co.welrirel.graphics.scene;

/**
 * Colour with channels in 0..1. A new instance is opaque white.
 */
public class ColorState {
    public float red = 1f;
    public float green = 1f;
    public float blue = 1f;
    public float alpha = 1f;

    public ColorState() {
    }

    public ColorState(float red, float green, float blue, float alpha) {
        set(red, green, blue, alpha);
    }

    public void set(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void set(ColorState other) {
        set(other.red, other.green, other.blue, other.alpha);
    }

    public void setFrom(ColorState other) {
        set(other);
    }

    /** Exact comparison of all four channels. */
    public boolean matches(ColorState other) {
        // Uses float ==, so a NaN channel never matches, even against itself, while 0f and -0f
        // count as equal.
        return red == other.red && green == other.green && blue == other.blue
                && alpha == other.alpha;
    }

    public boolean isAt(ColorState other) {
        return matches(other);
    }

    public boolean isEqual(ColorState other) {
        return matches(other);
    }
}
