/*
 * Declares one method that supplies a DbUpgrader instance.
 */
package eu.sydario.commons.core.sqlupgrader;

public interface DbUpgraderFactory {
	
	public DbUpgrader getDbUpgrader();
}
