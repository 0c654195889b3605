/*
 * Holds two separate stacks, each filled at construction with 1024 new Point3 objects, so callers
 * can pop scratch points and push them back instead of allocating new ones. getStack and
 * getPrimaryPool return the same stack, and getSecondaryPool returns the other one.
 */
package jp.co.welrirel.exapps.deskapp.layout;

import jp.co.welrirel.graphics.scene.Point3;

public class ObjectPools {
    private static final int POOL_SIZE = 1024;

    private ObjectStack primaryPool;
    private ObjectStack secondaryPool;

    public ObjectPools() {
        super();

        this.initPools();
    }

    /**
     * Prepares a pool of preallocated points.
     */
    public static ObjectStack createPool(final int size) {
        final Point3[] pool = new Point3[size];
        for (int i = 0; i < size; i++) {
            pool[i] = new Point3();
        }
        // The stack starts full, with its top at the array length.
        return new ObjectStack(pool);
    }

    private void initPools() {
        this.primaryPool = ObjectPools.createPool(POOL_SIZE);
        this.secondaryPool = ObjectPools.createPool(POOL_SIZE);
    }

    /**
     * @return primaryPool
     */
    public ObjectStack getPrimaryPool() {
        return this.primaryPool;
    }

    /**
     * @return the stack of points for scratch use (the primary pool)
     */
    public ObjectStack getStack() {
        return this.primaryPool;
    }

    /**
     * @return secondaryPool
     */
    public ObjectStack getSecondaryPool() {
        return this.secondaryPool;
    }
}
