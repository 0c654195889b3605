/*
 * Checked exception that reports XML parse failures and carries only a detail message.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 *  独自例外実装クラス.
 * 
 */
public final class AdXmlException extends Exception {
	private static final long serialVersionUID = 1;

	public AdXmlException(final String detailMessage) {
        super(detailMessage);
    }
}
