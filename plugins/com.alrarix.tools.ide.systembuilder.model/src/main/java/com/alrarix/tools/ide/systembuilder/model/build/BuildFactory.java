/*
 * Declares how instances of the build model are created: one create method for each of fourteen
 * classes, with none for File, Attribute, ValueSpecification, BuildEntry, BuildContainer or
 * Attributed, plus access to the matching package.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.build.impl.BuildFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each
 * non-abstract class
 */
public interface BuildFactory extends EFactory {
	/**
	 * Shared factory, set from the implementation's init call when this interface is first
	 * initialized.
	 */
	BuildFactory eINSTANCE = BuildFactoryImpl.init();

	BuildModel createBuildModel();

	AttributeSet createAttributeSet();

	HostFile createHostFile();

	InlineFile createInlineFile();

	BooleanAttribute createBooleanAttribute();

	ValueAttribute createValueAttribute();

	IntegerValue createIntegerValue();

	StringValue createStringValue();

	WildcardValue createWildcardValue();

	LongValue createLongValue();

	BootScript createBootScript();

	Command createCommand();

	EnvironmentVariable createEnvironmentVariable();
	
	BooleanWithValueAttribute createBooleanWithValueAttribute();

	BuildPackage getBuildPackage();

} // BuildFactory
