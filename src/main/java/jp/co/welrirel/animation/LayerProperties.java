/*
 * Holds a layer's translation, scale and rotation vectors, a packed ARGB color and a 4x4
 * transform. The color is one int with alpha in the top 8 bits, so the alpha, argb and color
 * setters all edit that same field; the vector setters copy the first three entries of the given
 * array into storage the object owns.
 */
package jp.co.welrirel.animation;

import java.util.Arrays;

/** Stores colors and transformations. */
public class LayerProperties {

  public static final int ALPHA_SHIFT = 24;

  public static final int RGB_MASK = 0x00ffffff;

  public static final int OPAQUE_BLACK = 0xff000000;

  private boolean visible = false;

  private float[] translation = new float[3];

  private float[] scale = new float[3];

  private float[] rotation = new float[3];

  private int argb = OPAQUE_BLACK;

  private Matrix4 transform = new Matrix4();

  public final int getAlpha() {
    // Unsigned shift, so an alpha of 255 comes back as 255 rather than -1.
    return argb >>> ALPHA_SHIFT;
  }

  public final void setRotation(final float value) {
    // All three axes receive the same angle.
    Arrays.fill(rotation, value);
  }

  public final void setAlpha(final int alpha) {
    // The old alpha byte is cleared before the new one is OR-ed in; alpha is expected in 0..255,
    // since bits above 8 are shifted out.
    argb &= RGB_MASK;
    argb |= (alpha << ALPHA_SHIFT);
  }

  public final void copyTransform(final LayerProperties src) {
    if (src != null) {
      // Replaces the current transform with the source's. A null source is ignored.
      System.arraycopy(src.getTransform().getValues(), 0, transform.getValues(), 0, 16);
    }
  }

  public final void setTranslation(final float[] value) {
    // value needs at least three entries, else arraycopy throws.
    System.arraycopy(value, 0, translation, 0, 3);
  }

  public final float getTranslationX() {
    return translation[0];
  }

  public final void setArgb(final int argb) {
    this.argb = argb;
  }

  public final void setScale(final float[] value) {
    System.arraycopy(value, 0, scale, 0, 3);
  }

  public final float getTranslationY() {
    return translation[1];
  }

  public final void setColor(final float[] color) {
    // Channels are read in alpha, red, green, blue order in the range 0..1, the order packQuad
    // writes; 1.0 maps to 255 and fractions truncate, so 0.5 gives 127.
    final int a = (int) (color[0] * 255);
    final int r = (int) (color[1] * 255);
    final int g = (int) (color[2] * 255);
    final int b = (int) (color[3] * 255);
    argb = (a << ALPHA_SHIFT) | (r << 16) | (g << 8) | b;
  }

  public final float getTranslationZ() {
    return translation[2];
  }

  public final float getScaleX() {
    return scale[0];
  }

  public final float getScaleY() {
    return scale[1];
  }

  public final float getScaleZ() {
    return scale[2];
  }

  public final float getRotationX() {
    return rotation[0];
  }

  public final float getRotationY() {
    return rotation[1];
  }

  public final float getRotationZ() {
    return rotation[2];
  }

  public final int getArgb() {
    return argb;
  }

  public final Matrix4 getTransform() {
    return transform;
  }

  public final void reset() {
    // Only the color and transform return to defaults; translation, scale, rotation and visible
    // keep their values.
    argb = OPAQUE_BLACK;
    transform.setIdentity();
  }
}
