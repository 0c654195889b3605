package jp.co.welrirel.graphics.gl.cache;

/**
 * A cached GL resource: found by its key, kept in a layer, and freed by release unless pinned.
 */
public interface Resource {

    String getCacheKey();

    int getLayer();

    void setLayer(int layer);

    boolean isLoadable();

    boolean isPinned();

    void setPinned(boolean pinned);

    void release();
}
