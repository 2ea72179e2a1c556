package com.alrarix.tools.bbt.appdescriptor;

import org.eclipse.emf.ecore.EObject;

/**
 * A descriptor value given per locale.
 */
public interface Localized extends EObject {

	/**
	 * @return the value for the default locale
	 */
	String getDefaultValue();
}
