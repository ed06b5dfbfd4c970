/*
 * Tests the composite tree classes with items written as "id:parentId" strings. A small Builder
 * turns them into one rooted tree, and the tests then check parent and child links, the refusal of
 * lists that form no single tree, pre-order walks, filtering walks with combined filters, and
 * pruned copies. The helpers ids and is reduce each value to its first character, so assertions
 * and filters work on one-letter ids.
 */
package eu.sydario.commons.composite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CompositeTest {

	/** Items are "id:parentId". */
	static class Builder extends CompositeTreeBuilder<String> {
		/**
		 * Chooses between input order and the reversed comparator below.
		 */
		private final boolean sorted;

		Builder(boolean sorted) {
			this.sorted = sorted;
		}

		protected Object getValueId(String t) {
			return t.split(":")[0];
		}

		protected Object getParentId(String t) {
			return t.split(":")[1];
		}

		/**
		 * A null comparator leaves children in input order; otherwise b.compareTo(a) orders them
		 * reversed, so input a, b yields b, a.
		 */
		protected Comparator<String> getComparator() {
			return !sorted ? null : new Comparator<String>() {
				public int compare(String a, String b) {
					return b.compareTo(a);
				}
			};
		}
	}

	/**
	 * r has the parent "-", an id no item carries, which makes it the root; b and a hang under r,
	 * c under b and d under a.
	 */
	private static CompositeItem<String> tree() {
		return new Builder(false).buildTree(asList("r:-", "b:r", "a:r", "c:b", "d:a"));
	}

	private static List<String> ids(Iterator<CompositeItem<String>> it) {
		List<String> result = new ArrayList<String>();
		while (it.hasNext()) {
			result.add(it.next().getValue().substring(0, 1));
		}
		return result;
	}

	/**
	 * Matches a node when the first character of its value occurs in ids, so is("ra") selects r
	 * and a.
	 */
	private static CompositeItemFilter<String> is(final String ids) {
		return new ValueFilter<String>() {
			public boolean valueSatisfiesCondition(String t) {
				return ids.contains(t.substring(0, 1));
			}
		};
	}

	@Test
	public void buildsOneRootedTreeInInputOrComparatorOrder() {
		CompositeItem<String> root = tree();
		assertEquals("r:-", root.getValue());
		assertEquals(asList("b:r", "a:r"), root.getChildValues());
		CompositeItem<String> b = root.getChildren().get(0);
		assertEquals(root, b.getParent());
		assertEquals(asList("c:b"), b.getChildValues());

		CompositeItem<String> sorted = new Builder(true).buildTree(asList("r:-", "a:r", "b:r"));
		assertEquals(asList("b:r", "a:r"), sorted.getChildValues());
	}

	@Test
	public void refusesListsThatFormNoSingleTree() {
		// Each list must be refused: two roots, a two-item cycle with no root, an empty list, and
		// an item that is its own parent.
		for (List<String> items : asList(asList("a:-", "b:-"), asList("a:b", "b:a"),
				new ArrayList<String>(), asList("r:-", "a:a"))) {
			try {
				new Builder(false).buildTree(items);
				throw new AssertionError("accepted " + items);
			} catch (InvalidTreeLayoutException expected) {
			}
		}
		// A repeated id is a different failure from a bad layout and is expected as
		// IllegalArgumentException.
		try {
			new Builder(false).buildTree(asList("r:-", "a:r", "a:r"));
			throw new AssertionError("accepted a duplicate id");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void walksSubtreeInPreOrder() {
		CompositeItem<String> root = tree();
		assertEquals(asList("r", "b", "c", "a", "d"), ids(CompositeItemIterator.depthIterator(root)));
		assertEquals(asList("b", "c"), ids(CompositeItemIterator.depthIterator(root.getChildren().get(0))));
	}

	@Test
	public void filtersWalkAndCombineFilters() {
		CompositeItem<String> root = tree();
		// The filtering walk still descends below items it skips: excluding r and a yields b, c
		// and d, even though d lies under the excluded a.
		assertEquals(asList("b", "c", "d"),
				ids(CompositeItemIterator.depthFilteringIterator(root, FilterOps.not(is("ra")))));
		assertEquals(asList("c", "a"),
				ids(CompositeItemIterator.depthFilteringIterator(root, FilterOps.or(is("c"), is("a")))));
		assertEquals(asList("b"),
				ids(CompositeItemIterator.depthFilteringIterator(root, FilterOps.and(is("bc"), is("ab")))));
	}

	@Test
	public void filterReturnsPrunedCopyOrNull() {
		CompositeItem<String> root = tree();
		// filter keeps the matches plus their ancestors in a new tree: matching c keeps r and b,
		// the original stays whole, and no match anywhere gives null.
		CompositeItem<String> copy = root.filter(is("c"));
		assertEquals(asList("r", "b", "c"), ids(CompositeItemIterator.depthIterator(copy)));
		assertEquals(asList("r", "b", "c", "a", "d"), ids(CompositeItemIterator.depthIterator(root)));
		assertEquals(asList("r", "a"), ids(CompositeItemIterator.depthIterator(root.filter(is("ra")))));
		assertNull(root.filter(is("x")));
	}
}
