package eu.sydario.commons.util.publicholiday.dateprovider;

import eu.sydario.commons.util.publicholiday.DayAndMonth;

/**
 * Holiday and yearly provider interface
 *
 */

public interface PublicHolidayDateProvider {
	/**
	 * Provides information about date
	 *
	 * @param year
	 * @return date of the holiday in the given year
	 */
	public DayAndMonth getPublicHolidayDayAndMonthInYear(int year);
}
