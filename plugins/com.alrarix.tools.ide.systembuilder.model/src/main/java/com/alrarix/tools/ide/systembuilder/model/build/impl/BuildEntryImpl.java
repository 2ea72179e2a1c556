/*
 * Holds the single link from a build entry up to the container whose entry list owns it, using the
 * object's built-in container slot instead of a field. setContainer moves the entry: it leaves the
 * old container, asks the new one to add it to its entry list, then records the new container,
 * dispatching all notifications at once. The container calls back into eInverseAdd and
 * eInverseRemove when its list changes. eBasicRemoveFromContainerFeature lets the framework detach
 * the entry from the right list.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Base of the entries of a build file, contained by a build model or boot script.
 */
public abstract class BuildEntryImpl extends EObjectImpl implements BuildEntry {
	protected BuildEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_ENTRY;
	}

	@Override
	public BuildContainer getContainer() {
		// The container slot serves every containment feature, so a container that holds this
		// object through any other feature reads as null here.
		if (eContainerFeatureID() != BuildPackage.BUILD_ENTRY__CONTAINER)
			return null;
		return (BuildContainer) eInternalContainer();
	}

	public NotificationChain basicSetContainer(BuildContainer newContainer, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newContainer, BuildPackage.BUILD_ENTRY__CONTAINER, msgs);
		return msgs;
	}

	@Override
	public void setContainer(BuildContainer newContainer) {
		// Acts when the container object differs, or when it is the same object but holds this
		// entry through another feature; setting null while uncontained falls to the plain
		// notification branch.
		if (newContainer != eInternalContainer() || (eContainerFeatureID() != BuildPackage.BUILD_ENTRY__CONTAINER && newContainer != null)) {
			// Rejects a new container that is this entry or lies below it, which would form a
			// containment cycle.
			if (EcoreUtil.isAncestor(this, newContainer))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString()); //$NON-NLS-1$
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newContainer != null)
				msgs = ((InternalEObject) newContainer).eInverseAdd(this, BuildPackage.BUILD_CONTAINER__ENTRY, BuildContainer.class, msgs);
			msgs = basicSetContainer(newContainer, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_ENTRY__CONTAINER, newContainer, newContainer));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				// An entry has at most one container, so it is taken out of its current one before
				// the new container is recorded.
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetContainer((BuildContainer) otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				return basicSetContainer(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				// Asks the container to drop this entry from its entry list; the container then
				// clears the link through eInverseRemove above.
				return eInternalContainer().eInverseRemove(this, BuildPackage.BUILD_CONTAINER__ENTRY, BuildContainer.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				return getContainer();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				setContainer((BuildContainer) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				setContainer((BuildContainer) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BUILD_ENTRY__CONTAINER:
				return getContainer() != null;
		}
		return super.eIsSet(featureID);
	}

} //BuildEntryImpl
