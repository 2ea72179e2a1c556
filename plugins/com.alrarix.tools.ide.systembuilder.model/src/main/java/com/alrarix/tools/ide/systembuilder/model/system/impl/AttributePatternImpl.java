/*
 * Pairs an attribute name with a value string on top of the pattern base, parameterized here with
 * NamedValue. Both are independent notifying attributes with null defaults, each with its own
 * setter and feature ID. The reflective switch routes each ID to the matching accessor and passes
 * any other ID to PatternImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Generates an extra attribute of a file.
 */
public class AttributePatternImpl extends PatternImpl<NamedValue> implements AttributePattern {
	/**
	 * Null default for the name: eUnset stores null, and eIsSet reports set for any non-null
	 * string.
	 */
	protected static final String ATTRIBUTE_EDEFAULT = null;
	protected String attribute = ATTRIBUTE_EDEFAULT;
	/**
	 * The value default is also null, so either field can be set or unset on its own, in any
	 * order.
	 */
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected AttributePatternImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.ATTRIBUTE_PATTERN;
	}

	@Override
	public String getAttribute() {
		return attribute;
	}

	@Override
	public void setAttribute(String newAttribute) {
		String oldAttribute = attribute;
		attribute = newAttribute;
		// Each setter sends a SET notification with its own feature ID, so listeners tell a name
		// change from a value change by that ID.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ATTRIBUTE_PATTERN__ATTRIBUTE, oldAttribute, attribute));
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ATTRIBUTE_PATTERN__VALUE, oldValue, value));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.ATTRIBUTE_PATTERN__ATTRIBUTE:
				return getAttribute();
			case SystemPackage.ATTRIBUTE_PATTERN__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.ATTRIBUTE_PATTERN__ATTRIBUTE:
				// Both cases cast to String before calling the setter, so a wrong type throws
				// ClassCastException and leaves the field unchanged.
				setAttribute((String) newValue);
				return;
			case SystemPackage.ATTRIBUTE_PATTERN__VALUE:
				setValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.ATTRIBUTE_PATTERN__ATTRIBUTE:
				setAttribute(ATTRIBUTE_EDEFAULT);
				return;
			case SystemPackage.ATTRIBUTE_PATTERN__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.ATTRIBUTE_PATTERN__ATTRIBUTE:
				// Both checks reduce to a null test because both defaults are null.
				return ATTRIBUTE_EDEFAULT == null ? attribute != null : !ATTRIBUTE_EDEFAULT.equals(attribute);
			case SystemPackage.ATTRIBUTE_PATTERN__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		// Prints both fields after the base text, with null shown as "null", for example "
		// (attribute: mode, value: null)".
		result.append(" (attribute: "); //$NON-NLS-1$
		result.append(attribute);
		result.append(", value: "); //$NON-NLS-1$
		result.append(value);
		result.append(')');
		return result.toString();
	}

} //AttributePatternImpl
