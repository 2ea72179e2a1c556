/*
 * Stores a name string and a value string for an environment variable; each setter notifies
 * adapters, and EMF's reflective feature-id methods expose both.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An environment variable of a command.
 */
public class EnvironmentVariableImpl extends EObjectImpl implements EnvironmentVariable {
	protected static final String NAME_EDEFAULT = null;
	/**
	 * Both attributes default to null, which eIsSet treats as unset.
	 */
	protected String name = NAME_EDEFAULT;
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected EnvironmentVariableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.ENVIRONMENT_VARIABLE;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// No equality check is made, so assigning the same name still notifies, with equal old and
		// new values.
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ENVIRONMENT_VARIABLE__NAME, oldName, name));
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String newValue) {
		String oldValue = value;
		// As with the name, null is accepted and is afterwards reported as unset.
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ENVIRONMENT_VARIABLE__VALUE, oldValue, value));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.ENVIRONMENT_VARIABLE__NAME:
				return getName();
			case SystemPackage.ENVIRONMENT_VARIABLE__VALUE:
				return getValue();
		}
		// Ids that are not this class's own go to the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.ENVIRONMENT_VARIABLE__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.ENVIRONMENT_VARIABLE__VALUE:
				setValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.ENVIRONMENT_VARIABLE__NAME:
				// Unset writes the null defaults back through the setters, so adapters see the
				// change.
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.ENVIRONMENT_VARIABLE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.ENVIRONMENT_VARIABLE__NAME:
				// With null defaults, each test is simply whether the field is non-null.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.ENVIRONMENT_VARIABLE__VALUE:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Example: name PATH and value /usr/bin give the superclass text followed by " (name:
		// PATH, value: /usr/bin)"; proxies skip the suffix.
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

} //EnvironmentVariableImpl
