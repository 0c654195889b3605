/*
 * Checked exception thrown by AdRecord when its fields are missing or inconsistent; it carries
 * only a message.
 */
package jp.co.welrirel.admodule.admanager.adcode;

/**
 *  独自例外実装クラス.
 * 
 */
public final class AdParamException extends Exception {
	private static final long serialVersionUID = 1;

	public AdParamException(final String detailMessage) {
        super(detailMessage);
    }
}
