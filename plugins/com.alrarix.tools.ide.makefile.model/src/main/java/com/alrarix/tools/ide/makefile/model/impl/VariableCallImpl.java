/*
 * Models a variable reference as a composite string whose name is not stored but read as its first
 * part, and whose text is the inherited resolved text wrapped in "$(" and ")". The reflective eGet
 * and eIsSet hooks expose that derived name and hand every other feature to the parent.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;

import org.eclipse.emf.ecore.EClass;

/**
 * A variable reference: its only part is the name of the variable.
 */
public class VariableCallImpl extends CompositeStringImpl implements VariableCall {
	protected VariableCallImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return MakefilePackage.Literals.VARIABLE_CALL;
	}

	/**
	 * The first part.
	 */
	@Override
	public StringPart getName() {
		// An empty part list yields null rather than an exception, so callers must handle a
		// reference with no name yet.
		return getPart().isEmpty() ? null : getPart().get(0);
	}

	@Override
	public String resolveText() {
		// For inherited text CC the result is $(CC).
		return "$(" + super.resolveText() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_CALL__NAME:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MakefilePackage.VARIABLE_CALL__NAME:
				// True exactly when getName finds a first part, so an empty reference reads as
				// unset.
				return getName() != null;
		}
		return super.eIsSet(featureID);
	}

} //VariableCallImpl
