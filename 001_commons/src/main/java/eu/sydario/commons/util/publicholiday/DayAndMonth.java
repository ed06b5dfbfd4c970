package eu.sydario.commons.util.publicholiday;

/**
 * A day of the month and a month, the month zero-based as in Calendar.
 */
public class DayAndMonth {

	private final int day;

	private final int month;

	public DayAndMonth(int day, int month) {
		this.day = day;
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}
}
