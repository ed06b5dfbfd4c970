/*
 * Tests the date helpers against dates built by d in the default time zone. The tests cover the
 * begin and end of a day, week, month and year, week starts that depend on the locale, range
 * checks and inclusive day counts, merging a date with a time, Timestamp conversion, and stepping
 * over weekends and the "cz" holidays.
 */
package eu.sydario.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {

	/** A date in the default time zone; month is 1-based. */
	public static Date d(int year, int month, int day, int... hourMinSecMs) {
		// GregorianCalendar(year, month, day) starts at midnight and takes a zero-based month,
		// hence month - 1; the extra values then set hour, minute, second and millisecond in that
		// order, and more than four would overrun fields.
		Calendar cal = new GregorianCalendar(year, month - 1, day);
		int[] fields = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };
		for (int i = 0; i < hourMinSecMs.length; i++) {
			cal.set(fields[i], hourMinSecMs[i]);
		}
		return cal.getTime();
	}

	/**
	 * A Wednesday at 10:20:30.400, so every begin and end result differs from the input.
	 */
	private static final Date WED = d(2026, 12, 16, 10, 20, 30, 400);

	@Test
	public void givesBeginAndEndOfDayMonthAndYear() {
		assertEquals(d(2026, 12, 16), DateUtils.getBeginOfDay(WED));
		assertEquals(d(2026, 12, 16, 23, 59, 59, 999), DateUtils.getEndOfDay(WED));
		assertEquals(d(2024, 2, 1), DateUtils.getBeginOfMonth(d(2024, 2, 10, 5)));
		assertEquals(d(2024, 2, 29, 23, 59, 59, 999), DateUtils.getEndOfMonth(d(2024, 2, 10)));
		assertEquals(d(2026, 1, 1), DateUtils.getBeginOfYear(WED));
		assertEquals(d(2026, 12, 31, 23, 59, 59, 999), DateUtils.getEndOfYear(d(2026, 2, 3)));
		DateRange day = DateUtils.getDayBeginAndEnd(WED);
		assertEquals(DateUtils.getBeginOfDay(WED), day.getFirst());
		assertEquals(DateUtils.getEndOfDay(WED), day.getSecond());
	}

	@Test
	public void givesWeekByLocale() {
		Locale[] locales = { new Locale("cs", "CZ"), Locale.US, new Locale("ar", "EG") };
		// Each row is the first and last day of the week holding Wednesday the 16th: Monday-first
		// for cs-CZ gives 14 to 20, Sunday-first for US gives 13 to 19, and Saturday-first for
		// ar-EG gives 12 to 18.
		int[][] weeks = { { 14, 20 }, { 13, 19 }, { 12, 18 } };
		for (int i = 0; i < locales.length; i++) {
			assertEquals(d(2026, 12, weeks[i][0]), DateUtils.getBeginOfWeek(WED, locales[i]));
			assertEquals(d(2026, 12, weeks[i][1], 23, 59, 59, 999), DateUtils.getEndOfWeek(WED, locales[i]));
		}
		// The days before the first day and after the last day of a Monday-first week.
		assertEquals(d(2026, 12, 14), DateUtils.getBeginOfWeek(d(2026, 12, 20), locales[0]));
		assertEquals(d(2026, 12, 20, 23, 59, 59, 999), DateUtils.getEndOfWeek(d(2026, 12, 14), locales[0]));
	}

	@Test
	public void checksRangesAndCountsDays() {
		assertTrue(DateUtils.isValidFromAndToDateTime(d(2026, 1, 1), d(2026, 1, 1)));
		assertFalse(DateUtils.isValidFromAndToDateTime(d(2026, 1, 1, 15), d(2026, 1, 1, 10)));
		assertFalse(DateUtils.isValidFromAndToDateTime(null, d(2026, 1, 1)));
		// Only the date parts are compared here, so 15:00 before 10:00 on the same day is still a
		// valid range.
		assertTrue(DateUtils.isValidFromAndToDate(d(2026, 1, 1, 15), d(2026, 1, 1, 10)));
		assertFalse(DateUtils.isValidFromAndToDate(d(2026, 1, 2), d(2026, 1, 1, 10)));
		assertFalse(DateUtils.isValidFromAndToDate(d(2026, 1, 1), null));

		DateRange range = new DateRange(d(2026, 1, 1), d(2026, 1, 3));
		assertTrue(DateUtils.isBetween(d(2026, 1, 1), range, true));
		assertFalse(DateUtils.isBetween(d(2026, 1, 1), range, false));
		assertTrue(DateUtils.isBetween(d(2026, 1, 2), range, false));
		assertFalse(DateUtils.isBetween(d(2026, 1, 4), range, true));
		assertTrue(DateUtils.isBetween(d(2030, 1, 1), new DateRange(d(2026, 1, 1), null), false));

		assertEquals(1, DateUtils.getDaysCount(new DateRange(d(2026, 1, 1, 8), d(2026, 1, 1, 9))));
		// Days are counted inclusively by calendar day: the 31st to the 1st is 2, a leap year plus
		// the next first day is 367, and a reversed range is 0.
		assertEquals(2, DateUtils.getDaysCount(new DateRange(d(2025, 12, 31), d(2026, 1, 1))));
		assertEquals(367, DateUtils.getDaysCount(new DateRange(d(2024, 1, 1), d(2025, 1, 1))));
		assertEquals(0, DateUtils.getDaysCount(new DateRange(d(2026, 1, 2), d(2026, 1, 1))));
	}

	@Test
	public void mergesAndConverts() {
		assertTrue(DateUtils.isAfterOrToday(DateUtils.getBeginOfDay(new Date())));
		assertFalse(DateUtils.isAfterOrToday(new Date(DateUtils.getBeginOfDay(new Date()).getTime() - 1)));
		assertFalse(DateUtils.isAfterOrToday(null));
		// Takes the calendar day from the first argument and the hour to millisecond from the
		// second.
		assertEquals(d(2026, 12, 16, 7, 8, 9, 10), DateUtils.mergeDateAndTime(WED, d(1999, 3, 4, 7, 8, 9, 10)));
		Timestamp ts = DateUtils.dateToTimestamp(WED);
		assertEquals(WED.getTime(), ts.getTime());
		assertEquals(WED, DateUtils.timestampToDate(ts));
		assertNull(DateUtils.dateToTimestamp(null));
		assertNull(DateUtils.timestampToDate(null));
	}

	@Test
	public void addsWorkingDaysSkippingWeekendsAndHolidays() {
		Date friday = d(2026, 12, 18);
		assertEquals(friday, DateUtils.addNWorkingDays(friday, 0));
		assertEquals(d(2026, 12, 21), DateUtils.addNWorkingDays(friday, 1));
		// From Friday the 18th, the four working days are Monday 21 to Wednesday 23 and then, past
		// the holidays on Thursday 24 and Friday 25 and the weekend, Monday 28.
		assertEquals(d(2026, 12, 28), DateUtils.addNWorkingDays(friday, 4, "cz"));
		// No country is given, yet the expected day is the same 28th, so the default also skips
		// those two holidays.
		assertEquals(d(2026, 12, 28), DateUtils.moveDateToNthWorkDay(friday, 4));
		// Moving back one from Monday 28 passes the weekend and both holidays to reach Wednesday
		// 23.
		assertEquals(d(2026, 12, 23), DateUtils.moveDateToNthWorkDay(d(2026, 12, 28), -1, "cz"));
		// Zero leaves the date unchanged, even on a Saturday.
		assertEquals(d(2026, 12, 26), DateUtils.moveDateToNthWorkDay(d(2026, 12, 26), 0));
	}
}
