/*
 * Builds and exposes the Ecore metamodel for build descriptions: twenty classes covering build
 * models and containers, entries, host and inline files, boot scripts with commands and
 * environment variables, and attributes whose values are integer, long, string or wildcard
 * specifications. The static init method is the entry point. It obtains one package instance, runs
 * createPackageContents and then initializePackageContents on it and on the two packages it
 * depends on, freezes it, and registers it under its namespace URI. createPackageContents makes
 * the classes and features in a fixed order, and every feature getter reads a feature back by its
 * position in that order, so the two must change together. initializePackageContents then sets
 * supertypes, names, types, multiplicities and operations on those objects.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildContainer;
import com.alrarix.tools.ide.systembuilder.model.build.BuildEntry;
import com.alrarix.tools.ide.systembuilder.model.build.BuildFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.build.File;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.IntegerValue;
import com.alrarix.tools.ide.systembuilder.model.build.LongValue;
import com.alrarix.tools.ide.systembuilder.model.build.StringValue;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.impl.SystemPackageImpl;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Extends EPackageImpl so that the inherited createEClass, createEAttribute, initEClass,
 * addEOperation and IS_* flag constants do the construction, while the BuildPackage interface
 * gives callers typed access to each class and feature.
 */
public class BuildPackageImpl extends EPackageImpl implements BuildPackage {
	/**
	 * Each EClass field stays null until createPackageContents assigns it, so class getters return
	 * null before that call and feature getters throw a NullPointerException.
	 */
	private EClass buildModelEClass = null;
	private EClass buildEntryEClass = null;
	private EClass attributeSetEClass = null;
	private EClass fileEClass = null;
	private EClass attributeEClass = null;
	private EClass hostFileEClass = null;
	private EClass inlineFileEClass = null;
	private EClass booleanAttributeEClass = null;
	private EClass valueAttributeEClass = null;
	private EClass valueSpecificationEClass = null;
	private EClass integerValueEClass = null;
	private EClass stringValueEClass = null;
	private EClass wildcardValueEClass = null;
	private EClass longValueEClass = null;
	private EClass bootScriptEClass = null;
	private EClass buildContainerEClass = null;
	private EClass commandEClass = null;
	private EClass attributedEClass = null;
	private EClass environmentVariableEClass = null;
	private EClass booleanWithValueAttributeEClass = null;

	/**
	 * Private, so outside code cannot construct an instance and must go through init. The factory
	 * singleton passed up becomes getEFactoryInstance, which getBuildFactory casts back.
	 */
	private BuildPackageImpl() {
		super("http://www.alrarix.com/schema/SystemBuilder/2009/Build", BuildFactory.eINSTANCE);
	}

	/**
	 * Static guard shared by every call to init: once it is set, later calls skip construction and
	 * look the package up in the global registry.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the build package, constructing, initializing and registering it on the first call.
	 */
	public static BuildPackage init() {
		// Repeat calls are answered from the registry, where the end of the first call stored the
		// package.
		if (isInited)
			return (BuildPackage) EPackage.Registry.INSTANCE
					.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/Build");


		// Reuses an instance already registered under this URI if it is a BuildPackageImpl, and
		// otherwise constructs a new one. The instanceof test screens out registry entries of any
		// other kind, which would fail the cast.
		BuildPackageImpl theBuildPackage = (BuildPackageImpl) (EPackage.Registry.INSTANCE.get("http://www.alrarix.com/schema/SystemBuilder/2009/Build") instanceof BuildPackageImpl ? EPackage.Registry.INSTANCE
				.get("http://www.alrarix.com/schema/SystemBuilder/2009/Build")
				: new BuildPackageImpl());

		// Set before the dependent packages are touched, so a call back into init while they are
		// resolved or set up takes the early return instead of constructing a second build
		// package.
		isInited = true;

		// The system package comes from the registry when a SystemPackageImpl is registered there,
		// and otherwise from SystemPackage.eINSTANCE. The primitive types package in the next
		// statement is obtained the same way.
		SystemPackageImpl theSystemPackage = (SystemPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/System") instanceof SystemPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/System")
				: SystemPackage.eINSTANCE);
		SystemBuilderPrimitiveTypesPackageImpl theSystemBuilderPrimitiveTypesPackage = (SystemBuilderPrimitiveTypesPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes") instanceof SystemBuilderPrimitiveTypesPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes")
				: SystemBuilderPrimitiveTypesPackage.eINSTANCE);

		// All three packages get their classes and features created before any of them is
		// initialized. Initialization looks up classifiers across packages, such as the TargetPath
		// and HostPath types used by File, HostFile and Command, and those must already exist. The
		// isCreated and isInitialized flags make repeated calls harmless.
		theBuildPackage.createPackageContents();
		theSystemPackage.createPackageContents();
		theSystemBuilderPrimitiveTypesPackage.createPackageContents();

		theBuildPackage.initializePackageContents();
		theSystemPackage.initializePackageContents();
		theSystemBuilderPrimitiveTypesPackage.initializePackageContents();

		// Freezing comes only after both phases, once every class, feature and operation is in
		// place.
		theBuildPackage.freeze();

		// Registration happens last, so the entry that the early return in init reads is a fully
		// built package.
		EPackage.Registry.INSTANCE.put("http://www.alrarix.com/schema/SystemBuilder/2009/Build", theBuildPackage);
		return theBuildPackage;
	}

	/**
	 * Class getters like this one return the field assigned in createPackageContents.
	 */
	@Override
	public EClass getBuildModel() {
		return buildModelEClass;
	}

	/**
	 * Feature getters read the class's own feature list by position. That list fills in the order
	 * createPackageContents creates features. BuildModel's single reference, file, is therefore at
	 * position 0 even though its feature id is 1.
	 */
	@Override
	public EReference getBuildModel_File() {
		return (EReference) buildModelEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getBuildEntry() {
		return buildEntryEClass;
	}

	@Override
	public EReference getBuildEntry_Container() {
		return (EReference) buildEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getAttributeSet() {
		return attributeSetEClass;
	}

	@Override
	public EReference getAttributeSet_Attribute() {
		return (EReference) attributeSetEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getFile() {
		return fileEClass;
	}

	/**
	 * File's five own features are created as ids 3 to 7 in the order targetPath, script, inline,
	 * bootScript, implicitTargetPath. targetPath is therefore position 0 and implicitTargetPath is
	 * position 4. Each getter casts to EAttribute or EReference to match what was created at that
	 * spot.
	 */
	@Override
	public EAttribute getFile_TargetPath() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getFile_Script() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getFile_Inline() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Position 3 holds the only reference among File's own features, which is why this getter
	 * alone casts to EReference.
	 */
	@Override
	public EReference getFile_BootScript() {
		return (EReference) fileEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getFile_ImplicitTargetPath() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getAttribute() {
		return attributeEClass;
	}

	@Override
	public EAttribute getAttribute_Name() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAttribute_Conditional() {
		return (EAttribute) attributeEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getHostFile() {
		return hostFileEClass;
	}

	/**
	 * HostFile's own features have ids 8 to 12 and positions 0 to 4: sourcePath, link, fifo,
	 * directory, regularFile.
	 */
	@Override
	public EAttribute getHostFile_SourcePath() {
		return (EAttribute) hostFileEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getHostFile_Link() {
		return (EAttribute) hostFileEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getHostFile_Fifo() {
		return (EAttribute) hostFileEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getHostFile_Directory() {
		return (EAttribute) hostFileEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getHostFile_RegularFile() {
		return (EAttribute) hostFileEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getInlineFile() {
		return inlineFileEClass;
	}

	@Override
	public EAttribute getInlineFile_Contents() {
		return (EAttribute) inlineFileEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getBooleanAttribute() {
		return booleanAttributeEClass;
	}

	/**
	 * isSet is BooleanAttribute's only own feature, with id 2, after the name and conditional it
	 * inherits from Attribute.
	 */
	@Override
	public EAttribute getBooleanAttribute_IsSet() {
		return (EAttribute) booleanAttributeEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EClass getValueAttribute() {
		return valueAttributeEClass;
	}

	@Override
	public EReference getValueAttribute_Value() {
		return (EReference) valueAttributeEClass.getEStructuralFeatures().get(
				0);
	}

	/**
	 * ValueSpecification has no features, so there is no feature getter for it. The value
	 * attributes of its subclasses each start at id 0.
	 */
	@Override
	public EClass getValueSpecification() {
		return valueSpecificationEClass;
	}

	@Override
	public EClass getIntegerValue() {
		return integerValueEClass;
	}

	@Override
	public EAttribute getIntegerValue_Value() {
		return (EAttribute) integerValueEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getStringValue() {
		return stringValueEClass;
	}

	@Override
	public EAttribute getStringValue_Value() {
		return (EAttribute) stringValueEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * WildcardValue declares no features, so only its class distinguishes it from the other value
	 * kinds.
	 */
	@Override
	public EClass getWildcardValue() {
		return wildcardValueEClass;
	}

	@Override
	public EClass getLongValue() {
		return longValueEClass;
	}

	@Override
	public EAttribute getLongValue_Value() {
		return (EAttribute) longValueEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getBootScript() {
		return bootScriptEClass;
	}

	@Override
	public EReference getBootScript_Command() {
		return (EReference) bootScriptEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getBuildContainer() {
		return buildContainerEClass;
	}

	/**
	 * entry and BuildEntry.container are declared as opposites, so the two getters return the two
	 * ends of one containment link.
	 */
	@Override
	public EReference getBuildContainer_Entry() {
		return (EReference) buildContainerEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EClass getCommand() {
		return commandEClass;
	}

	/**
	 * Command's own features have ids 3 to 7: path, argument, builtin, background, and the
	 * environment reference at position 4.
	 */
	@Override
	public EAttribute getCommand_Path() {
		return (EAttribute) commandEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getCommand_Argument() {
		return (EAttribute) commandEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getCommand_Builtin() {
		return (EAttribute) commandEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getCommand_Background() {
		return (EAttribute) commandEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getCommand_Environment() {
		return (EReference) commandEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getAttributed() {
		return attributedEClass;
	}

	/**
	 * Attributed has two features at ids and positions 0 and 1. This matches File and Command,
	 * which list Attributed first among their supertypes, take container from BuildEntry as id 2,
	 * and start their own ids at 3.
	 */
	@Override
	public EReference getAttributed_OwnedAttributeSet() {
		return (EReference) attributedEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getAttributed_Attribute() {
		return (EReference) attributedEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getEnvironmentVariable() {
		return environmentVariableEClass;
	}

	@Override
	public EAttribute getEnvironmentVariable_Name() {
		return (EAttribute) environmentVariableEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EAttribute getEnvironmentVariable_Value() {
		return (EAttribute) environmentVariableEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * BooleanWithValueAttribute declares no features of its own. Everything it has comes through
	 * its two supertypes.
	 */
	@Override
	public EClass getBooleanWithValueAttribute() {
		return booleanWithValueAttributeEClass;
	}

	/**
	 * Returns the factory handed to the constructor, typed as the build-specific factory.
	 */
	@Override
	public BuildFactory getBuildFactory() {
		return (BuildFactory) getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents so that the several calls made during init run it only once.
	 */
	private boolean isCreated = false;

	/**
	 * Creates each class with its classifier id, 0 to 19, and each own feature with its feature
	 * id. Feature ids continue after the inherited ones, so a subclass's first id equals the
	 * number of features in its supertypes. The getters depend only on the creation order inside
	 * each class. Inserting a feature here shifts the positions of the features after it, and
	 * every getter reading those must move as well.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		// BuildModel, like BootScript, inherits entry as id 0 from BuildContainer, so its own file
		// reference takes id 1.
		buildModelEClass = createEClass(0);
		createEReference(buildModelEClass, 1);

		buildEntryEClass = createEClass(1);
		createEReference(buildEntryEClass, 0);

		// AttributeSet's attribute reference is id 1, after the container reference inherited from
		// BuildEntry.
		attributeSetEClass = createEClass(2);
		createEReference(attributeSetEClass, 1);

		// File inherits ownedAttributeSet (0) and attribute (1) from Attributed and container (2)
		// from BuildEntry, so its own ids run from 3 to 7.
		fileEClass = createEClass(3);
		createEAttribute(fileEClass, 3);
		createEAttribute(fileEClass, 4);
		createEAttribute(fileEClass, 5);
		createEReference(fileEClass, 6);
		createEAttribute(fileEClass, 7);

		attributeEClass = createEClass(4);
		createEAttribute(attributeEClass, 0);
		createEAttribute(attributeEClass, 1);

		// HostFile and InlineFile both start at 8 because File contributes ids 0 to 7. The same id
		// 8 therefore names sourcePath here and contents in InlineFile.
		hostFileEClass = createEClass(5);
		createEAttribute(hostFileEClass, 8);
		createEAttribute(hostFileEClass, 9);
		createEAttribute(hostFileEClass, 10);
		createEAttribute(hostFileEClass, 11);
		createEAttribute(hostFileEClass, 12);

		inlineFileEClass = createEClass(6);
		createEAttribute(inlineFileEClass, 8);

		// BooleanAttribute and ValueAttribute each start at id 2, after Attribute's name and
		// conditional.
		booleanAttributeEClass = createEClass(7);
		createEAttribute(booleanAttributeEClass, 2);

		valueAttributeEClass = createEClass(8);
		createEReference(valueAttributeEClass, 2);

		valueSpecificationEClass = createEClass(9);

		// IntegerValue, StringValue and LongValue each store their value under id 0, because
		// ValueSpecification contributes no features.
		integerValueEClass = createEClass(10);
		createEAttribute(integerValueEClass, 0);

		stringValueEClass = createEClass(11);
		createEAttribute(stringValueEClass, 0);

		wildcardValueEClass = createEClass(12);

		longValueEClass = createEClass(13);
		createEAttribute(longValueEClass, 0);

		bootScriptEClass = createEClass(14);
		createEReference(bootScriptEClass, 1);

		buildContainerEClass = createEClass(15);
		createEReference(buildContainerEClass, 0);

		// Command uses the same layout as File: ids 0 to 2 come from Attributed and BuildEntry,
		// and its own ids start at 3.
		commandEClass = createEClass(16);
		createEAttribute(commandEClass, 3);
		createEAttribute(commandEClass, 4);
		createEAttribute(commandEClass, 5);
		createEAttribute(commandEClass, 6);
		createEReference(commandEClass, 7);

		attributedEClass = createEClass(17);
		createEReference(attributedEClass, 0);
		createEReference(attributedEClass, 1);

		environmentVariableEClass = createEClass(18);
		createEAttribute(environmentVariableEClass, 0);
		createEAttribute(environmentVariableEClass, 1);

		// BooleanWithValueAttribute needs no feature creation calls. Its features arrive through
		// the supertypes that initializePackageContents adds.
		booleanWithValueAttributeEClass = createEClass(19);
	}

	/**
	 * Guards initializePackageContents the same way isCreated guards creation.
	 */
	private boolean isInitialized = false;

	/**
	 * Second phase, which fills in what creation left blank. It assumes createPackageContents has
	 * already run, because every class field and feature getter it uses must be non-null.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		EOperation op;

		setName("build");
		setNsPrefix("build");
		setNsURI("http://www.alrarix.com/schema/SystemBuilder/2009/Build");

		// This package is fetched from the registry rather than passed in, so the primitive types
		// package must already be registered when this runs. Its TargetPath and HostPath types
		// give several attributes below their types.
		SystemBuilderPrimitiveTypesPackage theSystemBuilderPrimitiveTypesPackage = (SystemBuilderPrimitiveTypesPackage) EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes");

		// Supertypes are added before any initEClass call. File and Command list Attributed before
		// BuildEntry, which matches the feature ids chosen in createPackageContents.
		// BooleanWithValueAttribute receives both BooleanAttribute and ValueAttribute.
		buildModelEClass.getESuperTypes().add(this.getBuildContainer());
		attributeSetEClass.getESuperTypes().add(this.getBuildEntry());
		fileEClass.getESuperTypes().add(this.getAttributed());
		fileEClass.getESuperTypes().add(this.getBuildEntry());
		hostFileEClass.getESuperTypes().add(this.getFile());
		inlineFileEClass.getESuperTypes().add(this.getFile());
		booleanAttributeEClass.getESuperTypes().add(this.getAttribute());
		valueAttributeEClass.getESuperTypes().add(this.getAttribute());
		integerValueEClass.getESuperTypes().add(this.getValueSpecification());
		stringValueEClass.getESuperTypes().add(this.getValueSpecification());
		wildcardValueEClass.getESuperTypes().add(this.getValueSpecification());
		longValueEClass.getESuperTypes().add(this.getValueSpecification());
		bootScriptEClass.getESuperTypes().add(this.getBuildContainer());
		commandEClass.getESuperTypes().add(this.getAttributed());
		commandEClass.getESuperTypes().add(this.getBuildEntry());
		booleanWithValueAttributeEClass.getESuperTypes().add(
				this.getBooleanAttribute());
		booleanWithValueAttributeEClass.getESuperTypes().add(
				this.getValueAttribute());

		initEClass(buildModelEClass, BuildModel.class, "BuildModel", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// file is transient, derived and not composite, with no opposite, so a BuildModel neither
		// owns nor saves the files it reports. The bounds 0 and -1 mean zero or more.
		initEReference(getBuildModel_File(), this.getFile(), null, "file",
				null, 0, -1, BuildModel.class, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		// getFiles takes one optional TargetPath parameter named path and returns zero or more
		// Files. getScripts, declared next, takes no parameters. Only their signatures are
		// declared in this method.
		op = addEOperation(buildModelEClass, this.getFile(), "getFiles", 0, -1, IS_UNIQUE,
				IS_ORDERED);
		addEParameter(op, theSystemBuilderPrimitiveTypesPackage
				.getTargetPath(), "path", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(buildModelEClass, this.getFile(), "getScripts", 0, -1, IS_UNIQUE,
				IS_ORDERED);

		initEClass(buildEntryEClass, BuildEntry.class, "BuildEntry", IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// container and BuildContainer.entry name each other as opposites, so setting one end
		// updates the other. container is stored but not composite, while entry is composite, so
		// the container side owns the entries.
		initEReference(getBuildEntry_Container(), this.getBuildContainer(), this
				.getBuildContainer_Entry(), "container", null, 0, 1,
				BuildEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(attributeSetEClass, AttributeSet.class, "AttributeSet", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An AttributeSet owns its attributes and, with a lower bound of 1, must hold at least
		// one. getAttribute, declared next, takes an optional name string.
		initEReference(getAttributeSet_Attribute(), this.getAttribute(), null,
				"attribute", null, 1, -1, AttributeSet.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		op = addEOperation(attributeSetEClass, this.getAttribute(),
				"getAttribute", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "name", 0, 1, IS_UNIQUE,
				IS_ORDERED);

		initEClass(fileEClass, File.class, "File", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFile_TargetPath(), theSystemBuilderPrimitiveTypesPackage
				.getTargetPath(), "targetPath", null, 0, 1, File.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// script is derived, transient and volatile, so it is computed on access and not saved,
		// yet it remains changeable. inline and implicitTargetPath are derived in the same way but
		// are read-only.
		initEAttribute(getFile_Script(), ecorePackage.getEBoolean(), "script",
				null, 1, 1, File.class, IS_TRANSIENT, IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getFile_Inline(), ecorePackage.getEBoolean(), "inline",
				null, 1, 1, File.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE,
				!IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		// bootScript is an optional, owned BootScript that is saved with the file.
		initEReference(getFile_BootScript(), this.getBootScript(), null,
				"bootScript", null, 0, 1, File.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFile_ImplicitTargetPath(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"implicitTargetPath", null, 1, 1, File.class, IS_TRANSIENT,
				IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				IS_DERIVED, IS_ORDERED);

		initEClass(attributeEClass, Attribute.class, "Attribute", IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every attribute requires a name (1..1), while conditional is optional (0..1).
		initEAttribute(getAttribute_Name(), ecorePackage.getEString(), "name",
				null, 1, 1, Attribute.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAttribute_Conditional(), ecorePackage.getEBoolean(),
				"conditional", null, 0, 1, Attribute.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Attribute declares five value accessors with no parameters. ValueSpecification, further
		// down, declares the same set except booleanValue.
		addEOperation(attributeEClass, ecorePackage.getEString(),
				"stringValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(attributeEClass, ecorePackage.getEInt(),
				"integerValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(attributeEClass, ecorePackage.getELong(),
				"longValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(attributeEClass, ecorePackage.getEBoolean(),
				"booleanValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(attributeEClass, ecorePackage.getEBoolean(),
				"isWildcard", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(hostFileEClass, HostFile.class, "HostFile", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// sourcePath, typed by the primitive HostPath type, is the only required and stored
		// HostFile feature. link, fifo, directory and regularFile are derived, volatile and
		// read-only.
		initEAttribute(getHostFile_SourcePath(), theSystemBuilderPrimitiveTypesPackage
				.getHostPath(), "sourcePath", null, 1, 1, HostFile.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getHostFile_Link(), ecorePackage.getEBoolean(), "link",
				null, 0, 1, HostFile.class, IS_TRANSIENT, IS_VOLATILE,
				!IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getHostFile_Fifo(), ecorePackage.getEBoolean(), "fifo",
				null, 0, 1, HostFile.class, IS_TRANSIENT, IS_VOLATILE,
				!IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getHostFile_Directory(), ecorePackage.getEBoolean(),
				"directory", null, 0, 1, HostFile.class, IS_TRANSIENT,
				IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getHostFile_RegularFile(), ecorePackage
				.getEBoolean(), "regularFile", null, 0, 1, HostFile.class,
				IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(inlineFileEClass, InlineFile.class, "InlineFile", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// contents is a required string that is stored with the inline file.
		initEAttribute(getInlineFile_Contents(), ecorePackage.getEString(),
				"contents", null, 1, 1, InlineFile.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(booleanAttributeEClass, BooleanAttribute.class,
				"BooleanAttribute", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// isSet is a required, stored boolean on every BooleanAttribute.
		initEAttribute(getBooleanAttribute_IsSet(), ecorePackage.getEBoolean(),
				"isSet", null, 1, 1, BooleanAttribute.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(valueAttributeEClass, ValueAttribute.class, "ValueAttribute",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// value is required and owned, so each ValueAttribute contains exactly one
		// ValueSpecification.
		initEReference(getValueAttribute_Value(), this.getValueSpecification(),
				null, "value", null, 1, 1, ValueAttribute.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(valueSpecificationEClass, ValueSpecification.class,
				"ValueSpecification", IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		addEOperation(valueSpecificationEClass, ecorePackage.getEString(),
				"stringValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(valueSpecificationEClass, ecorePackage.getEInt(),
				"integerValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(valueSpecificationEClass, ecorePackage.getELong(),
				"longValue", 0, 1, IS_UNIQUE, IS_ORDERED);

		addEOperation(valueSpecificationEClass, ecorePackage
				.getEBoolean(), "isWildcard", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(integerValueEClass, IntegerValue.class, "IntegerValue",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// IntegerValue requires its int value (lower bound 1).
		initEAttribute(getIntegerValue_Value(), ecorePackage.getEInt(),
				"value", null, 1, 1, IntegerValue.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stringValueEClass, StringValue.class, "StringValue", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringValue_Value(), ecorePackage.getEString(),
				"value", null, 1, 1, StringValue.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(wildcardValueEClass, WildcardValue.class, "WildcardValue",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(longValueEClass, LongValue.class, "LongValue", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Unlike IntegerValue and StringValue, LongValue's value has a lower bound of 0.
		initEAttribute(getLongValue_Value(), ecorePackage.getELong(), "value",
				null, 0, 1, LongValue.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(bootScriptEClass, BootScript.class, "BootScript", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// command is derived, transient and not composite, so a BootScript does not own the
		// commands it reports. Unlike the read-only derived features, it stays changeable.
		initEReference(getBootScript_Command(), this.getCommand(), null,
				"command", null, 0, -1, BootScript.class, IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		initEClass(buildContainerEClass, BuildContainer.class, "BuildContainer",
				IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// entry is the owning end of the container link: composite, zero or more, ordered, and
		// paired with BuildEntry.container.
		initEReference(getBuildContainer_Entry(), this.getBuildEntry(), this
				.getBuildEntry_Container(), "entry", null, 0, -1,
				BuildContainer.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				!IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(commandEClass, Command.class, "Command", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// path is a required TargetPath. argument, on the next statement, holds zero or more
		// strings in order.
		initEAttribute(getCommand_Path(), theSystemBuilderPrimitiveTypesPackage
				.getTargetPath(), "path", null, 1, 1, Command.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommand_Argument(), ecorePackage.getEString(),
				"argument", null, 0, -1, Command.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// builtin and background are both required booleans that are stored with the command.
		initEAttribute(getCommand_Builtin(), ecorePackage.getEBoolean(),
				"builtin", null, 1, 1, Command.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommand_Background(), ecorePackage.getEBoolean(),
				"background", null, 1, 1, Command.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// environment owns zero or more EnvironmentVariables, each of which needs both a name and
		// a value.
		initEReference(getCommand_Environment(), this
				.getEnvironmentVariable(), null, "environment", null, 0, -1,
				Command.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(attributedEClass, Attributed.class, "Attributed", IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// ownedAttributeSet is an optional owned AttributeSet. attribute, next, is derived,
		// volatile and read-only, and does not own the attributes it reports.
		initEReference(getAttributed_OwnedAttributeSet(), this
				.getAttributeSet(), null, "ownedAttributeSet", null, 0, 1,
				Attributed.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAttributed_Attribute(), this.getAttribute(), null,
				"attribute", null, 0, -1, Attributed.class, IS_TRANSIENT,
				IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE,
				IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);

		// Attributed declares getAttribute with the same signature as AttributeSet: an optional
		// name string and at most one Attribute returned.
		op = addEOperation(attributedEClass, this.getAttribute(),
				"getAttribute", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "name", 0, 1, IS_UNIQUE,
				IS_ORDERED);

		initEClass(environmentVariableEClass, EnvironmentVariable.class,
				"EnvironmentVariable", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		// Both fields of an environment variable are required strings.
		initEAttribute(getEnvironmentVariable_Name(), ecorePackage
				.getEString(), "name", null, 1, 1, EnvironmentVariable.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getEnvironmentVariable_Value(), ecorePackage
				.getEString(), "value", null, 1, 1, EnvironmentVariable.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(booleanWithValueAttributeEClass, BooleanWithValueAttribute.class,
				"BooleanWithValueAttribute", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		// Creates a resource under the namespace URI that holds this package, so its classifiers
		// can be addressed through that URI.
		createResource("http://www.alrarix.com/schema/SystemBuilder/2009/Build");
	}
}
