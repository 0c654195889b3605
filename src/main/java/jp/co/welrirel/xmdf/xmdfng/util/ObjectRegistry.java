/*
 * Keeps each RegistryHandle from createHandle in a static synchronized set until unregister,
 * releaseHandle or clearAll removes it. The initialize and state methods have empty bodies.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Tracks handles created by createHandle in a synchronized set.
 */
public class ObjectRegistry {
	/**
	 * RegistryHandle does not override equals or hashCode, so removal needs the same handle
	 * instance.
	 */
	private static Set registry = Collections.synchronizedSet(new HashSet());

	public static void clearAll() {
		registry.clear();
	}

	public static void initialize(Context context) {
	}

	public static void unregister(RegistryHandle handle) {
		registry.remove(handle);
	}

	public static RegistryHandle createHandle() {
		ObjectRegistry instance = new ObjectRegistry();
		// Each call creates a fresh ObjectRegistry, so no two handles share an owner.
		RegistryHandle handle = new RegistryHandle(Objects.requireNonNull(instance));
		registry.add(handle);
		return handle;
	}

	public static void destroyState() {
	}

	public static void pauseState() {
	}

	public static void releaseHandle(RegistryHandle handle) {
		registry.remove(handle);
	}

	public static void resetState() {
	}
}
