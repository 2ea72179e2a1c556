/*
 * Describes the system-builder metamodel to Eclipse EMF as a package. It declares a name, a
 * namespace URI and prefix, a singleton package instance, an integer ID for each classifier and
 * structural feature, and accessors returning the EClass, EAttribute, EReference and EEnum objects
 * those IDs number. The integer IDs are compile-time constants. The singleton and the nested
 * Literals fields are real objects, built when the interface is first initialized through
 * SystemPackageImpl.init(). Subtype feature IDs extend their parent's numbering: inherited
 * features keep the parent's ID and new ones start at the parent's FEATURE_COUNT, so the counts
 * chain from Element through Atom to Image and its three image kinds.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.system.impl.SystemPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The int members are constant expressions, so they can serve as switch case labels and array
 * indices. The getter methods return the metamodel objects that those IDs number, and the two
 * views must agree for each classifier and feature.
 */
public interface SystemPackage extends EPackage {
	/**
	 * Short package name; as a String constant it is inlined into callers, and reading it neither
	 * initializes the interface nor runs SystemPackageImpl.init().
	 */
	String eNAME = "system";

	/**
	 * Namespace URI under which EMF registers the package and which serialized model documents
	 * reference; changing it stops existing saved models from resolving to this package.
	 */
	String eNS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/System";

	/**
	 * Namespace prefix EMF pairs with eNS_URI when writing XML documents.
	 */
	String eNS_PREFIX = "system";

	/**
	 * Singleton package object; it is not a compile-time constant, so the first read of eINSTANCE,
	 * or of any Literals field, initializes the interface, runs SystemPackageImpl.init() and
	 * stores its result for every later read.
	 */
	SystemPackage eINSTANCE = SystemPackageImpl.init();

	/**
	 * Classifier IDs, one per class and enum, are not assigned in declaration order (SYSTEM_MODEL
	 * 0, FILE 1, NAMED_VALUE 2, ATOM 3, ELEMENT 11). Across the interface they cover 0 to 43 with
	 * no gap or repeat: classes take 0 to 39 and the four enums 40 to 43, so a new classifier
	 * needs an unused ID.
	 */
	int SYSTEM_MODEL = 0;

	/**
	 * SystemModel's six feature IDs run 0 to 5 in listing order; feature numbers are local to a
	 * class, so 0 also names Element's NAME, NamedValue's NAME and others.
	 */
	int SYSTEM_MODEL__ELEMENT = 0;

	int SYSTEM_MODEL__IMAGE = 1;

	int SYSTEM_MODEL__COMPONENT = 2;

	int SYSTEM_MODEL__ATOM = 3;

	int SYSTEM_MODEL__COMBINATION_SOURCE = 4;

	int SYSTEM_MODEL__IMAGE_COMBINATION = 5;

	/**
	 * SystemModel has six features; no constant here is offset from this count.
	 */
	int SYSTEM_MODEL_FEATURE_COUNT = 6;

	/**
	 * ELEMENT is 11 though declared before ATOM (3) and FILE (1); its NAME and MODEL at 0 and 1
	 * are the base that Atom, Component and their subtypes reuse.
	 */
	int ELEMENT = 11;

	int ELEMENT__NAME = 0;

	int ELEMENT__MODEL = 1;

	/**
	 * Element contributes two features, so types numbered on it start their own at 2.
	 */
	int ELEMENT_FEATURE_COUNT = 2;

	/**
	 * Atom's first two IDs are Element's, and its fourteen own attributes and references take 2
	 * through 15.
	 */
	int ATOM = 3;

	/**
	 * Aliases, not new features: ATOM__NAME and ELEMENT__NAME are both 0, so code keyed on either
	 * reaches the same feature slot.
	 */
	int ATOM__NAME = ELEMENT__NAME;

	int ATOM__MODEL = ELEMENT__MODEL;

	/**
	 * Each Atom feature is an offset from ELEMENT_FEATURE_COUNT, so ATOM__SEARCH is 2 + 0 = 2;
	 * adding an Element feature shifts every Atom ID, and since these values are compiled into
	 * callers, every user must then be recompiled.
	 */
	int ATOM__SEARCH = ELEMENT_FEATURE_COUNT + 0;

	int ATOM__OPTIONAL = ELEMENT_FEATURE_COUNT + 1;

	int ATOM__RAW = ELEMENT_FEATURE_COUNT + 2;

	int ATOM__CODE = ELEMENT_FEATURE_COUNT + 3;

	int ATOM__DATA = ELEMENT_FEATURE_COUNT + 4;

	int ATOM__PERMISSIONS = ELEMENT_FEATURE_COUNT + 5;

	int ATOM__UID = ELEMENT_FEATURE_COUNT + 6;

	int ATOM__GID = ELEMENT_FEATURE_COUNT + 7;

	int ATOM__DIR_PERMISSIONS = ELEMENT_FEATURE_COUNT + 8;

	int ATOM__FOLLOW_LINK = ELEMENT_FEATURE_COUNT + 9;

	int ATOM__FILTER = ELEMENT_FEATURE_COUNT + 10;

	int ATOM__COMPRESSION = ELEMENT_FEATURE_COUNT + 11;

	int ATOM__SCRIPT = ELEMENT_FEATURE_COUNT + 12;

	/**
	 * 2 + 13 = 15, the last Atom ID and the only Atom feature whose accessor returns an
	 * EReference.
	 */
	int ATOM__EXTRA_ATTRIBUTE = ELEMENT_FEATURE_COUNT + 13;

	/**
	 * 2 + 14 = 16 features. File, Defaults and Image each start their own features at 16, so a
	 * feature ID alone does not say which feature is meant until the class is known.
	 */
	int ATOM_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 14;

	/**
	 * Classifier IDs for Image, the command types, the constraint types, Component and the
	 * condition types are grouped here ahead of their feature IDs; their values (5, 9, 6, 7, 8,
	 * 10, 12 to 19) again do not follow declaration order.
	 */
	int IMAGE = 5;

	int COMMAND = 9;

	int SIMPLE_COMMAND = 6;

	int PROC = 7;

	int ENVIRONMENT_VARIABLE = 8;

	int SCRIPT_COMMAND = 10;

	int CONSTRAINT = 12;

	int REQUIRES = 13;

	int COMPONENT = 14;

	int PRECLUDES = 15;

	int CONDITION = 16;

	int OCL_CONDITION = 17;

	int ARGUMENT = 18;

	int JAVA_CONDITION = 19;

	/**
	 * FILE is classifier 1; its feature IDs 0 to 15 alias Atom's, so they carry the same numbers
	 * as on every class numbered from Atom.
	 */
	int FILE = 1;

	int FILE__NAME = ATOM__NAME;

	int FILE__MODEL = ATOM__MODEL;

	int FILE__SEARCH = ATOM__SEARCH;

	int FILE__OPTIONAL = ATOM__OPTIONAL;

	int FILE__RAW = ATOM__RAW;

	int FILE__CODE = ATOM__CODE;

	int FILE__DATA = ATOM__DATA;

	int FILE__PERMISSIONS = ATOM__PERMISSIONS;

	int FILE__UID = ATOM__UID;

	int FILE__GID = ATOM__GID;

	int FILE__DIR_PERMISSIONS = ATOM__DIR_PERMISSIONS;

	int FILE__FOLLOW_LINK = ATOM__FOLLOW_LINK;

	int FILE__FILTER = ATOM__FILTER;

	int FILE__COMPRESSION = ATOM__COMPRESSION;

	int FILE__SCRIPT = ATOM__SCRIPT;

	int FILE__EXTRA_ATTRIBUTE = ATOM__EXTRA_ATTRIBUTE;

	/**
	 * File's own features start at ATOM_FEATURE_COUNT: TARGET_PATH is 16 + 0 = 16 and IMAGE, the
	 * last, is 16 + 6 = 22.
	 */
	int FILE__TARGET_PATH = ATOM_FEATURE_COUNT + 0;

	int FILE__SOURCE_PATH = ATOM_FEATURE_COUNT + 1;

	int FILE__BINARY = ATOM_FEATURE_COUNT + 2;

	int FILE__CONTENTS = ATOM_FEATURE_COUNT + 3;

	int FILE__TYPE = ATOM_FEATURE_COUNT + 4;

	int FILE__COMMAND = ATOM_FEATURE_COUNT + 5;

	int FILE__IMAGE = ATOM_FEATURE_COUNT + 6;

	/**
	 * 16 + 7 = 23 features.
	 */
	int FILE_FEATURE_COUNT = ATOM_FEATURE_COUNT + 7;

	/**
	 * NamedValue numbers its features on no other class: NAME 0 and VALUE 1.
	 */
	int NAMED_VALUE = 2;

	int NAMED_VALUE__NAME = 0;

	int NAMED_VALUE__VALUE = 1;

	int NAMED_VALUE_FEATURE_COUNT = 2;

	/**
	 * Defaults reuses the whole Atom layout for IDs 0 to 15.
	 */
	int DEFAULTS = 4;

	int DEFAULTS__NAME = ATOM__NAME;

	int DEFAULTS__MODEL = ATOM__MODEL;

	int DEFAULTS__SEARCH = ATOM__SEARCH;

	int DEFAULTS__OPTIONAL = ATOM__OPTIONAL;

	int DEFAULTS__RAW = ATOM__RAW;

	int DEFAULTS__CODE = ATOM__CODE;

	int DEFAULTS__DATA = ATOM__DATA;

	int DEFAULTS__PERMISSIONS = ATOM__PERMISSIONS;

	int DEFAULTS__UID = ATOM__UID;

	int DEFAULTS__GID = ATOM__GID;

	int DEFAULTS__DIR_PERMISSIONS = ATOM__DIR_PERMISSIONS;

	int DEFAULTS__FOLLOW_LINK = ATOM__FOLLOW_LINK;

	int DEFAULTS__FILTER = ATOM__FILTER;

	int DEFAULTS__COMPRESSION = ATOM__COMPRESSION;

	int DEFAULTS__SCRIPT = ATOM__SCRIPT;

	int DEFAULTS__EXTRA_ATTRIBUTE = ATOM__EXTRA_ATTRIBUTE;

	/**
	 * Defaults' own features also start at 16, so DEFAULTS__AUTOLINK, FILE__TARGET_PATH and
	 * IMAGE__BINARY are all 16 while naming different features; switch on a feature ID only after
	 * the object's class is known.
	 */
	int DEFAULTS__AUTOLINK = ATOM_FEATURE_COUNT + 0;

	int DEFAULTS__BIGENDIAN = ATOM_FEATURE_COUNT + 1;

	int DEFAULTS__CD = ATOM_FEATURE_COUNT + 2;

	int DEFAULTS__KEEP_LINKED = ATOM_FEATURE_COUNT + 3;

	int DEFAULTS__LINKER = ATOM_FEATURE_COUNT + 4;

	int DEFAULTS__PAGE_ALIGN = ATOM_FEATURE_COUNT + 5;

	int DEFAULTS__PREFIX = ATOM_FEATURE_COUNT + 6;

	/**
	 * 16 + 7 = 23, equal to FILE_FEATURE_COUNT only because both add seven features to Atom's
	 * sixteen.
	 */
	int DEFAULTS_FEATURE_COUNT = ATOM_FEATURE_COUNT + 7;

	/**
	 * Image features 0 to 15 alias Atom's; Image's classifier ID 5 is given with the other
	 * classifier IDs above.
	 */
	int IMAGE__NAME = ATOM__NAME;

	int IMAGE__MODEL = ATOM__MODEL;

	int IMAGE__SEARCH = ATOM__SEARCH;

	int IMAGE__OPTIONAL = ATOM__OPTIONAL;

	int IMAGE__RAW = ATOM__RAW;

	int IMAGE__CODE = ATOM__CODE;

	int IMAGE__DATA = ATOM__DATA;

	int IMAGE__PERMISSIONS = ATOM__PERMISSIONS;

	int IMAGE__UID = ATOM__UID;

	int IMAGE__GID = ATOM__GID;

	int IMAGE__DIR_PERMISSIONS = ATOM__DIR_PERMISSIONS;

	int IMAGE__FOLLOW_LINK = ATOM__FOLLOW_LINK;

	int IMAGE__FILTER = ATOM__FILTER;

	int IMAGE__COMPRESSION = ATOM__COMPRESSION;

	int IMAGE__SCRIPT = ATOM__SCRIPT;

	int IMAGE__EXTRA_ATTRIBUTE = ATOM__EXTRA_ATTRIBUTE;

	/**
	 * Image's ten own features run from BINARY 16 to BOOT_SCRIPT 25. The ID order BINARY, SHLIB,
	 * DLL, SYMLINK, FIFO differs from the order of the getImage_ accessors, so an ID cannot be
	 * derived from accessor position.
	 */
	int IMAGE__BINARY = ATOM_FEATURE_COUNT + 0;

	int IMAGE__SHLIB = ATOM_FEATURE_COUNT + 1;

	int IMAGE__DLL = ATOM_FEATURE_COUNT + 2;

	int IMAGE__SYMLINK = ATOM_FEATURE_COUNT + 3;

	int IMAGE__FIFO = ATOM_FEATURE_COUNT + 4;

	int IMAGE__OTHER_FILE = ATOM_FEATURE_COUNT + 5;

	int IMAGE__TARGET_DIR = ATOM_FEATURE_COUNT + 6;

	int IMAGE__HOST_DIR = ATOM_FEATURE_COUNT + 7;

	int IMAGE__KIND = ATOM_FEATURE_COUNT + 8;

	int IMAGE__BOOT_SCRIPT = ATOM_FEATURE_COUNT + 9;

	/**
	 * 16 + 10 = 26; EFSImage, IFSImage and ETFSImage alias all 26 IDs and start their own at 26.
	 */
	int IMAGE_FEATURE_COUNT = ATOM_FEATURE_COUNT + 10;

	/**
	 * Command has one feature, ENVIRONMENT at 0, which SimpleCommand, Proc and ScriptCommand all
	 * keep at 0.
	 */
	int COMMAND__ENVIRONMENT = 0;

	int COMMAND_FEATURE_COUNT = 1;

	/**
	 * SimpleCommand keeps ENVIRONMENT at 0 and adds NAME, BACKGROUND, ARGUMENT and EXTRA_MODIFIER
	 * at 1 to 4, for a count of 1 + 4 = 5.
	 */
	int SIMPLE_COMMAND__ENVIRONMENT = COMMAND__ENVIRONMENT;

	int SIMPLE_COMMAND__NAME = COMMAND_FEATURE_COUNT + 0;

	int SIMPLE_COMMAND__BACKGROUND = COMMAND_FEATURE_COUNT + 1;

	int SIMPLE_COMMAND__ARGUMENT = COMMAND_FEATURE_COUNT + 2;

	int SIMPLE_COMMAND__EXTRA_MODIFIER = COMMAND_FEATURE_COUNT + 3;

	int SIMPLE_COMMAND_FEATURE_COUNT = COMMAND_FEATURE_COUNT + 4;

	/**
	 * Proc's IDs are offsets from COMMAND_FEATURE_COUNT, not from SimpleCommand's constants, yet
	 * equal SimpleCommand's 0 to 4; they stay equal only while both lists are edited together.
	 */
	int PROC__ENVIRONMENT = COMMAND__ENVIRONMENT;

	int PROC__NAME = COMMAND_FEATURE_COUNT + 0;

	int PROC__BACKGROUND = COMMAND_FEATURE_COUNT + 1;

	int PROC__ARGUMENT = COMMAND_FEATURE_COUNT + 2;

	int PROC__EXTRA_MODIFIER = COMMAND_FEATURE_COUNT + 3;

	/**
	 * MODULE is 1 + 4 = 5, the first ID past SimpleCommand's five, giving Proc six features.
	 */
	int PROC__MODULE = COMMAND_FEATURE_COUNT + 4;

	int PROC_FEATURE_COUNT = COMMAND_FEATURE_COUNT + 5;

	/**
	 * EnvironmentVariable numbers NAME 0 and VALUE 1 on its own.
	 */
	int ENVIRONMENT_VARIABLE__NAME = 0;

	int ENVIRONMENT_VARIABLE__VALUE = 1;

	int ENVIRONMENT_VARIABLE_FEATURE_COUNT = 2;

	/**
	 * ScriptCommand repeats SimpleCommand's 0 to 4 layout, again spelled from
	 * COMMAND_FEATURE_COUNT.
	 */
	int SCRIPT_COMMAND__ENVIRONMENT = COMMAND__ENVIRONMENT;

	int SCRIPT_COMMAND__NAME = COMMAND_FEATURE_COUNT + 0;

	int SCRIPT_COMMAND__BACKGROUND = COMMAND_FEATURE_COUNT + 1;

	int SCRIPT_COMMAND__ARGUMENT = COMMAND_FEATURE_COUNT + 2;

	int SCRIPT_COMMAND__EXTRA_MODIFIER = COMMAND_FEATURE_COUNT + 3;

	/**
	 * ScriptCommand's five own features take 5 to 9, from PRIORITY at 1 + 4 = 5 to SESSION at 1 +
	 * 8 = 9.
	 */
	int SCRIPT_COMMAND__PRIORITY = COMMAND_FEATURE_COUNT + 4;

	int SCRIPT_COMMAND__ARGV0 = COMMAND_FEATURE_COUNT + 5;

	int SCRIPT_COMMAND__CPU = COMMAND_FEATURE_COUNT + 6;

	int SCRIPT_COMMAND__EXTERNAL = COMMAND_FEATURE_COUNT + 7;

	int SCRIPT_COMMAND__SESSION = COMMAND_FEATURE_COUNT + 8;

	/**
	 * 1 + 9 = 10 features.
	 */
	int SCRIPT_COMMAND_FEATURE_COUNT = COMMAND_FEATURE_COUNT + 9;

	/**
	 * Constraint numbers CONDITION 0, NAME 1 and CONTEXT 2, three features on which Requires and
	 * Precludes build.
	 */
	int CONSTRAINT__CONDITION = 0;

	int CONSTRAINT__NAME = 1;

	int CONSTRAINT__CONTEXT = 2;

	int CONSTRAINT_FEATURE_COUNT = 3;

	int REQUIRES__CONDITION = CONSTRAINT__CONDITION;

	int REQUIRES__NAME = CONSTRAINT__NAME;

	int REQUIRES__CONTEXT = CONSTRAINT__CONTEXT;

	/**
	 * REQUIRED is 3 + 0 = 3 and REQUIRED_FILTER 3 + 1 = 4; Precludes uses the same two IDs for
	 * FORBIDDEN and FORBIDDEN_FILTER.
	 */
	int REQUIRES__REQUIRED = CONSTRAINT_FEATURE_COUNT + 0;

	int REQUIRES__REQUIRED_FILTER = CONSTRAINT_FEATURE_COUNT + 1;

	int REQUIRES_FEATURE_COUNT = CONSTRAINT_FEATURE_COUNT + 2;

	/**
	 * Component reuses Element's NAME and MODEL at 0 and 1, not Atom's layout, so its IDs stop at
	 * 4.
	 */
	int COMPONENT__NAME = ELEMENT__NAME;

	int COMPONENT__MODEL = ELEMENT__MODEL;

	/**
	 * INSTANCE 2, ATOM 3, START 4; COMPONENT__ATOM is a Component feature ID and equals the ATOM
	 * classifier ID 3 only in value.
	 */
	int COMPONENT__INSTANCE = ELEMENT_FEATURE_COUNT + 0;

	int COMPONENT__ATOM = ELEMENT_FEATURE_COUNT + 1;

	int COMPONENT__START = ELEMENT_FEATURE_COUNT + 2;

	int COMPONENT_FEATURE_COUNT = ELEMENT_FEATURE_COUNT + 3;

	/**
	 * Precludes mirrors Requires: 0 to 2 from Constraint, then two of its own at 3 and 4, five in
	 * all.
	 */
	int PRECLUDES__CONDITION = CONSTRAINT__CONDITION;

	int PRECLUDES__NAME = CONSTRAINT__NAME;

	int PRECLUDES__CONTEXT = CONSTRAINT__CONTEXT;

	int PRECLUDES__FORBIDDEN = CONSTRAINT_FEATURE_COUNT + 0;

	int PRECLUDES__FORBIDDEN_FILTER = CONSTRAINT_FEATURE_COUNT + 1;

	int PRECLUDES_FEATURE_COUNT = CONSTRAINT_FEATURE_COUNT + 2;

	/**
	 * Condition's single CONSTRAINT feature is at 0; OCLCondition and JavaCondition each add one
	 * feature at 1.
	 */
	int CONDITION__CONSTRAINT = 0;

	int CONDITION_FEATURE_COUNT = 1;

	int OCL_CONDITION__CONSTRAINT = CONDITION__CONSTRAINT;

	/**
	 * BODY is 1 + 0 = 1, two features in total.
	 */
	int OCL_CONDITION__BODY = CONDITION_FEATURE_COUNT + 0;

	int OCL_CONDITION_FEATURE_COUNT = CONDITION_FEATURE_COUNT + 1;

	/**
	 * Argument numbers NAME 0 and VALUE 1 on its own, like NamedValue and EnvironmentVariable.
	 */
	int ARGUMENT__NAME = 0;

	int ARGUMENT__VALUE = 1;

	int ARGUMENT_FEATURE_COUNT = 2;

	int JAVA_CONDITION__CONSTRAINT = CONDITION__CONSTRAINT;

	/**
	 * FACTORY_CLASS is also 1, the same number as OCL_CONDITION__BODY on the sibling class.
	 */
	int JAVA_CONDITION__FACTORY_CLASS = CONDITION_FEATURE_COUNT + 0;

	int JAVA_CONDITION_FEATURE_COUNT = CONDITION_FEATURE_COUNT + 1;

	/**
	 * Pattern classifier IDs: FILE_PATTERN 20 to ARGUMENT_PATTERN 23, with PATTERN 24, REPETITION
	 * 25 and REPEATABLE 26 declared further down.
	 */
	int FILE_PATTERN = 20;

	int COMMAND_PATTERN = 21;

	int ATTRIBUTE_PATTERN = 22;

	int ARGUMENT_PATTERN = 23;

	/**
	 * Repeatable has one feature, LOOP at 0, which every pattern type keeps at 0.
	 */
	int REPEATABLE = 26;

	int REPEATABLE__LOOP = 0;

	int REPEATABLE_FEATURE_COUNT = 1;

	/**
	 * Pattern adds CONDITION, NAME, CONTEXT and REFERENCE at 1 to 4, five features in all. The
	 * first three share names with Constraint's features but sit one higher, because LOOP holds 0.
	 */
	int PATTERN = 24;

	int PATTERN__LOOP = REPEATABLE__LOOP;

	int PATTERN__CONDITION = REPEATABLE_FEATURE_COUNT + 0;

	int PATTERN__NAME = REPEATABLE_FEATURE_COUNT + 1;

	int PATTERN__CONTEXT = REPEATABLE_FEATURE_COUNT + 2;

	int PATTERN__REFERENCE = REPEATABLE_FEATURE_COUNT + 3;

	int PATTERN_FEATURE_COUNT = REPEATABLE_FEATURE_COUNT + 4;

	/**
	 * FilePattern is numbered straight from REPEATABLE_FEATURE_COUNT rather than from Pattern's
	 * constants, yet IDs 0 to 4 equal Pattern's; the equality holds only while both lists are
	 * edited together.
	 */
	int FILE_PATTERN__LOOP = REPEATABLE__LOOP;

	int FILE_PATTERN__CONDITION = REPEATABLE_FEATURE_COUNT + 0;

	int FILE_PATTERN__NAME = REPEATABLE_FEATURE_COUNT + 1;

	int FILE_PATTERN__CONTEXT = REPEATABLE_FEATURE_COUNT + 2;

	int FILE_PATTERN__REFERENCE = REPEATABLE_FEATURE_COUNT + 3;

	/**
	 * PATH is 1 + 4 = 5 and ATTRIBUTE 6, just past Pattern's five, for seven features.
	 */
	int FILE_PATTERN__PATH = REPEATABLE_FEATURE_COUNT + 4;

	int FILE_PATTERN__ATTRIBUTE = REPEATABLE_FEATURE_COUNT + 5;

	int FILE_PATTERN_FEATURE_COUNT = REPEATABLE_FEATURE_COUNT + 6;

	/**
	 * CommandPattern follows the same scheme: 0 to 4 as in Pattern, then ARGUMENT 5 and COMMAND 6.
	 */
	int COMMAND_PATTERN__LOOP = REPEATABLE__LOOP;

	int COMMAND_PATTERN__CONDITION = REPEATABLE_FEATURE_COUNT + 0;

	int COMMAND_PATTERN__NAME = REPEATABLE_FEATURE_COUNT + 1;

	int COMMAND_PATTERN__CONTEXT = REPEATABLE_FEATURE_COUNT + 2;

	int COMMAND_PATTERN__REFERENCE = REPEATABLE_FEATURE_COUNT + 3;

	/**
	 * ARGUMENT precedes COMMAND in ID order, the reverse of the getCommandPattern_ accessors.
	 */
	int COMMAND_PATTERN__ARGUMENT = REPEATABLE_FEATURE_COUNT + 4;

	int COMMAND_PATTERN__COMMAND = REPEATABLE_FEATURE_COUNT + 5;

	int COMMAND_PATTERN_FEATURE_COUNT = REPEATABLE_FEATURE_COUNT + 6;

	/**
	 * AttributePattern: 0 to 4 as in Pattern, then ATTRIBUTE 5 and VALUE 6.
	 */
	int ATTRIBUTE_PATTERN__LOOP = REPEATABLE__LOOP;

	int ATTRIBUTE_PATTERN__CONDITION = REPEATABLE_FEATURE_COUNT + 0;

	int ATTRIBUTE_PATTERN__NAME = REPEATABLE_FEATURE_COUNT + 1;

	int ATTRIBUTE_PATTERN__CONTEXT = REPEATABLE_FEATURE_COUNT + 2;

	int ATTRIBUTE_PATTERN__REFERENCE = REPEATABLE_FEATURE_COUNT + 3;

	int ATTRIBUTE_PATTERN__ATTRIBUTE = REPEATABLE_FEATURE_COUNT + 4;

	int ATTRIBUTE_PATTERN__VALUE = REPEATABLE_FEATURE_COUNT + 5;

	int ATTRIBUTE_PATTERN_FEATURE_COUNT = REPEATABLE_FEATURE_COUNT + 6;

	/**
	 * ArgumentPattern adds only VALUE at 5, for six features.
	 */
	int ARGUMENT_PATTERN__LOOP = REPEATABLE__LOOP;

	int ARGUMENT_PATTERN__CONDITION = REPEATABLE_FEATURE_COUNT + 0;

	int ARGUMENT_PATTERN__NAME = REPEATABLE_FEATURE_COUNT + 1;

	int ARGUMENT_PATTERN__CONTEXT = REPEATABLE_FEATURE_COUNT + 2;

	int ARGUMENT_PATTERN__REFERENCE = REPEATABLE_FEATURE_COUNT + 3;

	int ARGUMENT_PATTERN__VALUE = REPEATABLE_FEATURE_COUNT + 4;

	int ARGUMENT_PATTERN_FEATURE_COUNT = REPEATABLE_FEATURE_COUNT + 5;

	/**
	 * Repetition numbers TARGET_FEATURE 0 and ITERATOR 1 on its own.
	 */
	int REPETITION = 25;

	int REPETITION__TARGET_FEATURE = 0;

	int REPETITION__ITERATOR = 1;

	int REPETITION_FEATURE_COUNT = 2;

	/**
	 * EFSImage aliases all 26 Image IDs, 0 to 25.
	 */
	int EFS_IMAGE = 27;

	int EFS_IMAGE__NAME = IMAGE__NAME;

	int EFS_IMAGE__MODEL = IMAGE__MODEL;

	int EFS_IMAGE__SEARCH = IMAGE__SEARCH;

	int EFS_IMAGE__OPTIONAL = IMAGE__OPTIONAL;

	int EFS_IMAGE__RAW = IMAGE__RAW;

	int EFS_IMAGE__CODE = IMAGE__CODE;

	int EFS_IMAGE__DATA = IMAGE__DATA;

	int EFS_IMAGE__PERMISSIONS = IMAGE__PERMISSIONS;

	int EFS_IMAGE__UID = IMAGE__UID;

	int EFS_IMAGE__GID = IMAGE__GID;

	int EFS_IMAGE__DIR_PERMISSIONS = IMAGE__DIR_PERMISSIONS;

	int EFS_IMAGE__FOLLOW_LINK = IMAGE__FOLLOW_LINK;

	int EFS_IMAGE__FILTER = IMAGE__FILTER;

	int EFS_IMAGE__COMPRESSION = IMAGE__COMPRESSION;

	int EFS_IMAGE__SCRIPT = IMAGE__SCRIPT;

	int EFS_IMAGE__EXTRA_ATTRIBUTE = IMAGE__EXTRA_ATTRIBUTE;

	int EFS_IMAGE__BINARY = IMAGE__BINARY;

	int EFS_IMAGE__SHLIB = IMAGE__SHLIB;

	int EFS_IMAGE__DLL = IMAGE__DLL;

	int EFS_IMAGE__SYMLINK = IMAGE__SYMLINK;

	int EFS_IMAGE__FIFO = IMAGE__FIFO;

	int EFS_IMAGE__OTHER_FILE = IMAGE__OTHER_FILE;

	int EFS_IMAGE__TARGET_DIR = IMAGE__TARGET_DIR;

	int EFS_IMAGE__HOST_DIR = IMAGE__HOST_DIR;

	int EFS_IMAGE__KIND = IMAGE__KIND;

	int EFS_IMAGE__BOOT_SCRIPT = IMAGE__BOOT_SCRIPT;

	/**
	 * EFS features run from MOUNT_POINT 26 + 0 = 26 to MAX_SIZE 26 + 4 = 30, 31 in all.
	 */
	int EFS_IMAGE__MOUNT_POINT = IMAGE_FEATURE_COUNT + 0;

	int EFS_IMAGE__BLOCK_SIZE = IMAGE_FEATURE_COUNT + 1;

	int EFS_IMAGE__SPARE_BLOCKS = IMAGE_FEATURE_COUNT + 2;

	int EFS_IMAGE__MIN_SIZE = IMAGE_FEATURE_COUNT + 3;

	int EFS_IMAGE__MAX_SIZE = IMAGE_FEATURE_COUNT + 4;

	int EFS_IMAGE_FEATURE_COUNT = IMAGE_FEATURE_COUNT + 5;

	/**
	 * IFSImage also aliases 0 to 25. Its own features share numbers from 26 with EFSImage and
	 * ETFSImage, so 26 means MOUNT_POINT, IMAGE or BLOCK_SIZE depending on the class.
	 */
	int IFS_IMAGE = 28;

	int IFS_IMAGE__NAME = IMAGE__NAME;

	int IFS_IMAGE__MODEL = IMAGE__MODEL;

	int IFS_IMAGE__SEARCH = IMAGE__SEARCH;

	int IFS_IMAGE__OPTIONAL = IMAGE__OPTIONAL;

	int IFS_IMAGE__RAW = IMAGE__RAW;

	int IFS_IMAGE__CODE = IMAGE__CODE;

	int IFS_IMAGE__DATA = IMAGE__DATA;

	int IFS_IMAGE__PERMISSIONS = IMAGE__PERMISSIONS;

	int IFS_IMAGE__UID = IMAGE__UID;

	int IFS_IMAGE__GID = IMAGE__GID;

	int IFS_IMAGE__DIR_PERMISSIONS = IMAGE__DIR_PERMISSIONS;

	int IFS_IMAGE__FOLLOW_LINK = IMAGE__FOLLOW_LINK;

	int IFS_IMAGE__FILTER = IMAGE__FILTER;

	int IFS_IMAGE__COMPRESSION = IMAGE__COMPRESSION;

	int IFS_IMAGE__SCRIPT = IMAGE__SCRIPT;

	int IFS_IMAGE__EXTRA_ATTRIBUTE = IMAGE__EXTRA_ATTRIBUTE;

	int IFS_IMAGE__BINARY = IMAGE__BINARY;

	int IFS_IMAGE__SHLIB = IMAGE__SHLIB;

	int IFS_IMAGE__DLL = IMAGE__DLL;

	int IFS_IMAGE__SYMLINK = IMAGE__SYMLINK;

	int IFS_IMAGE__FIFO = IMAGE__FIFO;

	int IFS_IMAGE__OTHER_FILE = IMAGE__OTHER_FILE;

	int IFS_IMAGE__TARGET_DIR = IMAGE__TARGET_DIR;

	int IFS_IMAGE__HOST_DIR = IMAGE__HOST_DIR;

	int IFS_IMAGE__KIND = IMAGE__KIND;

	int IFS_IMAGE__BOOT_SCRIPT = IMAGE__BOOT_SCRIPT;

	/**
	 * IFS_IMAGE__IMAGE is feature 26 of IFSImage and unrelated to the IMAGE classifier ID 5;
	 * BOOTSTRAP, the last, is 26 + 5 = 31.
	 */
	int IFS_IMAGE__IMAGE = IMAGE_FEATURE_COUNT + 0;

	int IFS_IMAGE__RAM = IMAGE_FEATURE_COUNT + 1;

	int IFS_IMAGE__CPU = IMAGE_FEATURE_COUNT + 2;

	int IFS_IMAGE__BOOT_FILE_NAME = IMAGE_FEATURE_COUNT + 3;

	int IFS_IMAGE__FILTER_ARG = IMAGE_FEATURE_COUNT + 4;

	int IFS_IMAGE__BOOTSTRAP = IMAGE_FEATURE_COUNT + 5;

	/**
	 * 26 + 6 = 32, the largest feature count in the interface.
	 */
	int IFS_IMAGE_FEATURE_COUNT = IMAGE_FEATURE_COUNT + 6;

	/**
	 * ETFSImage has Image's 0 to 25 plus three of its own.
	 */
	int ETFS_IMAGE = 29;

	int ETFS_IMAGE__NAME = IMAGE__NAME;

	int ETFS_IMAGE__MODEL = IMAGE__MODEL;

	int ETFS_IMAGE__SEARCH = IMAGE__SEARCH;

	int ETFS_IMAGE__OPTIONAL = IMAGE__OPTIONAL;

	int ETFS_IMAGE__RAW = IMAGE__RAW;

	int ETFS_IMAGE__CODE = IMAGE__CODE;

	int ETFS_IMAGE__DATA = IMAGE__DATA;

	int ETFS_IMAGE__PERMISSIONS = IMAGE__PERMISSIONS;

	int ETFS_IMAGE__UID = IMAGE__UID;

	int ETFS_IMAGE__GID = IMAGE__GID;

	int ETFS_IMAGE__DIR_PERMISSIONS = IMAGE__DIR_PERMISSIONS;

	int ETFS_IMAGE__FOLLOW_LINK = IMAGE__FOLLOW_LINK;

	int ETFS_IMAGE__FILTER = IMAGE__FILTER;

	int ETFS_IMAGE__COMPRESSION = IMAGE__COMPRESSION;

	int ETFS_IMAGE__SCRIPT = IMAGE__SCRIPT;

	int ETFS_IMAGE__EXTRA_ATTRIBUTE = IMAGE__EXTRA_ATTRIBUTE;

	int ETFS_IMAGE__BINARY = IMAGE__BINARY;

	int ETFS_IMAGE__SHLIB = IMAGE__SHLIB;

	int ETFS_IMAGE__DLL = IMAGE__DLL;

	int ETFS_IMAGE__SYMLINK = IMAGE__SYMLINK;

	int ETFS_IMAGE__FIFO = IMAGE__FIFO;

	int ETFS_IMAGE__OTHER_FILE = IMAGE__OTHER_FILE;

	int ETFS_IMAGE__TARGET_DIR = IMAGE__TARGET_DIR;

	int ETFS_IMAGE__HOST_DIR = IMAGE__HOST_DIR;

	int ETFS_IMAGE__KIND = IMAGE__KIND;

	int ETFS_IMAGE__BOOT_SCRIPT = IMAGE__BOOT_SCRIPT;

	/**
	 * BLOCK_SIZE 26, BLOCKS 27, CLUSTER_SIZE 28; the same-named EFS_IMAGE__BLOCK_SIZE is 27, so no
	 * single ID reads block size across image kinds.
	 */
	int ETFS_IMAGE__BLOCK_SIZE = IMAGE_FEATURE_COUNT + 0;

	int ETFS_IMAGE__BLOCKS = IMAGE_FEATURE_COUNT + 1;

	int ETFS_IMAGE__CLUSTER_SIZE = IMAGE_FEATURE_COUNT + 2;

	int ETFS_IMAGE_FEATURE_COUNT = IMAGE_FEATURE_COUNT + 3;

	/**
	 * ImageProcess writes NAME 0 and MODEL 1 as literals rather than through ELEMENT__NAME; they
	 * agree with Element now, but a change to Element's layout would not carry over.
	 */
	int IMAGE_PROCESS = 30;

	int IMAGE_PROCESS__NAME = 0;

	int IMAGE_PROCESS__MODEL = 1;

	/**
	 * MOUNT_IF_SES is 2 and PHASE 3; the accessor for this ID is spelled
	 * getImageProcess_MountIFSes.
	 */
	int IMAGE_PROCESS__MOUNT_IF_SES = 2;

	int IMAGE_PROCESS__PHASE = 3;

	int IMAGE_PROCESS_FEATURE_COUNT = 4;

	/**
	 * SOURCE_FILE is classifier 32 though declared before SOURCE_BUILD_FILE, which is 31.
	 */
	int SOURCE_FILE = 32;

	int SOURCE_FILE__NAME = 0;

	int SOURCE_FILE__MODEL = 1;

	int SOURCE_FILE__PATH = 2;

	int SOURCE_FILE_FEATURE_COUNT = 3;

	/**
	 * SourceBuildFile repeats SourceFile's NAME, MODEL and PATH at 0 to 2 as literals and adds
	 * RESOLVED_IMAGE at 3.
	 */
	int SOURCE_BUILD_FILE = 31;

	int SOURCE_BUILD_FILE__NAME = 0;

	int SOURCE_BUILD_FILE__MODEL = 1;

	int SOURCE_BUILD_FILE__PATH = 2;

	int SOURCE_BUILD_FILE__RESOLVED_IMAGE = 3;

	int SOURCE_BUILD_FILE_FEATURE_COUNT = 4;

	/**
	 * ProcessStep numbers TOOL 0, EXTRA_ARGUMENT 1, SOURCE_FILE 2 and OUTPUT_FILE 3; the five step
	 * types alias these and start their own at 4.
	 */
	int PROCESS_STEP = 33;

	int PROCESS_STEP__TOOL = 0;

	int PROCESS_STEP__EXTRA_ARGUMENT = 1;

	int PROCESS_STEP__SOURCE_FILE = 2;

	int PROCESS_STEP__OUTPUT_FILE = 3;

	int PROCESS_STEP_FEATURE_COUNT = 4;

	/**
	 * Objcopy: four aliased step IDs, then INPUT_FILE 4 through CPU_ARCH 4 + 5 = 9, ten in all.
	 */
	int OBJCOPY = 34;

	int OBJCOPY__TOOL = PROCESS_STEP__TOOL;

	int OBJCOPY__EXTRA_ARGUMENT = PROCESS_STEP__EXTRA_ARGUMENT;

	int OBJCOPY__SOURCE_FILE = PROCESS_STEP__SOURCE_FILE;

	int OBJCOPY__OUTPUT_FILE = PROCESS_STEP__OUTPUT_FILE;

	int OBJCOPY__INPUT_FILE = PROCESS_STEP_FEATURE_COUNT + 0;

	int OBJCOPY__INPUT_FORMAT = PROCESS_STEP_FEATURE_COUNT + 1;

	int OBJCOPY__OUTPUT_FORMAT = PROCESS_STEP_FEATURE_COUNT + 2;

	int OBJCOPY__REMOVE_SECTION = PROCESS_STEP_FEATURE_COUNT + 3;

	int OBJCOPY__STRIP_SYMBOLS = PROCESS_STEP_FEATURE_COUNT + 4;

	int OBJCOPY__CPU_ARCH = PROCESS_STEP_FEATURE_COUNT + 5;

	int OBJCOPY_FEATURE_COUNT = PROCESS_STEP_FEATURE_COUNT + 6;

	/**
	 * Mkrec: INPUT_FILE 4, FORMAT 5, OFFSET 6, SIZE 7, SUPPRESS_RESET_VECTOR 8, nine in all.
	 */
	int MKREC = 35;

	int MKREC__TOOL = PROCESS_STEP__TOOL;

	int MKREC__EXTRA_ARGUMENT = PROCESS_STEP__EXTRA_ARGUMENT;

	int MKREC__SOURCE_FILE = PROCESS_STEP__SOURCE_FILE;

	int MKREC__OUTPUT_FILE = PROCESS_STEP__OUTPUT_FILE;

	int MKREC__INPUT_FILE = PROCESS_STEP_FEATURE_COUNT + 0;

	int MKREC__FORMAT = PROCESS_STEP_FEATURE_COUNT + 1;

	int MKREC__OFFSET = PROCESS_STEP_FEATURE_COUNT + 2;

	int MKREC__SIZE = PROCESS_STEP_FEATURE_COUNT + 3;

	int MKREC__SUPPRESS_RESET_VECTOR = PROCESS_STEP_FEATURE_COUNT + 4;

	int MKREC_FEATURE_COUNT = PROCESS_STEP_FEATURE_COUNT + 5;

	int MKIMAGE = 36;

	int MKIMAGE__TOOL = PROCESS_STEP__TOOL;

	int MKIMAGE__EXTRA_ARGUMENT = PROCESS_STEP__EXTRA_ARGUMENT;

	int MKIMAGE__SOURCE_FILE = PROCESS_STEP__SOURCE_FILE;

	int MKIMAGE__OUTPUT_FILE = PROCESS_STEP__OUTPUT_FILE;

	/**
	 * Mkimage puts BLOCK_SIZE first at 4 and INPUT_FILE at 5, while Objcopy and Mkrec hold
	 * INPUT_FILE at 4, so the same-named feature has different IDs on different step types.
	 */
	int MKIMAGE__BLOCK_SIZE = PROCESS_STEP_FEATURE_COUNT + 0;

	int MKIMAGE__INPUT_FILE = PROCESS_STEP_FEATURE_COUNT + 1;

	int MKIMAGE__CAT = PROCESS_STEP_FEATURE_COUNT + 2;

	int MKIMAGE_FEATURE_COUNT = PROCESS_STEP_FEATURE_COUNT + 3;

	/**
	 * Cleanup adds only FILE at 4, five features.
	 */
	int CLEANUP = 37;

	int CLEANUP__TOOL = PROCESS_STEP__TOOL;

	int CLEANUP__EXTRA_ARGUMENT = PROCESS_STEP__EXTRA_ARGUMENT;

	int CLEANUP__SOURCE_FILE = PROCESS_STEP__SOURCE_FILE;

	int CLEANUP__OUTPUT_FILE = PROCESS_STEP__OUTPUT_FILE;

	int CLEANUP__FILE = PROCESS_STEP_FEATURE_COUNT + 0;

	int CLEANUP_FEATURE_COUNT = PROCESS_STEP_FEATURE_COUNT + 1;

	/**
	 * Mkxfs adds seven: KIND 4 through MOUNT_POINT 4 + 6 = 10, eleven in all.
	 */
	int MKXFS = 38;

	int MKXFS__TOOL = PROCESS_STEP__TOOL;

	int MKXFS__EXTRA_ARGUMENT = PROCESS_STEP__EXTRA_ARGUMENT;

	int MKXFS__SOURCE_FILE = PROCESS_STEP__SOURCE_FILE;

	int MKXFS__OUTPUT_FILE = PROCESS_STEP__OUTPUT_FILE;

	int MKXFS__KIND = PROCESS_STEP_FEATURE_COUNT + 0;

	int MKXFS__ROOT_DIR = PROCESS_STEP_FEATURE_COUNT + 1;

	int MKXFS__STRIP_TIMESTAMPS = PROCESS_STEP_FEATURE_COUNT + 2;

	int MKXFS__VERBOSITY = PROCESS_STEP_FEATURE_COUNT + 3;

	int MKXFS__BUILD_FILE = PROCESS_STEP_FEATURE_COUNT + 4;

	int MKXFS__FILESYSTEM = PROCESS_STEP_FEATURE_COUNT + 5;

	int MKXFS__MOUNT_POINT = PROCESS_STEP_FEATURE_COUNT + 6;

	int MKXFS_FEATURE_COUNT = PROCESS_STEP_FEATURE_COUNT + 7;

	/**
	 * ProcessPhase numbers STEP 0, NAME 1 and KIND 2 on its own.
	 */
	int PROCESS_PHASE = 39;

	int PROCESS_PHASE__STEP = 0;

	int PROCESS_PHASE__NAME = 1;

	int PROCESS_PHASE__KIND = 2;

	int PROCESS_PHASE_FEATURE_COUNT = 3;

	/**
	 * The four enums take the last classifier IDs, 40 to 43; enums have no structural features, so
	 * no feature constants follow them.
	 */
	int TIMESTAMP_STRIP_KIND = 40;

	int RECORD_FORMAT_KIND = 41;

	int SYMBOL_STRIP_KIND = 42;

	int PROCESS_PHASE_KIND = 43;

	/**
	 * Each accessor returns the metamodel object for one classifier or feature: EAttribute getters
	 * for data-valued features, EReference getters for links to other model objects. Accessor
	 * position says nothing about feature IDs; use the constants above.
	 */
	EClass getSystemModel();

	EReference getSystemModel_Element();

	EReference getSystemModel_Image();

	EReference getSystemModel_Component();

	EReference getSystemModel_Atom();

	EReference getSystemModel_CombinationSource();

	EReference getSystemModel_ImageCombination();

	EClass getImage();

	EReference getImage_Binary();

	EReference getImage_Shlib();

	EReference getImage_Symlink();

	EReference getImage_Fifo();

	EReference getImage_Dll();

	EReference getImage_OtherFile();

	EReference getImage_TargetDir();

	EReference getImage_HostDir();

	/**
	 * Kind is Image's only attribute; all its other own features are references.
	 */
	EAttribute getImage_Kind();

	EReference getImage_BootScript();

	EClass getSimpleCommand();

	EAttribute getSimpleCommand_Name();

	EAttribute getSimpleCommand_Background();

	EReference getSimpleCommand_Argument();

	EReference getSimpleCommand_ExtraModifier();

	/**
	 * Proc has only a Module accessor; no getProc_Name or similar exists, and the only accessors
	 * for the IDs 1 to 4 it shares are the getSimpleCommand_ ones.
	 */
	EClass getProc();

	EAttribute getProc_Module();

	EClass getEnvironmentVariable();

	EAttribute getEnvironmentVariable_Name();

	EAttribute getEnvironmentVariable_Value();

	EClass getCommand();

	EReference getCommand_Environment();

	/**
	 * ScriptCommand's accessors likewise cover only its five own features, IDs 5 to 9.
	 */
	EClass getScriptCommand();

	EAttribute getScriptCommand_Priority();

	EAttribute getScriptCommand_Argv0();

	EAttribute getScriptCommand_Cpu();

	EAttribute getScriptCommand_External();

	EAttribute getScriptCommand_Session();

	/**
	 * Element's Name and Model accessors are the only ones for IDs 0 and 1 of Atom, File,
	 * Defaults, Image, Component and the three image kinds, none of which has its own name or
	 * model getter.
	 */
	EClass getElement();

	EAttribute getElement_Name();

	EReference getElement_Model();

	/**
	 * Constraint's Condition, Name and Context accessors are the only ones for features so named;
	 * Pattern's same-named features at IDs 1 to 3 have no getPattern_ counterpart.
	 */
	EClass getConstraint();

	EReference getConstraint_Condition();

	EAttribute getConstraint_Name();

	EReference getConstraint_Context();

	EClass getRequires();

	EReference getRequires_Required();

	EReference getRequires_RequiredFilter();

	EClass getComponent();

	EReference getComponent_Instance();

	EReference getComponent_Atom();

	EReference getComponent_Start();

	EClass getPrecludes();

	EReference getPrecludes_Forbidden();

	EReference getPrecludes_ForbiddenFilter();

	EClass getCondition();

	EReference getCondition_Constraint();

	EClass getOCLCondition();

	EAttribute getOCLCondition_Body();

	EClass getArgument();

	EAttribute getArgument_Name();

	EAttribute getArgument_Value();

	EClass getJavaCondition();

	EAttribute getJavaCondition_FactoryClass();

	EClass getFilePattern();

	EAttribute getFilePattern_Path();

	EReference getFilePattern_Attribute();

	EClass getCommandPattern();

	EAttribute getCommandPattern_Command();

	EReference getCommandPattern_Argument();

	EClass getAttributePattern();

	EAttribute getAttributePattern_Attribute();

	EAttribute getAttributePattern_Value();

	EClass getArgumentPattern();

	EAttribute getArgumentPattern_Value();

	/**
	 * Only Reference has a getPattern_ accessor; Loop is exposed through getRepeatable_Loop.
	 */
	EClass getPattern();

	EReference getPattern_Reference();

	EClass getRepetition();

	EReference getRepetition_TargetFeature();

	EAttribute getRepetition_Iterator();

	EClass getRepeatable();

	EReference getRepeatable_Loop();

	/**
	 * The EFS, IFS and ETFS accessors return only each kind's own features from ID 26; the only
	 * accessors for their aliased IDs are the getImage_, getAtom_ and getElement_ ones.
	 */
	EClass getEFSImage();

	EAttribute getEFSImage_MountPoint();

	EAttribute getEFSImage_BlockSize();

	EAttribute getEFSImage_SpareBlocks();

	EAttribute getEFSImage_MinSize();

	EAttribute getEFSImage_MaxSize();

	EClass getIFSImage();

	EAttribute getIFSImage_Image();

	EAttribute getIFSImage_Ram();

	EAttribute getIFSImage_Cpu();

	EAttribute getIFSImage_BootFileName();

	EAttribute getIFSImage_FilterArg();

	/**
	 * Bootstrap is IFSImage's one reference; its other own features are attributes.
	 */
	EReference getIFSImage_Bootstrap();

	EClass getETFSImage();

	EAttribute getETFSImage_BlockSize();

	EAttribute getETFSImage_Blocks();

	EAttribute getETFSImage_ClusterSize();

	EClass getImageProcess();

	EAttribute getImageProcess_MountIFSes();

	EReference getImageProcess_Phase();

	/**
	 * SourceBuildFile has an accessor only for ResolvedImage; its PATH, ID 2 as on SourceFile, has
	 * no getSourceBuildFile_ getter, the only path accessor being getSourceFile_Path.
	 */
	EClass getSourceBuildFile();

	EReference getSourceBuildFile_ResolvedImage();

	EClass getSourceFile();

	EAttribute getSourceFile_Path();

	/**
	 * The ProcessStep accessors are declared Tool, OutputFile, ExtraArgument, SourceFile, which
	 * maps to IDs 0, 3, 1, 2 rather than ascending order.
	 */
	EClass getProcessStep();

	EAttribute getProcessStep_Tool();

	EReference getProcessStep_OutputFile();

	EReference getProcessStep_ExtraArgument();

	EReference getProcessStep_SourceFile();

	EClass getObjcopy();

	/**
	 * InputFile is a reference here, as in Mkrec and Mkimage, while the remaining Objcopy settings
	 * are attributes.
	 */
	EReference getObjcopy_InputFile();

	EAttribute getObjcopy_InputFormat();

	EAttribute getObjcopy_OutputFormat();

	EAttribute getObjcopy_RemoveSection();

	EAttribute getObjcopy_StripSymbols();

	EAttribute getObjcopy_CpuArch();

	EClass getMkrec();

	EReference getMkrec_InputFile();

	EAttribute getMkrec_Format();

	EAttribute getMkrec_Offset();

	EAttribute getMkrec_Size();

	EAttribute getMkrec_SuppressResetVector();

	EClass getMkimage();

	EAttribute getMkimage_BlockSize();

	EReference getMkimage_InputFile();

	EAttribute getMkimage_Cat();

	EClass getCleanup();

	EReference getCleanup_File();

	EClass getMkxfs();

	EAttribute getMkxfs_Kind();

	EAttribute getMkxfs_RootDir();

	EAttribute getMkxfs_StripTimestamps();

	EAttribute getMkxfs_Verbosity();

	/**
	 * BuildFile is Mkxfs's only reference; Kind, RootDir and the rest are attributes.
	 */
	EReference getMkxfs_BuildFile();

	EAttribute getMkxfs_Filesystem();

	EAttribute getMkxfs_MountPoint();

	EClass getProcessPhase();

	EReference getProcessPhase_Step();

	EAttribute getProcessPhase_Name();

	EAttribute getProcessPhase_Kind();

	/**
	 * These return the EEnum objects for classifiers 40 to 43; no literal constants are declared
	 * here, so enum values are read from the returned EEnum.
	 */
	EEnum getTimestampStripKind();

	EEnum getRecordFormatKind();

	EEnum getSymbolStripKind();

	EEnum getProcessPhaseKind();

	/**
	 * File's accessors cover its seven own features, IDs 16 to 22; Command and Image are
	 * references, the rest attributes.
	 */
	EClass getFile();

	EAttribute getFile_TargetPath();

	EAttribute getFile_SourcePath();

	EAttribute getFile_Binary();

	EAttribute getFile_Contents();

	EAttribute getFile_Type();

	EReference getFile_Command();

	EReference getFile_Image();

	EClass getNamedValue();

	EAttribute getNamedValue_Name();

	EAttribute getNamedValue_Value();

	/**
	 * Atom has accessors only for its fourteen own features, IDs 2 to 15.
	 */
	EClass getAtom();

	EAttribute getAtom_Search();

	EAttribute getAtom_Optional();

	EAttribute getAtom_Raw();

	EAttribute getAtom_Code();

	EAttribute getAtom_Data();

	EAttribute getAtom_Permissions();

	EAttribute getAtom_Uid();

	EAttribute getAtom_Gid();

	EAttribute getAtom_DirPermissions();

	EAttribute getAtom_FollowLink();

	EAttribute getAtom_Filter();

	EAttribute getAtom_Compression();

	EAttribute getAtom_Script();

	EReference getAtom_ExtraAttribute();

	/**
	 * Defaults' seven own features, IDs 16 to 22, are all attributes.
	 */
	EClass getDefaults();

	EAttribute getDefaults_Autolink();

	EAttribute getDefaults_Bigendian();

	EAttribute getDefaults_Cd();

	EAttribute getDefaults_KeepLinked();

	EAttribute getDefaults_Linker();

	EAttribute getDefaults_PageAlign();

	EAttribute getDefaults_Prefix();

	/**
	 * Returns the package's EMF factory, the object whose create methods build instances of the
	 * classes described here.
	 */
	SystemFactory getSystemFactory();

	/**
	 * Unlike every other accessor here, this one takes arguments, a particular Atom and a name, so
	 * the EAttribute it returns can depend on that instance and string rather than being one fixed
	 * metamodel object.
	 */
	EAttribute getAtomAttribute(Atom atom, String name);

	/**
	 * Literals keeps each metamodel object in a field, so callers can write Literals.ATOM instead
	 * of eINSTANCE.getAtom(). The fields are not compile-time constants: the first access to any
	 * of them initializes Literals, which reads eINSTANCE and so runs SystemPackageImpl.init() if
	 * it has not yet run.
	 */
	public interface Literals {
		/**
		 * Fields follow the getter declaration order, not classifier IDs. Inside Literals,
		 * SYSTEM_MODEL is this EClass and shadows the outer int SYSTEM_MODEL (0); only
		 * qualification tells them apart.
		 */
		EClass SYSTEM_MODEL = SystemPackage.eINSTANCE.getSystemModel();

		EReference SYSTEM_MODEL__ELEMENT = SystemPackage.eINSTANCE
				.getSystemModel_Element();

		EReference SYSTEM_MODEL__IMAGE = SystemPackage.eINSTANCE
				.getSystemModel_Image();

		EReference SYSTEM_MODEL__COMPONENT = SystemPackage.eINSTANCE
				.getSystemModel_Component();

		EReference SYSTEM_MODEL__ATOM = SystemPackage.eINSTANCE
				.getSystemModel_Atom();

		EReference SYSTEM_MODEL__COMBINATION_SOURCE = SystemPackage.eINSTANCE
				.getSystemModel_CombinationSource();

		EReference SYSTEM_MODEL__IMAGE_COMBINATION = SystemPackage.eINSTANCE
				.getSystemModel_ImageCombination();

		/**
		 * Same-named pairs again: Literals.IMAGE__BINARY is the EReference, while
		 * SystemPackage.IMAGE__BINARY is its int ID 16.
		 */
		EClass IMAGE = SystemPackage.eINSTANCE.getImage();

		EReference IMAGE__BINARY = SystemPackage.eINSTANCE.getImage_Binary();

		EReference IMAGE__SHLIB = SystemPackage.eINSTANCE.getImage_Shlib();

		EReference IMAGE__SYMLINK = SystemPackage.eINSTANCE.getImage_Symlink();

		EReference IMAGE__FIFO = SystemPackage.eINSTANCE.getImage_Fifo();

		EReference IMAGE__DLL = SystemPackage.eINSTANCE.getImage_Dll();

		EReference IMAGE__OTHER_FILE = SystemPackage.eINSTANCE
				.getImage_OtherFile();

		EReference IMAGE__TARGET_DIR = SystemPackage.eINSTANCE
				.getImage_TargetDir();

		EReference IMAGE__HOST_DIR = SystemPackage.eINSTANCE.getImage_HostDir();

		EAttribute IMAGE__KIND = SystemPackage.eINSTANCE.getImage_Kind();

		EReference IMAGE__BOOT_SCRIPT = SystemPackage.eINSTANCE
				.getImage_BootScript();

		EClass SIMPLE_COMMAND = SystemPackage.eINSTANCE.getSimpleCommand();

		EAttribute SIMPLE_COMMAND__NAME = SystemPackage.eINSTANCE
				.getSimpleCommand_Name();

		EAttribute SIMPLE_COMMAND__BACKGROUND = SystemPackage.eINSTANCE
				.getSimpleCommand_Background();

		EReference SIMPLE_COMMAND__ARGUMENT = SystemPackage.eINSTANCE
				.getSimpleCommand_Argument();

		EReference SIMPLE_COMMAND__EXTRA_MODIFIER = SystemPackage.eINSTANCE
				.getSimpleCommand_ExtraModifier();

		EClass PROC = SystemPackage.eINSTANCE.getProc();

		EAttribute PROC__MODULE = SystemPackage.eINSTANCE.getProc_Module();

		EClass ENVIRONMENT_VARIABLE = SystemPackage.eINSTANCE
				.getEnvironmentVariable();

		EAttribute ENVIRONMENT_VARIABLE__NAME = SystemPackage.eINSTANCE
				.getEnvironmentVariable_Name();

		EAttribute ENVIRONMENT_VARIABLE__VALUE = SystemPackage.eINSTANCE
				.getEnvironmentVariable_Value();

		EClass COMMAND = SystemPackage.eINSTANCE.getCommand();

		EReference COMMAND__ENVIRONMENT = SystemPackage.eINSTANCE
				.getCommand_Environment();

		EClass SCRIPT_COMMAND = SystemPackage.eINSTANCE.getScriptCommand();

		EAttribute SCRIPT_COMMAND__PRIORITY = SystemPackage.eINSTANCE
				.getScriptCommand_Priority();

		EAttribute SCRIPT_COMMAND__ARGV0 = SystemPackage.eINSTANCE
				.getScriptCommand_Argv0();

		EAttribute SCRIPT_COMMAND__CPU = SystemPackage.eINSTANCE
				.getScriptCommand_Cpu();

		EAttribute SCRIPT_COMMAND__EXTERNAL = SystemPackage.eINSTANCE
				.getScriptCommand_External();

		EAttribute SCRIPT_COMMAND__SESSION = SystemPackage.eINSTANCE
				.getScriptCommand_Session();

		/**
		 * There is no Literals.ATOM__NAME, FILE__NAME or similar; ELEMENT__NAME and ELEMENT__MODEL
		 * are the only fields for IDs 0 and 1 of the classes numbered from Element.
		 */
		EClass ELEMENT = SystemPackage.eINSTANCE.getElement();

		EAttribute ELEMENT__NAME = SystemPackage.eINSTANCE.getElement_Name();

		EReference ELEMENT__MODEL = SystemPackage.eINSTANCE.getElement_Model();

		EClass CONSTRAINT = SystemPackage.eINSTANCE.getConstraint();

		EReference CONSTRAINT__CONDITION = SystemPackage.eINSTANCE
				.getConstraint_Condition();

		EAttribute CONSTRAINT__NAME = SystemPackage.eINSTANCE
				.getConstraint_Name();

		EReference CONSTRAINT__CONTEXT = SystemPackage.eINSTANCE
				.getConstraint_Context();

		EClass REQUIRES = SystemPackage.eINSTANCE.getRequires();

		EReference REQUIRES__REQUIRED = SystemPackage.eINSTANCE
				.getRequires_Required();

		EReference REQUIRES__REQUIRED_FILTER = SystemPackage.eINSTANCE
				.getRequires_RequiredFilter();

		EClass COMPONENT = SystemPackage.eINSTANCE.getComponent();

		EReference COMPONENT__INSTANCE = SystemPackage.eINSTANCE
				.getComponent_Instance();

		EReference COMPONENT__ATOM = SystemPackage.eINSTANCE.getComponent_Atom();

		EReference COMPONENT__START = SystemPackage.eINSTANCE
				.getComponent_Start();

		EClass PRECLUDES = SystemPackage.eINSTANCE.getPrecludes();

		EReference PRECLUDES__FORBIDDEN = SystemPackage.eINSTANCE
				.getPrecludes_Forbidden();

		EReference PRECLUDES__FORBIDDEN_FILTER = SystemPackage.eINSTANCE
				.getPrecludes_ForbiddenFilter();

		EClass CONDITION = SystemPackage.eINSTANCE.getCondition();

		EReference CONDITION__CONSTRAINT = SystemPackage.eINSTANCE
				.getCondition_Constraint();

		EClass OCL_CONDITION = SystemPackage.eINSTANCE.getOCLCondition();

		EAttribute OCL_CONDITION__BODY = SystemPackage.eINSTANCE
				.getOCLCondition_Body();

		EClass ARGUMENT = SystemPackage.eINSTANCE.getArgument();

		EAttribute ARGUMENT__NAME = SystemPackage.eINSTANCE.getArgument_Name();

		EAttribute ARGUMENT__VALUE = SystemPackage.eINSTANCE
				.getArgument_Value();

		EClass JAVA_CONDITION = SystemPackage.eINSTANCE.getJavaCondition();

		EAttribute JAVA_CONDITION__FACTORY_CLASS = SystemPackage.eINSTANCE
				.getJavaCondition_FactoryClass();

		EClass FILE_PATTERN = SystemPackage.eINSTANCE.getFilePattern();

		EAttribute FILE_PATTERN__PATH = SystemPackage.eINSTANCE
				.getFilePattern_Path();

		EReference FILE_PATTERN__ATTRIBUTE = SystemPackage.eINSTANCE
				.getFilePattern_Attribute();

		EClass COMMAND_PATTERN = SystemPackage.eINSTANCE.getCommandPattern();

		EAttribute COMMAND_PATTERN__COMMAND = SystemPackage.eINSTANCE
				.getCommandPattern_Command();

		EReference COMMAND_PATTERN__ARGUMENT = SystemPackage.eINSTANCE
				.getCommandPattern_Argument();

		EClass ATTRIBUTE_PATTERN = SystemPackage.eINSTANCE
				.getAttributePattern();

		EAttribute ATTRIBUTE_PATTERN__ATTRIBUTE = SystemPackage.eINSTANCE
				.getAttributePattern_Attribute();

		EAttribute ATTRIBUTE_PATTERN__VALUE = SystemPackage.eINSTANCE
				.getAttributePattern_Value();

		EClass ARGUMENT_PATTERN = SystemPackage.eINSTANCE.getArgumentPattern();

		EAttribute ARGUMENT_PATTERN__VALUE = SystemPackage.eINSTANCE
				.getArgumentPattern_Value();

		/**
		 * PATTERN__REFERENCE is Pattern's only field here; LOOP is REPEATABLE__LOOP, and
		 * condition, name and context appear only as CONSTRAINT__ fields.
		 */
		EClass PATTERN = SystemPackage.eINSTANCE.getPattern();

		EReference PATTERN__REFERENCE = SystemPackage.eINSTANCE
				.getPattern_Reference();

		EClass REPETITION = SystemPackage.eINSTANCE.getRepetition();

		EReference REPETITION__TARGET_FEATURE = SystemPackage.eINSTANCE
				.getRepetition_TargetFeature();

		EAttribute REPETITION__ITERATOR = SystemPackage.eINSTANCE
				.getRepetition_Iterator();

		EClass REPEATABLE = SystemPackage.eINSTANCE.getRepeatable();

		EReference REPEATABLE__LOOP = SystemPackage.eINSTANCE
				.getRepeatable_Loop();

		EClass EFS_IMAGE = SystemPackage.eINSTANCE.getEFSImage();

		EAttribute EFS_IMAGE__MOUNT_POINT = SystemPackage.eINSTANCE
				.getEFSImage_MountPoint();

		EAttribute EFS_IMAGE__BLOCK_SIZE = SystemPackage.eINSTANCE
				.getEFSImage_BlockSize();

		EAttribute EFS_IMAGE__SPARE_BLOCKS = SystemPackage.eINSTANCE
				.getEFSImage_SpareBlocks();

		EAttribute EFS_IMAGE__MIN_SIZE = SystemPackage.eINSTANCE
				.getEFSImage_MinSize();

		EAttribute EFS_IMAGE__MAX_SIZE = SystemPackage.eINSTANCE
				.getEFSImage_MaxSize();

		/**
		 * IFS_IMAGE__IMAGE is an EAttribute of IFSImage, while IMAGE above is an EClass; the
		 * shared word in their names links them in nothing else.
		 */
		EClass IFS_IMAGE = SystemPackage.eINSTANCE.getIFSImage();

		EAttribute IFS_IMAGE__IMAGE = SystemPackage.eINSTANCE
				.getIFSImage_Image();

		EAttribute IFS_IMAGE__RAM = SystemPackage.eINSTANCE.getIFSImage_Ram();

		EAttribute IFS_IMAGE__CPU = SystemPackage.eINSTANCE.getIFSImage_Cpu();

		EAttribute IFS_IMAGE__BOOT_FILE_NAME = SystemPackage.eINSTANCE
				.getIFSImage_BootFileName();

		EAttribute IFS_IMAGE__FILTER_ARG = SystemPackage.eINSTANCE
				.getIFSImage_FilterArg();

		EReference IFS_IMAGE__BOOTSTRAP = SystemPackage.eINSTANCE
				.getIFSImage_Bootstrap();

		EClass ETFS_IMAGE = SystemPackage.eINSTANCE.getETFSImage();

		EAttribute ETFS_IMAGE__BLOCK_SIZE = SystemPackage.eINSTANCE
				.getETFSImage_BlockSize();

		EAttribute ETFS_IMAGE__BLOCKS = SystemPackage.eINSTANCE
				.getETFSImage_Blocks();

		EAttribute ETFS_IMAGE__CLUSTER_SIZE = SystemPackage.eINSTANCE
				.getETFSImage_ClusterSize();

		EClass IMAGE_PROCESS = SystemPackage.eINSTANCE.getImageProcess();

		/**
		 * The field keeps the int constant's name MOUNT_IF_SES, while its getter is spelled
		 * getImageProcess_MountIFSes.
		 */
		EAttribute IMAGE_PROCESS__MOUNT_IF_SES = SystemPackage.eINSTANCE
				.getImageProcess_MountIFSes();

		EReference IMAGE_PROCESS__PHASE = SystemPackage.eINSTANCE
				.getImageProcess_Phase();

		EClass SOURCE_BUILD_FILE = SystemPackage.eINSTANCE
				.getSourceBuildFile();

		EReference SOURCE_BUILD_FILE__RESOLVED_IMAGE = SystemPackage.eINSTANCE
				.getSourceBuildFile_ResolvedImage();

		EClass SOURCE_FILE = SystemPackage.eINSTANCE.getSourceFile();

		EAttribute SOURCE_FILE__PATH = SystemPackage.eINSTANCE
				.getSourceFile_Path();

		EClass PROCESS_STEP = SystemPackage.eINSTANCE.getProcessStep();

		EAttribute PROCESS_STEP__TOOL = SystemPackage.eINSTANCE
				.getProcessStep_Tool();

		EReference PROCESS_STEP__OUTPUT_FILE = SystemPackage.eINSTANCE
				.getProcessStep_OutputFile();

		EReference PROCESS_STEP__EXTRA_ARGUMENT = SystemPackage.eINSTANCE
				.getProcessStep_ExtraArgument();

		EReference PROCESS_STEP__SOURCE_FILE = SystemPackage.eINSTANCE
				.getProcessStep_SourceFile();

		EClass OBJCOPY = SystemPackage.eINSTANCE.getObjcopy();

		EReference OBJCOPY__INPUT_FILE = SystemPackage.eINSTANCE
				.getObjcopy_InputFile();

		EAttribute OBJCOPY__INPUT_FORMAT = SystemPackage.eINSTANCE
				.getObjcopy_InputFormat();

		EAttribute OBJCOPY__OUTPUT_FORMAT = SystemPackage.eINSTANCE
				.getObjcopy_OutputFormat();

		EAttribute OBJCOPY__REMOVE_SECTION = SystemPackage.eINSTANCE
				.getObjcopy_RemoveSection();

		EAttribute OBJCOPY__STRIP_SYMBOLS = SystemPackage.eINSTANCE
				.getObjcopy_StripSymbols();

		EAttribute OBJCOPY__CPU_ARCH = SystemPackage.eINSTANCE
				.getObjcopy_CpuArch();

		EClass MKREC = SystemPackage.eINSTANCE.getMkrec();

		/**
		 * As with the getters, the input file of Objcopy, Mkrec and Mkimage is an EReference
		 * field, while their other settings are EAttribute fields.
		 */
		EReference MKREC__INPUT_FILE = SystemPackage.eINSTANCE
				.getMkrec_InputFile();

		EAttribute MKREC__FORMAT = SystemPackage.eINSTANCE.getMkrec_Format();

		EAttribute MKREC__OFFSET = SystemPackage.eINSTANCE.getMkrec_Offset();

		EAttribute MKREC__SIZE = SystemPackage.eINSTANCE.getMkrec_Size();

		EAttribute MKREC__SUPPRESS_RESET_VECTOR = SystemPackage.eINSTANCE
				.getMkrec_SuppressResetVector();

		EClass MKIMAGE = SystemPackage.eINSTANCE.getMkimage();

		EAttribute MKIMAGE__BLOCK_SIZE = SystemPackage.eINSTANCE
				.getMkimage_BlockSize();

		EReference MKIMAGE__INPUT_FILE = SystemPackage.eINSTANCE
				.getMkimage_InputFile();

		EAttribute MKIMAGE__CAT = SystemPackage.eINSTANCE.getMkimage_Cat();

		EClass CLEANUP = SystemPackage.eINSTANCE.getCleanup();

		EReference CLEANUP__FILE = SystemPackage.eINSTANCE.getCleanup_File();

		EClass MKXFS = SystemPackage.eINSTANCE.getMkxfs();

		EAttribute MKXFS__KIND = SystemPackage.eINSTANCE.getMkxfs_Kind();

		EAttribute MKXFS__ROOT_DIR = SystemPackage.eINSTANCE
				.getMkxfs_RootDir();

		EAttribute MKXFS__STRIP_TIMESTAMPS = SystemPackage.eINSTANCE
				.getMkxfs_StripTimestamps();

		EAttribute MKXFS__VERBOSITY = SystemPackage.eINSTANCE
				.getMkxfs_Verbosity();

		EReference MKXFS__BUILD_FILE = SystemPackage.eINSTANCE
				.getMkxfs_BuildFile();

		EAttribute MKXFS__FILESYSTEM = SystemPackage.eINSTANCE
				.getMkxfs_Filesystem();

		EAttribute MKXFS__MOUNT_POINT = SystemPackage.eINSTANCE
				.getMkxfs_MountPoint();

		EClass PROCESS_PHASE = SystemPackage.eINSTANCE.getProcessPhase();

		EReference PROCESS_PHASE__STEP = SystemPackage.eINSTANCE
				.getProcessPhase_Step();

		EAttribute PROCESS_PHASE__NAME = SystemPackage.eINSTANCE
				.getProcessPhase_Name();

		EAttribute PROCESS_PHASE__KIND = SystemPackage.eINSTANCE
				.getProcessPhase_Kind();

		/**
		 * The four EEnum fields come from the enum getters; enum values are read from these
		 * objects, not from any int ID.
		 */
		EEnum TIMESTAMP_STRIP_KIND = SystemPackage.eINSTANCE
				.getTimestampStripKind();

		EEnum RECORD_FORMAT_KIND = SystemPackage.eINSTANCE
				.getRecordFormatKind();

		EEnum SYMBOL_STRIP_KIND = SystemPackage.eINSTANCE.getSymbolStripKind();

		EEnum PROCESS_PHASE_KIND = SystemPackage.eINSTANCE
				.getProcessPhaseKind();

		/**
		 * FILE follows the enums here because getFile sits after the enum getters; its int ID is
		 * still 1.
		 */
		EClass FILE = SystemPackage.eINSTANCE.getFile();

		EAttribute FILE__TARGET_PATH = SystemPackage.eINSTANCE
				.getFile_TargetPath();

		EAttribute FILE__SOURCE_PATH = SystemPackage.eINSTANCE
				.getFile_SourcePath();

		EAttribute FILE__BINARY = SystemPackage.eINSTANCE.getFile_Binary();

		EAttribute FILE__CONTENTS = SystemPackage.eINSTANCE.getFile_Contents();

		EAttribute FILE__TYPE = SystemPackage.eINSTANCE.getFile_Type();

		EReference FILE__COMMAND = SystemPackage.eINSTANCE.getFile_Command();

		EReference FILE__IMAGE = SystemPackage.eINSTANCE.getFile_Image();

		EClass NAMED_VALUE = SystemPackage.eINSTANCE.getNamedValue();

		EAttribute NAMED_VALUE__NAME = SystemPackage.eINSTANCE
				.getNamedValue_Name();

		EAttribute NAMED_VALUE__VALUE = SystemPackage.eINSTANCE
				.getNamedValue_Value();

		/**
		 * Atom's fields start at ATOM__SEARCH; its name and model are ELEMENT__NAME and
		 * ELEMENT__MODEL.
		 */
		EClass ATOM = SystemPackage.eINSTANCE.getAtom();

		EAttribute ATOM__SEARCH = SystemPackage.eINSTANCE.getAtom_Search();

		EAttribute ATOM__OPTIONAL = SystemPackage.eINSTANCE.getAtom_Optional();

		EAttribute ATOM__RAW = SystemPackage.eINSTANCE.getAtom_Raw();

		EAttribute ATOM__CODE = SystemPackage.eINSTANCE.getAtom_Code();

		EAttribute ATOM__DATA = SystemPackage.eINSTANCE.getAtom_Data();

		EAttribute ATOM__PERMISSIONS = SystemPackage.eINSTANCE
				.getAtom_Permissions();

		EAttribute ATOM__UID = SystemPackage.eINSTANCE.getAtom_Uid();

		EAttribute ATOM__GID = SystemPackage.eINSTANCE.getAtom_Gid();

		EAttribute ATOM__DIR_PERMISSIONS = SystemPackage.eINSTANCE
				.getAtom_DirPermissions();

		EAttribute ATOM__FOLLOW_LINK = SystemPackage.eINSTANCE
				.getAtom_FollowLink();

		EAttribute ATOM__FILTER = SystemPackage.eINSTANCE.getAtom_Filter();

		EAttribute ATOM__COMPRESSION = SystemPackage.eINSTANCE
				.getAtom_Compression();

		EAttribute ATOM__SCRIPT = SystemPackage.eINSTANCE.getAtom_Script();

		EReference ATOM__EXTRA_ATTRIBUTE = SystemPackage.eINSTANCE
				.getAtom_ExtraAttribute();

		EClass DEFAULTS = SystemPackage.eINSTANCE.getDefaults();

		EAttribute DEFAULTS__AUTOLINK = SystemPackage.eINSTANCE
				.getDefaults_Autolink();

		EAttribute DEFAULTS__BIGENDIAN = SystemPackage.eINSTANCE
				.getDefaults_Bigendian();

		EAttribute DEFAULTS__CD = SystemPackage.eINSTANCE.getDefaults_Cd();

		EAttribute DEFAULTS__KEEP_LINKED = SystemPackage.eINSTANCE
				.getDefaults_KeepLinked();

		EAttribute DEFAULTS__LINKER = SystemPackage.eINSTANCE
				.getDefaults_Linker();

		EAttribute DEFAULTS__PAGE_ALIGN = SystemPackage.eINSTANCE
				.getDefaults_PageAlign();

		/**
		 * Last field. All Literals fields are set during the single initialization of Literals,
		 * and each new feature needs its int ID, getter and Literals field added in step.
		 */
		EAttribute DEFAULTS__PREFIX = SystemPackage.eINSTANCE
				.getDefaults_Prefix();
	}
}
