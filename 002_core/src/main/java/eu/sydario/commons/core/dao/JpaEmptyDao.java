/*
 * Holds the JPA EntityManager, injected through the @PersistenceContext setter, for subclasses to
 * use through the protected field em.
 */
package eu.sydario.commons.core.dao;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public abstract class JpaEmptyDao {

	protected EntityManager em;

	@PersistenceContext
	public void setEntityManager(EntityManager entityManager) {
		this.em = entityManager;
	}

}
