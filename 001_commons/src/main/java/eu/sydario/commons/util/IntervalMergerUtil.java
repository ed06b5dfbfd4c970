/*
 * Does set arithmetic on lists of millisecond intervals, each a non-empty Interval with from < to.
 * bound clips a list to a window. sort orders by start, and merge joins overlapping or touching
 * intervals of a sorted list into disjoint ones. gaps finds the parts of a bound that a sorted
 * list leaves uncovered. subtract walks two sorted, disjoint lists in step and cuts the second out
 * of the first. intersect is built from the others: it subtracts the gaps of intervals2, taken
 * within the span of intervals1, from intervals1.
 */
package eu.sydario.commons.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;

public class IntervalMergerUtil {

	/**
	 * Interval fields are set only by the constructors and have no setters, so an instance never
	 * changes after construction.
	 */
	public static class Interval {
		private long from;
		private long to;

		public Interval(Date from, Date to) {
			this(from.getTime(), to.getTime());
		}

		public Interval(long from, long to) {
			// Validate throws IllegalArgumentException when from >= to, so zero-length intervals
			// cannot be built.
			Validate.isTrue(from < to, "Wrong interval: (" + from + ", " + to + ")");

			this.from = from;
			this.to = to;
		}

		public Interval(Interval interval) {
			this(interval.getFrom(), interval.getTo());
		}

		public long getFrom() {
			return from;
		}

		public long getTo() {
			return to;
		}

		public Date getFromDate() {
			return new Date(from);
		}

		public Date getToDate() {
			return new Date(to);
		}

		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Interval))
				return false;

			Interval other = (Interval) o;
			return from == other.from && to == other.to;
		}

		@Override
		public int hashCode() {
			// Equal intervals have equal sums, which keeps the hashCode contract; the long sum is
			// cut to an int.
			return (int) (from + to);
		}

		@Override
		public String toString() {
			return "Interval(" + from + ", " + to + ")";
		}
	}

	/**
	 * Orders by start only, and since Collections.sort is stable, intervals with the same start
	 * keep their list order.
	 */
	private static Comparator<Interval> comparator = new Comparator<Interval>() {

		@Override
		public int compare(Interval o1, Interval o2) {
			return Long.compare(o1.getFrom(), o2.getFrom());
		}
	};

	/**
	 * Keeps intervals that overlap (min, max) and clips them to it. One that only touches a bound
	 * is dropped, since clipping it would give an empty interval that the constructor rejects.
	 * Example: (5, 20) with bounds 10 and 15 gives (10, 15).
	 */
	public static List<Interval> bound(List<Interval> intervals, int min, int max) {
		List<Interval> list = new ArrayList<Interval>(intervals.size());
		for (Interval interval : intervals) {
			if (interval.getTo() > min && interval.getFrom() < max) {
				long from = interval.getFrom() < min ? min : interval.getFrom();
				long to = interval.getTo() > max ? max : interval.getTo();
				list.add(new Interval(from, to));
			}
		}
		return list;
	}

	public static void sort(List<Interval> intervals) {
		Collections.sort(intervals, comparator);
	}

	/**
	 * Expects input sorted by start. Example: (1, 3), (3, 5), (7, 9) gives (1, 5), (7, 9), because
	 * a start equal to the current end joins it.
	 */
	public static List<Interval> merge(List<Interval> intervals) {
		List<Interval> list = new ArrayList<Interval>(intervals.size());

		// Long.MIN_VALUE in to marks that no interval has been started yet.
		long from = 0, to = Long.MIN_VALUE, lastTo = Long.MIN_VALUE;

		for (Interval interval : intervals) {
			if (to == Long.MIN_VALUE) {
				from = interval.getFrom();
				to = interval.getTo();
			} else if (interval.getFrom() <= to) {
				if (to < interval.getTo())
					to = interval.getTo();
			} else {
				list.add(new Interval(from, to));
				lastTo = to;

				from = interval.getFrom();
				to = interval.getTo();
			}
		}
		// This is false only when no interval was started (both Long.MIN_VALUE), so an empty input
		// gives an empty list. With sorted input a started interval always ends after lastTo.
		if (lastTo < to)
			list.add(new Interval(from, to));

		return list;
	}

	/**
	 * @param intervals1
	 *            can be empty
	 * @param intervals2
	 *            can be empty
	 * @return sorted consecutive intervals: union of the two lists
	 */
	public static List<Interval> merge(List<Interval> intervals1, List<Interval> intervals2) {
		// Sorting the combined copy lets the one-list merge accept unsorted inputs, and the input
		// lists themselves are not reordered.
		List<Interval> list = new ArrayList<Interval>(intervals1.size() + intervals2.size());
		list.addAll(intervals1);
		list.addAll(intervals2);

		sort(list);

		return merge(list);
	}

	/**
	 * @param intervals
	 *            must be sorted
	 * @return parts of bounds not covered by the intervals
	 */
	public static List<Interval> gaps(Interval bounds, List<Interval> intervals) {
		List<Interval> list = new ArrayList<Interval>();

		// lastTo is the end of the coverage seen so far, starting at the left bound. Example:
		// bounds (0, 10) with (2, 4), (6, 8) gives (0, 2), (4, 6), (8, 10).
		long lastTo = bounds.getFrom();
		for (Interval interval : intervals) {
			// An interval that starts past the bounds leaves only the rest of the bounds.
			if (interval.getFrom() >= bounds.getTo())
				break;

			if (interval.getFrom() > lastTo)
				list.add(new Interval(lastTo, interval.getFrom()));

			// An interval running past the right bound covers the rest of it, so no final gap
			// follows.
			if (interval.getTo() > bounds.getTo())
				return list;

			// max keeps lastTo from moving back when an interval lies inside an earlier one.
			lastTo = Math.max(lastTo, interval.getTo());
		}
		if (lastTo < bounds.getTo())
			list.add(new Interval(lastTo, bounds.getTo()));

		return list;
	}

	/**
	 * @param intervals
	 *            must be sorted, not overlapping
	 * @param gaps
	 *            must be sorted, not overlapping
	 * @return parts of intervals not covered by gaps
	 */
	public static List<Interval> subtract(List<Interval> intervals, List<Interval> gaps) {
		// Holds one current gap and one current interval, a copy that shrinks from the left as
		// gaps cut it, and advances whichever side is used up.
		List<Interval> list = new ArrayList<Interval>();

		Iterator<Interval> gapsIterator = gaps.iterator();
		Iterator<Interval> intervalIterator = intervals.iterator();

		Interval currentGap = null, currentInterval = null;

		while ((currentGap != null || gapsIterator.hasNext())
				&& (currentInterval != null || intervalIterator.hasNext())) {
			if (currentGap == null)
				currentGap = gapsIterator.next();

			if (currentInterval == null)
				currentInterval = new Interval(intervalIterator.next());

			// The gap ends at or before the interval's start, so it is dropped and the next gap is
			// fetched.
			if (currentGap.getTo() <= currentInterval.getFrom()) {
				currentGap = null;
			} else if (currentGap.getFrom() >= currentInterval.getTo()) {
				// The gap starts at or after the interval's end, so the interval is emitted whole.
				list.add(new Interval(currentInterval));
				currentInterval = null;
			} else if (currentGap.getFrom() <= currentInterval.getFrom()) {
				// The gap covers the interval's start: it either swallows the interval or trims it
				// to begin at the gap's end.
				if (currentGap.getTo() >= currentInterval.getTo()) {
					currentInterval = null;
				} else {
					currentInterval = new Interval(currentGap.getTo(), currentInterval.getTo());
					currentGap = null;
				}
			} else if (currentGap.getTo() < currentInterval.getTo()) {
				// The gap lies strictly inside, so the part before it is emitted and the part
				// after it stays current. Example: (0, 10) minus (3, 5) emits (0, 3) and keeps (5,
				// 10).
				list.add(new Interval(currentInterval.getFrom(), currentGap.getFrom()));
				currentInterval = new Interval(currentGap.getTo(), currentInterval.getTo());
				currentGap = null;
			} else {
				// The gap covers the interval's end, so only the part before the gap remains.
				list.add(new Interval(currentInterval.getFrom(), currentGap.getFrom()));
				currentInterval = null;
			}
		}

		// Once the gaps run out, the current interval and all remaining intervals are emitted
		// uncut. If the intervals ran out first, there is nothing left to add.
		if (!gapsIterator.hasNext()) {
			if (currentInterval != null)
				list.add(new Interval(currentInterval));

			while (intervalIterator.hasNext()) {
				list.add(new Interval(intervalIterator.next()));
			}
		}

		return list;
	}

	public static List<Interval> intersect(List<Interval> intervals1, List<Interval> intervals2) {
		if (intervals1.isEmpty())
			return new ArrayList<Interval>();

		// Example: (0, 10) against (3, 5), (8, 12) has gaps (0, 3) and (5, 8), and subtracting
		// them leaves (3, 5), (8, 10). intervals1 must be sorted and disjoint, and intervals2
		// sorted.
		long leftBound = intervals1.get(0).getFrom();
		long rightBound = intervals1.get(intervals1.size() - 1).getTo();
		return subtract(intervals1, gaps(new Interval(leftBound, rightBound), intervals2));
	}

}
