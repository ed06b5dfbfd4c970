package eu.sydario.commons.core.sqlupgrader;

import java.util.List;

/**
 * Supplies the available DB scripts, each listed with its version.
 */
public interface DbScriptAccessor {
	
	/**
	 * List of available scripts with their versions.
	 */
	public List<DbScript> getScripts();
}
