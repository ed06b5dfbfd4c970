package eu.sydario.commons.util.publicholiday.dateprovider;

import eu.sydario.commons.util.publicholiday.DayAndMonth;

import java.util.Calendar;

/**
 * DateProvider computing Easter Monday date by a formula.
 *
 */

public class EasterDateProvider implements PublicHolidayDateProvider {

	@Override
	public DayAndMonth getPublicHolidayDayAndMonthInYear(int year) {

		// Gauss's algorithm with its century constant k fixed and m = 5, or 6 in 2100. Years outside
		// 1901–2100 are rejected below.
		if(year >= 1901 && year <= 2100){
			// Gauss's Easter algorithm

			int a = year % 19;
			int b = year % 4;
			int c = year % 7;
			int k = 24;
			int d = (19*a + k) % 30;
			int m = year == 2100 ? 6 : 5;
			int e = (m + 2*b + 4*c + 6*d) % 7;
			int dayInMarch = d + e + 22;
			int dayInApril = d + e - 9;

			// Return Monday after Easter Sunday; months are zero-based, as in Calendar
			int outputMonth, outputDay;
			// Example for 2025: d = 23, e = 6, dayInApril = 20, so Easter Sunday is April 20 and
			// the result is day 21 of April.
			if(dayInMarch > 31) {
				outputMonth = Calendar.APRIL;
				// Since d ≤ 29 and e ≤ 6, only April 26 exceeds 25 here. Gauss's rule moves that
				// Easter one week earlier, and April 25 too when d = 28, e = 6 and a > 10.
				if(dayInApril > 25 || (d == 28 && e == 6 && a > 10)){
					outputDay = dayInApril - 7 + 1;
				}
				else{
					outputDay = dayInApril + 1;
				}
			}
			else{
				outputMonth = Calendar.MARCH;
				outputDay = dayInMarch + 1;
			}
			return new DayAndMonth(outputDay, outputMonth);
		}
		else{
			throw new IllegalArgumentException("Year must be between 1901 and 2100!");
		}
	}
}
