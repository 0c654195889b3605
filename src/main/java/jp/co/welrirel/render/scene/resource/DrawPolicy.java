package jp.co.welrirel.render.scene.resource;

/**
 * Draw settings of a grid drawer. TitleGridDraw builds one and reads nothing from it.
 */
public class DrawPolicy {

    public boolean paging;

    public float flickSpeed;

    public int focusMode;

    public int snapMode;
}
