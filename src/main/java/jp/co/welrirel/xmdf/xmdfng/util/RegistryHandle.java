/*
 * Token created by ObjectRegistry.createHandle holding the registry instance made for it. Every
 * method has an empty body, so calling any of them has no effect.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

/**
 * Handle to an object tracked by ObjectRegistry.
 */
public class RegistryHandle {
	final ObjectRegistry owner;

	public RegistryHandle(ObjectRegistry registry) {
		this.owner = registry;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void close() {
	}

	public void begin() {
	}

	public void end() {
	}

	public void lock() {
	}

	public void unlock() {
	}

	public void activate() {
	}

	public void restart() {
	}

	public void release() {
	}

	public void notifyCompletion() {
	}

	public void onReady() {
	}

	public void onPause() {
	}
}
