/*
 * Rebuilds a perspective projection each time the surface size changes, then leaves model-view as
 * the current matrix mode for drawing.
 */
package jp.co.welrirel.exapps.deskapp.app;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Renderer;

public class PerspectiveRenderer extends Renderer {

    public PerspectiveRenderer(GLSurfaceView view) {
        super(view);
    }

    @Override
    public void onSurfaceChanged(final GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);

        GL11 gl = (GL11) gl10;
        gl.glViewport(0, 0, width, height);
        // gluPerspective multiplies onto the current matrix, so the identity reset keeps repeated
        // resizes from compounding.
        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        // The aspect ratio is a float division, so 1080x1920 gives 0.5625. The clip range is 0.1
        // to 100.
        GLU.gluPerspective(gl, Camera2.computeFieldOfView(width, height, ScreenLayout.getInstance()
                .getStatusBarHeightB(), ScreenLayout.getInstance().getStatusBarHeightA()),
                (float) width / height / 1, 0.1f, 100f);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
    }

}
