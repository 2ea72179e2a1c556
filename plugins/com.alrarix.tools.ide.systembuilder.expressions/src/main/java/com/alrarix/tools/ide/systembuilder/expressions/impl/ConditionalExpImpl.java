/*
 * Holds a condition and two branch expressions, each a contained child, and keeps EMF containment
 * and notifications in step when one of them changes. Each of the three features follows the same
 * pattern: a public setter detaches the old child, attaches the new one, then calls its basicSet
 * method and dispatches the gathered notifications once. The reflective methods switch on the
 * three feature IDs and pass any other ID to ExpressionImpl. Nothing here evaluates the condition.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Chooses the true or the false value by the value of the condition.
 */
public class ConditionalExpImpl extends ExpressionImpl implements ConditionalExp {
	/**
	 * The three children are independent; any of them may be null, and a null child reads as
	 * unset.
	 */
	protected Expression condition;
	protected Expression trueValue;
	protected Expression falseValue;

	protected ConditionalExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.CONDITIONAL_EXP;
	}

	@Override
	public Expression getCondition() {
		return condition;
	}

	/**
	 * Stores the value and adds a SET notification to msgs, or starts the chain when msgs is null.
	 * No container links are changed here.
	 */
	public NotificationChain basicSetCondition(Expression newCondition, NotificationChain msgs) {
		Expression oldCondition = condition;
		condition = newCondition;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__CONDITION, oldCondition, newCondition);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setCondition(Expression newCondition) {
		// The identity check avoids detaching and attaching the same child again. If the new
		// condition sits in another container, eInverseAdd takes it out of there first, and all
		// notifications go out together after the field changes.
		if (newCondition != condition) {
			NotificationChain msgs = null;
			if (condition != null)
				msgs = ((InternalEObject) condition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__CONDITION, null, msgs);
			if (newCondition != null)
				msgs = ((InternalEObject) newCondition).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__CONDITION, null, msgs);
			// The field is set only after both inverse calls, so the notification chain reports
			// the old and new values in that order.
			msgs = basicSetCondition(newCondition, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__CONDITION, newCondition, newCondition));
	}

	@Override
	public Expression getTrueValue() {
		return trueValue;
	}

	/**
	 * Same pattern as basicSetCondition, under the TRUE_VALUE feature ID.
	 */
	public NotificationChain basicSetTrueValue(Expression newTrueValue, NotificationChain msgs) {
		Expression oldTrueValue = trueValue;
		trueValue = newTrueValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE, oldTrueValue, newTrueValue);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setTrueValue(Expression newTrueValue) {
		// Setting the same expression again does no detach or attach and sends only a touch
		// notification when listeners are present.
		if (newTrueValue != trueValue) {
			NotificationChain msgs = null;
			if (trueValue != null)
				msgs = ((InternalEObject) trueValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE, null, msgs);
			if (newTrueValue != null)
				msgs = ((InternalEObject) newTrueValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE, null, msgs);
			msgs = basicSetTrueValue(newTrueValue, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE, newTrueValue, newTrueValue));
	}

	@Override
	public Expression getFalseValue() {
		return falseValue;
	}

	/**
	 * Same pattern as the other basicSet methods, under the FALSE_VALUE feature ID.
	 */
	public NotificationChain basicSetFalseValue(Expression newFalseValue, NotificationChain msgs) {
		Expression oldFalseValue = falseValue;
		falseValue = newFalseValue;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE, oldFalseValue, newFalseValue);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setFalseValue(Expression newFalseValue) {
		// As with the other setters, a child taken from another conditional is removed from that
		// one before it is stored here.
		if (newFalseValue != falseValue) {
			NotificationChain msgs = null;
			if (falseValue != null)
				msgs = ((InternalEObject) falseValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE, null, msgs);
			if (newFalseValue != null)
				msgs = ((InternalEObject) newFalseValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE, null, msgs);
			msgs = basicSetFalseValue(newFalseValue, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE, newFalseValue, newFalseValue));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Reached when one child is moved away or detached. Only the matching field is cleared,
		// through its basicSet method, so no second inverse call is made.
		switch (featureID) {
			case ExpressionsPackage.CONDITIONAL_EXP__CONDITION:
				return basicSetCondition(null, msgs);
			case ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE:
				return basicSetTrueValue(null, msgs);
			case ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE:
				return basicSetFalseValue(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Neither resolve nor coreType changes the result for these three features; the plain
		// getters are used.
		switch (featureID) {
			case ExpressionsPackage.CONDITIONAL_EXP__CONDITION:
				return getCondition();
			case ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE:
				return getTrueValue();
			case ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE:
				return getFalseValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Reflective sets go through the public setters, so containment and notifications behave
		// as in direct calls.
		switch (featureID) {
			case ExpressionsPackage.CONDITIONAL_EXP__CONDITION:
				setCondition((Expression) newValue);
				return;
			case ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE:
				setTrueValue((Expression) newValue);
				return;
			case ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE:
				setFalseValue((Expression) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unsetting a branch stores null through the setter, which also detaches the child from
		// this container.
		switch (featureID) {
			case ExpressionsPackage.CONDITIONAL_EXP__CONDITION:
				setCondition((Expression) null);
				return;
			case ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE:
				setTrueValue((Expression) null);
				return;
			case ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE:
				setFalseValue((Expression) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Each feature counts as set exactly when its field is not null.
		switch (featureID) {
			case ExpressionsPackage.CONDITIONAL_EXP__CONDITION:
				return condition != null;
			case ExpressionsPackage.CONDITIONAL_EXP__TRUE_VALUE:
				return trueValue != null;
			case ExpressionsPackage.CONDITIONAL_EXP__FALSE_VALUE:
				return falseValue != null;
		}
		return super.eIsSet(featureID);
	}

} //ConditionalExpImpl
