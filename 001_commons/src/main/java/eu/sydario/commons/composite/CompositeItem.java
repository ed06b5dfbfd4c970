/*
 * Holds a value in a mutable tree node that keeps its children in insertion order and a link back
 * to its parent. Trees are grown with addChild, which sets that link. filter returns a new pruned
 * copy and leaves the tree unchanged. Equality, hash and string form cover the value and the whole
 * subtree below it, but not the parent.
 */
package eu.sydario.commons.composite;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class CompositeItem<T> {

    private T value;

    private CompositeItem<T> parent;

    private List<CompositeItem<T>> children;

    public CompositeItem(final T value) {
        Validate.notNull(value);
        this.value = value;
        children = new ArrayList<CompositeItem<T>>();
    }

    public T getValue() {
        return value;
    }

    /**
     * The cast is unchecked, so the type the caller chooses is not verified here. The result is
     * null when this item is a root.
     */
    @SuppressWarnings("unchecked")
    public <X extends CompositeItem<T>> X getParent() {
        return (X) parent;
    }

    /*package*/ void setParent(CompositeItem<T> parent) {
        this.parent = parent;
    }

    /**
     * Returns the live child list, so changes made through it alter this node.
     */
    @SuppressWarnings("unchecked")
    public <X extends CompositeItem<T>> List<X> getChildren() {
        return (List<X>) (List) children;
    }

    /**
     * Besides appending, this points the child's parent link back at this node, so getParent and
     * hasParent stay consistent with the child lists.
     */
    public void addChild(final CompositeItem<T> child) {
        getChildren().add(child);
        child.setParent(this);
    }

    public List<T> getChildValues() {
        List<T> result = new ArrayList<T>(children.size());
        for (CompositeItem<T> item : children) {
            result.add(item.getValue());
        }
        return result;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public CompositeItem<T> filter(CompositeItemFilter<T> filter) {
        return doFilter(this, filter);
    }

    /**
     * Compares values and, through list equality, every child subtree in order. Parents are
     * ignored, so equal subtrees hanging in different trees are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || !(o instanceof CompositeItem)) return false;
        CompositeItem<T> other = (CompositeItem<T>) o;
        return new EqualsBuilder().
                append(getValue(), other.getValue()).
                append(getChildren(), other.getChildren()).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getValue()).append(getChildren()).toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
                append(getValue()).append(getChildren()).toString();
    }

    /**
     * Builds a copy holding only the items that satisfy the filter plus their ancestors, or
     * returns null if none do. Example: root R has child A, which passes, and child B, which fails
     * and has a passing child C. The result is R with children A and B, where B keeps only C. If
     * nothing in the tree passes, the result is null.
     */
    private CompositeItem<T> doFilter(CompositeItem<T> currentItem, CompositeItemFilter<T> filter) {
        if (currentItem.isLeaf()) {
            return filter.satisfiesCondition(currentItem) ?
                    new CompositeItem<T>(currentItem.getValue()) :
                    null;
        }
        CompositeItem<T> toReturn = new CompositeItem<T>(currentItem.getValue());
        for (CompositeItem<T> item : currentItem.getChildren()) {
            CompositeItem<T> i = doFilter(item, filter);
            if (i != null) {
                toReturn.addChild(i);
            }
        }
        if (toReturn.getChildren().isEmpty() && !filter.satisfiesCondition(currentItem)) {
            return null;
        }
        return toReturn;
    }

}
