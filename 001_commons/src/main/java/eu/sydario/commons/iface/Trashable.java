/*
 * Marks objects that carry a trashed flag which can be read and set.
 */
package eu.sydario.commons.iface;

public interface Trashable {

    boolean isTrashed();

    void setTrashed(boolean trashed);
}
