/*
 * Splits the part stream of one script into lists, each of which ScriptRunner commits in one
 * transaction followed by a progress write. A chunk is cut after a TAG instruction and after every
 * autoTagAfterUpdates statements. When autoTagAroundDDL is on, a chunk is also cut before and
 * after each DDL statement. A cut happens only once a statement has been added since the last one,
 * so comments and instructions join the chunk of the next statement.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

public class ScriptTransactionChunker {

    /**
     * On by default, giving each DDL statement a chunk of its own, together with any comments or
     * instructions just before it.
     */
    private boolean autoTagAroundDDL = true;

    /**
     * Statements per chunk before a forced cut; 1200 inserts give chunks of 500, 500 and 200, and
     * any value below 2 cuts after every statement.
     */
    private int autoTagAfterUpdates = 500;

    private static final Logger log = Logger
            .getLogger(ScriptTransactionChunker.class);

    /**
     * @param autoTagAfterUpdates
     *            the autoTagAfterUpdates to set
     */
    public void setAutoTagAfterUpdates(int autoTagAfterUpdates) {
        this.autoTagAfterUpdates = autoTagAfterUpdates;
    }

    /**
     * @param autoTagAroundDDL
     *            the autoTagAroundDDL to set
     */
    public void setAutoTagAroundDDL(boolean autoTagAroundDDL) {
        this.autoTagAroundDDL = autoTagAroundDDL;
    }

    public List<List<ScriptPart>> getTransactionChunks(
            Iterator<ScriptPart> iterator) {
        ChunkStatus status = new ChunkStatus();

        while (iterator.hasNext()) {
            ScriptPart part = iterator.next();
            if (autoTagAroundDDL
                    && ScriptPartType.STATEMENT.equals(part.getType())
                    && ((SqlStatement) part).isDDL()) {
                // Cutting before the DDL statement closes the previous chunk, so INSERT, CREATE,
                // INSERT becomes three chunks.
                status.doChunk();
            }
            status.addToList(part);
            switch (part.getType()) {
            case COMMENT:
                break;
            case INSTRUCTION:
                String instr = ((Instruction) part).getName();
                if ("TAG".equals(instr))
                    status.doChunk();
                break;
            case STATEMENT:
                status.addWithoutCommit();
                if (autoTagAroundDDL && ((SqlStatement) part).isDDL()) {
                    status.doChunk();
                }
                if (status.getWithoutCommit() >= autoTagAfterUpdates) {
                    status.doChunk();
                }
                break;
            default:
                throw new IllegalStateException("Unknown ScriptPart: "
                        + part.getType());
            }

        }
        // Parts after the last statement, such as trailing comments or a final INFO, go into no
        // chunk; input with no statement yields an empty list.
        status.doChunk();
        return status.getResult();
    }

    /**
     * list collects the open chunk and withoutCommit counts the statements in it.
     */
    private static class ChunkStatus {

        private int withoutCommit = 0;

        private List<List<ScriptPart>> result = new LinkedList<List<ScriptPart>>();

        private List<ScriptPart> list = new LinkedList<ScriptPart>();

        void addWithoutCommit() {
            withoutCommit++;
        }

        int getWithoutCommit() {
            return withoutCommit;
        }

        void addToList(ScriptPart part) {
            list.add(part);
        }

        void doChunk() {
            // Does nothing while the open list has no statement, so a TAG before any statement
            // stays in the list and does not cut.
            if (withoutCommit > 0) {
                result.add(list);
                LogMF.debug(log, "Created transaction chunk of size {0}.",
                        list.size());
                list = new LinkedList<ScriptPart>();
            }
            withoutCommit = 0;
        }

        List<List<ScriptPart>> getResult() {
            return result;
        }
    }
}
