/*
 * Reads the text of a name element, which the package maps to the default value; nothing here
 * writes it.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Localized;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

class LocalizedImpl extends DynamicEObjectImpl implements Localized {

	LocalizedImpl(EClass eClass) {
		super(eClass);
	}

	public String getDefaultValue() {
		return (String) eGet(Literals.LOCALIZED__DEFAULT_VALUE);
	}
}
