/*
 * Formats numbers and dates for a locale that a subclass supplies through getLocale, which every
 * call reads again. Each call builds a new java.text formatter, so no formatter instance is shared
 * between calls or threads.
 */
package eu.sydario.commons.util;

import eu.sydario.commons.iface.ValueFormatter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractLocaleValueFormatter implements ValueFormatter {

	protected abstract Locale getLocale();

	@Override
	public String formatNumber(Number number) {
		NumberFormat format = DecimalFormat.getNumberInstance(getLocale());
		return format.format(number);
	}

	@Override
	public String formatDate(Date date) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
		return formatDateInternal(format, date);
	}

	@Override
	public String formatDate(Date date, String format) {
		// The pattern uses SimpleDateFormat syntax, and an invalid pattern makes that constructor
		// throw IllegalArgumentException.
		return formatDateInternal(new SimpleDateFormat(format, getLocale()), date);
	}

	private String formatDateInternal(DateFormat format, Date date) {
		return format.format(date);
	}

}
