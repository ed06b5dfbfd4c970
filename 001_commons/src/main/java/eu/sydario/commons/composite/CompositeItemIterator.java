/*
 * Walks a composite tree in pre-order, parent before children and children left to right, and
 * yields only the items the filter accepts. The base class caches the next accepted item and asks
 * the subclass's nextValue for raw successors. Items the filter rejects are skipped, but their
 * descendants are still visited. next calls hasNext itself, and hasNext advances only once after
 * each returned item, so calling it repeatedly is harmless.
 */
package eu.sydario.commons.composite;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

import org.apache.commons.lang.Validate;

public abstract class CompositeItemIterator<T> implements Iterator<CompositeItem<T>> {

    private CompositeItem<T> next;

    private CompositeItemFilter<T> filter;

    /**
     * True when the cached item has already been returned or rejected, so hasNext must move past
     * it before answering.
     */
    private boolean tryNext;

    private static final CompositeItemFilter alwaysSatisfyingFilter = new CompositeItemFilter() {
        public boolean satisfiesCondition(CompositeItem item) {
            return true;
        }
    };

    @SuppressWarnings("unchecked")
    private CompositeItemIterator(CompositeItem<T> root, CompositeItemFilter<T> filter) {
        Validate.notNull(root);
        Validate.notNull(filter);
        this.filter = filter;
        next = root;
        // The root is offered first; if the filter rejects it, the first hasNext moves past it.
        tryNext = !filter.satisfiesCondition(next);
    }

    public static <T> Iterator<CompositeItem<T>> depthIterator(CompositeItem<T> root) {
        return new DepthCompositeIterator<T>(root, alwaysSatisfyingFilter);
    }

    public static <T> Iterator<CompositeItem<T>> depthFilteringIterator(CompositeItem<T> root, CompositeItemFilter<T> filter) {
        return new DepthCompositeIterator<T>(root, filter);
    }

    public final boolean hasNext() {
        if (tryNext) {
            CompositeItem<T> toNext = next;
            do {
                toNext = nextValue(toNext);
            } while (toNext != null && !filter.satisfiesCondition(toNext));
            next = toNext;
        }
        tryNext = false;
        return next != null;
    }

    public final CompositeItem<T> next() {
        if (!hasNext()) throw new NoSuchElementException();
        tryNext = true;
        return next;
    }

    public void remove() {
        throw new UnsupportedOperationException("Removing composite item via an iterator is not supported.");
    }

    protected abstract CompositeItem<T> nextValue(CompositeItem<T> item);

    public static class DepthCompositeIterator<T> extends CompositeItemIterator<T> {

        /**
         * For each node on the path from the root to the current item, holds the index of that
         * node's next child to visit; the top entry belongs to the current item.
         */
        private Stack<Integer> childStack;

        private DepthCompositeIterator(CompositeItem<T> root, CompositeItemFilter<T> filter) {
            super(root, filter);
            childStack = new Stack<Integer>();
            childStack.push(0);
        }

        /**
         * Example with root R, children A and B, and A having child A1: stack [0] gives A, then
         * [1,0] gives A1. A1 and A are then exhausted, so R's entry 1 gives B. Once R's entry is
         * spent the stack is empty, and null ends the walk.
         */
        protected CompositeItem<T> nextValue(CompositeItem<T> current) {
            if (childStack.isEmpty()) return null;
            int childToProcess = childStack.pop();
            if (current.getChildren().size() > childToProcess) {
                childStack.push(childToProcess + 1);
                childStack.push(0);
                return current.getChildren().get(childToProcess);
            }
            return nextValue(current.getParent());
        }

    }
}
