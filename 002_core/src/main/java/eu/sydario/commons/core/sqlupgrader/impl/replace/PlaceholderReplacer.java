package eu.sydario.commons.core.sqlupgrader.impl.replace;

import eu.sydario.commons.core.sqlupgrader.StatementStringReplacer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Provides replacing specified text for placeholder (e.g. in format ${},[] etc.) of SQL statement.
 */
public class PlaceholderReplacer implements StatementStringReplacer {
	private String placeholder;
	private String text;
	
	/**
	 * @param placeholder text which will be included in ${} to be replaced.
	 * @param text text which will be placed into SQL statement instead of placeholder
	 */
	public PlaceholderReplacer(String placeholder, String text) {
		// Null placeholder or text throws IllegalArgumentException.
		Validate.notNull(placeholder);
		Validate.notNull(text);
		
		// Placeholder "schema" matches the literal text "${schema}".
		this.placeholder = "${" + placeholder + "}";
		this.text = text;
	}
	
	@Override
	public String replace(String sqlStatement) {
		// Every occurrence is replaced, and a null statement comes back as null.
		return StringUtils.replace(sqlStatement, placeholder, text);
	}
}
