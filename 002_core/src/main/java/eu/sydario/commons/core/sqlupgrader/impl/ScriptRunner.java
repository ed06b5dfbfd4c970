/*
 * Executes the parsed parts of one script and records its progress in the version row. runScript
 * skips to the resume point when the row is UNCOMPLETED_TAGGED, lets ScriptTransactionChunker
 * split the remaining parts, then runs each chunk in its own transaction. After each chunk the row
 * is written through DbVersionTableDao. After the last chunk it is written as COMPLETED. Otherwise
 * it is written as UNCOMPLETED_TAGGED, tagged with either a TAG instruction's parameter or an
 * AUTOTAG tag holding the last statement run, which a later run searches for to resume. One
 * StopWatch spans the call and adds its elapsed time to the row's duration at every write.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionRow;
import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionTableDao;
import eu.sydario.commons.core.sqlupgrader.impl.db.VersionStatus;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.StopWatch;

public class ScriptRunner {

    /**
     * Prefix marking a tag derived from a statement rather than set by a TAG instruction; the
     * stored tag is "AUTOTAG " plus the statement text.
     */
    private static final String AUTOTAG_STRING = "AUTOTAG";

    /** A tag keeps at most this many leading characters of its statement. */
    private static final int TAG_STATEMENT_LENGTH = 1900;

    private static final Logger log = Logger.getLogger(ScriptRunner.class);

    private SimpleJdbcTemplate template;

    private DbVersionTableDao versionTable;

    private TransactionTemplate transactionTemplate;

    /**
     * Default chunker, replaced by setTxChunker; the data source, transaction template and version
     * table have no defaults and must be set first.
     */
    private ScriptTransactionChunker txChunker = new ScriptTransactionChunker();

    public void setDataSource(DataSource dataSource) {
        this.template = new SimpleJdbcTemplate(dataSource);
    }

    /**
     * @param transactionTemplate
     *            the transactionTemplate to set
     */
    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * @param versionTable
     *            the versionTable to set
     */
    public void setVersionTable(DbVersionTableDao versionTable) {
        this.versionTable = versionTable;
    }

    /**
     * @param txChunker
     *            the txChunker to set
     */
    public void setTxChunker(ScriptTransactionChunker txChunker) {
        this.txChunker = txChunker;
    }

    public void runScript(List<ScriptPart> parts, final DbVersionRow versionRow) {
        // On resume the iterator is already past the tagged part, so that part is not run again.
        Iterator<ScriptPart> iterator = setIteratorToTag(parts, versionRow);
        // If no chunk comes back, as for a script of comments only, no transaction runs and the
        // row is not written.
        List<List<ScriptPart>> transactionChunks = txChunker
                .getTransactionChunks(iterator);

        final StopWatch sw = new StopWatch();
        sw.start();
        int i = 0;
        for (final List<ScriptPart> transactionChunk : transactionChunks) {
            // Found by position, since only the final chunk marks the row COMPLETED.
            final boolean lastChunk = (i == transactionChunks.size() - 1);
            i++;
            // Each chunk commits or rolls back as a unit; a RuntimeException from a statement
            // rolls back this chunk and propagates to DbUpgraderImpl, while earlier chunks stay
            // committed.
            transactionTemplate.execute(new TransactionCallback<Object>() {

                @Override
                public Object doInTransaction(TransactionStatus status) {
                    // This reflects only the chunk's last part. It is true when the chunk ends in
                    // a TAG instruction, which has already written the row; the last chunk writes
                    // it again as COMPLETED.
                    boolean committed = false;
                    for (ScriptPart part : transactionChunk) {
                        committed = processPart(part, versionRow, sw);
                    }
                    // Status is null only before a script's first write, so later writes in the
                    // same run update that row.
                    boolean insertNew = (versionRow.getStatus() == null);
                    if (!committed || lastChunk) {
                        if (lastChunk) {
                            versionRow.setTag(null);
                            versionRow.setStatus(VersionStatus.COMPLETED);
                        } else {
                            // The tag here is the truncated text of the chunk's last statement,
                            // set by processPart; for example "AUTOTAG INSERT INTO t VALUES (1)".
                            versionRow.setTag(AUTOTAG_STRING + " " + versionRow.getTag());
                            versionRow.setStatus(VersionStatus.UNCOMPLETED_TAGGED);
                        }
                        // Written inside the callback, after the chunk's statements, so the row
                        // records the progress just made.
                        markRowInVersionTable(versionRow, sw, insertNew);
                    }
                    return null;
                }
            });
        }
    }

    private boolean processPart(ScriptPart part, DbVersionRow versionRow,
            StopWatch sw) {
        switch (part.getType()) {
        case COMMENT:
            break;
        case INSTRUCTION:
            return runInstruction((Instruction) part, versionRow, sw);
        case STATEMENT:
            SqlStatement statement = (SqlStatement) part;
            String tag = statement.getString();
            // The tag is set before the statement runs; a 2500-character statement is stored as
            // its first 1900 characters.
            if (tag.length() > TAG_STATEMENT_LENGTH) {
                tag = tag.substring(0, TAG_STATEMENT_LENGTH);
            }
            versionRow.setTag(tag);
            runStatement(statement);
            break;
        default:
            throw new IllegalStateException("Unknown ScriptPart: "
                    + part.getType());
        }
        // Only a TAG instruction returns true; comments and statements report that the row is
        // still unwritten.
        return false;
    }

    private Iterator<ScriptPart> setIteratorToTag(List<ScriptPart> parts,
            DbVersionRow versionRow) {
        Iterator<ScriptPart> iterator = parts.iterator();
        // Only a resumed row is searched; any other status runs the script from its first part.
        if (VersionStatus.UNCOMPLETED_TAGGED.equals(versionRow.getStatus())) {
            while (iterator.hasNext()) {
                ScriptPart part = iterator.next();
                if (equalsTag(part, versionRow)) {
                    return iterator;
                }
            }
            // A tag matching no part means the recorded progress cannot be located in this script,
            // so the run stops with a RuntimeException without a message.
            throw new RuntimeException();
        } else {
            return iterator;
        }
    }

    /**
     * AUTOTAG rows match a statement by its text, cut to 1900 characters as processPart stores it,
     * after "AUTOTAG ". Other rows match an instruction by its parameter, trimmed as runInstruction
     * stores it.
     */
    private boolean equalsTag(ScriptPart part, DbVersionRow versionRow) {
        boolean autoTag = versionRow.getTag().startsWith(AUTOTAG_STRING);
        if (autoTag) {
            return ScriptPartType.STATEMENT.equals(part.getType())
                    && StringUtils.left(((SqlStatement) part).getString(), TAG_STATEMENT_LENGTH).equals(StringUtils
                            .substring(versionRow.getTag(), AUTOTAG_STRING.length() + 1));
        } else {
            return ScriptPartType.INSTRUCTION.equals(part.getType())
                    && versionRow.getTag().equals(
                            StringUtils.trim(((Instruction) part).getParameter()));
        }
    }

    private void runStatement(SqlStatement statement) {
        LogMF.debug(log, "Running statement: {0}", statement);
        int rowsAffected;
        try {
            // Runs with no bind arguments, through the JDBC template built in setDataSource.
            rowsAffected = template.update(statement.getString(), new Object[0]);
        } catch (RuntimeException ex) {
            // Logs the failing SQL and rethrows unchanged, so the enclosing transaction rolls
            // back.
            LogMF.error(log, "Error when running statement: {0}", new Object[] {
                    statement.getString() });
            throw ex;
        }
        LogMF.debug(log, "Rows affected: {0} by statement: {1}",
                rowsAffected, statement.getString());
    }

    private boolean runInstruction(Instruction instruction, DbVersionRow row,
            StopWatch sw) {
        String instrName = instruction.getName();
        // A line such as "--#---" names no instruction and has no parameter.
        String param = StringUtils.trim(instruction.getParameter());
        if ("INFO".equals(instrName)) {
            // INFO only changes the row in memory; it reaches the table at the next row write.
            row.setInfo(param);
            return false;
        } else if ("TAG".equals(instrName)) {
            // Unlike other parts, TAG writes the row at once, inside the current chunk's
            // transaction, and the chunker ends the chunk right after it.
            boolean insertNew = (row.getStatus() == null);
            row.setTag(param);
            row.setStatus(VersionStatus.UNCOMPLETED_TAGGED);
            markRowInVersionTable(row, sw, insertNew);
            return true;
        } else {
            // A null name, from a line that did not fit Instruction's pattern, also lands here and
            // is only logged.
            LogMF.warn(log, "Unknown instruction: {0}", instrName);
            return false;
        }
    }

    private void markRowInVersionTable(DbVersionRow row, StopWatch sw,
            boolean insertNew) {
        // Stopping and restarting the shared StopWatch charges each write with the time since the
        // previous one; writes at 300 ms and 800 ms on a resumed row of duration 1000 leave 1000 +
        // 300 + 500 = 1800.
        row.setUpdateDate(new Date());
        sw.stop();
        int millis = (int) sw.getLastTaskTimeMillis();
        if (row.getDuration() != null) {
            row.setDuration(row.getDuration() + millis);
        } else {
            row.setDuration(millis);
        }
        // Insert only on a script's first write; the callers decide this from the status before it
        // changed.
        if (insertNew) {
            versionTable.insertRow(row);
        } else {
            versionTable.updateRow(row);
        }
        sw.start();
    }
}
