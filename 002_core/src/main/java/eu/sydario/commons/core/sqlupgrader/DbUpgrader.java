package eu.sydario.commons.core.sqlupgrader;

import java.util.Date;

/**
 * Reports the database environment, version and status, and applies scripts forward. Both upgrade
 * methods include the target version and never move the database to an older version.
 */
public interface DbUpgrader {
	
	/**
	 * Return env. name (usually DEV, QA, etc).
	 */
	public String getCurrentEnvironment();
	
	/**
	 * Returns version until which all scripts was upgraded.
	 */
	public String getCurrentVersion();
	
	/**
	 * Return current version timestamp - date of last successful update.
	 */
	public Date getCurrentVersionTimestamp();
	
	/**
	 * Return current version status (SUCCESSFUL, BEANS_VALIDATION_CHANGES_FAIL, ...)
	 */
	public String getCurrentVersionStatus();
	
	/**
	 * Update database for latest version of app. Create scripts for all versions between 
	 * last updated version and desired new version (included).
	 */
	public void upgradeToNewest();
	
	/**
	 * Update database up to defined version. May be used for upgrading to older version. CAN NOT BE USED FOR DOWNGRADE!!
	 * Create scripts for all versions between last updated version and desired new version (included).
	 */
	public void upgradeToVersion(String versionTo);
}
