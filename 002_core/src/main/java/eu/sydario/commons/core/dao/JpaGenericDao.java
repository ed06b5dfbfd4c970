/*
 * Runs the basic lookups and paged, sorted listings for one JPA entity class T, which the
 * constructor resolves and which later supplies both the em.find target and the entity name in
 * every JPQL string. findById throws when no row exists, and findByIdNullable and
 * findByIdNotTrashed also treat a Trashable entity flagged as trashed as absent. Every findAll
 * overload delegates to findResults, where -1 means no paging limit. Subclasses can override
 * fetchString to add text after the alias in the list, count and id queries.
 */
package eu.sydario.commons.core.dao;

import eu.sydario.commons.core.entity.BaseEntity;
import eu.sydario.commons.exception.EntityNotFoundException;
import eu.sydario.commons.iface.Trashable;
import eu.sydario.commons.util.IdentifiableUtil;
import eu.sydario.commons.util.SortOrder;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.apache.commons.lang.Validate;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

public class JpaGenericDao<T extends BaseEntity<ID>, ID extends Serializable>
		extends JpaEmptyDao implements GenericDao<T, ID> {

	protected final Logger log = Logger.getLogger(getClass());

	protected final Class<T> clazz;

	@SuppressWarnings("unchecked")
	public JpaGenericDao() {
		// For a subclass declared as extending JpaGenericDao<User, Long>, the generic superclass
		// is a ParameterizedType and clazz becomes User; for a subclass of that subclass, the
		// parent is a plain Class, so its own generic superclass is read instead.
		ParameterizedType parametrizedType = null;
		if (this.getClass().getGenericSuperclass() instanceof ParameterizedType) {
			parametrizedType = (ParameterizedType) this.getClass()
					.getGenericSuperclass();
		} else if (this.getClass().getGenericSuperclass() instanceof Class) {
			parametrizedType = (ParameterizedType) ((Class<JpaGenericDao<T, ID>>) this
					.getClass().getGenericSuperclass()).getGenericSuperclass();
		} else {
			throw new IllegalStateException("JpaGenericDao - class "
					+ this.getClass() + " is not subtype of ParametrizedType.");
		}
		// Index 0 is the first type argument, the entity type T.
		this.clazz = (Class<T>) parametrizedType.getActualTypeArguments()[0];
	}

	/**
	 * Lets a caller name the entity class directly, with no subclass carrying type arguments.
	 */
	public JpaGenericDao(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T save(T entity) {
		LogMF.debug(log, "Saving entity {0}: {1}.", clazz.getCanonicalName(),
				entity);
		em.persist(entity);
		// Returns the same instance that was passed to persist.
		return entity;
	}

	@Override
	public void delete(T entity) {
		LogMF.debug(log, "Deleting entity {0}: {1}.", clazz.getCanonicalName(),
				entity);
		em.remove(entity);
	}

	@Override
	public T findByIdNullable(ID id) {
		LogMF.trace(log, "Searching {0} with Id={1} (findByIdNullable)",
				clazz.getCanonicalName(), id);
		// A null id fails here with IllegalArgumentException before em.find is reached.
		Validate.notNull(id);
		T entity = em.find(clazz, id);
		if (entity == null) {
			return null;
		}
		// Entities that are not Trashable are never treated as trashed.
		if (entity instanceof Trashable && ((Trashable) entity).isTrashed()) {
			return null;
		}
		return entity;
	}

	@Override
	public T findById(ID id) throws EntityNotFoundException {
		LogMF.trace(log, "Searching {0} with Id={1} (findById)",
				clazz.getCanonicalName(), id);
		Validate.notNull(id);
		T entity = em.find(clazz, id);
		if (entity == null) {
			throw new EntityNotFoundException(clazz, id);
		}
		return entity;
	}

	@Override
	public T findByIdNotTrashed(ID id) throws EntityNotFoundException {
		LogMF.trace(log,
				"Searching {0} with Id={1} (findByIdForceTrashed)",
				clazz.getCanonicalName(), id);
		// Null ids and missing rows are handled by findById; a trashed entity then raises the same
		// exception as a missing one.
		T entity = findById(id);
		if (entity instanceof Trashable && ((Trashable) entity).isTrashed()) {
			throw new EntityNotFoundException(clazz, id);
		}
		return entity;
	}

	@Override
	public List<T> findByIds(List<ID> ids) {
		// Null or empty input returns a new empty list without running a query, so the IN clause
		// is never built empty.
		if (ids == null || ids.isEmpty()) {
			return new ArrayList<T>();
		}
		String queryString = "SELECT e FROM " + clazz.getCanonicalName()
				+ " e " + fetchString() + " where e.id in (:ids)";
		Query q = em.createQuery(queryString).setParameter("ids", ids);
		List<T> list = q.getResultList();
		// results come back in database order; restore the order of the given ids
		return IdentifiableUtil.sort(ids, list);
	}

	@Override
	public int countAll() {
		return countResults();
	}

	@Override
	public List<T> findAll() {
		return findResults(-1, -1, null, null);
	}

	@Override
	public List<T> findAll(int start, int maxResults) {
		return findResults(start, maxResults, null, null);
	}

	@Override
	public List<T> findAll(String sortCol, SortOrder sortType) {
		return findResults(-1, -1, sortCol, sortType);
	}

	@Override
	public List<T> findAll(int start, int maxResults, String sortCol,
			SortOrder sortType) {
		return findResults(start, maxResults, sortCol, sortType);
	}

	protected int countResults() {
		LogMF.trace(log, "Getting count of {0}.", clazz.getCanonicalName());
		StringBuilder query = new StringBuilder("")
				.append("SELECT COUNT(e) FROM ").append(clazz.getCanonicalName()).append(" e ")
				.append(fetchString());

		Query q = em.createQuery(query.toString());

		// The count is read through Number, and intValue truncates counts above Integer.MAX_VALUE.
		Number count = (Number) q.getResultList().get(0);
		return count.intValue();
	}

	@SuppressWarnings("unchecked")
	protected List<T> findResults(int start, int maxResults, String sortCol,
			SortOrder sortType) {
		LogMF.trace(log,
				"Getting all {0} (start={1}, max={2}, sort={3}, type={4}).",
				new Object[] { clazz.getCanonicalName(), Integer.valueOf(start),
						Integer.valueOf(maxResults), sortCol, sortType });
		StringBuilder query = new StringBuilder("")
				.append("SELECT e FROM ").append(clazz.getCanonicalName()).append(" e ")
				.append(fetchString());

		// ORDER BY is added only when both sortType and a non-blank sortCol are given. The trimmed
		// column must pass isPathExpression, or Validate.isTrue throws IllegalArgumentException,
		// so only identifier paths reach the query string.
		if (sortType != null && sortCol != null && !sortCol.trim().equals("")) {
			Validate.isTrue(isPathExpression(sortCol.trim()),
					"Invalid sort column: ", sortCol);
			query.append(" ORDER BY ").append(sortCol)
					.append(sortType.getDBLabel());
		}

		Query q = em.createQuery(query.toString());

		// Negative values leave the query unpaged; start=20 with maxResults=10 returns the 21st to
		// 30th rows.
		if (start >= 0) {
			q.setFirstResult(start);
		}
		if (maxResults >= 0) {
			q.setMaxResults(maxResults);
		}
		return q.getResultList();
	}

	/**
	 * Default adds nothing to the queries.
	 */
	protected String fetchString() {
		return "";
	}

	private static boolean isPathExpression(String path) {
		// Limit -1 keeps empty parts, so "a..b", ".a" and "a." are rejected. "address.city"
		// passes, while "name desc" fails because a space is not an identifier part.
		for (String part : path.split("\\.", -1)) {
			if (part.length() == 0
					|| !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!Character.isJavaIdentifierPart(c)
						|| Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}

}
