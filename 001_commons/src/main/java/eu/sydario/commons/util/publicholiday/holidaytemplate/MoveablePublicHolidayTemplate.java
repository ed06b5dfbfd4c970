package eu.sydario.commons.util.publicholiday.holidaytemplate;

import eu.sydario.commons.util.publicholiday.DayAndMonth;
import eu.sydario.commons.util.publicholiday.dateprovider.PublicHolidayDateProvider;

/**
 * Pattern for holiday which is differ per year by some algorithm
 *
 */

public final class MoveablePublicHolidayTemplate extends PublicHolidayTemplate{

	PublicHolidayDateProvider dateProvider;

	/**
	 * Constructor for publicholidaytemplate
	 *
	 * @param name 	Holiday name
	 * @param code 	Holiday ID
	 * @param dateProvider  Algorith provider;
	 */
	public MoveablePublicHolidayTemplate(String name, String code, PublicHolidayDateProvider dateProvider){
		super(name, code);
		this.dateProvider = dateProvider;
	}

	@Override
	public DayAndMonth getHolidayDayAndMonthInYear(int year) {
		// The provider's year range and exceptions apply unchanged. EasterDateProvider throws
		// outside 1901–2100. A null provider fails here, not at construction.
		return dateProvider.getPublicHolidayDayAndMonthInYear(year);
	}
}
