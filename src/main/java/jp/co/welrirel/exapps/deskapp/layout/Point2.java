/*
 * Mutable integer x/y pair; ItemTexture stores one.
 */
package jp.co.welrirel.exapps.deskapp.layout;

public final class Point2 {
    public int x;
    public int y;
}
