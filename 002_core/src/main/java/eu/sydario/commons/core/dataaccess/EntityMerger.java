package eu.sydario.commons.core.dataaccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

/**
 * Syncs a persisted entity collection with a DTO collection, using equalsDtoWithEntity as the
 * match rule. dtos is only read. entities must support add and iterator remove.
 */
public abstract class EntityMerger<DTO, ENTITY> {

	private Collection<DTO> dtos;
	private Collection<ENTITY> entities;
	private Logger log = Logger.getLogger(getClass());

	public EntityMerger(Collection<DTO> dtos, Collection<ENTITY> entities) {
		Validate.notNull(dtos);
		Validate.notNull(entities);
		this.dtos = dtos;
		this.entities = entities;
	}

	/**
	 * Insert to persistent context. Set required parameters (including foreign keys) of entity based on DTO.
	 */
	protected abstract ENTITY addMissingDto(DTO dto);
	
	/**
	 * Remove entity
	 */
	protected abstract void deleteRedundantEntity(ENTITY entity);
	
	/**
	 * If entity and dto matches this method is called to set other parameters except foreign key from dto to entity.
	 */
	protected void mergeDtoEntity(DTO dto, ENTITY entity) {}
	
	/**
	 * Returns true if required parameters (usually foreign key - id) of DTO match 
	 * with parameters of persisted entity and therefore should be removed/merged.
	 * Comparing other parameters is better be done in mergeDtoEntity. 
	 */
	protected abstract boolean equalsDtoWithEntity(DTO dto, ENTITY entity);

	/**
	 * Removal runs first, so entities added afterwards are never tested for deletion.
	 */
	public final void merge() {
		LogMF.trace(log, "Merging start - dtos: {0} with entities: {1}.", dtos, entities);
		removeRedundantEntities();
		addMissingDtosAndMergeExisting();
		LogMF.trace(log, "Merging end.", null);
	}

	/**
	 * A DTO with several matching entities merges into the first match only. DTOs matching nothing
	 * are each added, so duplicates are added twice.
	 */
	private void addMissingDtosAndMergeExisting() {
		List<DTO> toAdd = new ArrayList<DTO>();
		for (DTO dto : dtos) {
			boolean add = true;
			for (ENTITY entity : entities) {
				if (equalsDtoWithEntity(dto, entity)) {
					add = false;
					LogMF.debug(log, "Merging {0} with {1}", dto, entity);
					mergeDtoEntity(dto, entity);
					break;
				}
			}
			if (add) {
				toAdd.add(dto);
			}
		}
		// New entities are added after the scan so that entities is not modified while it is being
		// iterated.
		for (DTO dto : toAdd) {
			LogMF.debug(log, "Adding dto {0}.", dto);
			entities.add(addMissingDto(dto));
		}
	}

	private void removeRedundantEntities() {
		Iterator<ENTITY> iterator = entities.iterator();
		while (iterator.hasNext()) {
			ENTITY entity = iterator.next();
			boolean remove = true;
			for (DTO dto : dtos) {
				if (equalsDtoWithEntity(dto, entity)) {
					remove = false;
					break;
				}
			}
			if (remove) {
				LogMF.debug(log, "Removing entity {0}.", entity);
				// The subclass deletes the entity first; the entity then leaves the collection.
				deleteRedundantEntity(entity);
				iterator.remove();
			}
		}
	}

}
