/*
 * Checked exception that carries the NumberFormatException raised by an unparsable score
 * attribute.
 */
package jp.co.welrirel.bsfw.serversync.delivery;

public class ScoreParseException extends Exception {
    private static final long serialVersionUID = 8475588174161605123L;

    public ScoreParseException(NumberFormatException e) {
        super(e);
    }
}
