/*
 * Works on lists of objects that expose an id: reorders them by a list of ids, collects their ids,
 * and finds one by id.
 */
package eu.sydario.commons.util;

import eu.sydario.commons.exception.ApplicationException;
import eu.sydario.commons.iface.Identifiable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IdentifiableUtil {

	/**
	 * Returns the objects of list in the order given by ids, skipping ids with no match. If two
	 * objects share an id, the later one wins. Example: ids [3, 1] with objects 1, 2, 3 gives [3,
	 * 1]. A null argument gives an empty list.
	 */
	public static <T extends Serializable, ID extends Identifiable<T>> List<ID> sort(List<T> ids,
			List<ID> list) {
		if (ids == null || list == null) {
			return new ArrayList<ID>();
		}

		Map<T, ID> map = new LinkedHashMap<T, ID>();
		for (ID t : list) {
			map.put(t.getId(), t);
		}
		List<ID> result = new ArrayList<ID>(list.size());
		for (T id : ids) {
			ID t = map.get(id);
			if (t != null) {
				result.add(t);
			}
		}
		return result;
	}

	public static <T extends Serializable> List<T> getIds(
			List<? extends Identifiable<T>> identifiables) {
		List<T> listIds = new ArrayList<T>();
		if (identifiables != null) {
			for (Identifiable<T> identifiable : identifiables) {
				listIds.add(identifiable.getId());
			}
		}
		return listIds;
	}

	public static <ID extends Serializable, T extends Identifiable<ID>> T getFromList(
			List<T> list, ID id) {
		for (T item : list) {
			// id must not be null; the first object whose id equals it is returned.
			if (id.equals(item.getId()))
				return item;
		}

		// A missing id throws instead of returning null.
		throw new ApplicationException("No object found with id=" + id);
	}
}
