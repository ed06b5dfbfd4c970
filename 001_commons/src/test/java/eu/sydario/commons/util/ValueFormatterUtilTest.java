/*
 * Tests number and date formatting bound to a locale, both directly and through the static methods
 * of ValueFormatterUtil.
 */
package eu.sydario.commons.util;

import static eu.sydario.commons.util.DateUtilsTest.d;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class ValueFormatterUtilTest {

	@Test
	public void formatsForLocaleAndThroughStaticCalls() {
		LocaleValueFormatter us = new LocaleValueFormatter(Locale.US);
		assertEquals("1,234.5", us.formatNumber(1234.5));
		assertEquals("Dec 16, 2026", us.formatDate(d(2026, 12, 16)));
		assertEquals("16. Dezember 2026", new LocaleValueFormatter(Locale.GERMANY).formatDate(d(2026, 12, 16), "d. MMMM yyyy"));

		// setFormatter is called on a throwaway instance, yet the static calls below use the
		// German formatter, so the formatter is shared state.
		new ValueFormatterUtil().setFormatter(new LocaleValueFormatter(Locale.GERMANY));
		assertEquals("1.234,5", ValueFormatterUtil.formatNumber(1234.5));
		assertEquals("16.12.2026", ValueFormatterUtil.formatDate(d(2026, 12, 16)));
		assertEquals("2026-12-16", ValueFormatterUtil.formatDate(d(2026, 12, 16), "yyyy-MM-dd"));
	}
}
