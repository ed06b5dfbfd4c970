package eu.sydario.commons.core.sqlupgrader;

import org.springframework.core.io.Resource;

/**
 * One upgrade script: its version, the environment it is limited to (null for all), the comment
 * from its name and the resource holding its SQL.
 */
public class DbScript {

	private String version;

	private String environment;

	private String comment;

	private Resource resource;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}
}
