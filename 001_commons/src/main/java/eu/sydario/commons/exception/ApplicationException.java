package eu.sydario.commons.exception;

/**
 * Unchecked base of the library's own exceptions.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
