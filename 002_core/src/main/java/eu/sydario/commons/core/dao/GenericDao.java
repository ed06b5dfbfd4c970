package eu.sydario.commons.core.dao;

import eu.sydario.commons.core.entity.BaseEntity;
import eu.sydario.commons.exception.EntityNotFoundException;
import eu.sydario.commons.util.SortOrder;

import java.io.Serializable;
import java.util.List;

/**
 * Generic CRUD contract for entities keyed by ID. Methods differ in how they treat a missing or
 * trashed entity: null, an exception, or no check at all.
 */
public interface GenericDao<T extends BaseEntity<ID>, ID extends Serializable> {

	/**
	 * Returns the instance it was given, now managed.
	 */
	public T save(T entity);

	public void delete(T entity);

	/**
	 * Finds entity by its ID. Checks for trashed, returns null if trashed.
	 */
	public T findByIdNullable(ID id);

	/**
	 * Finds entity by its ID. Doesn't check for trashed. Throws {@link EntityNotFoundException} if not found.
	 */
	public T findById(ID id) throws EntityNotFoundException;

	/**
	 * Finds entity by its ID. Throws {@link EntityNotFoundException} if not
	 * found. Throws {@link EntityNotFoundException} if is trashed.
	 */
	public T findByIdNotTrashed(ID id) throws EntityNotFoundException;

	/**
	 * Null or empty ids give an empty list. Results follow the order of the given ids.
	 */
	public List<T> findByIds(List<ID> ids);

	/**
	 * Returns count of all entities
	 */
	public int countAll();

	public List<T> findAll();

	/**
	 * A negative start or maxResults means no offset or no limit.
	 */
	public List<T> findAll(int start, int maxResults);

	public List<T> findAll(String sortCol, SortOrder sortType);

	public List<T> findAll(int start, int maxResults, String sortCol, SortOrder sortType);

}
