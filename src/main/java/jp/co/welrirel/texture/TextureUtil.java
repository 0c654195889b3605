/*
 * GL helper tied to one GL11 context through setGL, which must be called before the upload, bind
 * and disable methods are used. prepareBitmap renders a texture's bitmap and pads it to
 * power-of-two sides, recording the used fraction in scaleX and scaleY. uploadTexture then creates
 * a GL texture from that bitmap, and bindTexture or bindBlendTextures select textures for drawing,
 * the latter mixing two texture units by a factor.
 */
package jp.co.welrirel.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.co.welrirel.graphics.image.ImageUtil;

public class TextureUtil {
    
	private static final String TAG = "TextureUtil";
	private GL11 gl;
    
    /**
     * uploading texture
     * @return the GL error code after the upload
     */
    public int uploadTexture(Texture texture, int[] textureNames) {
    	
    	GL11 gl = this.gl;
        Bitmap bitmap = texture.bitmap;
        int width = texture.width;
        int height = texture.height; 
        // The crop starts at row height with a negative height, which flips the image vertically.
        // Width and height are the unpadded content size, so a 100×50 image in a padded bitmap
        // uses {0, 50, 100, −50}.
        int[] crop = {0, height, width, -height};
        // The new id goes into textureNames[0], so the array needs at least one slot. This method
        // does not store the id on the texture.
        gl.glGenTextures(1, textureNames, 0);
        int textureId = textureNames[0];
        /** bind the newly generated texture id */
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        /**
         * GL_TEXTURE_CROP_RECT_OES: 4 integers in order: Ux, Uy, width, height.
         * If the width and height are negative - can use to flip.
         */
        gl.glTexParameteriv(GL10.GL_TEXTURE_2D,GL11Ext.GL_TEXTURE_CROP_RECT_OES,crop,0);
        /** how to wrap in s and t directions */
        gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        /** linear filter */
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        
        // Uploads mip level 0 from the texture's bitmap, so prepareBitmap must have set it. The
        // return value is whatever error flag GL holds after the upload.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
        return gl.glGetError();
    }
    
    /** 
     * disable 2D texturing and select texture unit 0.
     */
    public void disableTexture() {
    	// Disables 2D texturing on the currently active unit before switching to unit 0, so after
    	// bindBlendTextures it turns off unit 1.
    	GL11 gl = this.gl;
    	gl.glDisable(GL10.GL_TEXTURE_2D);
    	gl.glActiveTexture(GL10.GL_TEXTURE0);
    }
    
    public void setGL(GL11 gl) {
    	this.gl = gl;
    }
    
	/**
	 * Returns false and sets texture.bitmap to null when renderBitmap gives null.
	 */
	public boolean prepareBitmap(Texture texture) {

		Bitmap bitmap = texture.renderBitmap();

		if (bitmap != null) {
			// Width and height are read after limitSize, so they describe the bitmap it returns.
			bitmap = ImageUtil.limitSize(bitmap, 1024);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			texture.width = width;
			texture.height = height;
			// Non-power-of-two content is copied into a larger bitmap, and scale is content size
			// over padded size; for example, 300 px padded to 512 gives scaleX 300/512 ≈ 0.586.
			if (!ImageUtil.isPowerOfTwo(width)
					|| !ImageUtil.isPowerOfTwo(height)) {
				int tw = ImageUtil.nextPowerOfTwo(width);
				int th = ImageUtil.nextPowerOfTwo(height);
				Bitmap.Config config = bitmap.getConfig();
				// A bitmap without a known config is padded as ARGB_4444.
				if (config == null)
					config = Bitmap.Config.ARGB_4444;
				Bitmap scaled = Bitmap.createBitmap(tw, th, config);
				Canvas canvas = new Canvas(scaled);
				canvas.drawBitmap(bitmap, 0, 0, null);
				// The content sits at the top-left corner, which is where the crop rect and scale
				// factors expect it, and the unpadded original is recycled.
				bitmap.recycle();
				bitmap = scaled;
				texture.scaleX = (float) width / tw;
				texture.scaleY = (float) height / th;
			} else {
				texture.scaleX = 1;
				texture.scaleY = 1;
			}
		}

		texture.bitmap = bitmap;

		return texture.bitmap != null;
	}

	/**
	 * Binds texture1 on whichever unit is active, then switches to unit 1 for texture2 and leaves
	 * unit 1 active. Combine settings are applied only if both binds return no error.
	 */
	public boolean bindBlendTextures(Texture texture1, Texture texture2,
			float blendfactor) {

		GL11 gl = this.gl;
		boolean success = bindTexture(texture1) == GL10.GL_NO_ERROR;
		
		gl.glActiveTexture(GL10.GL_TEXTURE1);
		success &= (bindTexture(texture2) == GL10.GL_NO_ERROR);

		if (success){
			gl.glEnable(GL10.GL_TEXTURE_2D);	// enable texture 1
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL11.GL_COMBINE);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_RGB, GL11.GL_INTERPOLATE);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_COMBINE_ALPHA, GL11.GL_INTERPOLATE);
			
			// Interpolate uses the constant alpha as its weight. With GL's default sources that
			// mixes this unit's texture2 over texture1, so 0 shows texture1, 1 shows texture2 and
			// 0.25 gives a quarter texture2.
			gl.glTexEnvfv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_COLOR, new float[] {1f,1f,1f,blendfactor}, 0);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_RGB, GL11.GL_CONSTANT);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_RGB, GL10.GL_SRC_ALPHA);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_SRC2_ALPHA, GL11.GL_CONSTANT);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL11.GL_OPERAND2_ALPHA, GL10.GL_SRC_ALPHA);
		}

		return success;
    }

	/**
	 * @return GL_NO_ERROR if the texture is bound successfully.
	 */
	public int bindTexture(Texture texture) {
		GL11 gl = this.gl;
		int error = 0;
		// A texture marked deleted is not bound, and GL_INVALID_VALUE is returned without any GL
		// call.
		if (!texture.deleted) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
			error = gl.glGetError();
		} else {
			error = GL10.GL_INVALID_VALUE;
		}
		return error;
	}

	/**
	 * Delegates with this helper's context; if no context was set, nothing is deleted and 0 is
	 * returned.
	 */
	public int deleteTexture(Texture texture) {
		return texture.deleteTexture(gl);
	}
}
