/*
 * Creates assets, configurations and environment variables for descriptor models; eINSTANCE is the
 * factory that the package singleton holds.
 */
package com.alrarix.tools.bbt.appdescriptor;

import com.alrarix.tools.bbt.appdescriptor.impl.AppDescriptorFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface AppDescriptorFactory extends EFactory {

	AppDescriptorFactory eINSTANCE = AppDescriptorFactoryImpl.init();

	Asset createAsset();

	Configuration createConfiguration();

	Variable createVariable();
}
