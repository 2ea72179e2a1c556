/*
 * Publishes the build model's metadata in two forms: int constants that number each class and each
 * of its features, and getters that return the EClass, EAttribute and EReference objects for them.
 * Feature IDs are numbered per class. A subtype keeps its first supertype's numbers and counts on
 * from that supertype's feature count, which is why most constants are chained off an earlier
 * *_FEATURE_COUNT value. The Literals interface stores the getters' results, taken from the shared
 * instance, so using it or eINSTANCE runs the implementation's init first.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.build.impl.BuildPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects
 * to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 */
public interface BuildPackage extends EPackage {
	String eNAME = "build";

	/**
	 * Namespace URI that identifies this package; eNAME and eNS_PREFIX are both build.
	 */
	String eNS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/Build";

	String eNS_PREFIX = "build";

	/**
	 * Shared package instance; reading this field, directly or through Literals, calls
	 * BuildPackageImpl.init during interface initialization.
	 */
	BuildPackage eINSTANCE = BuildPackageImpl.init();

	/**
	 * Classifier IDs run from 0 to 19 with one per class and no repeats, but they are not in
	 * declaration order: BUILD_CONTAINER is 15 though it is listed first.
	 */
	int BUILD_CONTAINER = 15;

	/**
	 * Feature IDs count from 0 within each class; entry is the container's only feature, so the
	 * count is 1.
	 */
	int BUILD_CONTAINER__ENTRY = 0;

	int BUILD_CONTAINER_FEATURE_COUNT = 1;

	int BUILD_MODEL = 0;

	/**
	 * BuildModel extends BuildContainer, so the inherited entry keeps ID 0 and file is appended at
	 * 1 + 0 = 1, which makes the count 2.
	 */
	int BUILD_MODEL__ENTRY = BUILD_CONTAINER__ENTRY;

	int BUILD_MODEL__FILE = BUILD_CONTAINER_FEATURE_COUNT + 0;

	int BUILD_MODEL_FEATURE_COUNT = BUILD_CONTAINER_FEATURE_COUNT + 1;

	int BUILD_ENTRY = 1;

	int BUILD_ENTRY__CONTAINER = 0;

	int BUILD_ENTRY_FEATURE_COUNT = 1;

	int ATTRIBUTE_SET = 2;

	/**
	 * BuildEntry is AttributeSet's only supertype, so container keeps ID 0 and attribute follows
	 * at 1.
	 */
	int ATTRIBUTE_SET__CONTAINER = BUILD_ENTRY__CONTAINER;

	int ATTRIBUTE_SET__ATTRIBUTE = BUILD_ENTRY_FEATURE_COUNT + 0;

	int ATTRIBUTE_SET_FEATURE_COUNT = BUILD_ENTRY_FEATURE_COUNT + 1;

	/**
	 * Attributed owns two features, IDs 0 and 1, which File and Command inherit with the same
	 * numbers.
	 */
	int ATTRIBUTED = 17;

	int ATTRIBUTED__OWNED_ATTRIBUTE_SET = 0;

	int ATTRIBUTED__ATTRIBUTE = 1;

	int ATTRIBUTED_FEATURE_COUNT = 2;

	int FILE = 3;

	int FILE__OWNED_ATTRIBUTE_SET = ATTRIBUTED__OWNED_ATTRIBUTE_SET;

	int FILE__ATTRIBUTE = ATTRIBUTED__ATTRIBUTE;

	/**
	 * File lists Attributed before BuildEntry, so Attributed's IDs 0 and 1 stay put and
	 * BuildEntry's container moves to 2 + 0 = 2; for a File, container is feature 2, not
	 * BUILD_ENTRY__CONTAINER's 0.
	 */
	int FILE__CONTAINER = ATTRIBUTED_FEATURE_COUNT + 0;

	int FILE__TARGET_PATH = ATTRIBUTED_FEATURE_COUNT + 1;

	int FILE__SCRIPT = ATTRIBUTED_FEATURE_COUNT + 2;

	int FILE__INLINE = ATTRIBUTED_FEATURE_COUNT + 3;

	int FILE__BOOT_SCRIPT = ATTRIBUTED_FEATURE_COUNT + 4;

	int FILE__IMPLICIT_TARGET_PATH = ATTRIBUTED_FEATURE_COUNT + 5;

	/**
	 * Attributed's 2 plus File's own 6 gives 8, so HostFile and InlineFile start their own
	 * features at 8.
	 */
	int FILE_FEATURE_COUNT = ATTRIBUTED_FEATURE_COUNT + 6;

	int ATTRIBUTE = 4;

	int ATTRIBUTE__NAME = 0;

	/**
	 * Chained off ATTRIBUTE__NAME rather than off a count: name is 0, conditional is 1 and the
	 * count is 2.
	 */
	int ATTRIBUTE__CONDITIONAL = ATTRIBUTE__NAME + 1;

	int ATTRIBUTE_FEATURE_COUNT = ATTRIBUTE__CONDITIONAL + 1;

	int HOST_FILE = 5;

	int HOST_FILE__OWNED_ATTRIBUTE_SET = FILE__OWNED_ATTRIBUTE_SET;

	int HOST_FILE__ATTRIBUTE = FILE__ATTRIBUTE;

	int HOST_FILE__CONTAINER = FILE__CONTAINER;

	int HOST_FILE__TARGET_PATH = FILE__TARGET_PATH;

	int HOST_FILE__SCRIPT = FILE__SCRIPT;

	int HOST_FILE__INLINE = FILE__INLINE;

	int HOST_FILE__BOOT_SCRIPT = FILE__BOOT_SCRIPT;

	int HOST_FILE__IMPLICIT_TARGET_PATH = FILE__IMPLICIT_TARGET_PATH;

	/**
	 * HostFile's own features take IDs 8 to 12 after the eight inherited from File, so
	 * HOST_FILE_FEATURE_COUNT is 13.
	 */
	int HOST_FILE__SOURCE_PATH = FILE_FEATURE_COUNT + 0;

	int HOST_FILE__LINK = FILE_FEATURE_COUNT + 1;

	int HOST_FILE__FIFO = FILE_FEATURE_COUNT + 2;

	int HOST_FILE__DIRECTORY = FILE_FEATURE_COUNT + 3;

	int HOST_FILE__REGULAR_FILE = FILE_FEATURE_COUNT + 4;

	int HOST_FILE_FEATURE_COUNT = FILE_FEATURE_COUNT + 5;

	int INLINE_FILE = 6;

	int INLINE_FILE__OWNED_ATTRIBUTE_SET = FILE__OWNED_ATTRIBUTE_SET;

	int INLINE_FILE__ATTRIBUTE = FILE__ATTRIBUTE;

	int INLINE_FILE__CONTAINER = FILE__CONTAINER;

	int INLINE_FILE__TARGET_PATH = FILE__TARGET_PATH;

	int INLINE_FILE__SCRIPT = FILE__SCRIPT;

	int INLINE_FILE__INLINE = FILE__INLINE;

	int INLINE_FILE__BOOT_SCRIPT = FILE__BOOT_SCRIPT;

	int INLINE_FILE__IMPLICIT_TARGET_PATH = FILE__IMPLICIT_TARGET_PATH;

	/**
	 * Contents is InlineFile's only addition, ID 8, giving a count of 9.
	 */
	int INLINE_FILE__CONTENTS = FILE_FEATURE_COUNT + 0;

	int INLINE_FILE_FEATURE_COUNT = FILE_FEATURE_COUNT + 1;

	int BOOLEAN_ATTRIBUTE = 7;

	int BOOLEAN_ATTRIBUTE__NAME = ATTRIBUTE__NAME;

	int BOOLEAN_ATTRIBUTE__CONDITIONAL = ATTRIBUTE__CONDITIONAL;

	/**
	 * isSet follows the two inherited Attribute features, so it is 2 and the count is 3.
	 */
	int BOOLEAN_ATTRIBUTE__IS_SET = ATTRIBUTE_FEATURE_COUNT + 0;

	int BOOLEAN_ATTRIBUTE_FEATURE_COUNT = ATTRIBUTE_FEATURE_COUNT + 1;

	int VALUE_ATTRIBUTE = 8;

	int VALUE_ATTRIBUTE__NAME = ATTRIBUTE__NAME;

	int VALUE_ATTRIBUTE__CONDITIONAL = ATTRIBUTE__CONDITIONAL;

	/**
	 * Value is also 2 here, the same number as BOOLEAN_ATTRIBUTE__IS_SET, because each class
	 * numbers its features on its own.
	 */
	int VALUE_ATTRIBUTE__VALUE = ATTRIBUTE_FEATURE_COUNT + 0;

	int VALUE_ATTRIBUTE_FEATURE_COUNT = ATTRIBUTE_FEATURE_COUNT + 1;

	int VALUE_SPECIFICATION = 9;

	/**
	 * ValueSpecification declares no features, so each value class starts at 0: IntegerValue,
	 * StringValue and LongValue each put value at 0, and WildcardValue has none.
	 */
	int VALUE_SPECIFICATION_FEATURE_COUNT = 0;

	int INTEGER_VALUE = 10;

	int INTEGER_VALUE__VALUE = VALUE_SPECIFICATION_FEATURE_COUNT + 0;

	int INTEGER_VALUE_FEATURE_COUNT = VALUE_SPECIFICATION_FEATURE_COUNT + 1;

	int STRING_VALUE = 11;

	int STRING_VALUE__VALUE = VALUE_SPECIFICATION_FEATURE_COUNT + 0;

	int STRING_VALUE_FEATURE_COUNT = VALUE_SPECIFICATION_FEATURE_COUNT + 1;

	int WILDCARD_VALUE = 12;

	int WILDCARD_VALUE_FEATURE_COUNT = VALUE_SPECIFICATION_FEATURE_COUNT + 0;

	int LONG_VALUE = 13;

	int LONG_VALUE__VALUE = VALUE_SPECIFICATION_FEATURE_COUNT + 0;

	int LONG_VALUE_FEATURE_COUNT = VALUE_SPECIFICATION_FEATURE_COUNT + 1;

	int BOOT_SCRIPT = 14;

	int BOOT_SCRIPT__ENTRY = BUILD_CONTAINER__ENTRY;

	/**
	 * BootScript, like BuildModel, extends BuildContainer, so command takes 1 after entry's 0.
	 */
	int BOOT_SCRIPT__COMMAND = BUILD_CONTAINER_FEATURE_COUNT + 0;

	int BOOT_SCRIPT_FEATURE_COUNT = BUILD_CONTAINER_FEATURE_COUNT + 1;

	int COMMAND = 16;

	int COMMAND__OWNED_ATTRIBUTE_SET = ATTRIBUTED__OWNED_ATTRIBUTE_SET;

	int COMMAND__ATTRIBUTE = ATTRIBUTED__ATTRIBUTE;

	/**
	 * Command follows the same order as File: Attributed's two features first, then container at
	 * 2, then path through environment at 3 to 7, for a count of 8.
	 */
	int COMMAND__CONTAINER = ATTRIBUTED_FEATURE_COUNT + 0;

	int COMMAND__PATH = ATTRIBUTED_FEATURE_COUNT + 1;

	int COMMAND__ARGUMENT = ATTRIBUTED_FEATURE_COUNT + 2;

	int COMMAND__BUILTIN = ATTRIBUTED_FEATURE_COUNT + 3;

	int COMMAND__BACKGROUND = ATTRIBUTED_FEATURE_COUNT + 4;

	int COMMAND__ENVIRONMENT = ATTRIBUTED_FEATURE_COUNT + 5;

	int COMMAND_FEATURE_COUNT = ATTRIBUTED_FEATURE_COUNT + 6;

	int ENVIRONMENT_VARIABLE = 18;

	/**
	 * EnvironmentVariable extends only EObject, so name and value start fresh at 0 and 1.
	 */
	int ENVIRONMENT_VARIABLE__NAME = 0;

	int ENVIRONMENT_VARIABLE__VALUE = 1;

	int ENVIRONMENT_VARIABLE_FEATURE_COUNT = 2;
	
	int BOOLEAN_WITH_VALUE_ATTRIBUTE = 19;

	int BOOLEAN_WITH_VALUE_ATTRIBUTE__NAME = BOOLEAN_ATTRIBUTE__NAME;

	int BOOLEAN_WITH_VALUE_ATTRIBUTE__CONDITIONAL = BOOLEAN_ATTRIBUTE__CONDITIONAL;

	int BOOLEAN_WITH_VALUE_ATTRIBUTE__IS_SET = BOOLEAN_ATTRIBUTE__IS_SET;

	/**
	 * BooleanWithValueAttribute follows the numbering of BooleanAttribute, its first supertype, so
	 * name 0, conditional 1 and isSet 2 carry over and the value feature from ValueAttribute is
	 * renumbered 3 + 0 = 3, not VALUE_ATTRIBUTE__VALUE's 2.
	 */
	int BOOLEAN_WITH_VALUE_ATTRIBUTE__VALUE = BOOLEAN_ATTRIBUTE_FEATURE_COUNT + 0;

	int BOOLEAN_WITH_VALUE_ATTRIBUTE_FEATURE_COUNT = BOOLEAN_ATTRIBUTE_FEATURE_COUNT + 1;

	/**
	 * Each getter returns the metadata object for a class or one of its features: classes come
	 * back as EClass, plain-typed features as EAttribute, and features that hold model objects as
	 * EReference.
	 */
	EClass getBuildModel();

	EReference getBuildModel_File();

	EClass getBuildEntry();

	EReference getBuildEntry_Container();

	EClass getAttributeSet();

	EReference getAttributeSet_Attribute();

	EClass getFile();

	EAttribute getFile_TargetPath();

	EAttribute getFile_Script();

	EAttribute getFile_Inline();

	EReference getFile_BootScript();

	EAttribute getFile_ImplicitTargetPath();

	EClass getAttribute();

	EAttribute getAttribute_Name();

	EAttribute getAttribute_Conditional();

	EClass getHostFile();

	EAttribute getHostFile_SourcePath();

	EAttribute getHostFile_Link();

	EAttribute getHostFile_Fifo();

	EAttribute getHostFile_Directory();

	EAttribute getHostFile_RegularFile();

	EClass getInlineFile();

	EAttribute getInlineFile_Contents();

	EClass getBooleanAttribute();

	EAttribute getBooleanAttribute_IsSet();

	EClass getValueAttribute();

	EReference getValueAttribute_Value();

	EClass getValueSpecification();

	EClass getIntegerValue();

	EAttribute getIntegerValue_Value();

	EClass getStringValue();

	EAttribute getStringValue_Value();

	EClass getWildcardValue();

	EClass getLongValue();

	EAttribute getLongValue_Value();

	EClass getBootScript();

	EReference getBootScript_Command();

	EClass getBuildContainer();

	EReference getBuildContainer_Entry();

	EClass getCommand();

	EAttribute getCommand_Path();

	EAttribute getCommand_Argument();

	EAttribute getCommand_Builtin();

	EAttribute getCommand_Background();

	EReference getCommand_Environment();

	EClass getAttributed();

	EReference getAttributed_OwnedAttributeSet();

	EReference getAttributed_Attribute();

	EClass getEnvironmentVariable();

	EAttribute getEnvironmentVariable_Name();

	EAttribute getEnvironmentVariable_Value();
	
	/**
	 * Returns the class object only; the features of this class are the inherited ones, numbered
	 * by the BOOLEAN_WITH_VALUE_ATTRIBUTE constants.
	 */
	EClass getBooleanWithValueAttribute();

	/**
	 * Factory that creates instances of the classes described here; BuildFactory.getBuildPackage
	 * leads back the other way.
	 */
	BuildFactory getBuildFactory();

	/**
	 * Each constant calls a getter on eINSTANCE once, when Literals is first initialized, so the
	 * metadata can be read as a field; touching any field here also initializes the package.
	 */
	interface Literals {
		EClass BUILD_MODEL = BuildPackage.eINSTANCE.getBuildModel();

		EReference BUILD_MODEL__FILE = BuildPackage.eINSTANCE.getBuildModel_File();

		EClass BUILD_ENTRY = BuildPackage.eINSTANCE.getBuildEntry();

		EReference BUILD_ENTRY__CONTAINER = BuildPackage.eINSTANCE.getBuildEntry_Container();

		EClass ATTRIBUTE_SET = BuildPackage.eINSTANCE.getAttributeSet();

		EReference ATTRIBUTE_SET__ATTRIBUTE = BuildPackage.eINSTANCE.getAttributeSet_Attribute();

		EClass FILE = BuildPackage.eINSTANCE.getFile();

		EAttribute FILE__TARGET_PATH = BuildPackage.eINSTANCE.getFile_TargetPath();

		EAttribute FILE__SCRIPT = BuildPackage.eINSTANCE.getFile_Script();

		EAttribute FILE__INLINE = BuildPackage.eINSTANCE.getFile_Inline();

		EReference FILE__BOOT_SCRIPT = BuildPackage.eINSTANCE.getFile_BootScript();

		EAttribute FILE__IMPLICIT_TARGET_PATH = BuildPackage.eINSTANCE.getFile_ImplicitTargetPath();

		EClass ATTRIBUTE = BuildPackage.eINSTANCE.getAttribute();

		EAttribute ATTRIBUTE__NAME = BuildPackage.eINSTANCE.getAttribute_Name();

		EAttribute ATTRIBUTE__CONDITIONAL = BuildPackage.eINSTANCE.getAttribute_Conditional();

		EClass HOST_FILE = BuildPackage.eINSTANCE.getHostFile();

		EAttribute HOST_FILE__SOURCE_PATH = BuildPackage.eINSTANCE.getHostFile_SourcePath();

		EAttribute HOST_FILE__LINK = BuildPackage.eINSTANCE.getHostFile_Link();

		EAttribute HOST_FILE__FIFO = BuildPackage.eINSTANCE.getHostFile_Fifo();

		EAttribute HOST_FILE__DIRECTORY = BuildPackage.eINSTANCE.getHostFile_Directory();

		EAttribute HOST_FILE__REGULAR_FILE = BuildPackage.eINSTANCE.getHostFile_RegularFile();

		EClass INLINE_FILE = BuildPackage.eINSTANCE.getInlineFile();

		EAttribute INLINE_FILE__CONTENTS = BuildPackage.eINSTANCE.getInlineFile_Contents();

		EClass BOOLEAN_ATTRIBUTE = BuildPackage.eINSTANCE.getBooleanAttribute();

		EAttribute BOOLEAN_ATTRIBUTE__IS_SET = BuildPackage.eINSTANCE.getBooleanAttribute_IsSet();

		EClass VALUE_ATTRIBUTE = BuildPackage.eINSTANCE.getValueAttribute();

		EReference VALUE_ATTRIBUTE__VALUE = BuildPackage.eINSTANCE.getValueAttribute_Value();

		EClass VALUE_SPECIFICATION = BuildPackage.eINSTANCE.getValueSpecification();

		EClass INTEGER_VALUE = BuildPackage.eINSTANCE.getIntegerValue();

		EAttribute INTEGER_VALUE__VALUE = BuildPackage.eINSTANCE.getIntegerValue_Value();

		EClass STRING_VALUE = BuildPackage.eINSTANCE.getStringValue();

		EAttribute STRING_VALUE__VALUE = BuildPackage.eINSTANCE.getStringValue_Value();

		EClass WILDCARD_VALUE = BuildPackage.eINSTANCE.getWildcardValue();

		EClass LONG_VALUE = BuildPackage.eINSTANCE.getLongValue();

		EAttribute LONG_VALUE__VALUE = BuildPackage.eINSTANCE.getLongValue_Value();

		EClass BOOT_SCRIPT = BuildPackage.eINSTANCE.getBootScript();

		EReference BOOT_SCRIPT__COMMAND = BuildPackage.eINSTANCE.getBootScript_Command();

		EClass BUILD_CONTAINER = BuildPackage.eINSTANCE.getBuildContainer();

		EReference BUILD_CONTAINER__ENTRY = BuildPackage.eINSTANCE.getBuildContainer_Entry();

		EClass COMMAND = BuildPackage.eINSTANCE.getCommand();

		EAttribute COMMAND__PATH = BuildPackage.eINSTANCE.getCommand_Path();

		EAttribute COMMAND__ARGUMENT = BuildPackage.eINSTANCE.getCommand_Argument();

		EAttribute COMMAND__BUILTIN = BuildPackage.eINSTANCE.getCommand_Builtin();

		EAttribute COMMAND__BACKGROUND = BuildPackage.eINSTANCE.getCommand_Background();

		/**
		 * Environment is a reference like Command's container and attribute set, while path,
		 * argument, builtin and background are attributes.
		 */
		EReference COMMAND__ENVIRONMENT = BuildPackage.eINSTANCE.getCommand_Environment();

		EClass ATTRIBUTED = BuildPackage.eINSTANCE.getAttributed();

		EReference ATTRIBUTED__OWNED_ATTRIBUTE_SET = BuildPackage.eINSTANCE.getAttributed_OwnedAttributeSet();

		EReference ATTRIBUTED__ATTRIBUTE = BuildPackage.eINSTANCE.getAttributed_Attribute();

		EClass ENVIRONMENT_VARIABLE = BuildPackage.eINSTANCE.getEnvironmentVariable();

		EAttribute ENVIRONMENT_VARIABLE__NAME = BuildPackage.eINSTANCE.getEnvironmentVariable_Name();

		EAttribute ENVIRONMENT_VARIABLE__VALUE = BuildPackage.eINSTANCE.getEnvironmentVariable_Value();

		/**
		 * The int constant for this class is 19, the highest classifier ID declared above.
		 */
		EClass BOOLEAN_WITH_VALUE_ATTRIBUTE = BuildPackage.eINSTANCE.getBooleanWithValueAttribute();
	}

} // BuildPackage
