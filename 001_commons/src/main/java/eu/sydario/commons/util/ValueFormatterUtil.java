/*
 * Static facade that forwards number and date formatting to one shared ValueFormatter.
 */
package eu.sydario.commons.util;

import eu.sydario.commons.iface.ValueFormatter;

import java.util.Date;

public class ValueFormatterUtil{
	private static ValueFormatter formatter;

	/**
	 * This instance setter fills the static field for all callers; until it runs, the static
	 * methods throw NullPointerException.
	 */
	public void setFormatter(ValueFormatter formatter){
		ValueFormatterUtil.formatter = formatter;
	}

	public static String formatNumber(Number number){
		return formatter.formatNumber(number);
	}

	public static String formatDate(Date date){
		return formatter.formatDate(date);
	}

	public static String formatDate(Date date, String format){
		return formatter.formatDate(date, format);
	}
}
