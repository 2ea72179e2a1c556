/*
 * Literal holding a single int, 0 by default, and rendering it as text through value(). The
 * reflective methods map the value feature ID onto getValue and setValue, boxing and unboxing as
 * needed, and pass other IDs up to LiteralExpImpl.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An integer literal.
 */
public class IntegerLiteralExpImpl extends LiteralExpImpl implements IntegerLiteralExp {
	/**
	 * The same default is used for new objects and by eUnset, and eIsSet compares against it.
	 */
	protected static final int VALUE_EDEFAULT = 0;
	protected int value = VALUE_EDEFAULT;

	protected IntegerLiteralExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.INTEGER_LITERAL_EXP;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public void setValue(int newValue) {
		int oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.INTEGER_LITERAL_EXP__VALUE, oldValue, value));
	}

	@Override
	public String value() {
		// For example, a value of -7 yields the string "-7".
		return String.valueOf(getValue());
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.INTEGER_LITERAL_EXP__VALUE:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.INTEGER_LITERAL_EXP__VALUE:
				// Unboxes the Integer, so passing null here throws a NullPointerException.
				setValue((Integer) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.INTEGER_LITERAL_EXP__VALUE:
				setValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.INTEGER_LITERAL_EXP__VALUE:
				// A value explicitly set to 0 counts as not set, exactly as if it had never been
				// set.
				return value != VALUE_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the base string, without reading its value.
		if (eIsProxy())
			return super.toString();

		// Appends, for example, " (value: 5)" to the base representation.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: "); //$NON-NLS-1$
		result.append(value);
		result.append(')');
		return result.toString();
	}

} //IntegerLiteralExpImpl
