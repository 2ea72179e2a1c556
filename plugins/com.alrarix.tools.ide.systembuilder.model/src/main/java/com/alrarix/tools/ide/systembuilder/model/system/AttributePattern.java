/*
 * Pattern typed to NamedValue, holding the attribute name and its value as two separate strings.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

public interface AttributePattern extends Pattern<NamedValue> {
	String getAttribute();

	void setAttribute(String value);

	String getValue();

	void setValue(String value);
}
