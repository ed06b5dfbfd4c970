/*
 * Holds one public holiday's display name, code and concrete date; the fields are final, yet
 * getDate hands out the stored Date object itself, not a copy.
 */
package eu.sydario.commons.util.publicholiday;

import java.util.Date;

/**
 * A public holiday on a concrete date.
 */
public class PublicHoliday {

	private final String name;

	private final String code;

	private final Date date;

	public PublicHoliday(String name, String code, Date date) {
		this.name = name;
		this.code = code;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public Date getDate() {
		return date;
	}
}
