/*
 * Owns an ordered, lazily created list of build entries and keeps each entry's container link in
 * step with it. Adding to or removing from the list sets or clears the entry's container feature.
 * When an entry changes its own container, it calls back through eInverseAdd and eInverseRemove,
 * so the list changes without calling the entry again.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Base of the containers of build entries: the build model and boot scripts.
 */
public abstract class BuildContainerImpl extends EObjectImpl implements BuildContainer {
	protected EList<BuildEntry> entry;

	protected BuildContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_CONTAINER;
	}

	@Override
	public EList<BuildEntry> getEntry() {
		if (entry == null) {
			// BUILD_ENTRY__CONTAINER names the entry-side feature that this list sets on each
			// added entry and clears on each removed one.
			entry = new EObjectContainmentWithInverseEList<BuildEntry>(BuildEntry.class, this, BuildPackage.BUILD_CONTAINER__ENTRY, BuildPackage.BUILD_ENTRY__CONTAINER);
		}
		return entry;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				// basicAdd and basicRemove change only the list, because the entry that made this
				// call is already updating its own container link.
				return ((InternalEList<InternalEObject>) (InternalEList<?>) getEntry()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				return ((InternalEList<?>) getEntry()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				return getEntry();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				// Clearing first detaches every current entry, so the added collection becomes the
				// whole content, in its given order.
				getEntry().clear();
				getEntry().addAll((Collection<? extends BuildEntry>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				getEntry().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BUILD_CONTAINER__ENTRY:
				// Tests the field rather than calling getEntry, so that asking does not create the
				// list.
				return entry != null && !entry.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //BuildContainerImpl
