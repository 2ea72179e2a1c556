/*
 * Gives the elements of a system model a name attribute and a containment link to the model,
 * stored as the EMF container and its feature id, not as a field. setModel works with the model's
 * own inverse handling: each side updates the other through eInverseAdd and eInverseRemove.
 * Notifications are gathered into one chain that fires after both ends agree. The reflective
 * methods route the name and model ids to the typed accessors and pass other ids to the
 * superclass.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the elements of a system model: a name, contained by the model.
 */
public abstract class ElementImpl extends EObjectImpl implements Element {
	/**
	 * The null default makes an unset name and a null name the same state for eIsSet and eUnset.
	 */
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	/**
	 * Bit flags of the boolean attributes of the subclasses, and whether their unsettable features
	 * are set. EObjectImpl keeps its own flags in a field of the same name.
	 */
	protected int eFlags = 0;

	protected ElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.ELEMENT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ELEMENT__NAME, oldName, name));
	}

	@Override
	public SystemModel getModel() {
		// Null when the element is contained some other way, even if its container is a system
		// model.
		if (eContainerFeatureID() != SystemPackage.ELEMENT__MODEL)
			return null;
		return (SystemModel) eInternalContainer();
	}

	/**
	 * Updates only this end and appends the notification; changing the model's element feature is
	 * the caller's job.
	 */
	public NotificationChain basicSetModel(SystemModel newModel, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newModel, SystemPackage.ELEMENT__MODEL, msgs);
		return msgs;
	}

	@Override
	public void setModel(SystemModel newModel) {
		// If the container and feature are unchanged, or the model is null and there is no
		// container, nothing moves and only a touch notification is sent.
		if (newModel != eInternalContainer() || (eContainerFeatureID() != SystemPackage.ELEMENT__MODEL && newModel != null)) {
			// Rejects a model that lies inside this element, which would make the tree circular.
			if (EcoreUtil.isAncestor(this, newModel))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			// Removal comes before the add: the old container drops this element, the new model
			// adds it to its element feature, then the container pointer is set, and one dispatch
			// fires every notification.
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newModel != null)
				msgs = ((InternalEObject) newModel).eInverseAdd(this, SystemPackage.SYSTEM_MODEL__ELEMENT, SystemModel.class, msgs);
			msgs = basicSetModel(newModel, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, SystemPackage.ELEMENT__MODEL, newModel, newModel));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.ELEMENT__MODEL:
				// Reached from the model when it adds this element; any earlier container gives
				// the element up first, so it is held only once.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetModel((SystemModel) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case SystemPackage.ELEMENT__MODEL:
				return basicSetModel(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case SystemPackage.ELEMENT__MODEL:
				// Asks the model to drop this element from its element feature instead of only
				// clearing the local pointer.
				return eInternalContainer().eInverseRemove(this, SystemPackage.SYSTEM_MODEL__ELEMENT, SystemModel.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.ELEMENT__NAME:
				return getName();
			case SystemPackage.ELEMENT__MODEL:
				return getModel();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.ELEMENT__NAME:
				setName((String) newValue);
				return;
			case SystemPackage.ELEMENT__MODEL:
				setModel((SystemModel) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.ELEMENT__NAME:
				// Unsetting the name restores the null default; unsetting the model detaches the
				// element through setModel.
				setName(NAME_EDEFAULT);
				return;
			case SystemPackage.ELEMENT__MODEL:
				setModel((SystemModel) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.ELEMENT__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case SystemPackage.ELEMENT__MODEL:
				return getModel() != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Example: a resolved element named core appends " (name: core)" to the superclass text.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		result.append(name);
		result.append(')');
		return result.toString();
	}

} //ElementImpl
