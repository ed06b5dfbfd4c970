/*
 * Tests interval clipping, sorting, merging, gaps, subtraction and intersection on lists built
 * from pairs of long bounds.
 */
package eu.sydario.commons.util;

import static org.junit.Assert.assertEquals;

import eu.sydario.commons.util.IntervalMergerUtil.Interval;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class IntervalMergerUtilTest {

	/** Pairs of bounds, e.g. i(0, 2, 5, 7) is (0,2),(5,7). */
	private static List<Interval> i(long... bounds) {
		List<Interval> list = new ArrayList<Interval>();
		// Takes the bounds two at a time; an odd count overruns the array.
		for (int k = 0; k < bounds.length; k += 2) {
			list.add(new Interval(bounds[k], bounds[k + 1]));
		}
		return list;
	}

	@Test
	public void boundsSortsAndMerges() {
		// Clipping to 2 to 8 trims (0,3) and (5,9), drops (9,12) and (-4,-1), and keeps the input
		// order.
		assertEquals(i(2, 3, 5, 8), IntervalMergerUtil.bound(i(0, 3, 5, 9, 9, 12, -4, -1), 2, 8));
		List<Interval> list = i(5, 6, 0, 2, 1, 4);
		IntervalMergerUtil.sort(list);
		assertEquals(i(0, 2, 1, 4, 5, 6), list);
		// (0,2) and (1,4) overlap into (0,4) while (5,6) stays apart; in the next case, touching
		// at 4 also merges and a contained interval is absorbed.
		assertEquals(i(0, 4, 5, 6), IntervalMergerUtil.merge(list));
		assertEquals(i(0, 5), IntervalMergerUtil.merge(i(0, 4, 1, 2, 4, 5)));
		assertEquals(i(), IntervalMergerUtil.merge(i()));
		// Dates before the epoch give negative bounds, which merging leaves as they are.
		List<Interval> year1960 = java.util.Arrays.asList(new Interval(java.sql.Date.valueOf("1960-01-01"), java.sql.Date.valueOf("1960-12-31")));
		assertEquals(year1960, IntervalMergerUtil.merge(year1960));
		// Several lists are merged as one unsorted set.
		assertEquals(i(0, 3, 5, 9), IntervalMergerUtil.merge(i(5, 9, 0, 1), i(1, 3, 6, 7)));
	}

	@Test
	public void findsGapsSubtractsAndIntersects() {
		Interval bounds = new Interval(0, 10);
		assertEquals(i(0, 2, 4, 6), IntervalMergerUtil.gaps(bounds, i(2, 4, 6, 12)));
		assertEquals(i(3, 5, 8, 10), IntervalMergerUtil.gaps(bounds, i(-2, 3, 5, 8)));
		assertEquals(i(0, 10), IntervalMergerUtil.gaps(bounds, i()));
		// Nested covers leave only the space outside the outer one, and covers reaching past the
		// bounds are clipped to them.
		assertEquals(i(0, 2, 8, 10), IntervalMergerUtil.gaps(bounds, i(2, 8, 3, 5)));
		assertEquals(i(6, 10), IntervalMergerUtil.gaps(new Interval(5, 10), i(0, 3, 4, 6)));
		assertEquals(i(0, 10), IntervalMergerUtil.gaps(bounds, i(12, 15)));

		assertEquals(i(0, 2, 3, 5), IntervalMergerUtil.subtract(i(0, 10), i(2, 3, 5, 12)));
		// Each part of the cover removes its overlap: (0,2) keeps (1,2), (4,8) keeps (6,8), and
		// (20,30) is untouched.
		assertEquals(i(1, 2, 6, 8, 20, 30), IntervalMergerUtil.subtract(i(0, 2, 4, 8, 20, 30), i(-1, 1, 3, 6, 9, 11)));
		assertEquals(i(), IntervalMergerUtil.subtract(i(2, 4), i(0, 5)));
		assertEquals(i(2, 4), IntervalMergerUtil.subtract(i(2, 4), i()));

		assertEquals(i(2, 3, 5, 7), IntervalMergerUtil.intersect(i(0, 3, 5, 10), i(2, 7, 12, 14)));
		// Overlaps within the second list are not counted twice: (2,8) and (3,5) intersect (0,10)
		// as just (2,8).
		assertEquals(i(2, 8), IntervalMergerUtil.intersect(i(0, 10), i(2, 8, 3, 5)));
		assertEquals(i(), IntervalMergerUtil.intersect(i(), i(2, 7)));
	}
}
