/*
 * Adds to the process step base a list of source files that the cleanup refers to. The list is
 * created on first access and holds references, not owned objects. The reflective switch replaces,
 * clears or tests that list and passes other feature IDs to ProcessStepImpl.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * A step that deletes intermediate files.
 */
public class CleanupImpl extends ProcessStepImpl implements Cleanup {
	protected EList<SourceFile> file;

	protected CleanupImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.CLEANUP;
	}

	@Override
	public EList<SourceFile> getFile() {
		if (file == null) {
			// A resolving, non-containment list: adding a file does not move it from its
			// container, and proxies are resolved when read.
			file = new EObjectResolvingEList<SourceFile>(SourceFile.class, this, SystemPackage.CLEANUP__FILE);
		}
		return file;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case SystemPackage.CLEANUP__FILE:
				return getFile();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case SystemPackage.CLEANUP__FILE:
				getFile().clear();
				getFile().addAll((Collection<? extends SourceFile>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case SystemPackage.CLEANUP__FILE:
				getFile().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case SystemPackage.CLEANUP__FILE:
				// Reads the field so a list nobody touched is not created; empty and absent both
				// mean unset.
				return file != null && !file.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //CleanupImpl
