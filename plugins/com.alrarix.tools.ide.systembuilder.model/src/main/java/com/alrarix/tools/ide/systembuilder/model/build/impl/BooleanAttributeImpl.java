/*
 * An attribute with a single on or off state, stored in isSet and exposed to EMF's reflective
 * calls by feature id, alongside the name and conditional flag inherited from AttributeImpl. Its
 * string value, from AttributeOperations, is "true" or "false".
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An attribute that is switched on (+name) or off (-name).
 */
public class BooleanAttributeImpl extends AttributeImpl implements BooleanAttribute {
	/**
	 * Default off, so a new boolean attribute reads as false until setIsSet is called.
	 */
	protected static final boolean IS_SET_EDEFAULT = false;
	protected boolean isSet = IS_SET_EDEFAULT;

	protected BooleanAttributeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BOOLEAN_ATTRIBUTE;
	}

	@Override
	public boolean isIsSet() {
		return isSet;
	}

	@Override
	public void setIsSet(boolean newIsSet) {
		boolean oldIsSet = isSet;
		isSet = newIsSet;
		// Notifies with the old and new states even when they are equal.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BOOLEAN_ATTRIBUTE__IS_SET, oldIsSet, isSet));
	}

	@Override
	public boolean booleanValue() {
		return isIsSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_ATTRIBUTE__IS_SET:
				return isIsSet();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_ATTRIBUTE__IS_SET:
				// Needs a non-null Boolean, since null cannot be unboxed.
				setIsSet((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_ATTRIBUTE__IS_SET:
				setIsSet(IS_SET_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BOOLEAN_ATTRIBUTE__IS_SET:
				// Counts as set only when on, so an attribute switched off reports the feature as
				// unset.
				return isSet != IS_SET_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		// Appended after the name and conditional text produced by AttributeImpl.toString.
		result.append(" (isSet: "); //$NON-NLS-1$
		result.append(isSet);
		result.append(')');
		return result.toString();
	}

} //BooleanAttributeImpl
