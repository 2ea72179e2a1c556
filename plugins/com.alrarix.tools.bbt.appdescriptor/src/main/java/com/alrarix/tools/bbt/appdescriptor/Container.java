package com.alrarix.tools.bbt.appdescriptor;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * What the descriptor root and each configuration hold alike: assets, environment and the
 * platform version.
 */
public interface Container extends EObject {

	EList<Asset> getAssets();

	EList<Variable> getEnvironment();

	String getPlatformVersion();
}
