/*
 * Holds a name and a string value as plain attributes; the setters notify adapters and the
 * reflective methods expose both by feature id.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A name and a value, such as an extra attribute.
 */
public class NamedValueImpl extends EObjectImpl implements NamedValue {
	/**
	 * Null defaults mean a new instance reports both attributes as unset.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected NamedValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.NAMED_VALUE;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// Notifies on every call, including when the value does not change.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.NAMED_VALUE__NAME, oldName, name));
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String newValue) {
		// Null is allowed and leaves the value reported as unset.
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.NAMED_VALUE__VALUE, oldValue, value));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.NAMED_VALUE__NAME:
				return getName();
			case SystemPackage.NAMED_VALUE__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.NAMED_VALUE__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.NAMED_VALUE__VALUE:
				setValue((String) newValue);
				return;
		}
		// Unknown ids fall through to the superclass, which handles the features this class does
		// not declare.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.NAMED_VALUE__NAME:
				// Restores the defaults through the setters, so an unset is also notified.
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.NAMED_VALUE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.NAMED_VALUE__NAME:
				// Because the defaults are null, set means non-null; an empty string counts as
				// set.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.NAMED_VALUE__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Example: name mode and value fast give " (name: mode, value: fast)" after the superclass
		// text.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(", value: "); //$NON-NLS-1$
		result.append(value);
		result.append(')');
		return result.toString();
	}

} //NamedValueImpl
