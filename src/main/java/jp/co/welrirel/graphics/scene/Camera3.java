package jp.co.welrirel.graphics.scene;

/**
 * Axis-aligned bounds: the minimum corner holds left and top, the maximum corner right and
 * bottom.
 */
public class Camera3 {
    private final Point3 min = new Point3();
    private final Point3 max = new Point3();

    public Camera3() {
    }

    public Camera3(float left, float top, float right, float bottom) {
        min.set(left, top, 0);
        max.set(right, bottom, 0);
    }

    public float getLeft() {
        return min.x;
    }

    public float getTop() {
        return min.y;
    }

    public float getRight() {
        return max.x;
    }

    public float getBottom() {
        return max.y;
    }

    public float getMinY() {
        return min.y;
    }

    public float getMaxY() {
        return max.y;
    }

    /** The corner itself, so a caller can set it. */
    public Point3 min() {
        return min;
    }

    public Point3 max() {
        return max;
    }

    public Point3 getMin() {
        return min;
    }

    public Point3 getMax() {
        return max;
    }

    public Point3 getMinPoint() {
        return min;
    }

    public Point3 getMaxPoint() {
        return max;
    }

    /** Moves the bounds so that their centre is at center, keeping their size. */
    public void setCenter(Point3 center) {
        float halfWidth = (max.x - min.x) / 2;
        float halfHeight = (max.y - min.y) / 2;
        float halfDepth = (max.z - min.z) / 2;
        min.set(center.x - halfWidth, center.y - halfHeight, center.z - halfDepth);
        max.set(center.x + halfWidth, center.y + halfHeight, center.z + halfDepth);
    }
}
