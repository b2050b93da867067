package viva.reader.magazine.newmag;

/**
 * A zine container could not be parsed.
 */
public class ParserException extends Exception {
	public ParserException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure available through getCause().
	 */
	public ParserException(Throwable cause) {
		super(cause);
	}
}
