/*
 * Exposes the descriptor metamodel as constants: its name, namespace and built package, plus
 * Literals, which fetches each class and feature by its position in that package. Those positions
 * come from the order in which AppDescriptorPackageImpl.build adds them, so Literals and build
 * must change together. Reading any literal first initializes eINSTANCE.
 */
package com.alrarix.tools.bbt.appdescriptor;

import com.alrarix.tools.bbt.appdescriptor.impl.AppDescriptorPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The descriptor's metamodel. Classifier and feature ids follow the order given here: Container
 * is classifier 1 and its platform version is feature 12 (the numbers editor parts switch on).
 */
public interface AppDescriptorPackage extends EPackage {

	String eNAME = "appdescriptor"; //$NON-NLS-1$

	/**
	 * Both the key under which the package is registered and the namespace of every descriptor
	 * element.
	 */
	String eNS_URI = "http://www.qnx.com/schemas/application/1.0"; //$NON-NLS-1$

	String eNS_PREFIX = ""; //$NON-NLS-1$

	AppDescriptorPackage eINSTANCE = AppDescriptorPackageImpl.init();

	/**
	 * Each index must match the build order; a wrong one yields another feature or a
	 * ClassCastException when Literals is initialized.
	 */
	interface Literals {
		EClass APP_DESCRIPTOR = (EClass) eINSTANCE.getEClassifiers().get(0);
		EClass CONTAINER = (EClass) eINSTANCE.getEClassifiers().get(1);
		EClass CONFIGURATION = (EClass) eINSTANCE.getEClassifiers().get(2);
		EClass ASSET = (EClass) eINSTANCE.getEClassifiers().get(3);
		EClass VARIABLE = (EClass) eINSTANCE.getEClassifiers().get(4);
		EClass LOCALIZED = (EClass) eINSTANCE.getEClassifiers().get(5);

		EReference CONTAINER__ASSETS = (EReference) CONTAINER.getEStructuralFeatures().get(0);
		EReference CONTAINER__ENVIRONMENT = (EReference) CONTAINER.getEStructuralFeatures().get(1);
		/**
		 * Container features count 0 to 12, so index 12 skips the ten features from arguments
		 * through category.
		 */
		EAttribute CONTAINER__PLATFORM_VERSION = (EAttribute) CONTAINER.getEStructuralFeatures().get(12);

		/**
		 * getEStructuralFeatures lists only a class's own features, so the descriptor's start
		 * again at 0 even though it inherits the container's thirteen.
		 */
		EAttribute APP_DESCRIPTOR__PACKAGE_NAME = (EAttribute) APP_DESCRIPTOR.getEStructuralFeatures().get(0);
		EAttribute APP_DESCRIPTOR__PACKAGE_ID = (EAttribute) APP_DESCRIPTOR.getEStructuralFeatures().get(1);
		EReference APP_DESCRIPTOR__APP_NAME = (EReference) APP_DESCRIPTOR.getEStructuralFeatures().get(2);
		EReference APP_DESCRIPTOR__CONFIGURATIONS = (EReference) APP_DESCRIPTOR.getEStructuralFeatures().get(3);

		EAttribute CONFIGURATION__NAME = (EAttribute) CONFIGURATION.getEStructuralFeatures().get(0);

		EAttribute ASSET__SOURCE_PATH = (EAttribute) ASSET.getEStructuralFeatures().get(0);
		EAttribute ASSET__TARGET_PATH = (EAttribute) ASSET.getEStructuralFeatures().get(1);
		EAttribute ASSET__ENTRY = (EAttribute) ASSET.getEStructuralFeatures().get(2);
		EAttribute ASSET__TYPE = (EAttribute) ASSET.getEStructuralFeatures().get(3);

		EAttribute VARIABLE__NAME = (EAttribute) VARIABLE.getEStructuralFeatures().get(0);
		EAttribute VARIABLE__VALUE = (EAttribute) VARIABLE.getEStructuralFeatures().get(1);

		EAttribute LOCALIZED__DEFAULT_VALUE = (EAttribute) LOCALIZED.getEStructuralFeatures().get(0);
	}
}
