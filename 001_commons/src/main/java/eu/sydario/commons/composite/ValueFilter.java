/*
 * Adapts a filter so it tests only an item's value, ignoring the item's place in the tree.
 */
package eu.sydario.commons.composite;

public abstract class ValueFilter<T> implements CompositeItemFilter<T> {

    public final boolean satisfiesCondition(CompositeItem<T> item) {
        return  valueSatisfiesCondition(item.getValue());
    }

    public abstract boolean valueSatisfiesCondition(T t);
}
