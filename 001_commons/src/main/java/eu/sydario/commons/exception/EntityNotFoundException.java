/*
 * Reports a missing entity and keeps its class and id for callers. The first constructor builds a
 * message such as "Entity Foo with id=5 does not exist.", while the message-only constructor
 * leaves both fields null.
 */
package eu.sydario.commons.exception;

import java.io.Serializable;

public class EntityNotFoundException extends ApplicationException {

    protected final Class<?> clazzName;

    protected final Serializable entityId;

    public EntityNotFoundException(Class<?> clazz, Serializable id) {
        super("Entity " + clazz.getSimpleName() + " with id=" + id + " does not exist.");
        this.clazzName = clazz;
        this.entityId = id;
    }

    public EntityNotFoundException(String message) {
        super(message);
        this.clazzName = null;
        this.entityId = null;
    }

    public Class<?> getEntityClass() {
        return clazzName;
    }

    public Serializable getEntityId() {
        return entityId;
    }
}
