package eu.sydario.commons.core.entity;

import eu.sydario.commons.iface.Identifiable;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities handled by GenericDao. The id is generated on persist, and the DAO's
 * queries refer to it as the property id.
 */
@MappedSuperclass
public abstract class BaseEntity<ID extends Serializable> implements Identifiable<ID> {

	@Id
	@GeneratedValue
	private ID id;

	@Override
	public ID getId() {
		return id;
	}
}
