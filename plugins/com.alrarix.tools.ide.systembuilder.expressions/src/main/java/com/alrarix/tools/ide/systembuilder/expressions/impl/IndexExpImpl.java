/*
 * Expression node whose index sub-expression is owned through a containment reference. setIndex
 * detaches the old child from this container, attaches the new one, stores it through
 * basicSetIndex, and then sends all the collected notifications at once. eInverseRemove is the
 * route the model takes when the child is moved away elsewhere; it clears the field without
 * calling back.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Takes the element at an index of the list value of its source.
 */
public class IndexExpImpl extends CallExpImpl implements IndexExp {
	protected Expression index;

	protected IndexExpImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ExpressionsPackage.Literals.INDEX_EXP;
	}

	@Override
	public Expression getIndex() {
		return index;
	}

	/**
	 * Only stores the value and records the change; it does not touch the child's container link,
	 * so callers must handle that. The notification is appended to msgs, or becomes the whole
	 * chain when msgs is null.
	 */
	public NotificationChain basicSetIndex(Expression newIndex, NotificationChain msgs) {
		Expression oldIndex = index;
		index = newIndex;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ExpressionsPackage.INDEX_EXP__INDEX, oldIndex, newIndex);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setIndex(Expression newIndex) {
		// Identity check: passing the current index does no inverse work and only sends a touch
		// notification whose old and new values are equal.
		if (newIndex != index) {
			NotificationChain msgs = null;
			if (index != null)
				msgs = ((InternalEObject) index).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.INDEX_EXP__INDEX, null, msgs);
			if (newIndex != null)
				msgs = ((InternalEObject) newIndex).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ExpressionsPackage.INDEX_EXP__INDEX, null, msgs);
			msgs = basicSetIndex(newIndex, msgs);
			// Dispatched last, so listeners see the model only after both ends and the field are
			// updated.
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ExpressionsPackage.INDEX_EXP__INDEX, newIndex, newIndex));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case ExpressionsPackage.INDEX_EXP__INDEX:
				// Reached when the contained index is taken out of this container by another
				// operation; the child is already detached, so only the field is cleared.
				return basicSetIndex(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ExpressionsPackage.INDEX_EXP__INDEX:
				// A containment reference does not resolve proxies, so the resolve flag is not
				// used here.
				return getIndex();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ExpressionsPackage.INDEX_EXP__INDEX:
				setIndex((Expression) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.INDEX_EXP__INDEX:
				setIndex((Expression) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ExpressionsPackage.INDEX_EXP__INDEX:
				return index != null;
		}
		return super.eIsSet(featureID);
	}

} //IndexExpImpl
