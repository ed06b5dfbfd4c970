/*
 * Tests the helpers that order objects by id, list their ids and look one up, using a minimal
 * Identifiable with a Long id.
 */
package eu.sydario.commons.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import eu.sydario.commons.exception.ApplicationException;
import eu.sydario.commons.iface.Identifiable;

import java.util.List;

import org.junit.Test;

public class IdentifiableUtilTest {

	static class Item implements Identifiable<Long> {
		private final Long id;

		Item(long id) {
			this.id = id;
		}

		public Long getId() {
			return id;
		}
	}

	private final Item one = new Item(1), two = new Item(2), three = new Item(3);

	@Test
	public void sortsGetsIdsAndFindsById() {
		List<Item> items = asList(one, two, three);
		// The output follows the order of the id list and drops ids with no item, so ids 3, 9, 1
		// give three then one; a null id list gives an empty result.
		assertEquals(asList(three, one), IdentifiableUtil.sort(asList(3L, 9L, 1L), items));
		assertTrue(IdentifiableUtil.sort(null, items).isEmpty());
		assertEquals(asList(1L, 2L, 3L), IdentifiableUtil.getIds(items));
		assertTrue(IdentifiableUtil.getIds(null).isEmpty());
		assertSame(two, IdentifiableUtil.getFromList(items, 2L));
	}

	/**
	 * An id absent from the list is an error, not a null result.
	 */
	@Test(expected = ApplicationException.class)
	public void getFromListRefusesMissingId() {
		IdentifiableUtil.getFromList(asList(one, two), 7L);
	}
}
