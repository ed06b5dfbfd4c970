/*
 * Brings one application's database up to date by running versioned SQL scripts in order and
 * tracking progress in a version table. A run reads the application's current row from
 * DbVersionTableDao and fetches the sorted scripts from the DbScriptAccessor. It skips those
 * already applied, then parses each remaining script that is generic or meant for the configured
 * environment with SqlParser, and hands the parts and the row to ScriptRunner. One DbVersionRow
 * object is carried through the whole run; ScriptRunner writes it back after each transaction. Its
 * status decides both where a run starts and whether the next script inserts a new row or updates
 * one. Only scriptEncoding has a default; the collaborators must be set before use.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import eu.sydario.commons.core.sqlupgrader.DbScript;
import eu.sydario.commons.core.sqlupgrader.DbScriptAccessor;
import eu.sydario.commons.core.sqlupgrader.DbUpgrader;
import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionRow;
import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionTableDao;
import eu.sydario.commons.core.sqlupgrader.impl.db.VersionStatus;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.util.comparator.NullSafeComparator;

/**
 * Implementation of DbUpgrader.
 * 
 */
public class DbUpgraderImpl implements DbUpgrader {

    /**
     * Charset used to decode each script file before SqlParser reads it.
     */
    private String scriptEncoding = "UTF-8";

    /**
     * Key for reading the current row; it is also copied into a newly created row.
     */
    private String application = null;

    /**
     * An empty string is treated as no environment; see getCurrentEnvironment.
     */
    private String environment = null;

    private ScriptRunner scriptRunner;

    private DbScriptAccessor scriptAccessor;

    private DbVersionTableDao versionTableDao;

    private SqlParser sqlParser;

    private static final Logger log = Logger.getLogger(DbUpgraderImpl.class);

    /**
     * @param versionTableDao
     *            the versionTableDao to set
     */
    public void setVersionTableDao(DbVersionTableDao versionTableDao) {
        this.versionTableDao = versionTableDao;
    }

    /**
     * @param scriptAccessor
     *            the scriptAccessor to set
     */
    public void setScriptAccessor(DbScriptAccessor scriptAccessor) {
        this.scriptAccessor = scriptAccessor;
    }

    /**
     * @param scriptEncoding
     *            the scriptEncoding to set
     */
    public void setScriptEncoding(String scriptEncoding) {
        this.scriptEncoding = scriptEncoding;
    }

    /**
     * @param scriptRunner
     *            the scriptRunner to set
     */
    public void setScriptRunner(ScriptRunner scriptRunner) {
        this.scriptRunner = scriptRunner;
    }

    /**
     * 
     * @param application
     *            Set the application string to be considered by this object.
     */
    public void setApplication(String application) {
        this.application = application;
    }

    /**
     * 
     * @param environment
     *            Environment string (such as dev, test, prod) to be treated as
     *            valid for this object.
     */
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    /**
     * 
     * @param sqlParser
     *            a custom parser that will be used by this object.
     */
    public void setSqlParser(SqlParser sqlParser) {
        this.sqlParser = sqlParser;
    }

    @Override
    public String getCurrentVersion() {
        // Each getter reads the row afresh from the DAO and returns null when the application has
        // no row yet.
        DbVersionRow row = versionTableDao.getCurrentVersion(application);
        if (row == null) {
            return null;
        }
        return row.getVersion();
    }

    @Override
    public Date getCurrentVersionTimestamp() {
        DbVersionRow row = versionTableDao.getCurrentVersion(application);
        if (row == null) {
            return null;
        }
        return row.getUpdateDate();
    }

    @Override
    public String getCurrentVersionStatus() {
        DbVersionRow row = versionTableDao.getCurrentVersion(application);
        if (row == null) {
            return null;
        }
        return row.getStatus().name();
    }

    @Override
    public String getCurrentEnvironment() {
        // Normalises an empty environment to null, so with no environment set only scripts without
        // an @environment suffix run.
        return (environment != null && !environment.isEmpty()) ? environment
                : null;
    }

    @Override
    public void upgradeToNewest() {
        // A null target disables both the target check and the stop condition, so every remaining
        // script runs.
        upgradeToVersion(null);
    }

    @Override
    public void upgradeToVersion(String targetVersion) {
        DbVersionRow versionRow = versionTableDao.getCurrentVersion(application);
        // No row means nothing has run yet; the new row has null version and status, so
        // positioning starts at the first script and ScriptRunner inserts rather than updates.
        if (versionRow == null) {
            versionRow = new DbVersionRow();
            versionRow.setApplication(application);
        }
        List<DbScript> scripts = scriptAccessor.getScripts();
        Iterator<DbScript> scriptIterator = setIteratorToVersion(versionRow,
                scripts);
        // Runs after positioning, so a database already past every script fails there first; an
        // unknown target then fails before any script runs.
        assertContainsVersion(scripts, targetVersion);
        while (scriptIterator.hasNext()) {
            DbScript script = scriptIterator.next();
            // Versions compare as strings: with scripts sorted "1", "10", "2", "3" and target "2",
            // the loop runs 1, 10 and 2 and stops at 3.
            if (targetVersion!=null && script.getVersion().compareTo(targetVersion) > 0) {
                break;
            }
            // A generic script runs everywhere; an environment script runs only when its suffix
            // equals the configured environment exactly.
            if (script.getEnvironment() == null || script.getEnvironment().equals(getCurrentEnvironment())) {
                List<ScriptPart> scriptParts = sqlParser.parse(new EncodedResource(script.getResource(), scriptEncoding));

                // A resumed script keeps its status, info and accumulated duration so ScriptRunner
                // updates the same row; any other script clears status to null, which makes
                // ScriptRunner insert a fresh row, and takes its info from the file-name comment.
                if (!VersionStatus.UNCOMPLETED_TAGGED.equals(versionRow.getStatus())) {
                    versionRow.setDuration(null);
                    versionRow.setStatus(null);
                    versionRow.setInfo(script.getComment());
                }
                // Set for every script, resumed or not, so the row always names the script being
                // run.
                versionRow.setEnvironment(script.getEnvironment());
                versionRow.setVersion(script.getVersion());
                LogMF.debug(log, "Running script {0}.", script);

                try {
                    // ScriptRunner commits chunk by chunk, so after a failure the earlier scripts
                    // and the committed chunks of this one stay applied, and the last row written
                    // decides where the next run starts.
                    scriptRunner.runScript(scriptParts, versionRow);
                } catch (RuntimeException ex) {
                    LogMF.error(log, "Upgrade of applicaton {0} to version {1} failed.", new Object[] {
                            application, script.getVersion()
                    });
                    // Rethrown so the loop ends; no later script runs after a failure.
                    throw ex;
                }
                LogMF.debug(log, "Script {0} ended.", script);
                LogMF.info(log, "DB for application {0} upgraded to version {1}.", application, script.getVersion());
            } else {
                LogMF.debug(log, "Skipping script {0} targeted for another environment.", script);
            }
        }

    }

    private void assertContainsVersion(List<DbScript> scripts,
            String targetVersion) {
        // Requires an exact string match: with scripts "1", "2", "3", target "2" passes while
        // "2.0" throws a RuntimeException without a message.
        if (targetVersion == null) {
            return;
        }
        for (DbScript script : scripts) {
            if (script.getVersion().equals(targetVersion)) {
                return;
            }
        }
        throw new RuntimeException();
    }

    /**
     * Returns the scripts still to run, in sorted order. With scripts 1, 2, 3 and a row at version
     * 2, a completed row starts at 3, while an UNCOMPLETED_TAGGED row starts again at 2 to resume
     * it. A row at the last version and completed yields an empty iterator. The row is placed by
     * its version, then its environment with null first, the order DirectoryDbScriptAccessor
     * sorts in, so a completed generic row of 2 starts at 2@dev.
     */
    private Iterator<DbScript> setIteratorToVersion(DbVersionRow versionRow,
            List<DbScript> scripts) {
        String version = versionRow.getVersion();
        boolean uncompleted = VersionStatus.UNCOMPLETED_TAGGED
                .equals(versionRow.getStatus());
        // Counts the scripts that precede the start point; the returned iterator begins at this
        // index.
        int first = 0;

        // A row with no version, as for a new application, starts at the first script; an empty
        // script list yields an empty iterator.
        if (version != null && !scripts.isEmpty()) {
            Iterator<DbScript> it = scripts.iterator();
            String lastScriptVersion = null;
            while (it.hasNext()) {
                DbScript script = it.next();
                lastScriptVersion = script.getVersion();
                int order = lastScriptVersion.compareTo(version);
                if (order == 0) {
                    // Version ties fall to the environment, so the row's own script is found among
                    // several of one version.
                    order = NullSafeComparator.NULLS_LOW.compare(script.getEnvironment(), versionRow.getEnvironment());
                }
                if ((uncompleted && order == 0) || order > 0) {
                    break;
                }
                first++;
            }
            // lastScriptVersion is the script where the loop stopped, or the last script if it ran
            // off the end, and only the latter can be lower than the row; with scripts "1", "2"
            // and a row at "3" it is "2", so a database ahead of its scripts throws.
            if (lastScriptVersion.compareTo(version) < 0) {
                throw new RuntimeException();
            }
        }
        return scripts.subList(first, scripts.size()).iterator();
    }
}
