/*
 * Computes calendar boundaries (day, week, month, year), checks and counts date ranges, and moves
 * dates by working days. The day, month and year boundary methods and mergeDateAndTime share one
 * Calendar per thread. The month and year methods call the day methods on that same calendar
 * before reloading it. The week methods and getDaysCount build their own calendars. Working-day
 * methods step one day at a time and ask PublicHolidaysUtil whether each day counts.
 */
package eu.sydario.commons.util;

import eu.sydario.commons.util.publicholiday.PublicHolidaysCountry;
import eu.sydario.commons.util.publicholiday.PublicHolidaysUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	/**
	 * Holds one Calendar per thread in the default zone and locale. Every use starts with setTime,
	 * so no value carries over from an earlier call.
	 */
	private static final ThreadLocal<Calendar> calendars = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		};
	};

	private DateUtils() {
	}

	/**
	 * Returns the start of the day for the given day
	 */
	public static Date getBeginOfDay(Date date) {
		Calendar calendar = calendars.get();
		calendar.setTime(date);
		// Each field is set to its actual minimum, giving 00:00:00.000 of the same calendar day.
		setMinimum(calendar, Calendar.MILLISECOND);
		setMinimum(calendar, Calendar.SECOND);
		setMinimum(calendar, Calendar.MINUTE);
		setMinimum(calendar, Calendar.HOUR_OF_DAY);
		return calendar.getTime();
	}

	/**
	 * Returns the end of the day for the given day
	 */
	public static Date getEndOfDay(Date date) {
		Calendar calendar = calendars.get();
		calendar.setTime(date);
		// The actual maxima are 999 ms, 59 s, 59 min and 23 h, so the result is 23:59:59.999 of
		// the same day.
		setMaximum(calendar, Calendar.MILLISECOND);
		setMaximum(calendar, Calendar.SECOND);
		setMaximum(calendar, Calendar.MINUTE);
		setMaximum(calendar, Calendar.HOUR_OF_DAY);
		return calendar.getTime();
	}

	/**
	 * Returns the begin of the month for the given date
	 */
	public static Date getBeginOfMonth(Date date) {
		Calendar calendar = calendars.get();
		// getBeginOfDay uses this same thread calendar, but it returns a Date before this line
		// loads it again, so the nested call does not disturb this method.
		calendar.setTime(getBeginOfDay(date));
		setMinimum(calendar, Calendar.DAY_OF_MONTH);
		return calendar.getTime();
	}

	/**
	 * Returns the end of the month for the given date
	 */
	public static Date getEndOfMonth(Date date) {
		Calendar calendar = calendars.get();
		calendar.setTime(getEndOfDay(date));
		// getActualMaximum reads the month currently held in the calendar, so February of a leap
		// year gives 29.
		setMaximum(calendar, Calendar.DAY_OF_MONTH);
		return calendar.getTime();
	}

	/**
	 * Returns the begin of the year for the given date
	 */
	public static Date getBeginOfYear(Date date) {
		Calendar calendar = calendars.get();
		calendar.setTime(getBeginOfDay(date));
		// MONTH is reset first, so DAY_OF_MONTH is then reset within January.
		setMinimum(calendar, Calendar.MONTH);
		setMinimum(calendar, Calendar.DAY_OF_MONTH);
		return calendar.getTime();
	}

	/**
	 * Returns the end of the year for the given date
	 */
	public static Date getEndOfYear(Date date) {
		Calendar calendar = calendars.get();
		calendar.setTime(getEndOfDay(date));
		// MONTH must be set before DAY_OF_MONTH so that the day maximum is taken for December (31)
		// rather than for the original month, e.g. 30 for a June date.
		setMaximum(calendar, Calendar.MONTH);
		setMaximum(calendar, Calendar.DAY_OF_MONTH);
		return calendar.getTime();
	}

	/**
	 * Get week's start date
	 */
	public static Date getBeginOfWeek(Date date, Locale locale) {
		// A locale-specific calendar supplies the first day of the week, e.g. Monday in many
		// European locales and Sunday in the US.
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(DateUtils.getBeginOfDay(date));
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		if (weekDay < firstDayOfWeek) {
			// Example with Monday first (2): Sunday (1) moves back 7 - 2 + 1 = 6 days.
			cal.add(Calendar.DAY_OF_MONTH, -1 * (cal.getMaximum(Calendar.DAY_OF_WEEK) - firstDayOfWeek + weekDay));
		} else if (weekDay > firstDayOfWeek) {
			// Example with Monday first (2): Thursday (5) moves back 5 - 2 = 3 days.
			cal.add(Calendar.DAY_OF_MONTH, -1 * (weekDay - firstDayOfWeek));
		}
		return cal.getTime();
	}

	/**
	 * Get week's end date
	 */
	public static Date getEndOfWeek(Date date, Locale locale) {
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(DateUtils.getEndOfDay(date));
		int first = cal.getFirstDayOfWeek();
		int maxDayIndex = cal.getMaximum(Calendar.DAY_OF_WEEK);
		// The last day is the day before the first one. When the week starts on the minimum,
		// Sunday (1), it wraps to Saturday (7).
		int lastDayOfWeek = first > cal.getMinimum(Calendar.DAY_OF_WEEK) ? first - 1 : maxDayIndex;
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		if (weekDay < lastDayOfWeek) {
			// Example with Friday last (6): Wednesday (4) moves forward 6 - 4 = 2 days.
			cal.add(Calendar.DAY_OF_MONTH, lastDayOfWeek - weekDay);
		} else if (weekDay > lastDayOfWeek) {
			// Example with Sunday last (1): Wednesday (4) moves forward 7 - 4 + 1 = 4 days.
			cal.add(Calendar.DAY_OF_MONTH, maxDayIndex - weekDay + lastDayOfWeek);
		}
		return cal.getTime();
	}

	/**
	 * Returns range from the given day starting at the begin of it ending at
	 * the end of it
	 */
	public static DateRange getDayBeginAndEnd(Date date) {
		return new DateRange(getBeginOfDay(date), getEndOfDay(date));
	}

	/**
	 * Needs both ends, and from may equal to.
	 */
	public static boolean isValidFromAndToDateTime(Date from, Date to) {
		return from != null && to != null && !from.after(to);
	}

	public static boolean isValidFromAndToDate(Date from, Date to) {
		if (from != null && to != null) {
			if (!from.after(to)) {
				return true;
			} else {
				// When from is later than to, the pair still passes if to is not before the start
				// of from's day, i.e. both fall on the same day. Example: from 15:00 and to 09:00
				// on the same day gives true.
				return !getBeginOfDay(from).after(to);
			}
		}
		return false;
	}

	/**
	 * A null end of the interval is unbounded on that side, while date itself must not be null.
	 * With includeBorders, a date equal to an end counts as inside.
	 */
	public static boolean isBetween(Date date, DateRange interval, boolean includeBorders) {
		if (includeBorders) {
			return (interval.getFirst() == null || !date.before(interval.getFirst()))
					&& (interval.getSecond() == null || !date.after(interval.getSecond()));
		}
		return (interval.getFirst() == null || date.after(interval.getFirst()))
				&& (interval.getSecond() == null || date.before(interval.getSecond()));
	}

	/**
	 * Counts calendar days inclusively, so a range within one day gives 1 and Monday to Wednesday
	 * gives 3. A range that fails isValidFromAndToDate gives 0.
	 */
	public static int getDaysCount(DateRange range) {
		if (!isValidFromAndToDate(range.getFirst(), range.getSecond()))
			return 0;
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(DateUtils.getEndOfDay(range.getFirst()));
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(DateUtils.getBeginOfDay(range.getSecond()));
		int daysBetween = 1;
		while (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
			// getMaximum is the largest day-of-year of any year (366 in the Gregorian calendar),
			// not of this year, so a step may land past New Year. Each step adds to daysBetween
			// exactly the days it moves startCal, so the count stays right. Example: 30 Dec 2023
			// (day 364) steps 3 days to 2 Jan 2024, and 1 + 3 + (2 - 2) gives 4.
			int toYearEnd = startCal.getMaximum(Calendar.DAY_OF_YEAR)
					- startCal.get(Calendar.DAY_OF_YEAR);
			daysBetween += toYearEnd + 1;
			startCal.add(Calendar.DAY_OF_MONTH, toYearEnd + 1);
		}
		daysBetween += endCal.get(Calendar.DAY_OF_YEAR) - startCal.get(Calendar.DAY_OF_YEAR);

		return daysBetween;
	}

	public static boolean isAfterOrToday(Date date) {
		// Compares with the start of today, so any time earlier today counts as before; null gives
		// false.
		Date today = DateUtils.getBeginOfDay(new Date());
		return (date != null && !date.before(today));
	}

	/**
	 * Takes the calendar day from date and the time of day from time. Example: 5 March 10:00
	 * merged with 1 January 14:30:15 gives 5 March 14:30:15.
	 */
	public static Date mergeDateAndTime(Date date, Date time) {
		Calendar calendar = calendars.get();
		calendar.setTime(date);

		Calendar calTime = Calendar.getInstance();
		calTime.setTime(time);

		calendar.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));

		return calendar.getTime();
	}

	public static Date timestampToDate(Timestamp timestamp) {
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	public static Timestamp dateToTimestamp(Date date) {
		return date == null ? null : new Timestamp(date.getTime());
	}

	public static Date addNWorkingDays(Date date, int n) {
		// Uses the PublicHolidaysCountry.CZ holiday set.
		return addNWorkingDays(date, n, PublicHolidaysCountry.CZ);
	}

	public static Date addNWorkingDays(Date date, int n, String publicHolidaysCountryCode) {
		PublicHolidaysUtil holidaysUtil = PublicHolidaysUtil.getInstance(publicHolidaysCountryCode);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int workingDaysAdded = 0;
		// The loop counts n working days, so n = 0 returns date unchanged.
		while (workingDaysAdded < n) {
			// The date moves before each check, so the start date itself never counts. Example:
			// from a Friday with n = 1 and a non-working weekend, the result is the next Monday. A
			// negative n skips the loop and returns date unchanged.
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if (holidaysUtil.isWorkingDay(cal.getTime())) {
				workingDaysAdded++;
			}
		}
		return cal.getTime();
	}

	public static Date moveDateToNthWorkDay(Date date, int n) {
		return moveDateToNthWorkDay(date, n, PublicHolidaysCountry.CZ);
	}

	public static Date moveDateToNthWorkDay(Date date, int n, String publicHolidaysCountryCode) {
		PublicHolidaysUtil holidaysUtil = PublicHolidaysUtil.getInstance(publicHolidaysCountryCode);

		// The sign of n sets the step direction and n becomes its size, so n = -2 finds the second
		// working day before date. Integer.MIN_VALUE stays negative after negation, so the loop
		// does not run and date comes back unchanged.
		int addInOneStep = 1;
		if (n < 0) {
			addInOneStep = -1;
			n = -n;
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int workingDaysAdded = 0;
		while (workingDaysAdded < n) {
			cal.add(Calendar.DAY_OF_MONTH, addInOneStep);
			if (holidaysUtil.isWorkingDay(cal.getTime())) {
				workingDaysAdded++;
			}
		}
		return cal.getTime();
	}

	private static void setMinimum(Calendar cal, int field) {
		// Actual limits depend on the values the calendar currently holds, e.g. the day-of-month
		// maximum of its current month.
		cal.set(field, cal.getActualMinimum(field));
	}

	private static void setMaximum(Calendar cal, int field) {
		cal.set(field, cal.getActualMaximum(field));
	}

}
