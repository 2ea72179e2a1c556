/*
 * Holds one phase of an image process as an EMF object with three features: an ordered list of
 * contained steps, a name and a kind. The typed setters store a value and, when listeners are
 * attached, send a SET notification carrying the old and new values. The reflective eGet, eSet and
 * eUnset switch on the feature ID and call those same accessors, so both paths notify alike.
 * Feature IDs not handled here go to EObjectImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A phase of an image process: its steps, run in order.
 */
public class ProcessPhaseImpl extends EObjectImpl implements ProcessPhase {
	/**
	 * Created lazily by getStep. Each step added to it gets this phase as its container.
	 */
	protected EList<ProcessStep> step;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * Default kind. setKind stores it in place of null, so the kind field is never null.
	 */
	protected static final ProcessPhaseKind KIND_EDEFAULT = ProcessPhaseKind.UNKNOWN;
	protected ProcessPhaseKind kind = KIND_EDEFAULT;

	protected ProcessPhaseImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.PROCESS_PHASE;
	}

	@Override
	public EList<ProcessStep> getStep() {
		if (step == null) {
			// A containment list moves a step that already sits in another container: adding it
			// here removes it from the old container.
			step = new EObjectContainmentEList<ProcessStep>(ProcessStep.class, this, SystemPackage.PROCESS_PHASE__STEP);
		}
		return step;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// A notification object is built only when something is listening, so a set with no
		// adapters attached allocates nothing extra.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PROCESS_PHASE__NAME, oldName, name));
	}

	@Override
	public ProcessPhaseKind getKind() {
		return kind;
	}

	@Override
	public void setKind(ProcessPhaseKind newKind) {
		ProcessPhaseKind oldKind = kind;
		// For example, setKind(null) and eUnset of the kind both leave UNKNOWN, and eIsSet then
		// reports the kind as unset.
		kind = newKind == null ? KIND_EDEFAULT : newKind;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.PROCESS_PHASE__KIND, oldKind, kind));
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.PROCESS_PHASE__STEP:
				// EMF calls this when a contained step is removed from the other side. basicRemove
				// drops the step from the list and adds its notification to msgs instead of firing
				// it at once.
				return ((InternalEList<?>) getStep()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.PROCESS_PHASE__STEP:
				return getStep();
			case SystemPackage.PROCESS_PHASE__NAME:
				return getName();
			case SystemPackage.PROCESS_PHASE__KIND:
				return getKind();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.PROCESS_PHASE__STEP:
				getStep().clear();
				getStep().addAll((Collection<? extends ProcessStep>) newValue);
				return;
			case SystemPackage.PROCESS_PHASE__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.PROCESS_PHASE__KIND:
				setKind((ProcessPhaseKind) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.PROCESS_PHASE__STEP:
				getStep().clear();
				return;
			case SystemPackage.PROCESS_PHASE__NAME:
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.PROCESS_PHASE__KIND:
				setKind(KIND_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.PROCESS_PHASE__STEP:
				return step != null && !step.isEmpty();
			case SystemPackage.PROCESS_PHASE__NAME:
				// NAME_EDEFAULT is null, so this reduces to name != null.
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.PROCESS_PHASE__KIND:
				// Identity comparison is enough because enum literals are singletons.
				return kind != KIND_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text and skips name and kind.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(", kind: "); //$NON-NLS-1$
		result.append(kind);
		result.append(')');
		return result.toString();
	}

} //ProcessPhaseImpl
