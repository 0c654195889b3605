package jp.co.welrirel.graphics.scene;

/**
 * Mutable point in scene space. Also used as a size, with x as the width and y as the height.
 */
public class Point3 {
    public float x;
    public float y;
    public float z;

    public Point3() {
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets all three components to value. */
    public void set(float value) {
        set(value, value, value);
    }

    public void set(Point3 other) {
        set(other.x, other.y, other.z);
    }

    public void setFrom(Point3 other) {
        set(other);
    }

    public void copyFrom(Point3 other) {
        set(other);
    }

    public void add(Point3 other) {
        x += other.x;
        y += other.y;
        z += other.z;
    }

    public float getWidth() {
        return x;
    }

    public float getHeight() {
        return y;
    }
}
