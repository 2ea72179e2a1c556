/*
 * Stand-in for CDT's ICStorageElement (CDT is not served): a node of the settings XML.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICStorageElement {
	String getAttribute(String name);

	void setAttribute(String name, String value);

	String[] getAttributeNames();

	ICStorageElement[] getChildren();

	ICStorageElement[] getChildrenByName(String name);

	ICStorageElement getParent();

	String getName();

	ICStorageElement createChild(String name);

	void removeChild(ICStorageElement child);
}
