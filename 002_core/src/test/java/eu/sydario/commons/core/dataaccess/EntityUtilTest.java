/*
 * Tests the list, number and collection helpers for entity queries, and the EntityMerger that
 * reconciles a DTO list with an entity list.
 */
package eu.sydario.commons.core.dataaccess;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.sydario.commons.exception.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class EntityUtilTest {

	private static final List<String> EMPTY = Collections.emptyList();

	@Test
	public void takesOneOrFirstFromList() {
		// getExactlyOneFromList needs exactly one element and fails with EntityNotFoundException
		// on none, while getOneFromList gives null on none; both refuse two elements with
		// IllegalStateException.
		assertEquals("a", EntityUtil.getExactlyOneFromList(asList("a")));
		assertEquals("a", EntityUtil.getOneFromList(asList("a")));
		assertNull(EntityUtil.getOneFromList(EMPTY));
		assertEquals("a", EntityUtil.getFirstFromList(asList("a", "b")));
		assertNull(EntityUtil.getFirstFromList(EMPTY));
		try {
			EntityUtil.getExactlyOneFromList(EMPTY);
			fail("took one from an empty list");
		} catch (EntityNotFoundException expected) {
		}
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0) EntityUtil.getExactlyOneFromList(asList("a", "b"));
				if (i == 1) EntityUtil.getOneFromList(asList("a", "b"));
				fail("took one from two");
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void convertsNumbersAndCollections() {
		// Numbers are truncated, not rounded, so 3.9 gives 3; strings are parsed, and any other
		// type is refused.
		assertEquals(Long.valueOf(3), EntityUtil.toLong(3.9));
		assertEquals(Long.valueOf(42), EntityUtil.toLong("42"));
		assertNull(EntityUtil.toLong(null));
		try {
			EntityUtil.toLong(new Object());
			fail("converted an object");
		} catch (IllegalArgumentException expected) {
		}
		// Integer and String elements can be mixed; a null collection gives an empty list, unlike
		// convertList and convertSet, which return null for null.
		assertEquals(asList(1L, 2L), EntityUtil.toLongs(new ArrayList<Object>(asList(1, "2"))));
		assertTrue(EntityUtil.toLongs(null).isEmpty());

		List<String> list = asList("a");
		assertSame(list, EntityUtil.list(list));
		assertTrue(EntityUtil.list(null).isEmpty());
		assertEquals(list, EntityUtil.convertList(list));
		// convertList returns an equal but separate list, whereas list returns its own argument.
		assertNotSame(list, EntityUtil.convertList(list));
		assertNull(EntityUtil.convertList(null));
		Set<String> set = new HashSet<String>(list);
		assertEquals(set, EntityUtil.convertSet(set));
		assertNull(EntityUtil.convertSet(null));
	}

	@Test
	public void mergerAddsMergesAndDeletes() {
		final List<String> deleted = new ArrayList<String>();
		// Entities are "key=value", DTOs are "key=newValue".
		final List<String[]> entities = new ArrayList<String[]>();
		for (String e : asList("a=1", "b=2")) {
			entities.add(e.split("="));
		}
		// Entities a=1 and b=2 meet the DTOs b=20 and c=30, matched by key: a has no DTO and is
		// deleted, b takes the value 20, and c is added.
		new EntityMerger<String, String[]>(asList("b=20", "c=30"), entities) {
			protected String[] addMissingDto(String dto) {
				return dto.split("=");
			}

			protected void deleteRedundantEntity(String[] entity) {
				deleted.add(entity[0]);
			}

			protected void mergeDtoEntity(String dto, String[] entity) {
				entity[1] = dto.split("=")[1];
			}

			protected boolean equalsDtoWithEntity(String dto, String[] entity) {
				return dto.startsWith(entity[0] + "=");
			}
		}.merge();
		// The entity list itself is changed in place, with a removed and c appended after b.
		assertEquals(asList("a"), deleted);
		assertEquals(2, entities.size());
		assertEquals("b20", entities.get(0)[0] + entities.get(0)[1]);
		assertEquals("c30", entities.get(1)[0] + entities.get(1)[1]);
	}
}
