/*
 * Creates the single package instance on the first init, fills it in build and registers it under
 * the namespace URI. build adds six classes and their features through small helpers; each helper
 * appends to a list, so call order fixes the indexes that AppDescriptorPackage.Literals reads.
 * Each helper also records an XML name and kind (element, attribute or text content), which the
 * resource factory's metadata uses to map the model onto the file. The package is frozen once
 * built.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.appdescriptor.Localized;
import com.alrarix.tools.bbt.appdescriptor.Variable;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Builds the descriptor metamodel in code, with the extended metadata that maps it onto the
 * bar-descriptor.xml elements and attributes.
 */
public class AppDescriptorPackageImpl extends EPackageImpl implements AppDescriptorPackage {

	private static AppDescriptorPackageImpl instance;

	/**
	 * The factory passed here becomes the package's factory instance, which
	 * AppDescriptorFactoryImpl.init returns.
	 */
	private AppDescriptorPackageImpl() {
		super(eNS_URI, new AppDescriptorFactoryImpl());
	}

	/**
	 * Synchronized, so concurrent first calls build and register the package once; later calls
	 * return the same instance.
	 */
	public static synchronized AppDescriptorPackage init() {
		if (instance == null) {
			instance = new AppDescriptorPackageImpl();
			instance.build();
			EPackage.Registry.INSTANCE.put(eNS_URI, instance);
		}
		return instance;
	}

	private void build() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		// The root class takes the XML name qnx, so the qnx document element loads as an
		// AppDescriptor.
		EClass app = eClass(AppDescriptor.class, "AppDescriptor", "qnx", "elementOnly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EClass container = eClass(Container.class, "Container", "Container", "elementOnly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Abstract, so the factory has no case for it.
		container.setAbstract(true);
		EClass configuration = eClass(Configuration.class, "Configuration", "configuration", "elementOnly"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EClass asset = eClass(Asset.class, "Asset", "asset", "simple"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EClass variable = eClass(Variable.class, "Variable", "env", "empty"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		EClass localized = eClass(Localized.class, "Localized", "name", "simple"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Both subtypes inherit every container feature, so a configuration may hold its own
		// assets, environment and platform version.
		app.getESuperTypes().add(container);
		configuration.getESuperTypes().add(container);

		// container features 0..12, in the order of the ids the editor parts use
		reference(container, "assets", asset, "asset"); //$NON-NLS-1$ //$NON-NLS-2$
		reference(container, "environment", variable, "env"); //$NON-NLS-1$ //$NON-NLS-2$
		// Repeated string elements: arg and action may each occur any number of times.
		many(element(container, "arguments", "arg")); //$NON-NLS-1$ //$NON-NLS-2$
		many(element(container, "actions", "action")); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "author", "author"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "authorId", "authorId"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "buildId", "buildId"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "versionNumber", "versionNumber"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "platformArchitecture", "platformArchitecture"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "entryPointType", "entryPointType"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "publisher", "publisher"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "category", "category"); //$NON-NLS-1$ //$NON-NLS-2$
		element(container, "platformVersion", "platformVersion"); //$NON-NLS-1$ //$NON-NLS-2$

		element(app, "packageName", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		element(app, "packageID", "packageId"); //$NON-NLS-1$ //$NON-NLS-2$
		// reference makes every reference unbounded; resetting the bound to 1 makes appName hold a
		// single Localized.
		reference(app, "appName", localized, "name").setUpperBound(1); //$NON-NLS-1$ //$NON-NLS-2$
		reference(app, "configurations", configuration, "configuration"); //$NON-NLS-1$ //$NON-NLS-2$

		attribute(configuration, "name", "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$ //$NON-NLS-2$

		attribute(asset, "sourcePath", "path", EcorePackage.Literals.ESTRING); //$NON-NLS-1$ //$NON-NLS-2$
		// ":0" with the simple kind maps targetPath to the element's own text, so an asset's path
		// attribute is its source path and its text is its target path, as in the sample's entry
		// with source arm/o.le-v7-g/hello and target hello.
		ExtendedMetaData.INSTANCE.setFeatureKind(attribute(asset, "targetPath", ":0", EcorePackage.Literals.ESTRING), ExtendedMetaData.SIMPLE_FEATURE); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(asset, "entry", "entry", EcorePackage.Literals.EBOOLEAN); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(asset, "type", "type", EcorePackage.Literals.ESTRING); //$NON-NLS-1$ //$NON-NLS-2$

		// Variables are written as empty env elements with var and value attributes, e.g. <env
		// var="LD_LIBRARY_PATH" value="app/native/lib"/>.
		attribute(variable, "name", "var", EcorePackage.Literals.ESTRING); //$NON-NLS-1$ //$NON-NLS-2$
		attribute(variable, "value", "value", EcorePackage.Literals.ESTRING); //$NON-NLS-1$ //$NON-NLS-2$

		// A name element's own text is its default value.
		ExtendedMetaData.INSTANCE.setFeatureKind(attribute(localized, "defaultValue", ":0", EcorePackage.Literals.ESTRING), ExtendedMetaData.SIMPLE_FEATURE); //$NON-NLS-1$ //$NON-NLS-2$
		freeze();
	}

	/**
	 * Adds the class to the package, so its classifier id is the number of classes added before
	 * it.
	 */
	private EClass eClass(Class<?> type, String name, String xmlName, String kind) {
		EClass result = EcoreFactory.eINSTANCE.createEClass();
		result.setName(name);
		result.setInstanceClass(type);
		getEClassifiers().add(result);
		annotate(result, xmlName, kind);
		return result;
	}

	private static void annotate(EClassifier classifier, String xmlName, String kind) {
		ExtendedMetaData.INSTANCE.setName(classifier, xmlName);
		ExtendedMetaData.INSTANCE.setContentKind((EClass) classifier, kindOf(kind));
	}

	/**
	 * Returns the index of the named kind in ExtendedMetaData.CONTENT_KINDS, which is the
	 * content-kind constant; an unknown name gives UNSPECIFIED_CONTENT.
	 */
	private static int kindOf(String kind) {
		for (int i = 0; i < ExtendedMetaData.CONTENT_KINDS.length; i++) {
			if (ExtendedMetaData.CONTENT_KINDS[i].equals(kind)) {
				return i;
			}
		}
		return ExtendedMetaData.UNSPECIFIED_CONTENT;
	}

	/**
	 * A single string-valued child element; wrap it in many for a repeated one.
	 */
	private EAttribute element(EClass owner, String name, String xmlName) {
		EAttribute result = feature(owner, EcoreFactory.eINSTANCE.createEAttribute(), name, xmlName, ExtendedMetaData.ELEMENT_FEATURE);
		result.setEType(EcorePackage.Literals.ESTRING);
		return result;
	}

	private EAttribute attribute(EClass owner, String name, String xmlName, EClassifier type) {
		EAttribute result = feature(owner, EcoreFactory.eINSTANCE.createEAttribute(), name, xmlName, ExtendedMetaData.ATTRIBUTE_FEATURE);
		result.setEType(type);
		return result;
	}

	/**
	 * Every reference is a many-valued containment, so the parent owns its children and they load
	 * and save with it.
	 */
	private EReference reference(EClass owner, String name, EClass type, String xmlName) {
		EReference result = many(feature(owner, EcoreFactory.eINSTANCE.createEReference(), name, xmlName, ExtendedMetaData.ELEMENT_FEATURE));
		result.setEType(type);
		result.setContainment(true);
		return result;
	}

	/**
	 * An upper bound of -1 means unbounded.
	 */
	private static <F extends EStructuralFeature> F many(F feature) {
		feature.setUpperBound(-1);
		return feature;
	}

	/**
	 * Appending to owner gives the feature its id, one past the owner's previous own feature. Only
	 * element features are put in the descriptor namespace; attributes stay unqualified, as plain
	 * XML attributes are.
	 */
	private <F extends EStructuralFeature> F feature(EClass owner, F feature, String name, String xmlName, int kind) {
		feature.setName(name);
		owner.getEStructuralFeatures().add(feature);
		ExtendedMetaData.INSTANCE.setName(feature, xmlName);
		ExtendedMetaData.INSTANCE.setFeatureKind(feature, kind);
		if (kind == ExtendedMetaData.ELEMENT_FEATURE) {
			ExtendedMetaData.INSTANCE.setNamespace(feature, eNS_URI);
		}
		return feature;
	}
}
