/*
 * A mutable three-float vector whose values are copied in by the constructors and set methods and
 * read or changed one at a time through the accessors.
 */
package jp.co.welrirel.graphics.scene;

/**
 * Three-component vector with accessors, packed and unpacked by MotionUtils.
 */
public class Vector3 {
    private float x;
    private float y;
    private float z;

    /**
     * All three components start at 0.
     */
    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three values, so later changes to other do not reach this vector; a null other
     * throws NullPointerException.
     */
    public void set(Vector3 other) {
        set(other.x, other.y, other.z);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setZ(float z) {
        this.z = z;
    }
}
