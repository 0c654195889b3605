/*
 * Listener that Texture.notifyState calls: onReady in the loaded state, onError in the error
 * state.
 */
package jp.co.welrirel.texture;

public interface TextureCallback {

	void onError();

	void onReady();

}
