package jp.co.welrirel.animation;

import android.opengl.Matrix;

/** Column-major 4x4 matrix, as glMultMatrixf takes it. */
public class Matrix4 {

  private final float[] values = new float[16];

  private final float[] temp = new float[16];

  public Matrix4() {
    setIdentity();
  }

  public void setIdentity() {
    Matrix.setIdentityM(values, 0);
  }

  /** this = this * other. */
  public void multiplyBy(final Matrix4 other) {
    Matrix.multiplyMM(temp, 0, values, 0, other.values, 0);
    System.arraycopy(temp, 0, values, 0, 16);
  }

  public void translate(final float x, final float y, final float z) {
    Matrix.translateM(values, 0, x, y, z);
  }

  /** Rotates by angle degrees around the axis (x, y, z). */
  public void rotate(final float angle, final float x, final float y, final float z) {
    Matrix.rotateM(values, 0, angle, x, y, z);
  }

  public float[] getValues() {
    return values;
  }
}
