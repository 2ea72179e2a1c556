/*
 * Keeps a condition's link to the constraint that contains it as the EMF container and container
 * feature id, not as a field. setConstraint works with the constraint side's setCondition through
 * eInverseAdd and eInverseRemove. Each end updates the other, and notifications go into one chain
 * that is dispatched once both ends agree. A condition held through some other containment, such
 * as a Precludes filter, has a different container feature id. For such a condition getConstraint
 * returns null, and getContext falls back to an ancestor search. The reflective eGet, eSet, eUnset
 * and eIsSet route the constraint feature to these methods and pass other ids to the superclass.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the conditions of constraints.
 */
public abstract class ConditionImpl extends EObjectImpl implements Condition {
	protected ConditionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.CONDITION;
	}

	@Override
	public Constraint getConstraint() {
		// Null unless the container holds this condition through its condition feature, so a
		// condition held by the same object under another feature also yields null.
		if (eContainerFeatureID() != SystemPackage.CONDITION__CONSTRAINT)
			return null;
		return (Constraint) eInternalContainer();
	}

	/**
	 * Sets only this end: it records the container and feature id and appends the notification to
	 * msgs, and the caller must update the constraint's condition field itself.
	 */
	public NotificationChain basicSetConstraint(Constraint newConstraint, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newConstraint, SystemPackage.CONDITION__CONSTRAINT, msgs);
		return msgs;
	}

	@Override
	public void setConstraint(Constraint newConstraint) {
		// Acts when the container changes, or when the same object already contains this condition
		// under another feature and must now take it as its condition; otherwise only a touch
		// notification with equal old and new values is sent.
		if (newConstraint != eInternalContainer() || (eContainerFeatureID() != SystemPackage.CONDITION__CONSTRAINT && newConstraint != null)) {
			// Prevents a cycle in which this condition would become an ancestor of its own
			// container.
			if (EcoreUtil.isAncestor(this, newConstraint))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// Detaching first clears the old container's field, then eInverseAdd sets the new
			// constraint's condition and releases any condition it held; dispatching at the end
			// fires every collected notification after both ends agree.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newConstraint != null)
				msgs = ((InternalEObject) newConstraint).eInverseAdd(this, SystemPackage.CONSTRAINT__CONDITION, Constraint.class, msgs);
			msgs = basicSetConstraint(newConstraint, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.CONDITION__CONSTRAINT, newConstraint, newConstraint));
	}

	/**
	 * The context of the constraint that holds this condition, directly or through a filter.
	 */
	@Override
	public EClass getContext() {
		// Example: a condition that is a constraint's own condition uses that constraint; one held
		// some other way, such as a filter, searches from its container for a Constraint ancestor;
		// with neither, the result is null.
		Constraint constraint = (getConstraint() != null)
				? getConstraint()
				: EcoreUtil2.<Constraint>getAncestorOfType(eContainer(), SystemPackage.Literals.CONSTRAINT);
		return (constraint == null) ? null : constraint.getContext();
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				// Called from the constraint side when it adopts this condition; leaving the
				// previous container first keeps each condition in a single container.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetConstraint((Constraint) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				return basicSetConstraint(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case SystemPackage.CONDITION__CONSTRAINT:
				// Asks the constraint to clear its condition field without calling back into this
				// object.
				return eInternalContainer().eInverseRemove(this, SystemPackage.CONSTRAINT__CONDITION, Constraint.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				return getConstraint();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				setConstraint((Constraint) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				setConstraint((Constraint) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.CONDITION__CONSTRAINT:
				// Derived from the container, so it is true only while that containment exists.
				return getConstraint() != null;
		}
		return super.eIsSet(featureID);
	}

} //ConditionImpl
