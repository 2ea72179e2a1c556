/*
 * Holds the source expression of a call and keeps EMF bookkeeping in step when it changes.
 * setSource detaches the old source, attaches the new one, stores it and sends all notifications
 * in one chain. The reflective eGet, eSet, eUnset and eIsSet methods map the source feature ID to
 * these accessors and pass any other ID to the superclass.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.CallExp;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Base of the expressions applied to a source expression.
 */
public abstract class CallExpImpl extends ExpressionImpl implements CallExp {
	/**
	 * A contained child, so its container is this call.
	 */
	protected Expression source;

	protected CallExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.CALL_EXP;
	}

	@Override
	public Expression getSource() {
		return source;
	}

	/**
	 * Changes only the field and queues the notification. The container link is left to the
	 * caller, or to the inverse call already under way.
	 */
	public NotificationChain basicSetSource(Expression newSource, NotificationChain msgs) {
		Expression oldSource = source;
		source = newSource;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CALL_EXP__SOURCE, oldSource, newSource);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setSource(Expression newSource) {
		// EOPPOSITE_FEATURE_BASE minus the feature ID marks a containment with no opposite. Adding
		// the new source therefore removes it from any earlier container. When the same value is
		// set again, only a touch notification with equal old and new values is sent.
		if (newSource != source) {
			NotificationChain msgs = null;
			if (source != null)
				msgs = ((InternalEObject) source).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CALL_EXP__SOURCE, null, msgs);
			if (newSource != null)
				msgs = ((InternalEObject) newSource).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.CALL_EXP__SOURCE, null, msgs);
			msgs = basicSetSource(newSource, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.CALL_EXP__SOURCE, newSource, newSource));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ExpressionsPackage.CALL_EXP__SOURCE:
				// Called when the source is taken away from this container. The field is cleared
				// without any further inverse calls.
				return basicSetSource(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.CALL_EXP__SOURCE:
				return getSource();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.CALL_EXP__SOURCE:
				setSource((Expression) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.CALL_EXP__SOURCE:
				setSource((Expression) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.CALL_EXP__SOURCE:
				// A null source counts as unset, and eUnset stores null.
				return source != null;
		}
		return super.eIsSet(featureID);
	}

} //CallExpImpl
