/*
 * Holds one int as a value specification. It exposes that int through the typed accessor, through
 * the reflective eGet/eSet/eUnset/eIsSet switch, and as text, int or long. Writes go through
 * setValue, which stores the new value first and then notifies listeners. Reflective calls whose
 * feature ID is not the value feature fall through to ValueSpecificationImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An integer value of an attribute.
 */
public class IntegerValueImpl extends ValueSpecificationImpl implements IntegerValue {
	/**
	 * Zero is both the initial value and what eUnset restores, so eIsSet cannot tell an explicit 0
	 * from a value that was never set.
	 */
	protected static final int VALUE_EDEFAULT = 0;
	protected int value = VALUE_EDEFAULT;

	protected IntegerValueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.INTEGER_VALUE;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public void setValue(int newValue) {
		int oldValue = value;
		value = newValue;
		// The notification is built only when adapters are attached. It is sent even when the new
		// value equals the old one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.INTEGER_VALUE__VALUE, oldValue, value));
	}

	@Override
	public String stringValue() {
		return String.valueOf(getValue());
	}

	@Override
	public int integerValue() {
		return getValue();
	}

	@Override
	public long longValue() {
		// Widening an int to long is lossless, so -5 stays -5.
		return getValue();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.INTEGER_VALUE__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.INTEGER_VALUE__VALUE:
				// Needs a boxed Integer. A Long throws ClassCastException, and a null newValue
				// throws NullPointerException when it is unboxed.
				setValue((Integer) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.INTEGER_VALUE__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.INTEGER_VALUE__VALUE:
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

} //IntegerValueImpl
