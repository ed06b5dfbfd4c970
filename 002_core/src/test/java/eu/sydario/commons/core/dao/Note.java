/*
 * Minimal JPA entity for the DAO tests, made of a text and a trashed flag, with its generated Long
 * id inherited from BaseEntity.
 */
package eu.sydario.commons.core.dao;

import eu.sydario.commons.core.entity.BaseEntity;
import eu.sydario.commons.iface.Trashable;

import javax.persistence.Entity;

@Entity
public class Note extends BaseEntity<Long> implements Trashable {

	private String text;

	private boolean trashed;

	/**
	 * No-argument constructor that JPA needs to instantiate loaded rows.
	 */
	public Note() {
	}

	public Note(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public boolean isTrashed() {
		return trashed;
	}

	public void setTrashed(boolean trashed) {
		this.trashed = trashed;
	}
}
