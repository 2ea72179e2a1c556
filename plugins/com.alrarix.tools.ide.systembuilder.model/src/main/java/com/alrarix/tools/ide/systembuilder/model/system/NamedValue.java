package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EObject;

/**
 * Plain name and value string pair. Atom keeps a list of these as extra attributes, and
 * AttributePattern is a Pattern over this type. Neither field can be unset.
 */
public interface NamedValue extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.NamedValue#getName <em>Name</em>}' attribute.
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(String)
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.NamedValue#getValue <em>Value</em>}' attribute.
	 * @param value the new value of the '<em>Value</em>' attribute.
	 * @see #getValue()
	 */
	void setValue(String value);

}
