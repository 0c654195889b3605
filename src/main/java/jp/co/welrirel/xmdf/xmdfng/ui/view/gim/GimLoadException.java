/*
 * Checked exception declared by the page image loading and drawing methods.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view.gim;

public class GimLoadException extends Exception {
	
	private static final long serialVersionUID = 91L;
}
