/*
 * Typed getters and setters over the asset's four features, each a reflective eGet or eSet of the
 * matching literal.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Asset;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

class AssetImpl extends DynamicEObjectImpl implements Asset {

	AssetImpl(EClass eClass) {
		super(eClass);
	}

	public String getSourcePath() {
		return (String) eGet(Literals.ASSET__SOURCE_PATH);
	}

	public void setSourcePath(String path) {
		eSet(Literals.ASSET__SOURCE_PATH, path);
	}

	public String getTargetPath() {
		return (String) eGet(Literals.ASSET__TARGET_PATH);
	}

	public void setTargetPath(String path) {
		eSet(Literals.ASSET__TARGET_PATH, path);
	}

	public boolean isEntry() {
		// An unset entry reads as the EBoolean default, false, so the unboxing gets no null.
		return (Boolean) eGet(Literals.ASSET__ENTRY);
	}

	public void setEntry(boolean entry) {
		eSet(Literals.ASSET__ENTRY, entry);
	}

	/**
	 * Null when the asset has no type attribute.
	 */
	public String getType() {
		return (String) eGet(Literals.ASSET__TYPE);
	}

	public void setType(String type) {
		eSet(Literals.ASSET__TYPE, type);
	}
}
