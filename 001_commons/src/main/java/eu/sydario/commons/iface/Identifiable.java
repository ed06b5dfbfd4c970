package eu.sydario.commons.iface;

import java.io.Serializable;

/**
 * @param <ID> type of the identity property
 */
public interface Identifiable<ID extends Serializable> {

    /**
     * @return identity property of the entity
     */
    ID getId();

}
