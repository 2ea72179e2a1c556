/*
 * Models a command argument as a name plus a list of distinct strings. The name is a plain
 * attribute with change notification. The value list is created lazily on first access and reports
 * its own changes. The reflective switch maps both features onto these accessors and passes other
 * feature IDs to EObjectImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

/**
 * A named argument of a command, with its values.
 */
public class ArgumentImpl extends EObjectImpl implements Argument {
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * Stays null until getValue runs, so eIsSet reads the field rather than the getter to avoid
	 * creating an empty list.
	 */
	protected EList<String> value;

	protected ArgumentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.ARGUMENT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ARGUMENT__NAME, oldName, name));
	}

	@Override
	public EList<String> getValue() {
		if (value == null) {
			// A unique data-type list: adding a string already present is ignored, so ["-v", "-v"]
			// is stored as one entry.
			value = new EDataTypeUniqueEList<String>(String.class, this, SystemPackage.ARGUMENT__VALUE);
		}
		return value;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.ARGUMENT__NAME:
				return getName();
			case SystemPackage.ARGUMENT__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.ARGUMENT__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.ARGUMENT__VALUE:
				// Clear then addAll replaces the contents, and duplicates in newValue collapse. A
				// null newValue fails only after the clear has run.
				getValue().clear();
				getValue().addAll((Collection<? extends String>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.ARGUMENT__NAME:
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.ARGUMENT__VALUE:
				getValue().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.ARGUMENT__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.ARGUMENT__VALUE:
				// An empty list counts as unset, the same state eUnset leaves behind.
				return value != null && !value.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Only the name is appended; the value list is not part of the text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //ArgumentImpl
