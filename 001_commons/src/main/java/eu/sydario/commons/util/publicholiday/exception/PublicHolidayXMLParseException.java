/*
 * Unchecked exception carrying a message and, optionally, its cause, so callers need not declare
 * it.
 */
package eu.sydario.commons.util.publicholiday.exception;

public class PublicHolidayXMLParseException extends RuntimeException{
	public PublicHolidayXMLParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public PublicHolidayXMLParseException(String message) {
		super(message);
	}
}
