/*
 * Adds a derived image to a source file. The file at the current path is parsed on demand by a
 * build file parser adapter, and the image of the resulting system model is cached. Changing the
 * path to a different value tears down the cached image, its model and its resource before the
 * parent records the new path.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.util.BuildFileParser;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;

public class SourceBuildFileImpl extends SourceFileImpl
		implements SourceBuildFile {

	/**
	 * Filled by basicGetResolvedImage and emptied only by setPath with a different path.
	 */
	private Image resolvedImage;

	protected SourceBuildFileImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SystemPackage.Literals.SOURCE_BUILD_FILE;
	}

	@Override
	public Image getResolvedImage() {
		Image resolvedImage = basicGetResolvedImage();
		return resolvedImage != null && resolvedImage.eIsProxy()
						? (Image) eResolveProxy((InternalEObject) resolvedImage)
						: resolvedImage;
	}

	public Image basicGetResolvedImage() {
		// If no parser is registered or parsing yields no model, the cache stays null and the next
		// call parses again, so even eIsSet(3) can start a parse.
		if (resolvedImage == null) {
			BuildFileParser parser = getBuildFileParser();
			if (parser != null) {
				SystemModel buildFileModel = parser.parse(getPath(), this);
				if (buildFileModel != null) {
					resolvedImage = buildFileModel.getImage();
				}
			}
		}
		return resolvedImage;
	}
	
	protected BuildFileParser getBuildFileParser() {
		return EcoreUtil2.getRegisteredAdapter(this, BuildFileParser.class);
	}
	
	@Override
	public void setPath(Path newPath) {
		Path oldPath = getPath();
		// Objects.equal treats two nulls as equal, so setting the same path, including null over
		// null, keeps the cached image.
		if (!Objects.equal(oldPath, newPath) && resolvedImage != null) {
			// The resource is read before the model is destroyed. It is then unloaded and, if it
			// belongs to a resource set, removed from it.
			Resource res = resolvedImage.eResource();
			EcoreUtil2.destroy(resolvedImage.getModel());
			if (res != null) {
				res.unload();
				if (res.getResourceSet() != null)
					res.getResourceSet().getResources().remove(res);
			}
			resolvedImage = null;
		}
		super.setPath(newPath);
	}

	// Feature ID 3 is the resolved image
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				// With resolve false, a proxy image is returned unresolved.
				if (resolve) return getResolvedImage();
				return basicGetResolvedImage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return basicGetResolvedImage() != null;
		}
		return super.eIsSet(featureID);
	}

} //SourceBuildFileImpl
