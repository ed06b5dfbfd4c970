/*
 * A Pair of two dates, first the start and second the end.
 */
package eu.sydario.commons.util;

import java.util.Date;

public class DateRange extends Pair<Date, Date> {

	public DateRange() {
		super();
	}

	public DateRange(Date from, Date to) {
		super(from, to);
	}
}
