/*
 * Implements an expression that holds a non-containment reference to a Variable, with lazy proxy
 * handling: getVariable resolves and caches a proxy and sends a RESOLVE notification when
 * resolution yields a different object, while basicGetVariable never resolves. The reflective
 * methods map VARIABLE_EXP__VARIABLE onto these accessors and pass every other feature ID to
 * ExpressionImpl.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Reads the value bound to a variable.
 */
public class VariableExpImpl extends ExpressionImpl implements VariableExp {
	protected Variable variable;

	protected VariableExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.VARIABLE_EXP;
	}

	@Override
	public Variable getVariable() {
		if (variable != null && variable.eIsProxy()) {
			InternalEObject oldVariable = (InternalEObject) variable;
			// An unresolvable proxy comes back unchanged, so the identity test below skips the
			// notification and the proxy itself is returned.
			variable = (Variable) eResolveProxy(oldVariable);
			if (variable != oldVariable) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ExpressionsPackage.VARIABLE_EXP__VARIABLE, oldVariable, variable));
			}
		}
		return variable;
	}

	public Variable basicGetVariable() {
		return variable;
	}

	@Override
	public void setVariable(Variable newVariable) {
		Variable oldVariable = variable;
		variable = newVariable;
		// Listeners get the old and new variable in one SET notification, also when both are the
		// same object.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.VARIABLE_EXP__VARIABLE, oldVariable, variable));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.VARIABLE_EXP__VARIABLE:
				if (resolve)
					return getVariable();
				return basicGetVariable();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.VARIABLE_EXP__VARIABLE:
				setVariable((Variable) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.VARIABLE_EXP__VARIABLE:
				// Unsetting stores null through setVariable, so listeners are told of the change.
				setVariable((Variable) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.VARIABLE_EXP__VARIABLE:
				// An unresolved proxy counts as set here.
				return variable != null;
		}
		return super.eIsSet(featureID);
	}

} //VariableExpImpl
