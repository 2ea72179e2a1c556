/*
 * Holds the name and the conditional flag shared by the attributes of a build file and exposes
 * both to EMF's reflective get, set, unset and isSet calls by feature id. The setters send a SET
 * notification with the old and new values when notification is required. The value accessors
 * delegate to AttributeOperations, which gives a boolean attribute's state as "true" or "false"
 * and otherwise null, 0 and false. Subclasses can override these accessors.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Base of the attributes of a build file.
 */
public abstract class AttributeImpl extends EObjectImpl implements Attribute {
	/**
	 * Null default: a new attribute has no name, and eUnset restores that.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * When true, the attribute applies only if no attribute of the same name came before it, as
	 * AttributedOperations.find decides.
	 */
	protected static final boolean CONDITIONAL_EDEFAULT = false;
	protected boolean conditional = CONDITIONAL_EDEFAULT;

	protected AttributeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.ATTRIBUTE;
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
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.ATTRIBUTE__NAME, oldName, name));
	}

	@Override
	public boolean isConditional() {
		return conditional;
	}

	@Override
	public void setConditional(boolean newConditional) {
		boolean oldConditional = conditional;
		conditional = newConditional;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.ATTRIBUTE__CONDITIONAL, oldConditional, conditional));
	}

	@Override
	public String stringValue() {
		return AttributeOperations.stringValue(this);
	}

	@Override
	public int integerValue() {
		return AttributeOperations.integerValue(this);
	}

	@Override
	public long longValue() {
		return AttributeOperations.longValue(this);
	}

	@Override
	public boolean booleanValue() {
		return AttributeOperations.booleanValue(this);
	}

	@Override
	public boolean isWildcard() {
		return AttributeOperations.isWildcard(this);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE__NAME:
				return getName();
			case BuildPackage.ATTRIBUTE__CONDITIONAL:
				return isConditional();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE__NAME:
				setName((String) newValue);
				return;
			case BuildPackage.ATTRIBUTE__CONDITIONAL:
				setConditional((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case BuildPackage.ATTRIBUTE__CONDITIONAL:
				setConditional(CONDITIONAL_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.ATTRIBUTE__NAME:
				// Because the default is null, any non-null name counts as set, even an empty one.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case BuildPackage.ATTRIBUTE__CONDITIONAL:
				// Counts as set only when the flag is true.
				return conditional != CONDITIONAL_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, without the field values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(", conditional: "); //$NON-NLS-1$
		result.append(conditional);
		result.append(')');
		return result.toString();
	}

} //AttributeImpl
