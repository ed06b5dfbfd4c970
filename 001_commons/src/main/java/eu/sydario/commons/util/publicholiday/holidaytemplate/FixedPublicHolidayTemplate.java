package eu.sydario.commons.util.publicholiday.holidaytemplate;

import eu.sydario.commons.util.publicholiday.DayAndMonth;

/**
 * Class for holidays that are every year on same date
 *
 */
public final class FixedPublicHolidayTemplate extends PublicHolidayTemplate{

	private DayAndMonth holidayDayAndMonth;

	/**
	 * Fixed publicholidaytemplate constructor
	 *
	 * @param name 	Holiday name
	 * @param code 	Holiday ID
	 * @param holidayDayAndMonth  Holiday date;
	 */
	public FixedPublicHolidayTemplate(String name, String code, DayAndMonth holidayDayAndMonth) {
		super(name, code);
		this.holidayDayAndMonth = holidayDayAndMonth;
	}

	@Override
	public DayAndMonth getHolidayDayAndMonthInYear(int year) {
		// The year is ignored. Every call returns the same DayAndMonth given to the constructor,
		// which may be null.
		return holidayDayAndMonth;
	}
}
