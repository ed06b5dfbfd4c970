/*
 * Tests that enum values are translated through a message source set on LocalizedEnumUtil and
 * sorted by their translated names.
 */
package eu.sydario.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.support.StaticMessageSource;

public class LocalizedEnumUtilTest {

	private static final Locale CS = new Locale("cs");

	@Test
	public void translatesAndSortsByTranslatedName() {
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("msg-key-sort-asc", Locale.ENGLISH, "Ascending");
		messages.addMessage("msg-key-sort-desc", Locale.ENGLISH, "Descending");
		messages.addMessage("msg-key-sort-asc", CS, "Vzestupně");
		messages.addMessage("msg-key-sort-desc", CS, "Sestupně");
		// The setter is static, so this message source stays in place for later callers in the
		// same run.
		LocalizedEnumUtil.setSpringMessageSource(messages);

		assertEquals("Vzestupně", LocalizedEnumUtil.getLocalizedName(CS, SortOrder.ASC));
		// No Japanese message exists, so the constant's own name is returned.
		assertEquals("DESC", LocalizedEnumUtil.getLocalizedName(Locale.JAPANESE, SortOrder.DESC));
		// Czech "Sestupně" sorts before "Vzestupně", which reverses the English order Ascending,
		// Descending.
		assertArrayEquals(new SortOrder[] { SortOrder.DESC, SortOrder.ASC },
				LocalizedEnumUtil.getValuesSorted(CS, SortOrder.values()));
		assertArrayEquals(new SortOrder[] { SortOrder.ASC, SortOrder.DESC },
				LocalizedEnumUtil.getValuesSorted(Locale.ENGLISH, SortOrder.values()));
	}
}
