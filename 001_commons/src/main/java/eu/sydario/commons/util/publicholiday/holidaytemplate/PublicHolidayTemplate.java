package eu.sydario.commons.util.publicholiday.holidaytemplate;

import eu.sydario.commons.util.publicholiday.DayAndMonth;

/**
 * Pattern of a public holiday, giving its date in any year
 *
 */
public abstract class PublicHolidayTemplate {

	private final String name;

	private final String code;

	/**
	 * @param name 	Holiday name
	 * @param code 	Holiday ID
	 */
	public PublicHolidayTemplate(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public abstract DayAndMonth getHolidayDayAndMonthInYear(int year);
}
