/*
 * Builds a fully wired DbUpgraderImpl from settings injected through setters. Each getDbUpgrader
 * call first checks that a DataSource and a non-empty application are set. It then creates a fresh
 * version-table DAO, directory script accessor, parser, chunker and runner. The one DAO instance
 * is shared by the runner, which writes rows, and the upgrader, which reads them. Only the
 * transaction manager and template are built earlier, in setDataSource, and every upgrader this
 * factory returns reuses them.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import eu.sydario.commons.core.sqlupgrader.DbScriptAccessor;
import eu.sydario.commons.core.sqlupgrader.DbUpgrader;
import eu.sydario.commons.core.sqlupgrader.DbUpgraderFactory;
import eu.sydario.commons.core.sqlupgrader.StatementStringReplacer;
import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionTableDao;

import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.Validate;
import org.springframework.core.io.AbstractResource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class DefaultDbUpgraderFactory implements DbUpgraderFactory {

	private DataSource dataSource;

	private AbstractResource directoryResource;

	private String application;

	private String environment;

	private String sqlScriptsPath;
	
	private String sqlScriptsDialect;

	private Boolean autoTagAroundDLL;

	private Integer autoTagAfterUpdates;
	
    private TransactionTemplate txTemplate;

    private PlatformTransactionManager txManager;
	
	private List<StatementStringReplacer> replacers;

	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// Built here rather than in getDbUpgrader, so the transaction manager and template always
		// follow the latest DataSource set.
		txManager = new DataSourceTransactionManager(dataSource);
		txTemplate = new TransactionTemplate(txManager);
	}

	/**
	 * @param directoryResource the directoryResource to set
	 */
	public void setDirectoryResource(AbstractResource directoryResource) {
		this.directoryResource = directoryResource;
	}

	/**
	 * @param application the application to set
	 */
	public void setApplication(String application) {
		this.application = application;
	}

	/**
	 * @param environment the environment to set
	 */
	public void setEnvironment(String environment) {
		this.environment = environment;
	}

    /**
     * @param sqlScriptsPath the sqlScriptsPath to set
     */
    public void setSqlScriptsPath(String sqlScriptsPath) {
        this.sqlScriptsPath = sqlScriptsPath;
    }
    
    /**
     * @param sqlScriptsDialect the sqlScriptsDialect to set
     */
    public void setSqlScriptsDialect(String sqlScriptsDialect) {
        this.sqlScriptsDialect = sqlScriptsDialect;
    }

    /**
	 * @param autoTagAfterUpdates the autoTagAfterUpdates to set
	 */
	public void setAutoTagAfterUpdates(Integer autoTagAfterUpdates) {
		this.autoTagAfterUpdates = autoTagAfterUpdates;
	}

	/**
	 * @param autoTagAroundDLL the autoTagAroundDLL to set
	 */
	public void setAutoTagAroundDLL(Boolean autoTagAroundDLL) {
		this.autoTagAroundDLL = autoTagAroundDLL;
	}

	/**
	 * @param replacers the replacers to set
	 */
	public void setReplacers(List<StatementStringReplacer> replacers) {
		this.replacers = replacers;
	}

	@Override
	public DbUpgrader getDbUpgrader() {
		validateInputs();
		// sqlScriptsPath and sqlScriptsDialect go only to the DAO and are not checked here.
		DbVersionTableDao versionTableDao = new DbVersionTableDao(dataSource, sqlScriptsPath, sqlScriptsDialect);
		DbUpgraderImpl upgrader = new DbUpgraderImpl();

		// The directory resource is not checked here; DirectoryDbScriptAccessor validates it each
		// time scripts are listed.
		DbScriptAccessor scriptAccessor = new DirectoryDbScriptAccessor(directoryResource);
		upgrader.setScriptAccessor(scriptAccessor);

		ScriptRunner runner = new ScriptRunner();
		runner.setDataSource(dataSource);
		// Every chunk the runner commits goes through this template, built over the same
		// DataSource the DAO receives.
		runner.setTransactionTemplate(txTemplate);
		runner.setVersionTable(versionTableDao);

		SqlParser sqlParser = new SqlParser();
		// Replacers are handed to the parser as set, without a null check.
		sqlParser.setReplacers(replacers);
		upgrader.setSqlParser(sqlParser);

		ScriptTransactionChunker chunker = new ScriptTransactionChunker();
		// Null settings leave the chunker's defaults, DDL tagging on and a cut after 500
		// statements; the factory's autoTagAroundDLL feeds the chunker's setAutoTagAroundDDL.
		if(autoTagAroundDLL != null) {
			chunker.setAutoTagAroundDDL(autoTagAroundDLL);
		}
		if(autoTagAfterUpdates != null) {
			chunker.setAutoTagAfterUpdates(autoTagAfterUpdates);
		}
		runner.setTxChunker(chunker);
		upgrader.setScriptRunner(runner);
		upgrader.setApplication(application);
		// A null or empty environment makes the upgrader run only scripts without an environment
		// suffix.
		upgrader.setEnvironment(environment);
		upgrader.setVersionTableDao(versionTableDao);

		return upgrader;
	}

	private void validateInputs() {
		// Validate throws IllegalArgumentException, so a null DataSource or a null or empty
		// application fails before anything is built.
		Validate.notNull(dataSource);
		Validate.notEmpty(application);
	}

}
