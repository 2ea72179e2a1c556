/*
 * Extends the entry container for a whole build file with queries over its file entries: a live
 * view of all files, and new lists filtered by target path or by the script flag. The queries read
 * through getFile on every call, so they follow the current entries.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.emf.util.DerivedSubsetEObjectEList;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The model of a build file: its entries in order.
 */
public class BuildModelImpl extends BuildContainerImpl implements BuildModel {
	protected EList<File> file;

	protected BuildModelImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_MODEL;
	}

	/**
	 * The files among the entries.
	 */
	@Override
	public EList<File> getFile() {
		if (file == null) {
			// Created once and cached, bound to the entry list that the container also creates
			// only once.
			file = new DerivedSubsetEObjectEList<BuildEntry, File>(File.class, this, BuildPackage.BUILD_MODEL__FILE, getEntry(), new EStructuralFeature[0]);
		}
		return file;
	}

	/**
	 * The files whose target path, given or implied by the source path, is the given one.
	 */
	@Override
	public EList<File> getFiles(Path targetPath) {
		// targetPath must not be null, since equals is called on it. The result is a new plain
		// list in entry order, so changing it does not change the model.
		EList<File> result = new BasicEList<File>();
		for (File next : getFile()) {
			if (targetPath.equals(next.getImplicitTargetPath())) {
				result.add(next);
			}
		}
		return result;
	}

	/**
	 * The files that are scripts.
	 */
	@Override
	public EList<File> getScripts() {
		EList<File> result = new BasicEList<File>();
		for (File next : getFile()) {
			if (next.isScript()) {
				result.add(next);
			}
		}
		return result;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case BuildPackage.BUILD_MODEL__FILE:
				return getFile();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BuildPackage.BUILD_MODEL__FILE:
				// A model counts as having files exactly when the derived view is non-empty.
				return !getFile().isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //BuildModelImpl
