/*
 * Exercises the SQL upgrader against a fresh H2 in-memory database for each test instance, with
 * scripts written as files into a JUnit temporary folder that the factory reads as its script
 * directory. Each test writes scripts, builds an upgrader from the shared factory settings, runs
 * upgrades and then checks both the application tables and the rows in IBA_DB_VERSION. Together
 * the tests cover version order, environment selection, placeholder replacement, statement
 * splitting, refusal of an unknown target and resuming a failed script.
 */
package eu.sydario.commons.core.sqlupgrader.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import eu.sydario.commons.core.sqlupgrader.DbUpgrader;
import eu.sydario.commons.core.sqlupgrader.StatementStringReplacer;
import eu.sydario.commons.core.sqlupgrader.impl.db.DbVersionTableDao;
import eu.sydario.commons.core.sqlupgrader.impl.replace.PlaceholderReplacer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;

public class DbUpgraderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final JdbcDataSource dataSource = new JdbcDataSource();

	private final JdbcTemplate jdbc = new JdbcTemplate(dataSource);

	public DbUpgraderTest() {
		// The nanoTime suffix gives each instance its own database, so tests do not see each
		// other's tables, and DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the
		// separate connections the data source opens.
		dataSource.setURL("jdbc:h2:mem:upgrader" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
	}

	private void script(String name, String sql) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name));
		out.write(sql.getBytes("UTF-8"));
		out.close();
	}

	private DbUpgrader upgrader() {
		return factory().getDbUpgrader();
	}

	private DefaultDbUpgraderFactory factory() {
		DefaultDbUpgraderFactory factory = new DefaultDbUpgraderFactory();
		factory.setDataSource(dataSource);
		factory.setApplication("app");
		factory.setEnvironment("DEV");
		factory.setDirectoryResource(new FileSystemResource(folder.getRoot()));
		// Every ${table} in a script becomes ITEM before it runs, which the first test relies on
		// to create the ITEM table.
		factory.setReplacers(Collections.<StatementStringReplacer> singletonList(new PlaceholderReplacer("table", "ITEM")));
		return factory;
	}

	private List<Integer> items() {
		return jdbc.queryForList("SELECT ID FROM ITEM ORDER BY ID", Integer.class);
	}

	/** A null target is the newest version, as upgradeToNewest passes it. */
	private static void assertUpgradeFails(DbUpgrader upgrader, String target) {
		// Any RuntimeException counts as the expected failure, while the AssertionError from fail
		// is an Error and so still escapes the catch.
		try {
			upgrader.upgradeToVersion(target);
			fail("upgraded to " + target);
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void runsScriptsInVersionOrderForTheEnvironment() throws Exception {
		script("01_init.sql", "CREATE TABLE ${table} (ID INT PRIMARY KEY);\n\nINSERT INTO ${table} VALUES (1);\n");
		// The PROD script of version 01 must be skipped in DEV, which the final ID list proves by
		// lacking 90.
		script("01@PROD.sql", "INSERT INTO ITEM VALUES (90);");
		script("02_more.sql", "--#---\nINSERT INTO ITEM VALUES (2);");
		script("02@DEV_dev.sql", "--#INFO dev data\nCREATE TABLE DEVONLY (X INT);\nINSERT INTO DEVONLY VALUES (2);");
		// The semicolon and apostrophe in the comment and the semicolon inside the literal must
		// not split the statement, and LENGTH('a;b') evaluates to 3, giving the third row.
		script("03.sql", "-- the item's third row; a comment\nINSERT INTO ITEM VALUES (LENGTH('a;b'));");
		DbUpgrader upgrader = upgrader();
		assertNull(upgrader.getCurrentVersion());

		upgrader.upgradeToVersion("02");
		assertEquals("02", upgrader.getCurrentVersion());
		assertEquals("COMPLETED", upgrader.getCurrentVersionStatus());
		assertEquals("DEV", upgrader.getCurrentEnvironment());
		assertNotNull(upgrader.getCurrentVersionTimestamp());
		assertEquals("dev data", jdbc.queryForObject("SELECT INFO FROM IBA_DB_VERSION WHERE ENVIRONMENT = 'DEV'", String.class));
		// Version 02 gets two rows, one for the common script and one for the DEV script.
		assertEquals(asList("COMPLETED", "COMPLETED"), jdbc.queryForList("SELECT STATUS FROM IBA_DB_VERSION WHERE VERSION = '02'", String.class));
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM DEVONLY"));
		assertEquals("DEV", new DbVersionTableDao(dataSource).getCurrentVersion("app").getEnvironment());
		assertEquals("init", jdbc.queryForObject("SELECT INFO FROM IBA_DB_VERSION WHERE VERSION = '01'", String.class));
		assertEquals(asList(1, 2), items());

		upgrader.upgradeToNewest();
		assertEquals("03", upgrader.getCurrentVersion());
		assertEquals(asList(1, 2, 3), items());
		// A second upgrade with nothing newer must leave the rows unchanged rather than rerun
		// scripts.
		upgrader.upgradeToNewest();
		assertEquals(asList(1, 2, 3), items());
	}

	@Test
	public void refusesTargetVersionWithoutScript() throws Exception {
		script("01.sql", "CREATE TABLE ITEM (ID INT)");
		assertUpgradeFails(upgrader(), "05");
		// The failed attempt records no version row at all.
		assertEquals(0, jdbc.queryForInt("SELECT COUNT(*) FROM IBA_DB_VERSION"));
	}

	@Test
	public void resumesAfterTagOrAutomaticChunk() throws Exception {
		script("01.sql", "CREATE TABLE ITEM (ID INT PRIMARY KEY);\nINSERT INTO ITEM VALUES (1);\n--#TAG first \n"
				+ "INSERT INTO ITEM VALUES (2);\nINSERT INTO MISSING VALUES (1);\nINSERT INTO ITEM VALUES (3);");
		script("02.sql", "CREATE TABLE OTHER (ID INT);\nINSERT INTO OTHER VALUES (1);\nINSERT INTO ABSENT VALUES (1);\n--#TAG end\n");
		// The environment's script of 02 fails after a chunk, the one of 03 in its first chunk.
		script("02@DEV.sql", "CREATE TABLE DEVONLY (ID INT);\nINSERT INTO LOST VALUES (1);\nINSERT INTO DEVONLY VALUES (7);");
		script("03.sql", "INSERT INTO ITEM VALUES (4);");
		script("03@DEV.sql", "INSERT INTO VOID VALUES (1);\nINSERT INTO ITEM VALUES (7);");
		DbUpgrader upgrader = upgrader();
		// Each pass fails at the next missing table in script order, MISSING in 01, ABSENT in 02,
		// LOST in 02@DEV and VOID in 03@DEV, then creates it so the next pass gets one step
		// further.
		for (String table : new String[] { "MISSING", "ABSENT", "LOST", "VOID" }) {
			assertUpgradeFails(upgrader, null);
			jdbc.execute("CREATE TABLE " + table + " (ID INT)");
		}
		upgrader.upgradeToNewest();
		assertEquals("03", upgrader.getCurrentVersion());
		// Five rows are expected: 01, 02, 02@DEV, 03 and 03@DEV.
		assertEquals(Collections.nCopies(5, "COMPLETED"), jdbc.queryForList("SELECT STATUS FROM IBA_DB_VERSION", String.class));
		// ID is a primary key, so replaying the first INSERT after the tag would fail, and each ID
		// appears once.
		assertEquals(asList(1, 2, 3, 4, 7), items());
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM OTHER"));
		assertEquals(asList(7), jdbc.queryForList("SELECT ID FROM DEVONLY", Integer.class));
	}

	@Test
	public void resumesAfterChunkOfCountedStatements() throws Exception {
		// The tag of the first chunk holds only the first 1900 characters of its last statement.
		script("01.sql", "CREATE TABLE ITEM (ID INT PRIMARY KEY);\nINSERT INTO ITEM VALUES (LENGTH('"
				+ StringUtils.repeat("x", 1900) + "') - 1899);\nINSERT INTO GONE VALUES (1);\nINSERT INTO ITEM VALUES (2);");
		DefaultDbUpgraderFactory factory = factory();
		factory.setAutoTagAroundDLL(false);
		// With DDL tagging off, a chunk closes after two statements, so CREATE and the first
		// INSERT form the chunk that is kept when GONE is missing, as the list of only ID 1 shows.
		factory.setAutoTagAfterUpdates(2);
		DbUpgrader upgrader = factory.getDbUpgrader();
		assertUpgradeFails(upgrader, null);
		assertEquals(asList(1), items());
		jdbc.execute("CREATE TABLE GONE (ID INT)");
		upgrader.upgradeToNewest();
		assertEquals("COMPLETED", upgrader.getCurrentVersionStatus());
		assertEquals(asList(1, 2), items());
	}
}
