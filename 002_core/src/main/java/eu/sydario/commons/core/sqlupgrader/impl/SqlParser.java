package eu.sydario.commons.core.sqlupgrader.impl;

import eu.sydario.commons.core.sqlupgrader.StatementStringReplacer;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.support.EncodedResource;

/**
 * Parses input SQL file to lines of statements and comments.
 */
public class SqlParser {
	private List<StatementStringReplacer> replacers;

	public void setReplacers(List<StatementStringReplacer> replacers) {
		this.replacers = replacers;
	}

	/**
	 * Statements are split first, then run through the replacers, then split into lines.
	 * Instruction and comment lines of a statement are emitted before the statement built from its
	 * remaining lines.
	 */
	public List<ScriptPart> parse(EncodedResource resource) {
		List<String> statements = splitToStatements(resource);
		
		return handleCommentsAndInstructions(statements);
	}
	
	private List<String> splitToStatements(EncodedResource resource) {
		String script;
		try {
			LineNumberReader lnr = new LineNumberReader(resource.getReader());
			try {
				script = readScript(lnr);
			} finally {
				lnr.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Split on ';' only when not inside a string literal.
		List<String> statements = new LinkedList<String>();
		// Blank lines are already removed here, so the split only sees non-empty lines joined by
		// '\n'.
		splitSqlScript(script, ';', statements);
		return statements;
	}
	
	private List<ScriptPart> handleCommentsAndInstructions(List<String> statements) {
		List<ScriptPart> result = new LinkedList<ScriptPart>();
		
		for (String statement : statements) {
			// Replacers run before lines are classified, so a replacement can turn a line into, or
			// out of, a "--" comment or "--#" instruction.
			statement = applyReplacers(statement);
			// This split drops empty tokens. Lines are tested only at their start, so an indented
			// "  --" line stays part of the statement.
			String[] lines = StringUtils.split(statement,"\n");
			
			List<String> toJoin = new ArrayList<String>();
			for (String line : lines) {
				// "--#" must be tested before "--", because every instruction line also starts
				// with "--".
				if (line.startsWith("--#")) {
					result.add(new Instruction(line));
				} else if (line.startsWith("--")) {
					result.add(new Comment(line));
				} else {
					toJoin.add(line);
				}
			}
			String statementString = StringUtils.join(toJoin, "\n");
			// A statement that held only comments or instructions yields no SqlStatement.
			if (!StringUtils.isBlank(statementString)) {
				result.add(new SqlStatement(statementString));
			}
		}
		return result;
	}
	
	private String applyReplacers(String statement) {
		// With no replacers set, statements pass through unchanged.
		if (replacers == null) {
			return statement;
		}
		for (StatementStringReplacer replacer : replacers) {
			statement = replacer.replace(statement);
		}
		return statement;
	}

	/**
	 * Read a script from the {@link LineNumberReader}, skipping blank lines
	 * and building a String with a newline character between each line.
	 * 
	 * @param lineNumberReader
	 *            the <code>LineNumberReader</code> containing the script to be
	 *            processed
	 * @return a String containing the script lines
	 * @throws IOException 
	 */
	protected String readScript(LineNumberReader lineNumberReader) throws IOException {
		String currentStatement = lineNumberReader.readLine();
		StringBuilder scriptBuilder = new StringBuilder();
		while (currentStatement != null) {
			if (org.springframework.util.StringUtils.hasText(currentStatement)) {
				// A newline goes only between kept lines, e.g. lines "a", "", "b" give "a\nb".
				if (scriptBuilder.length() > 0) {
					scriptBuilder.append('\n');
				}
				scriptBuilder.append(currentStatement);
			}
			currentStatement = lineNumberReader.readLine();
		}
		return scriptBuilder.toString();
	}

	/**
	 * Split an SQL script into separate statements delimited by the
	 * supplied delimiter character. Any occurrences of the
	 * character inside single quotes or a "--" comment will be ignored.
	 * 
	 * @param script
	 * the SQL script
	 * @param delim
	 * character delimiting each statement - typically a ';' character
	 * @param statements
	 * the list that will contain the individual statements
	 */
	protected void splitSqlScript(String script, 
			char delim, 
			List<String> statements) {

		StringBuilder sb = new StringBuilder();
		boolean inLiteral = false;
		// A "--" comment outside a literal runs to the end of its line. Quotes and delimiters in it
		// don't count, so "-- it's" opens no literal.
		boolean inComment = false;
		char[] content = script.toCharArray();
		for (int i = 0; i < script.length(); i++) {
			if (content[i] == '\n') {
				inComment = false;
			} else if (!inLiteral && script.startsWith("--", i)) {
				inComment = true;
			}
			if (content[i] == '\'' && !inComment) {
				// Each quote flips the state. A doubled quote flips twice, so in 'it''s;' the ';'
				// still counts as inside the literal.
				inLiteral = !inLiteral;
			}
			if (content[i] == delim && !inLiteral && !inComment) {
				// The delimiter itself is dropped, and consecutive delimiters produce no empty
				// statement. Text after the last delimiter is kept below.
				if (sb.length() > 0) {
					statements.add(sb.toString());
					sb = new StringBuilder();
				}
			}
			else {
				sb.append(content[i]);
			}
		}
		if (sb.length() > 0) {
			statements.add(sb.toString());
		}
	}
}
