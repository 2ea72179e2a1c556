package com.alrarix.tools.ide.common.sessions.core;

/**
 * Base of the property keys: a named key, saved and shown by default, whose value is the node's
 * property under this key.
 */
public class QModelPropertyKey implements IQModelPropertyKey {
	private final String name;

	public QModelPropertyKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean needToSave() {
		return true;
	}

	public boolean isAdvanced() {
		return false;
	}

	public Object getPropertyValue(IQModelNode node) {
		return node.getProperty(this);
	}

	public String toString() {
		return name;
	}
}
