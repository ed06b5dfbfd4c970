/*
 * Tests a composite item; used to prune trees and to skip items while iterating.
 */
package eu.sydario.commons.composite;

public interface CompositeItemFilter<T> {

    boolean satisfiesCondition(CompositeItem<T> item);
}
