package eu.sydario.commons.core.dataaccess;

import eu.sydario.commons.exception.EntityNotFoundException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Static helpers only. The class is abstract to keep it from being instantiated.
 */
public abstract class EntityUtil {

	/**
	 * Query cache hint - use caching for data if available.
	 */
	public static final String QUERY_CACHE_HINT = "org.hibernate.cacheable";

	/**
	 * Throws EntityNotFoundException if there is not exactly one entity in array
	 */
	public static <T> T getExactlyOneFromList(List<T> list) {
		Validate.notNull(list);
		// An empty list throws EntityNotFoundException, while two or more entries throw
		// IllegalStateException.
		switch (list.size()) {
		case 0:
			throw new EntityNotFoundException("No entity in list.");

		case 1:
			return list.get(0);

		default:
			throw new IllegalStateException("More entities with same key.");
		}
	}

	/**
	 * Returns One of list, or null if the list is empty. Throws
	 * IllegalStateException if there are more than one items in list.
	 */
	public static <T> T getOneFromList(List<T> list) {
		Validate.notNull(list);
		// Same as above, except that an empty list gives null.
		switch (list.size()) {
		case 0:
			return null;

		case 1:
			return list.get(0);

		default:
			throw new IllegalStateException("More entities with same key.");
		}
	}

	/**
	 * Returns first record from list or null in case of empty list
	 */
	public static <T> T getFirstFromList(List<T> list) {
		Validate.notNull(list);
		if (list == null || list.isEmpty()) {
			return null;
		} else {
			return list.get(0);
		}
	}

	/**
	 * Converts specified list of numbers to longs, if it's list of Long, then nothing is changed, 
	 * if it's string, it is converted to long, all other are converted to Long.
	 */
	@SuppressWarnings("unchecked")
	public static List<Long> toLongs(List<Object> numbers) {
		// Only the first element is checked. When it is a Long, the list itself is returned, not a
		// copy, and later elements are left unconverted.
		if (numbers == null || numbers.isEmpty()) {
			return new ArrayList<Long>();
		} else if (numbers.get(0) instanceof Long) {
			return (List<Long>) (List) numbers;
		} else {
			List<Long> result = new ArrayList<Long>(numbers.size());
			for (Object o : numbers) {
				result.add(toLong(o));
			}
			return result;
		}
	}

	/**
	 * Converts specified object to long
	 */
	public static Long toLong(Object number) {
		if (number == null) {
			return null;
		} else if (number instanceof Number) {
			// Fractions are truncated, so 3.9 becomes 3.
			return ((Number) number).longValue();
		} else if (number instanceof String) {
			// "42" becomes 42. Unparsable text makes NumberUtils throw NumberFormatException.
			return NumberUtils.createLong((String) number);
		} else {
			throw new IllegalArgumentException("Cannot convert " + number
					+ " to long.");
		}
	}

	/**
	 * Returns empty list if param is null
	 */
	public static <T> List<T> list(List<T> param) {
		// A non-null argument is returned as is, not copied.
		if (param != null) {
			return param;
		} else {
			return new ArrayList<T>();
		}
	}

	/**
	 * Returns new list with same objects if param is not null, else returns
	 * null.
	 */
	public static <T> List<T> convertList(List<T> param) {
		if (param == null) {
			return null;
		} else {
			// A shallow copy: the elements are shared with param.
			return new ArrayList<T>(param);
		}
	}

	/**
	 * Returns new set with same objects if param is not null, else returns
	 * null.
	 */
	public static <T> Set<T> convertSet(Set<T> param) {
		if (param == null) {
			return null;
		} else {
			// A HashSet copy that loses any ordering of the source set.
			return new HashSet<T>(param);
		}
	}

}
