package com.alrarix.tools.ide.common.sessions.core;

/**
 * Key of a model node property.
 */
public interface IQModelPropertyKey {

	public String getName();

	/**
	 * Whether the property is kept when the session is saved.
	 */
	public boolean needToSave();

	/**
	 * Whether the property is shown only among the advanced properties.
	 */
	public boolean isAdvanced();

	public Object getPropertyValue(IQModelNode node);
}
