/*
 * Instantiates descriptor model objects from their metaclasses, both for the typed create methods
 * and for EMF when it loads a file; each object keeps its values reflectively against the given
 * class.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Variable;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class AppDescriptorFactoryImpl extends EFactoryImpl implements AppDescriptorFactory {

	public static AppDescriptorFactory init() {
		// Returns the factory the package was constructed with, not a new one.
		return (AppDescriptorFactory) AppDescriptorPackage.eINSTANCE.getEFactoryInstance();
	}

	@Override
	public EObject create(EClass eClass) {
		// Ids are positions in the package's classifier list; 1, the abstract Container, has no
		// case and so falls to the exception.
		switch (eClass.getClassifierID()) {
			case 0: return new AppDescriptorImpl(eClass);
			case 2: return new ConfigurationImpl(eClass);
			case 3: return new AssetImpl(eClass);
			case 4: return new VariableImpl(eClass);
			case 5: return new LocalizedImpl(eClass);
			default: throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Asset createAsset() {
		return (Asset) create(AppDescriptorPackage.Literals.ASSET);
	}

	public Configuration createConfiguration() {
		return (Configuration) create(AppDescriptorPackage.Literals.CONFIGURATION);
	}

	public Variable createVariable() {
		return (Variable) create(AppDescriptorPackage.Literals.VARIABLE);
	}
}
