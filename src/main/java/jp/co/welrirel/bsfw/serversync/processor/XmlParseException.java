/*
 * Checked exception that the start-tag and end-tag hooks may throw to stop a parse.
 */
package jp.co.welrirel.bsfw.serversync.processor;

public class XmlParseException extends Exception {
	private static final long serialVersionUID = -39947814107393797L;
	
	XmlParseException(String message) {
		super(message);
	}

}
