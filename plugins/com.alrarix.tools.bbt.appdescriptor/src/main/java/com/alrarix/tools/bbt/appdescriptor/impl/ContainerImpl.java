/*
 * Shared base of the root and configuration objects: typed reads of the features both inherit from
 * Container.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.appdescriptor.Variable;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * The model objects keep their values reflectively (by feature); the typed accessors read them.
 */
abstract class ContainerImpl extends DynamicEObjectImpl implements Container {

	ContainerImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * Returns the model's own containment list, so adding to it changes the model, as the
	 * round-trip test does before saving.
	 */
	@SuppressWarnings("unchecked")
	public EList<Asset> getAssets() {
		return (EList<Asset>) eGet(Literals.CONTAINER__ASSETS);
	}

	@SuppressWarnings("unchecked")
	public EList<Variable> getEnvironment() {
		return (EList<Variable>) eGet(Literals.CONTAINER__ENVIRONMENT);
	}

	/**
	 * Null when the platformVersion element is absent.
	 */
	public String getPlatformVersion() {
		return (String) eGet(Literals.CONTAINER__PLATFORM_VERSION);
	}
}
