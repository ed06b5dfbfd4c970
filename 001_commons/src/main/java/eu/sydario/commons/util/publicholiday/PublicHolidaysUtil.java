package eu.sydario.commons.util.publicholiday;

import eu.sydario.commons.util.publicholiday.exception.PublicHolidayXMLParseException;
import eu.sydario.commons.util.publicholiday.holidaytemplate.PublicHolidayTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Util for checking if specified date is public holiday or working day.
 *
 */
public final class PublicHolidaysUtil {

	private static final Map<String, List<PublicHolidayTemplate>> parsedPublicHolidayDefinitions = new HashMap<String, List<PublicHolidayTemplate>>();
	private final List<PublicHolidayTemplate> parsedPublicHolidayDefinitionsForCountry;
	private final String countryCode;

	private PublicHolidaysUtil(List<PublicHolidayTemplate> parsedPublicHolidayDefinitionsForCountry, String countryCode) {
		this.parsedPublicHolidayDefinitionsForCountry = parsedPublicHolidayDefinitionsForCountry;
		this.countryCode = countryCode;
	}

	public static synchronized PublicHolidaysUtil getInstance(String countryCode) throws PublicHolidayXMLParseException {
		List<PublicHolidayTemplate> templates = parsedPublicHolidayDefinitions.get(countryCode);

		if (templates == null) {
			templates = new PublicHolidayXMLReader().readXMLHolidayDefinitionForCountry(countryCode);
			templates = Collections.unmodifiableList(templates);
			parsedPublicHolidayDefinitions.put(countryCode, templates);
		}

		return new PublicHolidaysUtil(templates, countryCode);
	}

	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Checks if given date is working day.
	 *
	 * Returns true if given date is not weekend or public holiday, false otherwise.
	 *
	 * @param date date to check
	 * @return true if day is working day, false otherwise
	 */
	public boolean isWorkingDay(Date date) {
		return !isWeekend(date) && !isPublicHoliday(date);
	}

	/**
	 * Checks if given date is weekend (Saturday or Sunday).
	 *
	 * @param date date to check
	 * @return true if day is weekend, false otherwise
	 */
	public boolean isWeekend(Date date) {
		Calendar dateCal = getCalendarWithZeroTime(date);
		int dayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
		return (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY);
	}

	/**
	 * Checks if given date is public holiday.
	 *
	 * @param date date to check
	 * @return true if day is public holiday, false otherwise
	 */
	public boolean isPublicHoliday(Date date) {
		Calendar dateCal = getCalendarWithZeroTime(date);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(dateCal.getTimeInMillis());
		tomorrow.add(Calendar.DATE, 1);

		List<PublicHoliday> holidays = getPublicHolidays(dateCal, tomorrow);

		return !holidays.isEmpty();
	}

	/**
	 * Returns name and code of public holiday in given date.
	 *
	 * @param date date to check
	 * @return name and code of public holiday in given date if any public holiday occurs in this date,
	 * null otherwise.
	 */
	public PublicHoliday getPublicHoliday(Date date) {
		Calendar fromCal = getCalendarWithZeroTime(date);
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(fromCal.getTime());
		toCal.add(Calendar.DATE, 1);

		List<PublicHoliday> holidays = getPublicHolidays(fromCal, toCal);

		if (holidays.isEmpty()) {
			return null;
		} else {
			return holidays.get(0);
		}
	}


	/**
	 * Returns public holidays names, codes and dates between given dates.
	 *
	 * @param from start date
	 * @param to end date
	 * @return public holidays names, codes and dates between given dates
	 */
	public List<PublicHoliday> getPublicHolidays(Date from, Date to) {
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(from);
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(to);

		return getPublicHolidays(fromCal, toCal);
	}

	/**
	 * Returns public holidays names, codes and dates between given dates.
	 *
	 * @param from start date
	 * @param to end date
	 * @return public holidays names, codes and dates between given dates
	 */
	public List<PublicHoliday> getPublicHolidays(Calendar from, Calendar to) {
		if (from.after(to)) {
			throw new IllegalArgumentException("Wrong parameters. Date from is after date to");
		}

		List<PublicHoliday> result = new ArrayList<PublicHoliday>();
		int fromYear = from.get(Calendar.YEAR);
		int toYear = to.get(Calendar.YEAR);

		for (int i = fromYear; i <= toYear; i++) {
			result.addAll(getPublicHolidaysInYear(i, from, to));
		}

		return result;
	}

	private List<PublicHoliday> getPublicHolidaysInYear(int year, Calendar from, Calendar to) {
		List<PublicHoliday> result = new ArrayList<PublicHoliday>();

		for (PublicHolidayTemplate publicHolidayTemplate : parsedPublicHolidayDefinitionsForCountry) {
			DayAndMonth holidayDayAndMonth = publicHolidayTemplate.getHolidayDayAndMonthInYear(year);
			Calendar holidayDate = getCalendarWithZeroTime(holidayDayAndMonth.getDay(), holidayDayAndMonth.getMonth(), year);

			if (isHolidayDateInRange(holidayDate, from, to)) {
				result.add(new PublicHoliday(publicHolidayTemplate.getName(), publicHolidayTemplate.getCode(), holidayDate.getTime()));
			}
		}

		return result;
	}

	private boolean isHolidayDateInRange(Calendar date, Calendar from, Calendar to) {
		return (date.after(from) || date.equals(from)) && date.before(to);
	}

	private Calendar getCalendarWithZeroTime(int day, int month, int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

		return calendar;
	}

	private Calendar getCalendarWithZeroTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

		return calendar;
	}
}
