/*
 * Holds one string as a value specification and parses it on demand into int or long. The field
 * starts as null, and setValue stores first and then notifies listening adapters. The reflective
 * switch maps the value feature onto these accessors; other feature IDs go to
 * ValueSpecificationImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A text value of an attribute.
 */
public class StringValueImpl extends ValueSpecificationImpl implements StringValue {
	/**
	 * With a null default, eUnset stores null again, and any non-null string counts as set.
	 */
	protected static final String VALUE_EDEFAULT = null;
	protected String value = VALUE_EDEFAULT;

	protected StringValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.STRING_VALUE;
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
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.STRING_VALUE__VALUE, oldValue, value));
	}

	@Override
	public String stringValue() {
		return getValue();
	}

	@Override
	public int integerValue() {
		// Parses a signed decimal: "42" gives 42 and "-7" gives -7. Null, " 42" or "12a" throw
		// NumberFormatException.
		return Integer.parseInt(getValue());
	}

	@Override
	public long longValue() {
		// Same parsing rules for long; "3000000000" parses here, although integerValue throws on
		// it.
		return Long.parseLong(getValue());
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.STRING_VALUE__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.STRING_VALUE__VALUE:
				setValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.STRING_VALUE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.STRING_VALUE__VALUE:
				// With the default null, only the first branch decides, so a value set to null and
				// an unset value look the same.
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: "); //$NON-NLS-1$
		result.append(value);
		result.append(')');
		return result.toString();
	}

} //StringValueImpl
