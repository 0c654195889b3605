/*
 * Supplies the activation server host, path and message. The host comes from the system property
 * named by HOST_PROPERTY, or HOST_NAME when it is unset. The Context-taking overloads ignore their
 * Context, except getActivateMessage, which reads a string resource.
 */
package jp.co.welrirel.bsfw.server;

import android.content.Context;

import jp.co.welrirel.util.ResourceIds;

public class ActivationServer {
	
	private static final String HOST_NAME = "device-portal.example";
	/** System property that points the server host (host or host:port) elsewhere; HOST_NAME when unset. */
	public static final String HOST_PROPERTY = "jp.co.welrirel.bsfw.server.host";
	private static final String ACTIVATE_PATH = "/device/activate";
	
	public static final String getHost() {
		// The property is read on every call, so a change takes effect at the next call.
		final String host = System.getProperty(HOST_PROPERTY, HOST_NAME);
		return host;
	}
	
	public static final String getHost(Context context) {
		final String host = getHost();
		return host;
	}
	
	public static final String getActivatePath(Context context) {
		final String activatePath = ACTIVATE_PATH;
		return activatePath;
	}
	
	public static final String getActivateMessage(Context context) {
		String m = context.getResources().getString(ResourceIds.activateMessage);
		return m;
	}

}
