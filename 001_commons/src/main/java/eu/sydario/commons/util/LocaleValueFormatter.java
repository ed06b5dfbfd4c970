/*
 * Fixes the formatter's locale to the one given at construction, used by every format call.
 */
package eu.sydario.commons.util;

import java.util.Locale;

public class LocaleValueFormatter extends AbstractLocaleValueFormatter {

	private final Locale locale;

	public LocaleValueFormatter(Locale locale) {
		this.locale = locale;
	}

	@Override
	protected Locale getLocale() {
		return locale;
	}

}
