/*
 * Extends a constraint with a forbidden class, held as a lazily resolved non-containment
 * reference, and a contained filter condition. The filter has no opposite feature on the condition
 * side, so its containment is encoded as EOPPOSITE_FEATURE_BASE minus the feature id. EMF routes
 * the filter's removal back into eInverseRemove here. A filter's container feature is not the
 * condition's constraint feature, so its getConstraint returns null and its context comes from the
 * ancestor search. The reflective methods handle the two new ids and defer the rest to
 * ConstraintImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Precludes;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A constraint that forbids instances of a class in the same system.
 */
public class PrecludesImpl extends ConstraintImpl implements Precludes {
	/**
	 * Target class; it may be a proxy until getForbidden resolves it.
	 */
	protected EClass forbidden;
	/**
	 * Contained condition whose container is this object, under an encoded feature id.
	 */
	protected Condition forbiddenFilter;

	protected PrecludesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.PRECLUDES;
	}

	@Override
	public EClass getForbidden() {
		// A proxy is resolved and written back; a RESOLVE notification goes out only when
		// resolution produced a different object.
		if (forbidden != null && forbidden.eIsProxy()) {
			InternalEObject oldForbidden = (InternalEObject) forbidden;
			forbidden = (EClass) eResolveProxy(oldForbidden);
			if (forbidden != oldForbidden) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, SystemPackage.PRECLUDES__FORBIDDEN, oldForbidden, forbidden));
			}
		}
		return forbidden;
	}

	public EClass basicGetForbidden() {
		return forbidden;
	}

	@Override
	public void setForbidden(EClass newForbidden) {
		EClass oldForbidden = forbidden;
		forbidden = newForbidden;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PRECLUDES__FORBIDDEN, oldForbidden, forbidden));
	}

	@Override
	public Condition getForbiddenFilter() {
		return forbiddenFilter;
	}

	/**
	 * Changes only the field and chains its notification; the condition's container is set by the
	 * inverse calls.
	 */
	public NotificationChain basicSetForbiddenFilter(Condition newForbiddenFilter, NotificationChain msgs) {
		Condition oldForbiddenFilter = forbiddenFilter;
		forbiddenFilter = newForbiddenFilter;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, SystemPackage.PRECLUDES__FORBIDDEN_FILTER, oldForbiddenFilter, newForbiddenFilter);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	@Override
	public void setForbiddenFilter(Condition newForbiddenFilter) {
		if (newForbiddenFilter != forbiddenFilter) {
			NotificationChain msgs = null;
			if (forbiddenFilter != null)
				msgs = ((InternalEObject) forbiddenFilter).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - SystemPackage.PRECLUDES__FORBIDDEN_FILTER, null, msgs);
			if (newForbiddenFilter != null)
				msgs = ((InternalEObject) newForbiddenFilter).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - SystemPackage.PRECLUDES__FORBIDDEN_FILTER, null, msgs);
			// The field is written after both container changes, and one dispatch fires the whole
			// chain.
			msgs = basicSetForbiddenFilter(newForbiddenFilter, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PRECLUDES__FORBIDDEN_FILTER, newForbiddenFilter, newForbiddenFilter));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.PRECLUDES__FORBIDDEN_FILTER:
				// Reached when the filter leaves this container, so only the field is cleared.
				return basicSetForbiddenFilter(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.PRECLUDES__FORBIDDEN:
				// When resolve is false, a stored proxy is returned as it is.
				if (resolve)
					return getForbidden();
				return basicGetForbidden();
			case SystemPackage.PRECLUDES__FORBIDDEN_FILTER:
				return getForbiddenFilter();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.PRECLUDES__FORBIDDEN:
				setForbidden((EClass) newValue);
				return;
			case SystemPackage.PRECLUDES__FORBIDDEN_FILTER:
				setForbiddenFilter((Condition) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.PRECLUDES__FORBIDDEN:
				setForbidden((EClass) null);
				return;
			case SystemPackage.PRECLUDES__FORBIDDEN_FILTER:
				setForbiddenFilter((Condition) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.PRECLUDES__FORBIDDEN:
				// Tests the stored field, so an unresolved proxy counts as set.
				return forbidden != null;
			case SystemPackage.PRECLUDES__FORBIDDEN_FILTER:
				return forbiddenFilter != null;
		}
		return super.eIsSet(featureID);
	}

} //PrecludesImpl
