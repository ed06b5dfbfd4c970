/*
 * Turns a flat list of values into a composite tree by matching each value's parent id against the
 * ids of the others; a subclass supplies both ids. createMap first wraps every value, keyed by id
 * in a fixed order. buildTree then links each item to its parent in that order, so the optional
 * comparator decides sibling order. Exactly one item may lack a parent in the list, and it becomes
 * the returned root.
 */
package eu.sydario.commons.composite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public abstract class CompositeTreeBuilder<T> {

    /**
     * Example: ids 1, 2 and 3 with parent ids 9, 1 and 1, where no item has id 9, give root 1 with
     * children 2 and 3.
     */
    public final CompositeItem<T> buildTree(final List<T> items) {
        Validate.notNull(items);
        Map<Object, CompositeItem<T>> map = createMap(items);
        CompositeItem<T> root = null;
        for (CompositeItem<T> compItem : map.values()) {
            CompositeItem<T> parent = map.get(getParentId(compItem.getValue()));
            // An item naming itself as parent is rejected. A parent id that matches no id in the
            // list marks the item as a root candidate.
            if (parent == compItem) throw new InvalidTreeLayoutException("Reflexive link on item " + compItem);
            if (parent == null) {
                if (root == null) {
                    root = compItem;
                    continue;
                }
                throw new InvalidTreeLayoutException("Multiple root entries.");
            }
            compItem.setParent(parent);
            parent.addChild(compItem);
        }
        if (root == null) throw new InvalidTreeLayoutException("No root.");
        return root;
    }

    protected abstract Object getValueId(T t);

    protected abstract Object getParentId(T t);

    protected CompositeItem<T> buildCompositeItem(T t) {
        return new CompositeItem<T>(t);
    }

    protected Comparator<T> getComparator() {
        return null;
    }

    /**
     * Without a comparator the caller's order is kept. Otherwise a sorted copy is used, leaving
     * the given list unchanged. A repeated id throws before anything is linked.
     */
    private Map<Object, CompositeItem<T>> createMap(final List<T> items) {
        Map<Object, CompositeItem<T>> map = new LinkedHashMap<Object, CompositeItem<T>>();
        List<T> itemsToIterate = null;
        if (getComparator() == null) {
            itemsToIterate = items;
        } else {
            itemsToIterate = new ArrayList<T>(items);
            Collections.sort(itemsToIterate, getComparator());
        }
        for (final Iterator<T> it = itemsToIterate.iterator(); it.hasNext();) {
            T item = it.next();
            CompositeItem<T> compItem = buildCompositeItem(item);
            if (map.get(getValueId(compItem.getValue())) != null) {
                throw new IllegalArgumentException("Duplicate entries.");
            }
            map.put(getValueId(compItem.getValue()), compItem);
        }
        return map;
    }
}
