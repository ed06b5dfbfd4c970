/*
 * Combines composite item filters into boolean expressions. and, or and not each wrap their
 * arguments in a small filter object that defers to them on every test. Results can be nested, as
 * in not(or(a, b)), and passed to CompositeItem.filter or to a filtering iterator. Null arguments
 * are rejected when the wrapper is built, not when it is first used.
 */
package eu.sydario.commons.composite;

import org.apache.commons.lang.Validate;

public abstract class FilterOps {

    public static <T> CompositeItemFilter<T> and(CompositeItemFilter<T> first, CompositeItemFilter<T> second) {
        return new AndFilter<T>(first, second);
    }

    public static <T> CompositeItemFilter<T> or(CompositeItemFilter<T> first, CompositeItemFilter<T> second) {
        return new OrFilter<T>(first, second);
    }

    public static <T> CompositeItemFilter<T> not(CompositeItemFilter<T> original) {
        return new NotFilter<T>(original);
    }



    public static class AndFilter<T> implements CompositeItemFilter<T> {

        private CompositeItemFilter<T> first;

        private CompositeItemFilter<T> second;

        public AndFilter(CompositeItemFilter<T> first, CompositeItemFilter<T> second) {
            Validate.notNull(first);
            Validate.notNull(second);
            this.first = first;
            this.second = second;
        }

        /**
         * Short-circuits: the second filter is not consulted when the first rejects the item.
         */
        public boolean satisfiesCondition(CompositeItem<T> item) {
            return first.satisfiesCondition(item) && second.satisfiesCondition(item);
        }
    }

    public static class OrFilter<T> implements CompositeItemFilter<T> {

        private CompositeItemFilter<T> first;

        private CompositeItemFilter<T> second;

        public OrFilter(CompositeItemFilter<T> first, CompositeItemFilter<T> second) {
            Validate.notNull(first);
            Validate.notNull(second);
            this.first = first;
            this.second = second;
        }

        /**
         * Short-circuits: the second filter is consulted only when the first rejects the item.
         */
        public boolean satisfiesCondition(CompositeItem<T> item) {
            return first.satisfiesCondition(item) || second.satisfiesCondition(item);
        }
    }

    public static class NotFilter<T> implements CompositeItemFilter<T> {

        private CompositeItemFilter<T> original;

        public NotFilter(CompositeItemFilter<T> original) {
            Validate.notNull(original);
            this.original = original;
        }

        public boolean satisfiesCondition(CompositeItem<T> item) {
            return !original.satisfiesCondition(item);
        }
    }
}
