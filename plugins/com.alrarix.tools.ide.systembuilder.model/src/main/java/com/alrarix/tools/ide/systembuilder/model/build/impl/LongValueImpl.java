/*
 * Holds one long as a value specification, read and written through the typed accessors or the
 * reflective feature switch. It is converted on demand to text or to int. setValue stores the new
 * value and then notifies any listening adapters. Feature IDs other than the value feature fall
 * through to ValueSpecificationImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A long value of an attribute, written in hexadecimal.
 */
public class LongValueImpl extends ValueSpecificationImpl implements LongValue {
	/**
	 * 0L is the initial value and the one eUnset restores, so eIsSet reports an explicit 0 as not
	 * set.
	 */
	protected static final long VALUE_EDEFAULT = 0L;
	protected long value = VALUE_EDEFAULT;

	protected LongValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.LONG_VALUE;
	}

	@Override
	public long getValue() {
		return value;
	}

	@Override
	public void setValue(long newValue) {
		long oldValue = value;
		value = newValue;
		// Built only when an adapter is attached, and sent even when the value did not change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.LONG_VALUE__VALUE, oldValue, value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(getValue());
	}

	@Override
	public int integerValue() {
		// The cast keeps only the low 32 bits: 4294967297L becomes 1, and 2147483648L becomes
		// -2147483648.
		return (int) getValue();
	}

	@Override
	public long longValue() {
		return getValue();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.LONG_VALUE__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.LONG_VALUE__VALUE:
				// Needs a boxed Long. A boxed Integer throws ClassCastException, and null throws
				// NullPointerException on unboxing.
				setValue((Long) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.LONG_VALUE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.LONG_VALUE__VALUE:
				return value != VALUE_EDEFAULT;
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

} //LongValueImpl
