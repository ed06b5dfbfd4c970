/*
 * Two sort orders, each with a database label and a message key for its localized name.
 */
package eu.sydario.commons.util;

public enum SortOrder implements LocalizedEnum {

	/**
	 * Labels start with a space so they can be appended straight after a column: "name" + " ASC"
	 * gives "name ASC".
	 */
	ASC(" ASC", "msg-key-sort-asc"),
	DESC(" DESC", "msg-key-sort-desc");

	private final String dbLabel;
	private final String msgBundleKey;

	private SortOrder(String label, String bundleKey) {
		this.dbLabel = label;
		this.msgBundleKey = bundleKey;
	}

	public String getDBLabel() {
		return dbLabel;
	}

	@Override
	public String getMsgBundleKey() {
		return msgBundleKey;
	}

	@Override
	public String getName() {
		return name();
	}
}
