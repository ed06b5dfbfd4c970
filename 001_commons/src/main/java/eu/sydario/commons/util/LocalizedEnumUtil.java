package eu.sydario.commons.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Localized Enum utility for i18n.
 * getLocalizedName returns the name from the Spring message source for the given (or current) locale, or the enum's
 * own name if the message can't be resolved. The message source is set by calling setSpringMessageSource.
 * Sorted enum values are cached per locale and enum class.
 *
 * @see LocalizedEnum#getName()
 */
public final class LocalizedEnumUtil {

	private static final Logger LOG = Logger.getLogger(LocalizedEnumUtil.class);

	private static final ConcurrentHashMap<Locale, ConcurrentHashMap<Class<?>, Enum<? extends LocalizedEnum>[]>> cacheSortedValues = new ConcurrentHashMap<Locale, ConcurrentHashMap<Class<?>, Enum<? extends LocalizedEnum>[]>>(
			2);
	private static MessageSource springMessageSource;

	private LocalizedEnumUtil() {
	}

	public static void setSpringMessageSource(MessageSource resourceBundleMessageSource) {
		springMessageSource = resourceBundleMessageSource;
		clearCache();
	}

	/**
	 * Clears all enum caches. Can be used in case of localization cache reloading.
	 */
	public static void clearCache() {
		cacheSortedValues.clear();
	}

	public static <T extends Enum<T> & LocalizedEnum> String getLocalizedName(T enumValue) {
		return getLocalizedName(LocaleContextHolder.getLocale(), enumValue);
	}

	public static <T extends Enum<T> & LocalizedEnum> String getLocalizedName(Locale locale, T enumValue) {
		try {
			return springMessageSource.getMessage(enumValue.getMsgBundleKey(), new Object[] {}, locale);
		} catch (Exception ex) {
			LogMF.warn(LOG, ex, "Unable to get localized message for enum {0} (key={1}, locale={2}).",
					new Object[] { enumValue.getName(), enumValue.getMsgBundleKey(), locale });
			return enumValue.getName();
		}
	}

	/**
	 * Returns sorted enum values array - sorted by translated name.
	 *
	 * @return sorted enum values array
	 */
	public static <T extends Enum<T> & LocalizedEnum> Enum<? extends LocalizedEnum>[] getValuesSorted(T[] enumValues) {
		return getValuesSorted(LocaleContextHolder.getLocale(), enumValues);
	}

	public static <T extends Enum<T> & LocalizedEnum> Enum<? extends LocalizedEnum>[] getValuesSorted(
			final Locale locale, T[] enumValues) {
		ConcurrentHashMap<Class<?>, Enum<? extends LocalizedEnum>[]> enumCache = cacheSortedValues.get(locale);
		if (enumCache == null) {
			cacheSortedValues.put(locale, new ConcurrentHashMap<Class<?>, Enum<? extends LocalizedEnum>[]>());
			return getValuesSorted(locale, enumValues);
		}

		Enum<? extends LocalizedEnum>[] sortedValues = enumCache.get(enumValues.getClass());
		if (sortedValues == null || sortedValues.length != enumValues.length) {
			sort(locale, enumValues);
			sortedValues = enumValues;
			enumCache.put(enumValues.getClass(), sortedValues);
		}
		return sortedValues;
	}

	private static <T extends LocalizedEnum> void sort(final Locale locale, T[] enumValues) {
		LogMF.debug(LOG, "Sorting {0}", new Object[] { enumValues.getClass().getCanonicalName() });

		try {
			Arrays.sort(enumValues, new Comparator<T>() {

				@Override
				public int compare(T o1, T o2) {
					// A value with no message sorts by its name, as getLocalizedName shows it.
					String s1 = springMessageSource.getMessage(o1.getMsgBundleKey(), new Object[] {}, o1.getName(), locale);
					String s2 = springMessageSource.getMessage(o2.getMsgBundleKey(), new Object[] {}, o2.getName(), locale);
					return s1.compareTo(s2);
				}
			});
		} catch (Exception ex) {
			LogMF.error(LOG, ex, "Unable to sort enum {0}.", new Object[] { enumValues.getClass().getCanonicalName() });
		}
	}
}
