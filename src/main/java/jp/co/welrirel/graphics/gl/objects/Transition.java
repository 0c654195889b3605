package jp.co.welrirel.graphics.gl.objects;

/**
 * Spacing and skew that a facet leaves after it when facets are drawn one after another.
 */
public class Transition {
    public int paddingTop;
    public int paddingBottom;
    public float skewFactor;
}
