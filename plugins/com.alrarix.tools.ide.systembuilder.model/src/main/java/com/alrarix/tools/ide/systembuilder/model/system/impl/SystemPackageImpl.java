/*
 * Builds and serves the Ecore metadata for the system model as a singleton EPackage whose classes,
 * features, operations and enumerations are constructed in code. init() yields the one instance
 * and pairs it with the build and primitive-types packages. It runs the create phase of all three
 * packages before any initialize phase, then freezes this package and registers it under its
 * namespace URI. createPackageContents() only allocates classifiers and features with numeric IDs.
 * initializePackageContents() then names and types them, links supertypes and sets multiplicities,
 * defaults, opposites and operations. The accessors return features by their position in each
 * class's own feature list, so they depend on the create order, and getAtomAttribute() resolves an
 * atom attribute by its real name or by a shorthand alias.
 */
package com.alrarix.tools.ide.systembuilder.model.system.impl;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.impl.BuildPackageImpl;
import com.alrarix.tools.ide.systembuilder.model.system.Argument;
import com.alrarix.tools.ide.systembuilder.model.system.ArgumentPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Atom;
import com.alrarix.tools.ide.systembuilder.model.system.AttributePattern;
import com.alrarix.tools.ide.systembuilder.model.system.Cleanup;
import com.alrarix.tools.ide.systembuilder.model.system.Command;
import com.alrarix.tools.ide.systembuilder.model.system.CommandPattern;
import com.alrarix.tools.ide.systembuilder.model.system.Component;
import com.alrarix.tools.ide.systembuilder.model.system.Condition;
import com.alrarix.tools.ide.systembuilder.model.system.Constraint;
import com.alrarix.tools.ide.systembuilder.model.system.Defaults;
import com.alrarix.tools.ide.systembuilder.model.system.EFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.ETFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Element;
import com.alrarix.tools.ide.systembuilder.model.system.EnvironmentVariable;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.FilePattern;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.JavaCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Mkimage;
import com.alrarix.tools.ide.systembuilder.model.system.Mkrec;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.NamedValue;
import com.alrarix.tools.ide.systembuilder.model.system.OCLCondition;
import com.alrarix.tools.ide.systembuilder.model.system.Objcopy;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.Precludes;
import com.alrarix.tools.ide.systembuilder.model.system.Proc;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhaseKind;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessStep;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.system.Repeatable;
import com.alrarix.tools.ide.systembuilder.model.system.Repetition;
import com.alrarix.tools.ide.systembuilder.model.system.Requires;
import com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand;
import com.alrarix.tools.ide.systembuilder.model.system.SourceBuildFile;
import com.alrarix.tools.ide.systembuilder.model.system.SourceFile;
import com.alrarix.tools.ide.systembuilder.model.system.SymbolStripKind;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.system.SystemPackage;
import com.alrarix.tools.ide.systembuilder.model.system.TimestampStripKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.SystemBuilderPrimitiveTypesPackage;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.impl.SystemBuilderPrimitiveTypesPackageImpl;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EGenericType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Extends EPackageImpl, whose helper methods (createEClass, createEAttribute, initEClass,
 * initEReference and the rest) do the construction; this class only decides the order, the IDs and
 * the settings passed to them.
 */
public class SystemPackageImpl extends EPackageImpl implements SystemPackage {
	/**
	 * Holds classifier 0. Like every EClass and EEnum field below, it stays null until
	 * createPackageContents assigns it, and the feature accessors for this class all index into
	 * its own feature list.
	 */
	private EClass systemModelEClass = null;

	private EClass imageEClass = null;

	private EClass simpleCommandEClass = null;

	private EClass procEClass = null;

	private EClass environmentVariableEClass = null;

	private EClass commandEClass = null;

	private EClass scriptCommandEClass = null;

	private EClass elementEClass = null;

	private EClass constraintEClass = null;

	private EClass requiresEClass = null;

	private EClass componentEClass = null;

	private EClass precludesEClass = null;

	private EClass conditionEClass = null;

	private EClass oclConditionEClass = null;

	private EClass argumentEClass = null;

	private EClass javaConditionEClass = null;

	private EClass filePatternEClass = null;

	private EClass commandPatternEClass = null;

	private EClass attributePatternEClass = null;

	private EClass argumentPatternEClass = null;

	private EClass patternEClass = null;

	private EClass repetitionEClass = null;

	private EClass repeatableEClass = null;

	private EClass efsImageEClass = null;

	private EClass ifsImageEClass = null;

	private EClass etfsImageEClass = null;

	private EClass imageProcessEClass = null;

	private EClass sourceBuildFileEClass = null;

	private EClass sourceFileEClass = null;

	private EClass processStepEClass = null;

	private EClass objcopyEClass = null;

	private EClass mkrecEClass = null;

	private EClass mkimageEClass = null;

	private EClass cleanupEClass = null;

	private EClass mkxfsEClass = null;

	private EClass processPhaseEClass = null;

	/**
	 * The four enumeration fields receive classifier IDs 40 to 43, after the 40 classes numbered 0
	 * to 39; their literals are added only in initializePackageContents.
	 */
	private EEnum timestampStripKindEEnum = null;

	private EEnum recordFormatKindEEnum = null;

	private EEnum symbolStripKindEEnum = null;

	private EEnum processPhaseKindEEnum = null;

	/**
	 * File, NamedValue, Atom and Defaults are declared here after the enums but receive classifier
	 * IDs 1 to 4 in createPackageContents; the order of field declarations has no effect on IDs.
	 */
	private EClass fileEClass = null;

	private EClass namedValueEClass = null;

	private EClass atomEClass = null;

	private EClass defaultsEClass = null;

	/**
	 * Private, so init() is the only way to obtain an instance; the superclass records the
	 * namespace URI and the system factory singleton that creates model objects of these classes.
	 */
	private SystemPackageImpl() {
		super("http://www.alrarix.com/schema/SystemBuilder/2009/System", SystemFactory.eINSTANCE);
	}

	/**
	 * Static and shared by every caller. Once it is true, init() builds nothing more and only
	 * answers from the global registry.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the system package, building it on the first call. Later calls go straight to the
	 * registry and return whatever is registered under the namespace URI at that time.
	 */
	public static SystemPackage init() {
		if (isInited)
			return (SystemPackage) EPackage.Registry.INSTANCE
					.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/System");
		// A registry value that is already a SystemPackageImpl is reused; anything else under that
		// URI, or no entry at all, leads to a new instance. The plain get returns the raw registry
		// value without resolving it, so an entry that is still a descriptor counts as 'anything
		// else'.
		SystemPackageImpl theSystemPackage = (SystemPackageImpl) (EPackage.Registry.INSTANCE
				.get("http://www.alrarix.com/schema/SystemBuilder/2009/System") instanceof SystemPackageImpl ? EPackage.Registry.INSTANCE
				.get("http://www.alrarix.com/schema/SystemBuilder/2009/System") : new SystemPackageImpl());
		// The flag is raised before the other two packages are touched, so a nested call to init()
		// made while they are being obtained returns at the first check instead of building a
		// second system package.
		isInited = true;
		// The build package comes from the registry when it is already a BuildPackageImpl,
		// otherwise from BuildPackage.eINSTANCE. It is cast to the implementation class because
		// its create and initialize methods are called directly below.
		BuildPackageImpl theBuildPackage = (BuildPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/Build") instanceof BuildPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/Build")
				: BuildPackage.eINSTANCE);
		// The same lookup for the primitive-types package, whose data types (host and target
		// paths, memory sizes, kinds and specs) type many attributes of this package.
		SystemBuilderPrimitiveTypesPackageImpl theSystemBuilderPrimitiveTypesPackage = (SystemBuilderPrimitiveTypesPackageImpl) (EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes") instanceof SystemBuilderPrimitiveTypesPackageImpl ? EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes")
				: SystemBuilderPrimitiveTypesPackage.eINSTANCE);
		// All three packages create their classifiers before any of them is initialized, because
		// initializing this package types attributes with classifiers owned by the primitive-types
		// package, and those must already exist at that point.
		theSystemPackage.createPackageContents();
		theBuildPackage.createPackageContents();
		theSystemBuilderPrimitiveTypesPackage.createPackageContents();
		theSystemPackage.initializePackageContents();
		theBuildPackage.initializePackageContents();
		theSystemBuilderPrimitiveTypesPackage.initializePackageContents();
		// Freezing comes only after both phases have finished for all three packages; after this
		// the metadata of this package is treated as complete.
		theSystemPackage.freeze();
		// Registration is the last step and replaces any descriptor or earlier value under the
		// URI, so later registry lookups, including later init() calls, find this instance.
		EPackage.Registry.INSTANCE.put("http://www.alrarix.com/schema/SystemBuilder/2009/System", theSystemPackage);
		return theSystemPackage;
	}

	/**
	 * Class accessors return the field directly, so on an instance that has not been through
	 * createPackageContents they return null.
	 */
	public EClass getSystemModel() {
		return systemModelEClass;
	}

	/**
	 * Feature accessors index the class's own feature list, not the list with inherited features.
	 * SystemModel has no supertype, so index 0 here is also feature ID 0: the element containment
	 * created first in createPackageContents.
	 */
	public EReference getSystemModel_Element() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(0);
	}

	public EReference getSystemModel_Image() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * component, atom, combinationSource and the image reference before them are all set up as
	 * derived, read-only references in initializePackageContents; only element (index 0) is stored
	 * and changeable.
	 */
	public EReference getSystemModel_Component() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(2);
	}

	public EReference getSystemModel_Atom() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(3);
	}

	public EReference getSystemModel_CombinationSource() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * imageCombination is the last SystemModel feature (ID 5); it is optional (0..1) and derived,
	 * like combinationSource at index 4.
	 */
	public EReference getSystemModel_ImageCombination() {
		return (EReference) systemModelEClass.getEStructuralFeatures().get(5);
	}

	public EClass getImage() {
		return imageEClass;
	}

	/**
	 * Image inherits 16 features (name and model from Element, 14 from Atom), so binary has
	 * feature ID 16 but list index 0; each Image accessor uses its ID minus 16, e.g. bootScript ID
	 * 25 sits at index 9.
	 */
	public EReference getImage_Binary() {
		return (EReference) imageEClass.getEStructuralFeatures().get(0);
	}

	public EReference getImage_Shlib() {
		return (EReference) imageEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Symlink is index 3 and dll index 2 even though these methods appear in the other order. The
	 * index decides the feature, and initializePackageContents names the features through these
	 * same accessors, so 'dll' ends up at 2 and 'symlink' at 3.
	 */
	public EReference getImage_Symlink() {
		return (EReference) imageEClass.getEStructuralFeatures().get(3);
	}

	public EReference getImage_Fifo() {
		return (EReference) imageEClass.getEStructuralFeatures().get(4);
	}

	public EReference getImage_Dll() {
		return (EReference) imageEClass.getEStructuralFeatures().get(2);
	}

	public EReference getImage_OtherFile() {
		return (EReference) imageEClass.getEStructuralFeatures().get(5);
	}

	public EReference getImage_TargetDir() {
		return (EReference) imageEClass.getEStructuralFeatures().get(6);
	}

	public EReference getImage_HostDir() {
		return (EReference) imageEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * kind is the only attribute among Image's features, at index 8 (ID 24), between the eight
	 * file lists and bootScript.
	 */
	public EAttribute getImage_Kind() {
		return (EAttribute) imageEClass.getEStructuralFeatures().get(8);
	}

	public EReference getImage_BootScript() {
		return (EReference) imageEClass.getEStructuralFeatures().get(9);
	}

	public EClass getSimpleCommand() {
		return simpleCommandEClass;
	}

	/**
	 * SimpleCommand inherits one feature, Command's environment with ID 0, so its name attribute
	 * has ID 1 at list index 0.
	 */
	public EAttribute getSimpleCommand_Name() {
		return (EAttribute) simpleCommandEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSimpleCommand_Background() {
		return (EAttribute) simpleCommandEClass.getEStructuralFeatures().get(1);
	}

	public EReference getSimpleCommand_Argument() {
		return (EReference) simpleCommandEClass.getEStructuralFeatures().get(2);
	}

	public EReference getSimpleCommand_ExtraModifier() {
		return (EReference) simpleCommandEClass.getEStructuralFeatures().get(3);
	}

	public EClass getProc() {
		return procEClass;
	}

	/**
	 * Proc's module attribute gets ID 5 after the one feature of Command and the four of
	 * SimpleCommand; it is a multi-valued string list (0..*).
	 */
	public EAttribute getProc_Module() {
		return (EAttribute) procEClass.getEStructuralFeatures().get(0);
	}

	public EClass getEnvironmentVariable() {
		return environmentVariableEClass;
	}

	public EAttribute getEnvironmentVariable_Name() {
		return (EAttribute) environmentVariableEClass.getEStructuralFeatures()
				.get(0);
	}

	public EAttribute getEnvironmentVariable_Value() {
		return (EAttribute) environmentVariableEClass.getEStructuralFeatures()
				.get(1);
	}

	/**
	 * Command has a single own feature, environment, which every SimpleCommand, Proc and
	 * ScriptCommand inherits as feature ID 0.
	 */
	public EClass getCommand() {
		return commandEClass;
	}

	public EReference getCommand_Environment() {
		return (EReference) commandEClass.getEStructuralFeatures().get(0);
	}

	public EClass getScriptCommand() {
		return scriptCommandEClass;
	}

	/**
	 * ScriptCommand inherits the same five features as Proc, so both number their own features
	 * from ID 5; feature IDs are per class and repeat across sibling classes.
	 */
	public EAttribute getScriptCommand_Priority() {
		return (EAttribute) scriptCommandEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getScriptCommand_Argv0() {
		return (EAttribute) scriptCommandEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getScriptCommand_Cpu() {
		return (EAttribute) scriptCommandEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getScriptCommand_External() {
		return (EAttribute) scriptCommandEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getScriptCommand_Session() {
		return (EAttribute) scriptCommandEClass.getEStructuralFeatures().get(4);
	}

	public EClass getElement() {
		return elementEClass;
	}

	/**
	 * Element's name (ID 0) and model (ID 1) are inherited by Atom, Component, ImageProcess and
	 * SourceFile, which is why their own features start at ID 2.
	 */
	public EAttribute getElement_Name() {
		return (EAttribute) elementEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * model is the opposite end of SystemModel.element, so adding an element to a model's element
	 * list also sets this reference, and the reverse.
	 */
	public EReference getElement_Model() {
		return (EReference) elementEClass.getEStructuralFeatures().get(1);
	}

	public EClass getConstraint() {
		return constraintEClass;
	}

	public EReference getConstraint_Condition() {
		return (EReference) constraintEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getConstraint_Name() {
		return (EAttribute) constraintEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * context is typed by Ecore's own EClass and is 1..1, derived and read-only; Condition's
	 * getContext operation returns an EClass as well.
	 */
	public EReference getConstraint_Context() {
		return (EReference) constraintEClass.getEStructuralFeatures().get(2);
	}

	public EClass getRequires() {
		return requiresEClass;
	}

	/**
	 * Requires inherits Constraint's three features (IDs 0 to 2), so required is ID 3 at index 0
	 * and requiredFilter ID 4; Precludes is laid out the same way with forbidden and
	 * forbiddenFilter.
	 */
	public EReference getRequires_Required() {
		return (EReference) requiresEClass.getEStructuralFeatures().get(0);
	}

	public EReference getRequires_RequiredFilter() {
		return (EReference) requiresEClass.getEStructuralFeatures().get(1);
	}

	public EClass getComponent() {
		return componentEClass;
	}

	/**
	 * Component extends Element, so instance is ID 2. It is a required containment of any EObject,
	 * while atom and start are derived and read-only.
	 */
	public EReference getComponent_Instance() {
		return (EReference) componentEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponent_Atom() {
		return (EReference) componentEClass.getEStructuralFeatures().get(1);
	}

	public EReference getComponent_Start() {
		return (EReference) componentEClass.getEStructuralFeatures().get(2);
	}

	public EClass getPrecludes() {
		return precludesEClass;
	}

	public EReference getPrecludes_Forbidden() {
		return (EReference) precludesEClass.getEStructuralFeatures().get(0);
	}

	public EReference getPrecludes_ForbiddenFilter() {
		return (EReference) precludesEClass.getEStructuralFeatures().get(1);
	}

	public EClass getCondition() {
		return conditionEClass;
	}

	/**
	 * constraint is the container end opposite Constraint.condition, letting a condition reach the
	 * constraint that owns it.
	 */
	public EReference getCondition_Constraint() {
		return (EReference) conditionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getOCLCondition() {
		return oclConditionEClass;
	}

	/**
	 * OCLCondition and JavaCondition each add a single attribute after Condition's one reference,
	 * so both use feature ID 1 at index 0.
	 */
	public EAttribute getOCLCondition_Body() {
		return (EAttribute) oclConditionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getArgument() {
		return argumentEClass;
	}

	public EAttribute getArgument_Name() {
		return (EAttribute) argumentEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getArgument_Value() {
		return (EAttribute) argumentEClass.getEStructuralFeatures().get(1);
	}

	public EClass getJavaCondition() {
		return javaConditionEClass;
	}

	public EAttribute getJavaCondition_FactoryClass() {
		return (EAttribute) javaConditionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getFilePattern() {
		return filePatternEClass;
	}

	/**
	 * FilePattern's path and attribute list follow Pattern's five features (IDs 0 to 4), taking
	 * IDs 5 and 6.
	 */
	public EAttribute getFilePattern_Path() {
		return (EAttribute) filePatternEClass.getEStructuralFeatures().get(0);
	}

	public EReference getFilePattern_Attribute() {
		return (EReference) filePatternEClass.getEStructuralFeatures().get(1);
	}

	public EClass getCommandPattern() {
		return commandPatternEClass;
	}

	public EAttribute getCommandPattern_Command() {
		// For CommandPattern the argument reference is index 0 and command index 1, matching the
		// create order (reference ID 5, then attribute ID 6), not the order of these methods.
		return (EAttribute) commandPatternEClass.getEStructuralFeatures().get(1);
	}

	public EReference getCommandPattern_Argument() {
		return (EReference) commandPatternEClass.getEStructuralFeatures().get(0);
	}

	public EClass getAttributePattern() {
		return attributePatternEClass;
	}

	/**
	 * Both AttributePattern attributes are required (1..1) strings, at IDs 5 and 6 after Pattern's
	 * features.
	 */
	public EAttribute getAttributePattern_Attribute() {
		return (EAttribute) attributePatternEClass.getEStructuralFeatures().get(
				0);
	}

	public EAttribute getAttributePattern_Value() {
		return (EAttribute) attributePatternEClass.getEStructuralFeatures().get(
				1);
	}

	public EClass getArgumentPattern() {
		return argumentPatternEClass;
	}

	public EAttribute getArgumentPattern_Value() {
		return (EAttribute) argumentPatternEClass.getEStructuralFeatures()
				.get(0);
	}

	public EClass getPattern() {
		return patternEClass;
	}

	/**
	 * Pattern lists Repeatable before Constraint as supertypes, giving loop ID 0 and condition,
	 * name and context IDs 1 to 3, so reference is ID 4 and the concrete patterns start their own
	 * features at 5.
	 */
	public EReference getPattern_Reference() {
		return (EReference) patternEClass.getEStructuralFeatures().get(0);
	}

	public EClass getRepetition() {
		return repetitionEClass;
	}

	public EReference getRepetition_TargetFeature() {
		return (EReference) repetitionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRepetition_Iterator() {
		return (EAttribute) repetitionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getRepeatable() {
		return repeatableEClass;
	}

	/**
	 * loop is an optional containment of one Repetition and is the only feature Repeatable adds.
	 */
	public EReference getRepeatable_Loop() {
		return (EReference) repeatableEClass.getEStructuralFeatures().get(0);
	}

	public EClass getEFSImage() {
		return efsImageEClass;
	}

	/**
	 * EFSImage, IFSImage and ETFSImage all extend Image, whose 26 features in total (16 inherited
	 * plus 10 own) push the first own feature of each to ID 26, index 0.
	 */
	public EAttribute getEFSImage_MountPoint() {
		return (EAttribute) efsImageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getEFSImage_BlockSize() {
		return (EAttribute) efsImageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getEFSImage_SpareBlocks() {
		return (EAttribute) efsImageEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getEFSImage_MinSize() {
		return (EAttribute) efsImageEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getEFSImage_MaxSize() {
		return (EAttribute) efsImageEClass.getEStructuralFeatures().get(4);
	}

	public EClass getIFSImage() {
		return ifsImageEClass;
	}

	/**
	 * This 'image' attribute is an address-space spec of the IFS image and is distinct from
	 * File.image, the reference that points back from a bootstrap file to its IFS image.
	 */
	public EAttribute getIFSImage_Image() {
		return (EAttribute) ifsImageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getIFSImage_Ram() {
		return (EAttribute) ifsImageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getIFSImage_Cpu() {
		return (EAttribute) ifsImageEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getIFSImage_BootFileName() {
		return (EAttribute) ifsImageEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getIFSImage_FilterArg() {
		return (EAttribute) ifsImageEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * bootstrap (ID 31, index 5) is a required containment of a File whose opposite is File.image,
	 * so the contained file can navigate back to this image.
	 */
	public EReference getIFSImage_Bootstrap() {
		return (EReference) ifsImageEClass.getEStructuralFeatures().get(5);
	}

	public EClass getETFSImage() {
		return etfsImageEClass;
	}

	/**
	 * ETFSImage's three attributes take IDs 26 to 28, reusing the same IDs as the first three
	 * attributes of EFSImage and IFSImage.
	 */
	public EAttribute getETFSImage_BlockSize() {
		return (EAttribute) etfsImageEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getETFSImage_Blocks() {
		return (EAttribute) etfsImageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getETFSImage_ClusterSize() {
		return (EAttribute) etfsImageEClass.getEStructuralFeatures().get(2);
	}

	public EClass getImageProcess() {
		return imageProcessEClass;
	}

	/**
	 * ImageProcess inherits Element's two features, so mountIFSes is ID 2 and the required phase
	 * list (1..*) is ID 3.
	 */
	public EAttribute getImageProcess_MountIFSes() {
		return (EAttribute) imageProcessEClass.getEStructuralFeatures().get(0);
	}

	public EReference getImageProcess_Phase() {
		return (EReference) imageProcessEClass.getEStructuralFeatures().get(1);
	}

	public EClass getSourceBuildFile() {
		return sourceBuildFileEClass;
	}

	/**
	 * SourceBuildFile inherits Element's two features and SourceFile's path (ID 2), so
	 * resolvedImage is ID 3; it is derived and read-only.
	 */
	public EReference getSourceBuildFile_ResolvedImage() {
		return (EReference) sourceBuildFileEClass.getEStructuralFeatures()
				.get(0);
	}

	public EClass getSourceFile() {
		return sourceFileEClass;
	}

	public EAttribute getSourceFile_Path() {
		return (EAttribute) sourceFileEClass.getEStructuralFeatures().get(0);
	}

	public EClass getProcessStep() {
		return processStepEClass;
	}

	/**
	 * ProcessStep has no supertype, so its IDs run 0 to 3 in create order: tool, extraArgument,
	 * sourceFile, outputFile. The accessors below are not in that order, so each index is matched
	 * to that list, e.g. outputFile is 3.
	 */
	public EAttribute getProcessStep_Tool() {
		return (EAttribute) processStepEClass.getEStructuralFeatures().get(0);
	}

	public EReference getProcessStep_OutputFile() {
		return (EReference) processStepEClass.getEStructuralFeatures().get(3);
	}

	public EReference getProcessStep_ExtraArgument() {
		return (EReference) processStepEClass.getEStructuralFeatures().get(1);
	}

	public EReference getProcessStep_SourceFile() {
		return (EReference) processStepEClass.getEStructuralFeatures().get(2);
	}

	public EClass getObjcopy() {
		return objcopyEClass;
	}

	/**
	 * Each concrete step (Objcopy, Mkrec, Mkimage, Cleanup, Mkxfs) numbers its own features from
	 * ID 4, after ProcessStep's four, so index 0 here is ID 4.
	 */
	public EReference getObjcopy_InputFile() {
		return (EReference) objcopyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getObjcopy_InputFormat() {
		return (EAttribute) objcopyEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getObjcopy_OutputFormat() {
		return (EAttribute) objcopyEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getObjcopy_RemoveSection() {
		return (EAttribute) objcopyEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getObjcopy_StripSymbols() {
		return (EAttribute) objcopyEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getObjcopy_CpuArch() {
		return (EAttribute) objcopyEClass.getEStructuralFeatures().get(5);
	}

	public EClass getMkrec() {
		return mkrecEClass;
	}

	public EReference getMkrec_InputFile() {
		return (EReference) mkrecEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * format has the default literal 'srec', which is read against RecordFormatKind's literals
	 * added at the end of initializePackageContents.
	 */
	public EAttribute getMkrec_Format() {
		return (EAttribute) mkrecEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMkrec_Offset() {
		return (EAttribute) mkrecEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMkrec_Size() {
		return (EAttribute) mkrecEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMkrec_SuppressResetVector() {
		return (EAttribute) mkrecEClass.getEStructuralFeatures().get(4);
	}

	public EClass getMkimage() {
		return mkimageEClass;
	}

	/**
	 * Mkimage's features run blockSize, inputFile, cat (IDs 4 to 6), with the reference in the
	 * middle of the list.
	 */
	public EAttribute getMkimage_BlockSize() {
		return (EAttribute) mkimageEClass.getEStructuralFeatures().get(0);
	}

	public EReference getMkimage_InputFile() {
		return (EReference) mkimageEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMkimage_Cat() {
		return (EAttribute) mkimageEClass.getEStructuralFeatures().get(2);
	}

	public EClass getCleanup() {
		return cleanupEClass;
	}

	public EReference getCleanup_File() {
		return (EReference) cleanupEClass.getEStructuralFeatures().get(0);
	}

	public EClass getMkxfs() {
		return mkxfsEClass;
	}

	/**
	 * Mkxfs has seven own features, IDs 4 to 10; buildFile at index 4 is the only reference among
	 * them, a required SourceBuildFile.
	 */
	public EAttribute getMkxfs_Kind() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMkxfs_RootDir() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMkxfs_StripTimestamps() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMkxfs_Verbosity() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(3);
	}

	public EReference getMkxfs_BuildFile() {
		return (EReference) mkxfsEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getMkxfs_Filesystem() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getMkxfs_MountPoint() {
		return (EAttribute) mkxfsEClass.getEStructuralFeatures().get(6);
	}

	public EClass getProcessPhase() {
		return processPhaseEClass;
	}

	/**
	 * ProcessPhase has no supertype: step is ID 0 and must hold at least one step (1..*), followed
	 * by name at 1 and kind at 2.
	 */
	public EReference getProcessPhase_Step() {
		return (EReference) processPhaseEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getProcessPhase_Name() {
		return (EAttribute) processPhaseEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getProcessPhase_Kind() {
		return (EAttribute) processPhaseEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * Enum accessors return the EEnums created with classifier IDs 40 to 43; they carry no
	 * literals until initializePackageContents has run.
	 */
	public EEnum getTimestampStripKind() {
		return timestampStripKindEEnum;
	}

	public EEnum getRecordFormatKind() {
		return recordFormatKindEEnum;
	}

	public EEnum getSymbolStripKind() {
		return symbolStripKindEEnum;
	}

	public EEnum getProcessPhaseKind() {
		return processPhaseKindEEnum;
	}

	public EClass getFile() {
		return fileEClass;
	}

	/**
	 * File extends Atom, which extends Element, so 2 + 14 inherited features put targetPath at ID
	 * 16 (index 0) and image at ID 22 (index 6).
	 */
	public EAttribute getFile_TargetPath() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFile_SourcePath() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * binary is transient, derived and read-only, unlike the other File attributes, which are
	 * stored and changeable.
	 */
	public EAttribute getFile_Binary() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getFile_Contents() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getFile_Type() {
		return (EAttribute) fileEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * command is a containment list: the SimpleCommand objects listed here are owned by the file.
	 */
	public EReference getFile_Command() {
		return (EReference) fileEClass.getEStructuralFeatures().get(5);
	}

	/**
	 * image is the opposite of IFSImage.bootstrap, so it is set for a file that an IFS image holds
	 * as its bootstrap.
	 */
	public EReference getFile_Image() {
		return (EReference) fileEClass.getEStructuralFeatures().get(6);
	}

	public EClass getNamedValue() {
		return namedValueEClass;
	}

	/**
	 * NamedValue has no supertype, so name is ID 0 and value ID 1; it is the element type of
	 * Atom.extraAttribute and SimpleCommand.extraModifier.
	 */
	public EAttribute getNamedValue_Name() {
		return (EAttribute) namedValueEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getNamedValue_Value() {
		return (EAttribute) namedValueEClass.getEStructuralFeatures().get(1);
	}

	public EClass getAtom() {
		return atomEClass;
	}

	/**
	 * Atom's own features take IDs 2 to 15 after Element's name and model; search, at index 0, is
	 * a 0..* list of host paths.
	 */
	public EAttribute getAtom_Search() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAtom_Optional() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getAtom_Raw() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getAtom_Code() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getAtom_Data() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getAtom_Permissions() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getAtom_Uid() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getAtom_Gid() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getAtom_DirPermissions() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getAtom_FollowLink() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * filter (index 10) is a plain string without a default, unlike most of its neighbours, which
	 * carry default literals.
	 */
	public EAttribute getAtom_Filter() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getAtom_Compression() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getAtom_Script() {
		return (EAttribute) atomEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * extraAttribute (ID 15) is the only reference Atom adds, a containment list of NamedValue
	 * entries, and the last inherited feature before File, Defaults and Image begin at ID 16.
	 */
	public EReference getAtom_ExtraAttribute() {
		return (EReference) atomEClass.getEStructuralFeatures().get(13);
	}

	public EClass getDefaults() {
		return defaultsEClass;
	}

	/**
	 * Defaults extends Atom, so autolink is ID 16, the same starting ID as File's and Image's
	 * first features.
	 */
	public EAttribute getDefaults_Autolink() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDefaults_Bigendian() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getDefaults_Cd() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getDefaults_KeepLinked() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getDefaults_Linker() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getDefaults_PageAlign() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getDefaults_Prefix() {
		return (EAttribute) defaultsEClass.getEStructuralFeatures().get(6);
	}

	/**
	 * Casts the factory passed to the constructor, which creates model objects for the classes of
	 * this package.
	 */
	public SystemFactory getSystemFactory() {
		return (SystemFactory) getEFactoryInstance();
	}

	/**
	 * Per-instance guard for the create phase. It is set before any classifier is made, so a
	 * second call returns at once and nothing is allocated twice.
	 */
	private boolean isCreated = false;

	/**
	 * Allocates every classifier and feature with its numeric ID but no name, type or supertype
	 * yet. Within each class, the order of calls fixes the list order that the feature accessors
	 * index into, and each ID counts the features that class will inherit once
	 * initializePackageContents links its supertypes.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		// Classes take classifier IDs 0 to 39 and enums 40 to 43, each create call adding the next
		// classifier to the package.
		systemModelEClass = createEClass(0);
		createEReference(systemModelEClass, 0);
		createEReference(systemModelEClass, 1);
		createEReference(systemModelEClass, 2);
		createEReference(systemModelEClass, 3);
		createEReference(systemModelEClass, 4);
		createEReference(systemModelEClass, 5);
		// File is classifier 1, yet its features start at ID 16 because it will inherit 16 from
		// Atom and Element once supertypes are linked.
		fileEClass = createEClass(1);
		createEAttribute(fileEClass, 16);
		createEAttribute(fileEClass, 17);
		createEAttribute(fileEClass, 18);
		createEAttribute(fileEClass, 19);
		createEAttribute(fileEClass, 20);
		createEReference(fileEClass, 21);
		createEReference(fileEClass, 22);
		namedValueEClass = createEClass(2);
		createEAttribute(namedValueEClass, 0);
		createEAttribute(namedValueEClass, 1);
		// Atom's 13 attributes and then one reference take IDs 2 to 15; inserting a feature here
		// would shift each Atom accessor index after it and the starting IDs of File, Defaults and
		// Image.
		atomEClass = createEClass(3);
		createEAttribute(atomEClass, 2);
		createEAttribute(atomEClass, 3);
		createEAttribute(atomEClass, 4);
		createEAttribute(atomEClass, 5);
		createEAttribute(atomEClass, 6);
		createEAttribute(atomEClass, 7);
		createEAttribute(atomEClass, 8);
		createEAttribute(atomEClass, 9);
		createEAttribute(atomEClass, 10);
		createEAttribute(atomEClass, 11);
		createEAttribute(atomEClass, 12);
		createEAttribute(atomEClass, 13);
		createEAttribute(atomEClass, 14);
		createEReference(atomEClass, 15);
		defaultsEClass = createEClass(4);
		createEAttribute(defaultsEClass, 16);
		createEAttribute(defaultsEClass, 17);
		createEAttribute(defaultsEClass, 18);
		createEAttribute(defaultsEClass, 19);
		createEAttribute(defaultsEClass, 20);
		createEAttribute(defaultsEClass, 21);
		createEAttribute(defaultsEClass, 22);
		// Image's list order here is binary, shlib, dll, symlink, fifo, otherFile, targetDir,
		// hostDir, kind, bootScript, which is the order the Image accessors index.
		imageEClass = createEClass(5);
		createEReference(imageEClass, 16);
		createEReference(imageEClass, 17);
		createEReference(imageEClass, 18);
		createEReference(imageEClass, 19);
		createEReference(imageEClass, 20);
		createEReference(imageEClass, 21);
		createEReference(imageEClass, 22);
		createEReference(imageEClass, 23);
		createEAttribute(imageEClass, 24);
		createEReference(imageEClass, 25);
		// Command is created later, as classifier 9, yet SimpleCommand already counts its
		// environment feature: classes may be created in any order as long as the IDs match the
		// eventual inheritance.
		simpleCommandEClass = createEClass(6);
		createEAttribute(simpleCommandEClass, 1);
		createEAttribute(simpleCommandEClass, 2);
		createEReference(simpleCommandEClass, 3);
		createEReference(simpleCommandEClass, 4);
		procEClass = createEClass(7);
		createEAttribute(procEClass, 5);
		environmentVariableEClass = createEClass(8);
		createEAttribute(environmentVariableEClass, 0);
		createEAttribute(environmentVariableEClass, 1);
		commandEClass = createEClass(9);
		createEReference(commandEClass, 0);
		scriptCommandEClass = createEClass(10);
		createEAttribute(scriptCommandEClass, 5);
		createEAttribute(scriptCommandEClass, 6);
		createEAttribute(scriptCommandEClass, 7);
		createEAttribute(scriptCommandEClass, 8);
		createEAttribute(scriptCommandEClass, 9);
		elementEClass = createEClass(11);
		createEAttribute(elementEClass, 0);
		createEReference(elementEClass, 1);
		// Constraint has no supertype; its reference, attribute, reference order (condition, name,
		// context) is the order its accessors use.
		constraintEClass = createEClass(12);
		createEReference(constraintEClass, 0);
		createEAttribute(constraintEClass, 1);
		createEReference(constraintEClass, 2);
		requiresEClass = createEClass(13);
		// Requires, and Precludes below, start at ID 3 after Constraint's condition, name and
		// context.
		createEReference(requiresEClass, 3);
		createEReference(requiresEClass, 4);
		// Component starts at ID 2 after Element's two features and creates three references.
		componentEClass = createEClass(14);
		createEReference(componentEClass, 2);
		createEReference(componentEClass, 3);
		createEReference(componentEClass, 4);
		precludesEClass = createEClass(15);
		createEReference(precludesEClass, 3);
		createEReference(precludesEClass, 4);
		conditionEClass = createEClass(16);
		createEReference(conditionEClass, 0);
		oclConditionEClass = createEClass(17);
		createEAttribute(oclConditionEClass, 1);
		argumentEClass = createEClass(18);
		createEAttribute(argumentEClass, 0);
		createEAttribute(argumentEClass, 1);
		javaConditionEClass = createEClass(19);
		createEAttribute(javaConditionEClass, 1);
		// The four pattern classes start at ID 5, one past Pattern's reference at ID 4, itself
		// created after the four features inherited from Repeatable and Constraint.
		filePatternEClass = createEClass(20);
		createEAttribute(filePatternEClass, 5);
		createEReference(filePatternEClass, 6);
		commandPatternEClass = createEClass(21);
		createEReference(commandPatternEClass, 5);
		createEAttribute(commandPatternEClass, 6);
		attributePatternEClass = createEClass(22);
		createEAttribute(attributePatternEClass, 5);
		createEAttribute(attributePatternEClass, 6);
		argumentPatternEClass = createEClass(23);
		createEAttribute(argumentPatternEClass, 5);
		patternEClass = createEClass(24);
		createEReference(patternEClass, 4);
		repetitionEClass = createEClass(25);
		createEReference(repetitionEClass, 0);
		createEAttribute(repetitionEClass, 1);
		repeatableEClass = createEClass(26);
		createEReference(repeatableEClass, 0);
		// The three image kinds each start at ID 26, after Image's last feature, bootScript (ID
		// 25).
		efsImageEClass = createEClass(27);
		createEAttribute(efsImageEClass, 26);
		createEAttribute(efsImageEClass, 27);
		createEAttribute(efsImageEClass, 28);
		createEAttribute(efsImageEClass, 29);
		createEAttribute(efsImageEClass, 30);
		ifsImageEClass = createEClass(28);
		createEAttribute(ifsImageEClass, 26);
		createEAttribute(ifsImageEClass, 27);
		createEAttribute(ifsImageEClass, 28);
		createEAttribute(ifsImageEClass, 29);
		createEAttribute(ifsImageEClass, 30);
		createEReference(ifsImageEClass, 31);
		etfsImageEClass = createEClass(29);
		createEAttribute(etfsImageEClass, 26);
		createEAttribute(etfsImageEClass, 27);
		createEAttribute(etfsImageEClass, 28);
		// ImageProcess and SourceFile start at ID 2 after Element; SourceBuildFile then continues
		// at 3 after SourceFile's path.
		imageProcessEClass = createEClass(30);
		createEAttribute(imageProcessEClass, 2);
		createEReference(imageProcessEClass, 3);
		sourceBuildFileEClass = createEClass(31);
		createEReference(sourceBuildFileEClass, 3);
		sourceFileEClass = createEClass(32);
		createEAttribute(sourceFileEClass, 2);
		// ProcessStep uses IDs 0 to 3, and each of its five subclasses starts at ID 4.
		processStepEClass = createEClass(33);
		createEAttribute(processStepEClass, 0);
		createEReference(processStepEClass, 1);
		createEReference(processStepEClass, 2);
		createEReference(processStepEClass, 3);
		objcopyEClass = createEClass(34);
		createEReference(objcopyEClass, 4);
		createEAttribute(objcopyEClass, 5);
		createEAttribute(objcopyEClass, 6);
		createEAttribute(objcopyEClass, 7);
		createEAttribute(objcopyEClass, 8);
		createEAttribute(objcopyEClass, 9);
		mkrecEClass = createEClass(35);
		createEReference(mkrecEClass, 4);
		createEAttribute(mkrecEClass, 5);
		createEAttribute(mkrecEClass, 6);
		createEAttribute(mkrecEClass, 7);
		createEAttribute(mkrecEClass, 8);
		mkimageEClass = createEClass(36);
		createEAttribute(mkimageEClass, 4);
		createEReference(mkimageEClass, 5);
		createEAttribute(mkimageEClass, 6);
		cleanupEClass = createEClass(37);
		createEReference(cleanupEClass, 4);
		mkxfsEClass = createEClass(38);
		createEAttribute(mkxfsEClass, 4);
		createEAttribute(mkxfsEClass, 5);
		createEAttribute(mkxfsEClass, 6);
		createEAttribute(mkxfsEClass, 7);
		createEReference(mkxfsEClass, 8);
		createEAttribute(mkxfsEClass, 9);
		createEAttribute(mkxfsEClass, 10);
		processPhaseEClass = createEClass(39);
		createEReference(processPhaseEClass, 0);
		createEAttribute(processPhaseEClass, 1);
		createEAttribute(processPhaseEClass, 2);
		// Enums are created last; only their EEnum shells exist until initialization adds the
		// literals.
		timestampStripKindEEnum = createEEnum(40);
		recordFormatKindEEnum = createEEnum(41);
		symbolStripKindEEnum = createEEnum(42);
		processPhaseKindEEnum = createEEnum(43);
	}

	/**
	 * Per-instance guard for the initialize phase, kept apart from isCreated because init() runs
	 * the two phases at different times across three packages.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in what createPackageContents allocated: the package name, prefix and URI, supertypes
	 * and generic supertypes, then each class with its features and operations, and finally the
	 * enum literals. It reads features through the accessors, so it needs createPackageContents to
	 * have run on this package and on the primitive-types package.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		setName("system");
		setNsPrefix("system");
		setNsURI("http://www.alrarix.com/schema/SystemBuilder/2009/System");
		// The primitive-types package is looked up in the global registry rather than handed over
		// by init(), so this step relies on it being registered by now.
		SystemBuilderPrimitiveTypesPackage theSystemBuilderPrimitiveTypesPackage = (SystemBuilderPrimitiveTypesPackage) EPackage.Registry.INSTANCE
				.getEPackage("http://www.alrarix.com/schema/SystemBuilder/2009/PrimitiveTypes");
		// Pattern gets a type parameter T, which its four subclasses bind below through generic
		// supertypes.
		addETypeParameter(patternEClass, "T");
		// Supertypes are linked before any class is initialized. The inherited counts built into
		// the IDs of createPackageContents assume exactly these links, e.g. File → Atom → Element
		// gives 2 + 14 inherited features.
		fileEClass.getESuperTypes().add(this.getAtom());
		atomEClass.getESuperTypes().add(this.getElement());
		defaultsEClass.getESuperTypes().add(this.getAtom());
		imageEClass.getESuperTypes().add(this.getAtom());
		simpleCommandEClass.getESuperTypes().add(this.getCommand());
		procEClass.getESuperTypes().add(this.getSimpleCommand());
		scriptCommandEClass.getESuperTypes().add(this.getSimpleCommand());
		requiresEClass.getESuperTypes().add(this.getConstraint());
		componentEClass.getESuperTypes().add(this.getElement());
		precludesEClass.getESuperTypes().add(this.getConstraint());
		oclConditionEClass.getESuperTypes().add(this.getCondition());
		javaConditionEClass.getESuperTypes().add(this.getCondition());
		// Each pattern subclass gets a generic supertype Pattern<X>: g1 is the raw Pattern type
		// and g2 its argument, e.g. FilePattern extends Pattern<File>. The two variables are
		// reused, but each of the four uses creates new objects.
		EGenericType g1, g2;
		g1 = createEGenericType(this.getPattern());
		g2 = createEGenericType(this.getFile());
		g1.getETypeArguments().add(g2);
		filePatternEClass.getEGenericSuperTypes().add(g1);
		g1 = createEGenericType(this.getPattern());
		g2 = createEGenericType(this.getSimpleCommand());
		g1.getETypeArguments().add(g2);
		commandPatternEClass.getEGenericSuperTypes().add(g1);
		g1 = createEGenericType(this.getPattern());
		g2 = createEGenericType(this.getNamedValue());
		g1.getETypeArguments().add(g2);
		attributePatternEClass.getEGenericSuperTypes().add(g1);
		g1 = createEGenericType(this.getPattern());
		g2 = createEGenericType(this.getArgument());
		g1.getETypeArguments().add(g2);
		argumentPatternEClass.getEGenericSuperTypes().add(g1);
		// Repeatable is added before Constraint, so loop takes inherited ID 0 and Constraint's
		// features 1 to 3, which is why Pattern.reference was created as ID 4; swapping these two
		// lines would reorder the inherited IDs.
		patternEClass.getESuperTypes().add(this.getRepeatable());
		patternEClass.getESuperTypes().add(this.getConstraint());
		efsImageEClass.getESuperTypes().add(this.getImage());
		ifsImageEClass.getESuperTypes().add(this.getImage());
		etfsImageEClass.getESuperTypes().add(this.getImage());
		imageProcessEClass.getESuperTypes().add(this.getElement());
		sourceBuildFileEClass.getESuperTypes().add(this.getSourceFile());
		sourceFileEClass.getESuperTypes().add(this.getElement());
		objcopyEClass.getESuperTypes().add(this.getProcessStep());
		mkrecEClass.getESuperTypes().add(this.getProcessStep());
		mkimageEClass.getESuperTypes().add(this.getProcessStep());
		cleanupEClass.getESuperTypes().add(this.getProcessStep());
		mkxfsEClass.getESuperTypes().add(this.getProcessStep());
		EOperation op;
		// The three initEClass flags are abstract, interface and generated; SystemModel is a
		// concrete, non-interface class.
		initEClass(systemModelEClass, SystemModel.class, "SystemModel", false,
				false, true);
		// After the owner class, initEReference takes transient, volatile, changeable,
		// containment, resolve proxies, unsettable, unique, derived and ordered. element is
		// therefore a stored, changeable containment list whose opposite end is Element.model.
		initEReference(getSystemModel_Element(), this.getElement(), this
				.getElement_Model(), "element", null, 0, -1, SystemModel.class,
				false, false, true, true, false, false, true, false, true);
		// image is 1..1 yet transient, volatile, read-only and derived, so it is not stored;
		// component, atom, combinationSource and imageCombination below use the same flag set.
		initEReference(getSystemModel_Image(), this.getImage(), null, "image",
				null, 1, 1, SystemModel.class, true, true, false, false, true,
				false, true, true, true);
		initEReference(getSystemModel_Component(), this.getComponent(), null,
				"component", null, 0, -1, SystemModel.class, true, false,
				false, false, true, false, true, true, true);
		initEReference(getSystemModel_Atom(), this.getAtom(), null, "atom",
				null, 0, -1, SystemModel.class, true, false, false, false,
				true, false, true, true, true);
		initEReference(getSystemModel_CombinationSource(), this
				.getSourceFile(), null, "combinationSource", null, 0, -1,
				SystemModel.class, true, false, false, false, true, false,
				true, true, true);
		initEReference(getSystemModel_ImageCombination(), this
				.getImageProcess(), null, "imageCombination", null, 0, 1,
				SystemModel.class, true, true, false, false, true, false,
				true, true, true);
		// Declares a getSourceFile operation returning at most one SourceFile for a single
		// HostPath parameter named path.
		op = addEOperation(systemModelEClass, this.getSourceFile(),
				"getSourceFile", 0, 1, true, true);
		addEParameter(op, theSystemBuilderPrimitiveTypesPackage.getHostPath(),
				"path", 0, 1, true, true);
		initEClass(fileEClass, File.class, "File", false, false, true);
		// After the owner class, initEAttribute takes transient, volatile, changeable, unsettable,
		// ID, unique, derived and ordered. targetPath is optional and unsettable, so a value never
		// set can be told apart from an explicitly set one.
		initEAttribute(getFile_TargetPath(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"targetPath", null, 0, 1, File.class, false, false, true,
				true, false, true, false, true);
		// sourcePath is the only required (1..1) File attribute and, unlike the others, is not
		// unsettable.
		initEAttribute(getFile_SourcePath(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(),
				"sourcePath", null, 1, 1, File.class, false, false, true,
				false, false, true, false, true);
		// binary has the transient, read-only and derived flags, so it is not kept as stored state
		// of the file.
		initEAttribute(getFile_Binary(),
				theSystemBuilderPrimitiveTypesPackage.getBinaryKind(),
				"binary", null, 0, 1, File.class, true, false, false, false,
				false, true, true, true);
		initEAttribute(getFile_Contents(), ecorePackage.getEString(),
				"contents", null, 0, 1, File.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getFile_Type(),
				theSystemBuilderPrimitiveTypesPackage.getTypeKind(), "type",
				null, 0, 1, File.class, false, false, true, true, false, true,
				false, true);
		initEReference(getFile_Command(), this.getSimpleCommand(), null,
				"command", null, 0, -1, File.class, false, false, true, true,
				false, false, true, false, true);
		// image uses IFSImage.bootstrap as its opposite and is not a containment here, because the
		// IFS image side owns the file.
		initEReference(getFile_Image(), this.getIFSImage(), this
				.getIFSImage_Bootstrap(), "image", null, 0, 1, File.class,
				false, false, true, false, false, false, true, false, true);
		// isHostFile, isInline and isIFSBootstrap are declared as boolean operations; only
		// isIFSBootstrap is declared 1..1.
		op = addEOperation(fileEClass, ecorePackage.getEBoolean(), "isHostFile",
				0, 1, true, true);
		op = addEOperation(fileEClass, ecorePackage.getEBoolean(), "isInline",
				0, 1, true, true);
		op = addEOperation(fileEClass, ecorePackage.getEBoolean(),
				"isIFSBootstrap", 1, 1, true, true);
		initEClass(namedValueEClass, NamedValue.class, "NamedValue", false,
				false, true);
		initEAttribute(getNamedValue_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, NamedValue.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getNamedValue_Value(), ecorePackage.getEString(),
				"value", null, 0, 1, NamedValue.class, false, false, true,
				false, false, true, false, true);
		// Atom is abstract (first flag true), so only its concrete subclasses such as File and
		// Defaults can be instantiated.
		initEClass(atomEClass, Atom.class, "Atom", true, false, true);
		initEAttribute(getAtom_Search(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(), "search",
				null, 0, -1, Atom.class, false, false, true, true, false, true,
				false, true);
		// Defaults are given as literal strings interpreted by each attribute's type: optional
		// defaults to true, raw and script to false, code and data to 'useInPlace', both
		// permission specs to '*', uid and gid to '-1', followLink to true and compression to
		// 'none'.
		initEAttribute(getAtom_Optional(), ecorePackage.getEBoolean(),
				"optional", "true", 0, 1, Atom.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getAtom_Raw(), ecorePackage.getEBoolean(), "raw",
				"false", 0, 1, Atom.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getAtom_Code(),
				theSystemBuilderPrimitiveTypesPackage.getCopyKind(), "code",
				"useInPlace", 0, 1, Atom.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getAtom_Data(),
				theSystemBuilderPrimitiveTypesPackage.getCopyKind(), "data",
				"useInPlace", 0, 1, Atom.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getAtom_Permissions(),
				theSystemBuilderPrimitiveTypesPackage.getPermissionSpec(),
				"permissions", "*", 0, 1, Atom.class, false, false, true, true,
				false, true, false, true);
		// uid and gid share the UserID data type and the same default literal, and both are
		// unsettable like the other Atom attributes.
		initEAttribute(getAtom_Uid(),
				theSystemBuilderPrimitiveTypesPackage.getUserID(), "uid",
				"-1", 0, 1, Atom.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAtom_Gid(),
				theSystemBuilderPrimitiveTypesPackage.getUserID(), "gid",
				"-1", 0, 1, Atom.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAtom_DirPermissions(),
				theSystemBuilderPrimitiveTypesPackage.getPermissionSpec(),
				"dirPermissions", "*", 0, 1, Atom.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getAtom_FollowLink(), ecorePackage.getEBoolean(),
				"followLink", "true", 0, 1, Atom.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getAtom_Filter(), ecorePackage.getEString(), "filter",
				null, 0, 1, Atom.class, false, false, true, true, false, true,
				false, true);
		initEAttribute(getAtom_Compression(),
				theSystemBuilderPrimitiveTypesPackage.getCompressionKind(),
				"compression", "none", 0, 1, Atom.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getAtom_Script(), ecorePackage.getEBoolean(), "script",
				"false", 0, 1, Atom.class, false, false, true, true, false,
				true, false, true);
		// extraAttribute is an owned list of NamedValue entries, the only reference defined on
		// Atom itself.
		initEReference(getAtom_ExtraAttribute(), this.getNamedValue(), null,
				"extraAttribute", null, 0, -1, Atom.class, false, false, true,
				true, false, false, true, false, true);
		// Defaults is concrete. autolink defaults to true and keepLinked and pageAlign to false,
		// while bigendian, cd, linker and prefix have no default.
		initEClass(defaultsEClass, Defaults.class, "Defaults", false, false,
				true);
		initEAttribute(getDefaults_Autolink(), ecorePackage.getEBoolean(),
				"autolink", "true", 0, 1, Defaults.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getDefaults_Bigendian(), ecorePackage.getEBoolean(),
				"bigendian", null, 0, 1, Defaults.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getDefaults_Cd(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(), "cd",
				null, 0, 1, Defaults.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getDefaults_KeepLinked(), ecorePackage.getEBoolean(),
				"keepLinked", "false", 0, 1, Defaults.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getDefaults_Linker(), ecorePackage.getEString(),
				"linker", null, 0, 1, Defaults.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getDefaults_PageAlign(), ecorePackage.getEBoolean(),
				"pageAlign", "false", 0, 1, Defaults.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getDefaults_Prefix(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"prefix", null, 0, 1, Defaults.class, false, false, true,
				true, false, true, false, true);
		// Image is abstract. All of its file lists are derived, read-only references, and kind is
		// derived and required.
		initEClass(imageEClass, Image.class, "Image", true, false, true);
		initEReference(getImage_Binary(), this.getFile(), null, "binary",
				null, 0, -1, Image.class, true, false, false, false, true,
				false, true, true, true);
		initEReference(getImage_Shlib(), this.getFile(), null, "shlib", null,
				0, -1, Image.class, true, false, false, false, true, false,
				true, true, true);
		// dll is initialized before symlink because its accessor points at index 2; the name given
		// here becomes the name of whatever feature sits at that index.
		initEReference(getImage_Dll(), this.getFile(), null, "dll", null, 0,
				-1, Image.class, true, false, false, false, true, false, true,
				true, true);
		initEReference(getImage_Symlink(), this.getFile(), null, "symlink",
				null, 0, -1, Image.class, true, false, false, false, true,
				false, true, true, true);
		initEReference(getImage_Fifo(), this.getFile(), null, "fifo", null, 0,
				-1, Image.class, true, false, false, false, true, false, true,
				true, true);
		initEReference(getImage_OtherFile(), this.getFile(), null,
				"otherFile", null, 0, -1, Image.class, true, false, false,
				false, true, false, true, true, true);
		initEReference(getImage_TargetDir(), this.getFile(), null, "targetDir",
				null, 0, -1, Image.class, true, false, false, false, true,
				false, true, true, true);
		initEReference(getImage_HostDir(), this.getFile(), null, "hostDir",
				null, 0, -1, Image.class, true, false, false, false, true,
				false, true, true, true);
		// kind uses the image-kind type from the primitive-types package, the same type as
		// Mkxfs.kind, which unlike this one is stored and changeable.
		initEAttribute(getImage_Kind(),
				theSystemBuilderPrimitiveTypesPackage.getImageKind(), "kind",
				null, 1, 1, Image.class, true, true, false, false, false, true,
				true, true);
		initEReference(getImage_BootScript(), this.getFile(), null,
				"bootScript", null, 0, -1, Image.class, true, false, false,
				false, true, false, true, true, true);
		// SimpleCommand is concrete. name and background are plain, not unsettable, and argument
		// and extraModifier are owned lists.
		initEClass(simpleCommandEClass, SimpleCommand.class, "SimpleCommand",
				false, false, true);
		initEAttribute(getSimpleCommand_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, SimpleCommand.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getSimpleCommand_Background(), ecorePackage
				.getEBoolean(), "background", null, 0, 1, SimpleCommand.class,
				false, false, true, false, false, true, false, true);
		initEReference(getSimpleCommand_Argument(), this.getArgument(), null,
				"argument", null, 0, -1, SimpleCommand.class, false, false,
				true, true, false, false, true, false, true);
		initEReference(getSimpleCommand_ExtraModifier(), this.getNamedValue(),
				null, "extraModifier", null, 0, -1, SimpleCommand.class,
				false, false, true, true, false, false, true, false, true);
		initEClass(procEClass, Proc.class, "Proc", false, false, true);
		// module is a 0..* list of strings on Proc, stored and changeable.
		initEAttribute(getProc_Module(), ecorePackage.getEString(), "module",
				null, 0, -1, Proc.class, false, false, true, false, false,
				true, false, true);
		initEClass(environmentVariableEClass, EnvironmentVariable.class,
				"EnvironmentVariable", false, false, true);
		initEAttribute(getEnvironmentVariable_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, EnvironmentVariable.class, false, false,
				true, false, false, true, false, true);
		initEAttribute(getEnvironmentVariable_Value(),
				ecorePackage.getEString(), "value", null, 0, 1,
				EnvironmentVariable.class, false, false, true, false, false,
				true, false, true);
		// Command is abstract and holds only the environment list, whose variables the command
		// owns.
		initEClass(commandEClass, Command.class, "Command", true, false, true);
		initEReference(getCommand_Environment(), this
				.getEnvironmentVariable(), null, "environment", null, 0, -1,
				Command.class, false, false, true, true, false, false, true,
				false, true);
		// ScriptCommand's five attributes are all optional and unsettable, with no default
		// literal.
		initEClass(scriptCommandEClass, ScriptCommand.class, "ScriptCommand",
				false, false, true);
		initEAttribute(getScriptCommand_Priority(),
				theSystemBuilderPrimitiveTypesPackage.getPrioritySpec(),
				"priority", null, 0, 1, ScriptCommand.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getScriptCommand_Argv0(), ecorePackage.getEString(),
				"argv0", null, 0, 1, ScriptCommand.class, false, false, true,
				true, false, true, false, true);
		initEAttribute(getScriptCommand_Cpu(), ecorePackage.getEInt(), "cpu",
				null, 0, 1, ScriptCommand.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getScriptCommand_External(), ecorePackage.getEBoolean(),
				"external", null, 0, 1, ScriptCommand.class, false, false,
				true, true, false, true, false, true);
		initEAttribute(getScriptCommand_Session(), ecorePackage.getEBoolean(),
				"session", null, 0, 1, ScriptCommand.class, false, false, true,
				true, false, true, false, true);
		// Element is abstract, and its name is required (1..1).
		initEClass(elementEClass, Element.class, "Element", true, false, true);
		initEAttribute(getElement_Name(), ecorePackage.getEString(), "name",
				null, 1, 1, Element.class, false, false, true, false, false,
				true, false, true);
		// model is the single-valued end of the SystemModel.element containment; both ends were
		// created earlier, so each can name the other here.
		initEReference(getElement_Model(), this.getSystemModel(), this
				.getSystemModel_Element(), "model", null, 0, 1, Element.class,
				false, false, true, false, false, false, true, false, true);
		initEClass(constraintEClass, Constraint.class, "Constraint", false,
				false, true);
		// condition is an optional owned Condition whose opposite is Condition.constraint.
		initEReference(getConstraint_Condition(), this.getCondition(), this
				.getCondition_Constraint(), "condition", null, 0, 1,
				Constraint.class, false, false, true, true, false, false, true,
				false, true);
		initEAttribute(getConstraint_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, Constraint.class, false, false, true, false, false,
				true, false, true);
		// context is typed by Ecore's EClass and is required, derived and read-only.
		initEReference(getConstraint_Context(), ecorePackage.getEClass(), null,
				"context", null, 1, 1, Constraint.class, true, true, false,
				false, true, false, true, true, true);
		initEClass(requiresEClass, Requires.class, "Requires", false, false,
				true);
		// required points at an EClass, is required and resolves proxies, so it can refer to a
		// class held in another resource; forbidden on Precludes below is set up the same way.
		initEReference(getRequires_Required(), ecorePackage.getEClass(), null,
				"required", null, 1, 1, Requires.class, false, false, true,
				false, true, false, true, false, true);
		initEReference(getRequires_RequiredFilter(), this.getCondition(), null,
				"requiredFilter", null, 0, 1, Requires.class, false, false,
				true, true, false, false, true, false, true);
		initEClass(componentEClass, Component.class, "Component", false, false,
				true);
		// instance is a required containment of any EObject, so the component owns the object it
		// wraps.
		initEReference(getComponent_Instance(), ecorePackage.getEObject(),
				null, "instance", null, 1, 1, Component.class, false, false,
				true, true, false, false, true, false, true);
		initEReference(getComponent_Atom(), this.getAtom(), null, "atom", null,
				0, -1, Component.class, true, false, false, false, true, false,
				true, true, true);
		initEReference(getComponent_Start(), this.getCommand(), null, "start",
				null, 0, -1, Component.class, true, false, false, false, true,
				false, true, true, true);
		initEClass(precludesEClass, Precludes.class, "Precludes", false, false,
				true);
		initEReference(getPrecludes_Forbidden(), ecorePackage.getEClass(),
				null, "forbidden", null, 1, 1, Precludes.class, false, false,
				true, false, true, false, true, false, true);
		initEReference(getPrecludes_ForbiddenFilter(), this.getCondition(),
				null, "forbiddenFilter", null, 0, 1, Precludes.class, false,
				false, true, true, false, false, true, false, true);
		initEClass(conditionEClass, Condition.class, "Condition", true, false,
				true);
		// The container end of Constraint.condition is transient, so it is not written separately
		// when a model is saved.
		initEReference(getCondition_Constraint(), this.getConstraint(), this
				.getConstraint_Condition(), "constraint", null, 0, 1,
				Condition.class, true, false, true, false, false, false, true,
				false, true);
		// getContext is a required operation returning an EClass, matching the type of
		// Constraint.context.
		op = addEOperation(conditionEClass, ecorePackage.getEClass(),
				"getContext", 1, 1, true, true);
		initEClass(oclConditionEClass, OCLCondition.class, "OCLCondition",
				false, false, true);
		initEAttribute(getOCLCondition_Body(), ecorePackage.getEString(),
				"body", null, 0, 1, OCLCondition.class, false, false, true,
				false, false, true, false, true);
		initEClass(argumentEClass, Argument.class, "Argument", false, false,
				true);
		// An Argument needs a name, and its value is a 0..* list of strings.
		initEAttribute(getArgument_Name(), ecorePackage.getEString(), "name",
				null, 1, 1, Argument.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getArgument_Value(), ecorePackage.getEString(), "value",
				null, 0, -1, Argument.class, false, false, true, false, false,
				true, false, true);
		initEClass(javaConditionEClass, JavaCondition.class, "JavaCondition",
				false, false, true);
		// factoryClass is a required string on JavaCondition.
		initEAttribute(getJavaCondition_FactoryClass(), ecorePackage
				.getEString(), "factoryClass", null, 1, 1,
				JavaCondition.class, false, false, true, false, false, true,
				false, true);
		initEClass(filePatternEClass, FilePattern.class, "FilePattern", false,
				false, true);
		// FilePattern's path is an optional target path, and attribute is an owned list of
		// AttributePattern entries.
		initEAttribute(getFilePattern_Path(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(), "path",
				null, 0, 1, FilePattern.class, false, false, true, false,
				false, true, false, true);
		initEReference(getFilePattern_Attribute(), this.getAttributePattern(),
				null, "attribute", null, 0, -1, FilePattern.class, false,
				false, true, true, false, false, true, false, true);
		initEClass(commandPatternEClass, CommandPattern.class,
				"CommandPattern", false, false, true);
		initEReference(getCommandPattern_Argument(), this.getArgumentPattern(),
				null, "argument", null, 0, -1, CommandPattern.class, false,
				false, true, true, false, false, true, false, true);
		// CommandPattern's command is a required target path, while argument above owns its
		// ArgumentPattern entries.
		initEAttribute(getCommandPattern_Command(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"command", null, 1, 1, CommandPattern.class, false, false,
				true, false, false, true, false, true);
		initEClass(attributePatternEClass, AttributePattern.class,
				"AttributePattern", false, false, true);
		initEAttribute(getAttributePattern_Attribute(), ecorePackage
				.getEString(), "attribute", null, 1, 1, AttributePattern.class,
				false, false, true, false, false, true, false, true);
		initEAttribute(getAttributePattern_Value(), ecorePackage.getEString(),
				"value", null, 1, 1, AttributePattern.class, false, false,
				true, false, false, true, false, true);
		initEClass(argumentPatternEClass, ArgumentPattern.class,
				"ArgumentPattern", false, false, true);
		initEAttribute(getArgumentPattern_Value(), ecorePackage.getEString(),
				"value", null, 1, 1, ArgumentPattern.class, false, false,
				true, false, false, true, false, true);
		initEClass(patternEClass, Pattern.class, "Pattern", true, false, true);
		// reference points at an Ecore EReference, is optional and resolves proxies.
		initEReference(getPattern_Reference(), ecorePackage.getEReference(),
				null, "reference", null, 0, 1, Pattern.class, false, false,
				true, false, true, false, true, false, true);
		initEClass(repetitionEClass, Repetition.class, "Repetition", false,
				false, true);
		// targetFeature points at any Ecore structural feature and is required, as is the iterator
		// string that follows.
		initEReference(getRepetition_TargetFeature(), ecorePackage
				.getEStructuralFeature(), null, "targetFeature", null, 1, 1,
				Repetition.class, false, false, true, false, true, false, true,
				false, true);
		initEAttribute(getRepetition_Iterator(), ecorePackage.getEString(),
				"iterator", null, 1, 1, Repetition.class, false, false, true,
				false, false, true, false, true);
		initEClass(repeatableEClass, Repeatable.class, "Repeatable", true,
				false, true);
		initEReference(getRepeatable_Loop(), this.getRepetition(), null,
				"loop", null, 0, 1, Repeatable.class, false, false, true,
				true, false, false, true, false, true);
		initEClass(efsImageEClass, EFSImage.class, "EFSImage", false, false,
				true);
		// EFSImage's attributes are optional and not unsettable, typed with target-path,
		// memory-size and int types.
		initEAttribute(getEFSImage_MountPoint(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"mountPoint", null, 0, 1, EFSImage.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getEFSImage_BlockSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"blockSize", null, 0, 1, EFSImage.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getEFSImage_SpareBlocks(), ecorePackage.getEInt(),
				"spareBlocks", null, 0, 1, EFSImage.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getEFSImage_MinSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"minSize", null, 0, 1, EFSImage.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getEFSImage_MaxSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"maxSize", null, 0, 1, EFSImage.class, false, false, true,
				false, false, true, false, true);
		initEClass(ifsImageEClass, IFSImage.class, "IFSImage", false, false,
				true);
		initEAttribute(getIFSImage_Image(),
				theSystemBuilderPrimitiveTypesPackage.getAddressSpaceSpec(),
				"image", null, 0, 1, IFSImage.class, false, false, true, true,
				false, true, false, true);
		initEAttribute(getIFSImage_Ram(),
				theSystemBuilderPrimitiveTypesPackage.getAddressSpaceSpec(),
				"ram", null, 0, 1, IFSImage.class, false, false, true, true,
				false, true, false, true);
		// cpu is required and defaults to the literal 'x86' of the CPU kind type.
		initEAttribute(getIFSImage_Cpu(),
				theSystemBuilderPrimitiveTypesPackage.getCPUKind(), "cpu",
				"x86", 1, 1, IFSImage.class, false, false, true, true, false,
				true, false, true);
		initEAttribute(getIFSImage_BootFileName(), ecorePackage.getEString(),
				"bootFileName", null, 0, 1, IFSImage.class, false, false, true,
				true, false, true, false, true);
		// filterArg is a 0..* list of strings.
		initEAttribute(getIFSImage_FilterArg(), ecorePackage.getEString(),
				"filterArg", null, 0, -1, IFSImage.class, false, false, true,
				true, false, true, false, true);
		// bootstrap is a required containment of a File, opposite File.image.
		initEReference(getIFSImage_Bootstrap(), this.getFile(), this
				.getFile_Image(), "bootstrap", null, 1, 1, IFSImage.class,
				false, false, true, true, false, false, true, false, true);
		initEClass(etfsImageEClass, ETFSImage.class, "ETFSImage", false, false,
				true);
		initEAttribute(getETFSImage_BlockSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"blockSize", null, 0, 1, ETFSImage.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getETFSImage_Blocks(), ecorePackage.getEInt(), "blocks",
				null, 0, 1, ETFSImage.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getETFSImage_ClusterSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"clusterSize", null, 0, 1, ETFSImage.class, false, false, true,
				false, false, true, false, true);
		initEClass(imageProcessEClass, ImageProcess.class, "ImageProcess",
				false, false, true);
		initEAttribute(getImageProcess_MountIFSes(), ecorePackage.getEBoolean(),
				"mountIFSes", null, 1, 1, ImageProcess.class, false, false,
				true, false, false, true, false, true);
		// phase requires at least one owned ProcessPhase.
		initEReference(getImageProcess_Phase(), this.getProcessPhase(), null,
				"phase", null, 1, -1, ImageProcess.class, false, false, true,
				true, false, false, true, false, true);
		// getPhase takes a phase name and returns at most one ProcessPhase; getCombinedImages
		// returns a 0..* list of Image.
		op = addEOperation(imageProcessEClass, this.getProcessPhase(),
				"getPhase", 0, 1, true, true);
		addEParameter(op, ecorePackage.getEString(), "name", 0, 1, true, true);
		op = addEOperation(imageProcessEClass, this.getImage(),
				"getCombinedImages", 0, -1, true, true);
		initEClass(sourceBuildFileEClass, SourceBuildFile.class,
				"SourceBuildFile", false, false, true);
		// resolvedImage is required, derived and read-only.
		initEReference(getSourceBuildFile_ResolvedImage(), this.getImage(),
				null, "resolvedImage", null, 1, 1, SourceBuildFile.class, true,
				true, false, false, true, false, true, true, true);
		initEClass(sourceFileEClass, SourceFile.class, "SourceFile", false,
				false, true);
		initEAttribute(getSourceFile_Path(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(), "path",
				null, 1, 1, SourceFile.class, false, false, true, false, false,
				true, false, true);
		// resolvePath returns at most one host path and takes no parameters.
		op = addEOperation(sourceFileEClass,
				theSystemBuilderPrimitiveTypesPackage.getHostPath(),
				"resolvePath", 0, 1, true, true);
		initEClass(processStepEClass, ProcessStep.class, "ProcessStep", true,
				false, true);
		// tool is required yet neither changeable nor stored: it is read-only and derived.
		initEAttribute(getProcessStep_Tool(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(), "tool",
				null, 1, 1, ProcessStep.class, false, false, false, false,
				false, true, true, true);
		initEReference(getProcessStep_ExtraArgument(), this.getArgument(),
				null, "extraArgument", null, 0, -1, ProcessStep.class, false,
				false, true, true, false, false, true, false, true);
		// sourceFile is a derived, read-only list, while outputFile below is a stored, changeable,
		// non-containment reference that resolves proxies.
		initEReference(getProcessStep_SourceFile(), this.getSourceFile(), null,
				"sourceFile", null, 0, -1, ProcessStep.class, true, true,
				false, false, true, false, true, true, true);
		initEReference(getProcessStep_OutputFile(), this.getSourceFile(), null,
				"outputFile", null, 0, 1, ProcessStep.class, false, false,
				true, false, true, false, true, false, true);
		// getImageProcess and getModel return at most one ImageProcess or SystemModel
		// respectively.
		op = addEOperation(processStepEClass, this.getImageProcess(),
				"getImageProcess", 0, 1, true, true);
		op = addEOperation(processStepEClass, this.getSystemModel(),
				"getModel", 0, 1, true, true);
		initEClass(objcopyEClass, Objcopy.class, "Objcopy", false, false, true);
		// inputFile is a required, non-containment reference to a SourceFile, declared the same
		// way on Mkrec.
		initEReference(getObjcopy_InputFile(), this.getSourceFile(), null,
				"inputFile", null, 1, 1, Objcopy.class, false, false, true,
				false, true, false, true, false, true);
		initEAttribute(getObjcopy_InputFormat(), this.getRecordFormatKind(),
				"inputFormat", null, 0, 1, Objcopy.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getObjcopy_OutputFormat(), this.getRecordFormatKind(),
				"outputFormat", null, 0, 1, Objcopy.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getObjcopy_RemoveSection(), ecorePackage.getEString(),
				"removeSection", null, 0, -1, Objcopy.class, false, false,
				true, false, false, true, false, true);
		initEAttribute(getObjcopy_StripSymbols(), this.getSymbolStripKind(),
				"stripSymbols", null, 0, 1, Objcopy.class, false, false, true,
				false, false, true, false, true);
		// cpuArch is the only required Objcopy attribute; the formats and stripSymbols are
		// optional enum values.
		initEAttribute(getObjcopy_CpuArch(),
				theSystemBuilderPrimitiveTypesPackage.getArchKind(), "cpuArch",
				null, 1, 1, Objcopy.class, false, false, true, false, false,
				true, false, true);
		initEClass(mkrecEClass, Mkrec.class, "Mkrec", false, false, true);
		initEReference(getMkrec_InputFile(), this.getSourceFile(), null,
				"inputFile", null, 1, 1, Mkrec.class, false, false, true,
				false, true, false, true, false, true);
		// format defaults to the 'srec' literal of RecordFormatKind, which is added further down.
		initEAttribute(getMkrec_Format(), this.getRecordFormatKind(), "format",
				"srec", 0, 1, Mkrec.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getMkrec_Offset(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"offset", null, 0, 1, Mkrec.class, false, false, true, false,
				false, true, false, true);
		initEAttribute(getMkrec_Size(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(), "size",
				null, 0, 1, Mkrec.class, false, false, true, false, false,
				true, false, true);
		// suppressResetVector is required and has a default of false.
		initEAttribute(getMkrec_SuppressResetVector(), ecorePackage
				.getEBoolean(), "suppressResetVector", "false", 1, 1,
				Mkrec.class, false, false, true, false, false, true, false,
				true);
		initEClass(mkimageEClass, Mkimage.class, "Mkimage", false, false, true);
		initEAttribute(getMkimage_BlockSize(),
				theSystemBuilderPrimitiveTypesPackage.getMemorySize(),
				"blockSize", null, 0, 1, Mkimage.class, false, false, true,
				false, false, true, false, true);
		initEReference(getMkimage_InputFile(), this.getSourceFile(), null,
				"inputFile", null, 0, -1, Mkimage.class, false, false, true,
				false, true, false, true, false, true);
		// cat is a required boolean with no default literal.
		initEAttribute(getMkimage_Cat(), ecorePackage.getEBoolean(), "cat",
				null, 1, 1, Mkimage.class, false, false, true, false, false,
				true, false, true);
		initEClass(cleanupEClass, Cleanup.class, "Cleanup", false, false, true);
		// file is a non-containment reference that needs at least one SourceFile.
		initEReference(getCleanup_File(), this.getSourceFile(), null, "file",
				null, 1, -1, Cleanup.class, false, false, true, false, true,
				false, true, false, true);
		initEClass(mkxfsEClass, Mkxfs.class, "Mkxfs", false, false, true);
		initEAttribute(getMkxfs_Kind(),
				theSystemBuilderPrimitiveTypesPackage.getImageKind(), "kind",
				null, 1, 1, Mkxfs.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getMkxfs_RootDir(),
				theSystemBuilderPrimitiveTypesPackage.getHostPath(), "rootDir",
				null, 0, 1, Mkxfs.class, false, false, true, false, false,
				true, false, true);
		initEAttribute(getMkxfs_StripTimestamps(), this
				.getTimestampStripKind(), "stripTimestamps", null, 0, 1,
				Mkxfs.class, false, false, true, false, false, true, false,
				true);
		// verbosity defaults to the literal '0'.
		initEAttribute(getMkxfs_Verbosity(), ecorePackage.getEInt(),
				"verbosity", "0", 0, 1, Mkxfs.class, false, false, true, false,
				false, true, false, true);
		// buildFile is a required reference to a SourceBuildFile, not owned by the Mkxfs step.
		initEReference(getMkxfs_BuildFile(), this.getSourceBuildFile(), null,
				"buildFile", null, 1, 1, Mkxfs.class, false, false, true,
				false, true, false, true, false, true);
		initEAttribute(getMkxfs_Filesystem(),
				theSystemBuilderPrimitiveTypesPackage.getFlashFSKind(),
				"filesystem", null, 0, 1, Mkxfs.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getMkxfs_MountPoint(),
				theSystemBuilderPrimitiveTypesPackage.getTargetPath(),
				"mountPoint", null, 0, 1, Mkxfs.class, false, false, true,
				false, false, true, false, true);
		initEClass(processPhaseEClass, ProcessPhase.class, "ProcessPhase",
				false, false, true);
		// step is an owned list that needs at least one ProcessStep.
		initEReference(getProcessPhase_Step(), this.getProcessStep(), null,
				"step", null, 1, -1, ProcessPhase.class, false, false, true,
				true, false, false, true, false, true);
		initEAttribute(getProcessPhase_Name(), ecorePackage.getEString(),
				"name", null, 0, 1, ProcessPhase.class, false, false, true,
				false, false, true, false, true);
		initEAttribute(getProcessPhase_Kind(), this.getProcessPhaseKind(),
				"kind", null, 0, 1, ProcessPhase.class, false, false, true,
				false, false, true, false, true);
		// Literals are added in the order listed, which fixes their order in each EEnum; for
		// example RecordFormatKind gets NONE, SREC, BINARY and HEX in that order.
		initEEnum(timestampStripKindEEnum, TimestampStripKind.class,
				"TimestampStripKind");
		addEEnumLiteral(timestampStripKindEEnum, TimestampStripKind.NONE);
		addEEnumLiteral(timestampStripKindEEnum, TimestampStripKind.INLINE);
		addEEnumLiteral(timestampStripKindEEnum, TimestampStripKind.ALL);
		initEEnum(recordFormatKindEEnum, RecordFormatKind.class,
				"RecordFormatKind");
		addEEnumLiteral(recordFormatKindEEnum, RecordFormatKind.NONE);
		addEEnumLiteral(recordFormatKindEEnum, RecordFormatKind.SREC);
		addEEnumLiteral(recordFormatKindEEnum, RecordFormatKind.BINARY);
		addEEnumLiteral(recordFormatKindEEnum, RecordFormatKind.HEX);
		initEEnum(symbolStripKindEEnum, SymbolStripKind.class,
				"SymbolStripKind");
		addEEnumLiteral(symbolStripKindEEnum, SymbolStripKind.NONE);
		addEEnumLiteral(symbolStripKindEEnum, SymbolStripKind.DEBUG);
		addEEnumLiteral(symbolStripKindEEnum, SymbolStripKind.ALL);
		initEEnum(processPhaseKindEEnum, ProcessPhaseKind.class,
				"ProcessPhaseKind");
		addEEnumLiteral(processPhaseKindEEnum, ProcessPhaseKind.UNKNOWN);
		addEEnumLiteral(processPhaseKindEEnum, ProcessPhaseKind.BUILD);
		addEEnumLiteral(processPhaseKindEEnum, ProcessPhaseKind.IMAGE);
		addEEnumLiteral(processPhaseKindEEnum, ProcessPhaseKind.COMBINE);
		addEEnumLiteral(processPhaseKindEEnum, ProcessPhaseKind.CLEAN);
		// createResource places the package in a resource named by its namespace URI, giving its
		// classifiers a URI for references from serialized models; it runs after every classifier
		// is complete.
		createResource("http://www.alrarix.com/schema/SystemBuilder/2009/System");
	}

	/**
	 * Maps shorthand or lower-case spellings to real attribute names. It stays null until the
	 * first lookup that misses, then is built once and kept for the life of this instance.
	 */
	private Map<String, String> attributeAliases;

	/**
	 * The exact name is tried first, so the alias table is consulted only when that name is not an
	 * attribute of the atom's class. For a Defaults atom and 'keeplinked', the first lookup fails
	 * because the attribute is named 'keepLinked'; the alias table maps it to the name of
	 * DEFAULTS__KEEP_LINKED and the second lookup finds it. Unknown names give null.
	 */
	public EAttribute getAtomAttribute(Atom atom, String name) {
		EAttribute result = getEAttribute(atom.eClass(), name);
		if (result == null) {
			// The table is built only on the first miss, so lookups that always hit by their exact
			// name never build it.
			if (attributeAliases == null) {
				attributeAliases = initAttributeAliases();
			}
			// An unknown alias yields a null name, which getEAttribute turns into null without a
			// lookup. The mapped name is resolved on this atom's class, so an alias that names an
			// EFS image attribute still finds an ETFS attribute of the same name, and gives null
			// on a class with no such attribute.
			result = getEAttribute(atom.eClass(), attributeAliases.get(name));
		}
		return result;
	}

	/**
	 * A null name gives null without touching the class. A name that belongs to a reference, such
	 * as 'command' on File, also gives null because only an EAttribute is returned. The lookup
	 * includes inherited features.
	 */
	private EAttribute getEAttribute(EClass eclass, String name) {
		EStructuralFeature feature = (name == null) ? null : eclass
				.getEStructuralFeature(name);
		return (feature instanceof EAttribute) ? (EAttribute) feature : null;
	}

	/**
	 * Keys are the alternative spellings; values are the names of the features the Literals
	 * constants refer to, read when the table is first built.
	 */
	private Map<String, String> initAttributeAliases() {
		Map<String, String> result = Maps.newHashMap();

		// Atom
		result.put("compress", Literals.ATOM__COMPRESSION.getName());
		// Atom aliases: 'perms' and 'dperms' are short forms of the two permission attributes,
		// while 'followlink' is the lower-case spelling of 'followLink'.
		result.put("dperms", Literals.ATOM__DIR_PERMISSIONS.getName());
		result.put("followlink", Literals.ATOM__FOLLOW_LINK.getName());
		result.put("perms", Literals.ATOM__PERMISSIONS.getName());

		// Defaults
		result.put("bigendian", Literals.DEFAULTS__BIGENDIAN.getName());
		// Defaults aliases cover lower-case and underscore spellings such as 'keeplinked' and
		// 'page_align'.
		result.put("keeplinked", Literals.DEFAULTS__KEEP_LINKED.getName());
		result.put("page_align", Literals.DEFAULTS__PAGE_ALIGN.getName());

		// EFS Image
		result.put("block_size", Literals.EFS_IMAGE__BLOCK_SIZE.getName());
		// EFS image aliases map underscore spellings to the camel-case attribute names, e.g.
		// 'max_size' to the maxSize name, and 'mount' to the mount-point name.
		result.put("max_size", Literals.EFS_IMAGE__MAX_SIZE.getName());
		result.put("min_size", Literals.EFS_IMAGE__MIN_SIZE.getName());
		result.put("spare_blocks", Literals.EFS_IMAGE__SPARE_BLOCKS.getName());
		result.put("mount", Literals.EFS_IMAGE__MOUNT_POINT.getName());

		// ETFS Image
		result.put("cluster_size", Literals.ETFS_IMAGE__CLUSTER_SIZE.getName());
		// ETFS image aliases: 'cluster_size' maps to the cluster-size name and 'num_blocks' to the
		// name of the blocks attribute.
		result.put("num_blocks", Literals.ETFS_IMAGE__BLOCKS.getName());

		return result;
	}

}
