/*
 * Tests the CZ holiday calendar: working days, weekends, single-holiday lookup, Easter Monday over
 * several years, listing over a range that crosses a year end, and the errors for an unknown
 * country and a reversed range.
 */
package eu.sydario.commons.util.publicholiday;

import static eu.sydario.commons.util.DateUtilsTest.d;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.sydario.commons.util.publicholiday.exception.PublicHolidayXMLParseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PublicHolidaysUtilTest {

	private final PublicHolidaysUtil cz = PublicHolidaysUtil.getInstance(PublicHolidaysCountry.CZ);

	@Test
	public void tellsWorkingDaysWeekendsAndHolidays() {
		assertTrue(cz.isWorkingDay(d(2026, 12, 23, 12)));
		assertFalse(cz.isWorkingDay(d(2026, 12, 24, 12)));
		// A holiday on a weekday is not a working day, yet isWeekend stays false for it; being a
		// holiday does not make a day a weekend day.
		assertTrue(cz.isPublicHoliday(d(2026, 12, 24, 12)));
		assertFalse(cz.isWeekend(d(2026, 12, 24)));
		assertTrue(cz.isWeekend(d(2026, 12, 19)));
		assertTrue(cz.isWeekend(d(2026, 12, 20)));
		assertFalse(cz.isWorkingDay(d(2026, 12, 20)));

		// An evening time still finds the holiday, and the returned date is the start of that day.
		PublicHoliday holiday = cz.getPublicHoliday(d(2026, 7, 6, 18));
		assertEquals("JAN_HUS_DAY", holiday.getCode());
		assertEquals("Den upálení mistra Jana Husa", holiday.getName());
		assertEquals(d(2026, 7, 6), holiday.getDate());
		assertNull(cz.getPublicHoliday(d(2026, 7, 7)));
	}

	@Test
	public void findsEasterMondayByItsProvider() {
		// Easter Monday moves every year, here from late March to late April, so these dates check
		// a calculation made per year.
		assertEquals("EASTER_MONDAY", cz.getPublicHoliday(d(2026, 4, 6)).getCode());
		assertEquals("EASTER_MONDAY", cz.getPublicHoliday(d(2025, 4, 21)).getCode());
		assertEquals("EASTER_MONDAY", cz.getPublicHoliday(d(2024, 4, 1)).getCode());
		assertEquals("EASTER_MONDAY", cz.getPublicHoliday(d(2049, 4, 19)).getCode());
		assertEquals("EASTER_MONDAY", cz.getPublicHoliday(d(2100, 3, 29)).getCode());
		assertTrue(cz.isWorkingDay(d(2026, 4, 7)));
	}

	@Test
	public void listsHolidaysAcrossYears() {
		List<String> codes = new ArrayList<String>();
		for (PublicHoliday holiday : cz.getPublicHolidays(d(2026, 12, 20), d(2027, 1, 2))) {
			codes.add(holiday.getCode());
		}
		assertEquals(java.util.Arrays.asList("CHRISTMAS_EVE", "CHRISTMAS_DAY", "ST_STEPHENS_DAY", "NEW_YEAR"), codes);
		// The range from the first of January to the second of January of the next year gives 13:
		// that year's holidays plus the next New Year.
		assertEquals(13, cz.getPublicHolidays(d(2026, 1, 1), d(2027, 1, 2)).size());
	}

	@Test
	public void refusesUnknownCountryAndReversedRange() {
		try {
			// An unknown country code is refused with PublicHolidayXMLParseException rather than
			// giving an empty calendar.
			PublicHolidaysUtil.getInstance("xx");
			throw new AssertionError("accepted an unknown country");
		} catch (PublicHolidayXMLParseException expected) {
		}
		try {
			cz.getPublicHolidays(d(2026, 2, 1), d(2026, 1, 1));
			throw new AssertionError("accepted from after to");
		} catch (IllegalArgumentException expected) {
		}
	}
}
