/*
 * Runs the upgrader end to end: builds a factory over an in-memory H2 database and the db
 * classpath directory, upgrades to the newest version, prints that version with its status and the
 * first greeting row, then prints a working day computed by DateUtils.
 */
package eu.sydario.commons.example;

import eu.sydario.commons.core.sqlupgrader.DbUpgrader;
import eu.sydario.commons.core.sqlupgrader.StatementStringReplacer;
import eu.sydario.commons.core.sqlupgrader.impl.DefaultDbUpgraderFactory;
import eu.sydario.commons.core.sqlupgrader.impl.replace.PlaceholderReplacer;
import eu.sydario.commons.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrades an in-memory H2 database with the scripts in db/, then asks for a Czech working day.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the database alive between connections, so the later
		// JdbcTemplate query still sees the upgraded tables.
		dataSource.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");

		DefaultDbUpgraderFactory factory = new DefaultDbUpgraderFactory();
		factory.setDataSource(dataSource);
		factory.setApplication("example");
		factory.setDirectoryResource(new ClassPathResource("db"));
		// Any ${greeting} in the scripts is replaced by Hello before execution.
		factory.setReplacers(Collections.<StatementStringReplacer> singletonList(new PlaceholderReplacer("greeting", "Hello")));
		DbUpgrader upgrader = factory.getDbUpgrader();
		upgrader.upgradeToNewest();

		System.out.println("Database version: " + upgrader.getCurrentVersion() + " (" + upgrader.getCurrentVersionStatus() + ")");
		System.out.println("Greeting row: " + new JdbcTemplate(dataSource).queryForObject("SELECT TEXT FROM GREETING WHERE ID = ?", String.class, 1));

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The same pattern parses the start date and formats the result of adding one working day.
		System.out.println("Next Czech working day after 2026-12-23: " + format.format(DateUtils.addNWorkingDays(format.parse("2026-12-23"), 1)));
	}
}
