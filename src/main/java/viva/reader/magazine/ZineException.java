/*
 * Checked exception for failures in reading magazine pages and preparing their HTML.
 */
package viva.reader.magazine;

public class ZineException extends Exception {

    public ZineException() {
        super();
    }

    public ZineException(String detailMessage) {
        super(detailMessage);
    }

    public ZineException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ZineException(Throwable throwable) {
        // A null cause gives a null message instead of throwing; otherwise the message is the
        // cause's toString.
        super(throwable == null ? null : throwable.toString(), throwable);

    }
}
