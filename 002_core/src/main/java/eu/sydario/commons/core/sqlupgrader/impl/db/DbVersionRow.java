/*
 * Plain mutable holder with one field per column, whose getters and setters neither check nor copy
 * values.
 */
package eu.sydario.commons.core.sqlupgrader.impl.db;

import java.util.Date;

/**
 * Row of IBA_DB_VERSION table.
 */
public class DbVersionRow {

	private String application;

	private String environment;

	private String version;

	private String info;

	private String tag;

	/**
	 * The same Date instance is stored and handed out, so changing the object a getter returns
	 * changes the row.
	 */
	private Date updateDate;

	private VersionStatus status;

	/**
	 * Boxed, so a row may carry no duration at all, as null.
	 */
	private Integer duration;

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public VersionStatus getStatus() {
		return status;
	}

	public void setStatus(VersionStatus status) {
		this.status = status;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}
}
