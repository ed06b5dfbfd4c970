package eu.sydario.commons.core.sqlupgrader.impl.db;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.util.FileCopyUtils;

/**
 * Access to IBA_DB_VERSION table.
 */
public class DbVersionTableDao {
	private SimpleJdbcTemplate template;
	private Map<String, String> sqlStatements;
	private String sqlScriptsPath;
	private String sqlScriptsDialect;
	
	private static final Logger log = Logger.getLogger(DbVersionTableDao.class);
	
	/**
	 * Constructor. Resource path of sql scripts is <tt>eu/sydario/commons/core/sqlupgrader/impl/db/</tt>.
	 * @param dataSource datasource to query DB.
	 */
	public DbVersionTableDao(DataSource dataSource) {
		this(dataSource, null, null);
	}
	
	/**
	 * Constructor with specification of directory with sql scripts.
	 * @param dataSource datasource to query DB.
	 * @param sqlScriptsPath path to SQL scripts (specfied by ClasspathResource)
	 * @param sqlScriptsDialect name of subdirectory with SQL scripts in the default script path. Ignored when sqlScriptsPath is set.
	 */
	public DbVersionTableDao(DataSource dataSource, String sqlScriptsPath, String sqlScriptsDialect) {
		this.sqlScriptsPath = sqlScriptsPath;
		this.sqlScriptsDialect = sqlScriptsDialect;
		this.template = new SimpleJdbcTemplate(dataSource);
		// All four scripts are read here, so a missing one fails construction with a
		// RuntimeException.
		loadStatements();
	}
	
	/**
	 * Gets all versions for application.
	 */
	public List<DbVersionRow> getVersions(String application) {
		return template.query(sqlStatements.get("getAll"), new BeanPropertyRowMapper<DbVersionRow>(DbVersionRow.class), new Object[] {application});
	}
	
	/**
	 * Get current version for application.
	 * @param application name of application
	 * @return current version or null if the version was not filled already into the table.
	 */
	public DbVersionRow getCurrentVersion(String application) {
	    try {
    		List<DbVersionRow> versions = getVersions(application);
    		// The first row is taken as current, so which row that is depends on the ordering in
    		// getAllVersions.sql.
    		return versions.isEmpty() ? null : versions.get(0);
	    } catch (DataAccessException ex) {
	        // Any DataAccessException is taken to mean the table is absent, so the table is
	        // created and null returned.
	        createVersionTable();
	        return null;
	    }
	}
	
	/**
	 * Inserts row in IBA_DB_VERSION.
	 */
	public void insertRow(DbVersionRow row) {
		LogMF.debug(log, "Inserting IBA_DB_VERSION row {0}.", row);
		// Argument order must match the placeholders in insertIntoVersionTable.sql. The status is
		// stored as its enum name.
		template.update(sqlStatements.get("insert"),
				row.getApplication(),
				row.getEnvironment(),
				row.getVersion(),
				row.getInfo(),
				row.getTag(),
				row.getUpdateDate(),
				row.getStatus().name(),
				row.getDuration());
	}
	
	/**
	 * Updates row in IBA_DB_VERSION.
	 */
	public void updateRow(DbVersionRow row) {
		LogMF.debug(log, "Updating IBA_DB_VERSION row {0}.", row);
		// Argument order must match updateVersionTable.sql. Application and version come last and,
		// with the UNCOMPLETED_TAGGED status named in the SQL, select the row.
		int changedRows = template.update(sqlStatements.get("update"),
				row.getDuration(),
				row.getStatus().name(),
				row.getUpdateDate(),
				row.getTag(),
				row.getInfo(),
				row.getApplication(),
				row.getVersion());
		
		// Exactly one row must change; zero or several throw IllegalArgumentException.
		Validate.isTrue(1 == changedRows, "No row changed for DB update");
	}
	
	private void createVersionTable() {
		log.debug("Creating table IBA_DB_VERSION");
		template.update(sqlStatements.get("create"));
	}
	
	private void loadStatements() {
		sqlStatements = new HashMap<String, String>();
		// The default path is this package as a resource path, e.g.
		// "eu/sydario/commons/core/sqlupgrader/impl/db".
		String path = StringUtils.replaceChars(this.getClass().getPackage().getName(),'.','/');
		
		// An explicit path wins and the dialect is then ignored. A dialect "x" alone gives
		// ".../impl/db/x".
		if (StringUtils.isNotEmpty(sqlScriptsPath)) {
			path = sqlScriptsPath;
		} else if (StringUtils.isNotEmpty(sqlScriptsDialect)) {
			path += "/"+sqlScriptsDialect;
		}

		put("create", path +"/createVersionTable.sql");
		put("insert", path +"/insertIntoVersionTable.sql");
		put("update", path +"/updateVersionTable.sql");
		put("getAll", path +"/getAllVersions.sql");
	}

	private void put(String name, String path) {
		Resource r = new ClassPathResource(path);
		try {
			// Without a charset argument, the reader uses the platform default encoding.
			String s = FileCopyUtils.copyToString(new InputStreamReader(r.getInputStream()));
			sqlStatements.put(name, s);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
