package jp.co.welrirel.texture;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.graphics.gl.cache.Resource;
import jp.co.welrirel.util.log.LogUtil;

/**
 * Base for cached GL textures: a subclass renders a Bitmap, which is uploaded under textureId.
 * state holds one of the STATE_ constants.
 */
public abstract class Texture implements Resource {
	/**
	 * state definition
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_PENDING = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_LOADED = 3;
	public static final int STATE_ERROR = 4;
	
	private static final String TAG = "Texture";
	public int textureId;
	public int width;
	public int height;
    public float scaleX;
    public float scaleY;

	private int layer = 1;
	/**
	 * current state, one of the STATE_ constants.
	 */
	private int state = STATE_NONE;
    public Bitmap bitmap;
	/** 
	 * whether the texture is pinned.
	 */
	private boolean pinned = false;
    /**
     * the texture has been deleted.
     */
    public boolean deleted;
    public GL11 gl;
    private TextureCallback callback;
    /**
     * set when the last upload failed.
     */
    public boolean hasError;
    /**
     * caller-defined tag, read through getKind, getType and getMode.
     */
    private int kind;

    /**
     * Recycles the bitmap, deletes the GL name at most once, and resets size, scale and state to
     * STATE_NONE.
     */
    private void recycleTexture(GL11 gl) {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        // Marks the texture deleted even when gl is null, so no later deletion of this name is
        // tried.
        if (!deleted) {
			deleteTexture(gl);
			deleted = true;
		}

        width = 0;
        height = 0;
        scaleX = 0;
        scaleY = 0;
        state = STATE_NONE;
    }
    
    @Override
    public void setLayer(int layer) {
        this.layer = layer;
    }
    
    public void setGL(GL11 gl) {
    	this.gl = gl;
    }

    /**
     * deleteTexture from gl, return 0 if it is deleted successfully
     */
    public int deleteTexture(GL11 gl) {
    	int error = 0;
    	if (gl != null) {
    		gl.glDeleteTextures(1, new int[]{textureId}, 0);
    		error = gl.glGetError();
    		if (error != GL10.GL_NO_ERROR) {
    			String failure = "It's error to delete texture id="+textureId+", error code="+error;
        		LogUtil.error(TAG, failure);
			}
    		// Set even after a GL error, so the name is never deleted twice.
    		deleted = true;
    	}

		return error;
	}

    public void setState(int state) {
        this.state = state;
    }

    /**
     * @return true if the bitmap should be rendered again. 
     */
    public boolean isDynamic() {
    	return false;
    }
    
    @Override
    public abstract String getCacheKey();

	/**
	 * Unknown capacity, could be negative if unknown.
	 * 
	 * @return true capacity bytes, unknown if negative.
	 */
	public long getMemorySize() {
		// A negative value means the size is unknown.
		return -1;
	}

	public abstract Bitmap renderBitmap();

    /**
	 * releases the bitmap and the texture from GL. 
	 */
	@Override
	public void release() {
		GL11 gl = this.gl;
		recycleTexture(gl);
	}
	
	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public boolean isPinned() {
		return pinned;
	}
	
	@Override
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	@Override
	public boolean isLoadable() {
		// Only a pending or loading texture is loadable.
		return state == STATE_PENDING || state == STATE_LOADING;
	}
	
	public final boolean isPendingUpload() {
		return state == STATE_LOADED;
	}
	
    public final int getState() {
        return state;
    }

    public boolean isLoaded() {
        return state == STATE_LOADED;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /**
     * Called after the bitmap has been uploaded to gl.
     */
    public void onUploaded(GL11 gl) {
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getType() {
        return kind;
    }

    public int getMode() {
        return kind;
    }

    public void setMode(int mode) {
        this.kind = mode;
    }

    /**
     * @return the modification time of the source, 0 if unknown.
     */
    public long getTimestamp() {
        return 0;
    }

    public long getLastModified() {
        return getTimestamp();
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final float getScaleX() {
        return scaleX;
    }

    public final float getScaleY() {
        return scaleY;
    }
    
	public void setCallback(TextureCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Only STATE_LOADED and STATE_ERROR reach the callback. Other states, or no callback, do
	 * nothing.
	 */
	public void notifyState() {
		TextureCallback callback = this.callback;
		if (callback == null) return;
		switch (state) {
		case STATE_LOADED:
			callback.onReady();
			break;
		case STATE_ERROR:
			callback.onError();
			break;
		default:
			break;
		}
	}
	
	@Override
	public String toString() {
		return getCacheKey() + "," + getLayer();
	}
	
}
