package eu.sydario.commons.core.sqlupgrader.impl;

import org.apache.commons.lang.StringUtils;

/**
 * Part of parsed sql script that contains a statement.
 * (Doesn't start with comment.)
 */
public class SqlStatement extends ScriptPart {
	private static final String[] DDL_STATEMENTS = { "CREATE", "ALTER",
			"DROP", "TRUNCATE", "COMMENT", "RENAME" };

	/**
	 * Cached result of isDDL(); it stays null until the first call.
	 */
	private Boolean isDdl;
	
	public SqlStatement(String string) {
		super(ScriptPartType.STATEMENT, string);
	}
	
	/**
	 * @return true if this statement is a DDL statement, false otherwise.
	 */
	public boolean isDDL() {
		if (isDdl != null) {
			return isDdl;
		}
		
		// Case-insensitive prefix test with no word boundary, so leading whitespace makes a
		// statement non-DDL and "COMMENTS ..." counts as DDL.
		String toCompare = StringUtils.upperCase(getString());
		for (String s : DDL_STATEMENTS) {
			if (StringUtils.startsWith(toCompare, s)) {
				isDdl = true;
				return isDdl;
			}
		}
		isDdl = false;
		return isDdl;
	}
}
