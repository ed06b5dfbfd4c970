/*
 * Unchecked error raised when a flat item list cannot form a single tree.
 */
package eu.sydario.commons.composite;

public class InvalidTreeLayoutException extends RuntimeException {

    public InvalidTreeLayoutException(String message) {
        super(message);
    }

}
