package app.exception;

/**
 * Thrown when an SDK call is made before init().
 */
public class BleInitException extends RuntimeException {
    /**
     * Unchecked, so SDK methods can throw it without declaring it.
     */
    public BleInitException(String message) {
        super(message);
    }
}
