/*
 * Lists the SQL scripts in one directory and reads a version, an optional environment and an
 * optional comment from each file name. It returns them sorted by version and then environment,
 * with generic scripts first. DbUpgraderImpl relies on this order to find where to start. A file
 * whose name does not fit the pattern, or two files with the same version and environment, make
 * the whole listing fail.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import eu.sydario.commons.core.sqlupgrader.DbScript;
import eu.sydario.commons.core.sqlupgrader.DbScriptAccessor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.Validate;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.comparator.NullSafeComparator;

public class DirectoryDbScriptAccessor implements DbScriptAccessor {

    private AbstractResource resource;

    /**
     * Group 1 is the version, group 3 the environment after "@", group 5 the comment after "_" or
     * "-"; "1.2@dev_add-users.sql" gives "1.2", "dev", "add-users", and "3.sql" gives "3" with no
     * environment or comment.
     */
    private static final Pattern PATTERN = Pattern
            .compile("([0-9a-zA-Z.]+)(@([a-zA-Z0-9]+))?([_-](.+))?.sql");

    private static final Logger log = Logger
            .getLogger(DirectoryDbScriptAccessor.class);

    /**
     * Compares version strings, then environments with null first; the comment plays no part, so
     * "2.sql" and "2_fix.sql" are duplicates and sorting fails with IllegalArgumentException.
     */
    private static final Comparator<DbScript> SCRIPT_COMPARATOR = new Comparator<DbScript>() {

        private NullSafeComparator<String> envComparator = NullSafeComparator.NULLS_LOW;

        @Override
        public int compare(DbScript o1, DbScript o2) {
            int result = o1.getVersion().compareTo(o2.getVersion());
            if (result != 0) {
                return result;
            }
            result = envComparator.compare(o1.getEnvironment(), o2
                    .getEnvironment());
            Validate.isTrue(result != 0, "Cannot order scripts, duplicate: "
                    + o1);
            return result;
        }

    };

    /**
     * Create scripts accessor for scripts under given resource.
     * 
     * @param resource
     *            folder with scripts
     */
    public DirectoryDbScriptAccessor(AbstractResource resource) {
        this.resource = resource;
    }

    @Override
    public List<DbScript> getScripts() {
        File[] files = null;
        try {
            // An IOException while resolving the directory becomes an unchecked RuntimeException;
            // a path that is not a directory fails Validate with IllegalArgumentException.
            File dir = resource.getFile();
            Validate.isTrue(dir.isDirectory());
            files = dir.listFiles();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        List<DbScript> result = new ArrayList<DbScript>(files.length);
        for (File file : files) {
            // Subdirectories are skipped; every other entry must be named as a script.
            if (!file.isDirectory()) {
                FileSystemResource resource = new FileSystemResource(file);
                DbScript script = getScriptFromFileName(file.getName());
                script.setResource(resource);
                result.add(script);
            }
        }
        Collections.sort(result, SCRIPT_COMPARATOR);
        LogMF.debug(log, "Loaded scripts: {0}", result);
        return result;
    }

    protected DbScript getScriptFromFileName(String fileName) {
        DbScript result = new DbScript();
        Matcher m = PATTERN.matcher(fileName);
        // matches() needs the whole name to fit, so one stray file stops the listing with "Wrong
        // file name".
        Validate.isTrue(m.matches(), "Wrong file name: " + fileName);
        result.setVersion(m.group(1));
        result.setEnvironment(m.group(3));
        result.setComment(m.group(5));
        return result;
    }

}
