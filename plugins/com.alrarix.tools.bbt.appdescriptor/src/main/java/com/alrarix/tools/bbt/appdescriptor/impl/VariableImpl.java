/*
 * Typed access to an environment variable, whose name and value are the var and value attributes
 * of an env element.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Variable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

class VariableImpl extends DynamicEObjectImpl implements Variable {

	VariableImpl(EClass eClass) {
		super(eClass);
	}

	public String getName() {
		return (String) eGet(Literals.VARIABLE__NAME);
	}

	public void setName(String name) {
		eSet(Literals.VARIABLE__NAME, name);
	}

	public String getValue() {
		return (String) eGet(Literals.VARIABLE__VALUE);
	}

	public void setValue(String value) {
		eSet(Literals.VARIABLE__VALUE, value);
	}
}
