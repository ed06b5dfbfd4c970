/*
 * Declares conversions of numbers and dates, optionally with a pattern, to display strings.
 */
package eu.sydario.commons.iface;

import java.util.Date;

public interface ValueFormatter {

    public String formatNumber(Number number);

    public String formatDate(Date date);

    public String formatDate(Date date, String pattern);

}
