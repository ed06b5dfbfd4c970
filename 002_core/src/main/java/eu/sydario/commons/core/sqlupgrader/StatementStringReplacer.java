/*
 * Declares one method mapping a statement string to another string.
 */
package eu.sydario.commons.core.sqlupgrader;

public interface StatementStringReplacer {

	String replace(String statement);

}
