/*
 * Checked exception that stores the SchemeReceiverActivity given to it and sets no message.
 */
package jp.co.welrirel.bsfw.utils;

class SchemeReceiverException extends Exception {
    final SchemeReceiverActivity activity;

    SchemeReceiverException(SchemeReceiverActivity activity) {
        this.activity = activity;
    }

    private static final long serialVersionUID = 1;

}
