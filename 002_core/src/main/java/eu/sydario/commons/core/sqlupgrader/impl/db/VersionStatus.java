package eu.sydario.commons.core.sqlupgrader.impl.db;

/**
 * Status of version in IBA_DB_VERSION.
 */
public enum VersionStatus {
	/** Version completed */
	COMPLETED,
	/** Uncompleted version tagged */
	UNCOMPLETED_TAGGED
}
