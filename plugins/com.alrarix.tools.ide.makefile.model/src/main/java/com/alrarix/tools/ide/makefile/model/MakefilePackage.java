/*
 * Declares the ids and meta objects of the makefile model: one classifier id per class or data
 * type, and per class a feature id for each feature plus a feature count. A subclass keeps its
 * inherited features at the parent's ids and numbers its own from the parent's feature count, so a
 * feature id is valid for every subtype of the class that declares it. The Literals interface
 * reads each meta object once from eINSTANCE, which MakefilePackageImpl.init() supplies.
 * CommandLineImpl dispatches its reflective accessors on the COMMAND_LINE ids.
 */
package com.alrarix.tools.ide.makefile.model;

import com.alrarix.tools.ide.makefile.model.impl.MakefilePackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The package of the makefile model: classifier and feature ids, and the meta objects of the
 * model under {@link Literals}.
 */
public interface MakefilePackage extends EPackage {
	String eNAME = "makefile"; //$NON-NLS-1$
	/**
	 * Serialized models name their package by this namespace URI, so changing it changes which
	 * package existing model files are read against.
	 */
	String eNS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/Makefile"; //$NON-NLS-1$
	String eNS_PREFIX = "makefile"; //$NON-NLS-1$
	/**
	 * Set when this interface is first initialized; the Literals constants below are read from
	 * this instance.
	 */
	MakefilePackage eINSTANCE = MakefilePackageImpl.init();

	/**
	 * Classifier ids run from 0 to 13 with no gaps or repeats, while feature ids restart at 0 in
	 * each class; each FEATURE_COUNT counts inherited features too.
	 */
	int MAKEFILE_MODEL = 0;
	int MAKEFILE_MODEL__DEFINITION = 0;
	int MAKEFILE_MODEL__URI = 1;
	int MAKEFILE_MODEL__SCRIPT = 2;
	int MAKEFILE_MODEL_FEATURE_COUNT = 3;

	int SHELL_SCRIPT = 1;
	int SHELL_SCRIPT__URI = 0;
	int SHELL_SCRIPT__INVOKING_MAKEFILE = 1;
	int SHELL_SCRIPT__COMMAND = 2;
	int SHELL_SCRIPT_FEATURE_COUNT = 3;

	int DEFINITION = 2;
	int DEFINITION__MAKEFILE = 0;
	int DEFINITION_FEATURE_COUNT = 1;

	int VARIABLE_DEF = 3;
	/**
	 * VARIABLE_DEF keeps the inherited makefile feature at 0 and continues from
	 * DEFINITION_FEATURE_COUNT, which is 1: value 1, name 2, assignment 3, count 4.
	 */
	int VARIABLE_DEF__MAKEFILE = DEFINITION__MAKEFILE;
	int VARIABLE_DEF__VALUE = DEFINITION_FEATURE_COUNT + 0;
	int VARIABLE_DEF__NAME = DEFINITION_FEATURE_COUNT + 1;
	int VARIABLE_DEF__ASSIGNMENT = DEFINITION_FEATURE_COUNT + 2;
	int VARIABLE_DEF_FEATURE_COUNT = DEFINITION_FEATURE_COUNT + 3;

	int MACRO_DEF = 4;
	int MACRO_DEF__MAKEFILE = DEFINITION__MAKEFILE;
	int MACRO_DEF__LINE = DEFINITION_FEATURE_COUNT + 0;
	int MACRO_DEF__NAME = DEFINITION_FEATURE_COUNT + 1;
	int MACRO_DEF_FEATURE_COUNT = DEFINITION_FEATURE_COUNT + 2;

	int RULE = 5;
	/**
	 * makefile 0, command 1, target 2, depend 3, count 4.
	 */
	int RULE__MAKEFILE = DEFINITION__MAKEFILE;
	int RULE__COMMAND = DEFINITION_FEATURE_COUNT + 0;
	int RULE__TARGET = DEFINITION_FEATURE_COUNT + 1;
	int RULE__DEPEND = DEFINITION_FEATURE_COUNT + 2;
	int RULE_FEATURE_COUNT = DEFINITION_FEATURE_COUNT + 3;

	int STRING_PART = 7;
	/**
	 * STRING_PART declares no features, so classes built on it start their own features at 0.
	 */
	int STRING_PART_FEATURE_COUNT = 0;

	/**
	 * Classifier id 11 is higher than the ids of COMMAND_LINE, VARIABLE_CALL and FUNCTION_CALL,
	 * which extend it, so classifier ids do not follow the inheritance order; only feature ids do.
	 */
	int COMPOSITE_STRING = 11;
	int COMPOSITE_STRING__PART = STRING_PART_FEATURE_COUNT + 0;
	int COMPOSITE_STRING_FEATURE_COUNT = STRING_PART_FEATURE_COUNT + 1;

	int COMMAND_LINE = 6;
	/**
	 * part keeps id 0, then rule 1, suppressEcho 2, ignoreError 3, command 4, argument 5,
	 * shellScriptCall 6, calledScript 7, script 8, giving a count of 9.
	 */
	int COMMAND_LINE__PART = COMPOSITE_STRING__PART;
	int COMMAND_LINE__RULE = COMPOSITE_STRING_FEATURE_COUNT + 0;
	int COMMAND_LINE__SUPPRESS_ECHO = COMPOSITE_STRING_FEATURE_COUNT + 1;
	int COMMAND_LINE__IGNORE_ERROR = COMPOSITE_STRING_FEATURE_COUNT + 2;
	int COMMAND_LINE__COMMAND = COMPOSITE_STRING_FEATURE_COUNT + 3;
	int COMMAND_LINE__ARGUMENT = COMPOSITE_STRING_FEATURE_COUNT + 4;
	int COMMAND_LINE__SHELL_SCRIPT_CALL = COMPOSITE_STRING_FEATURE_COUNT + 5;
	int COMMAND_LINE__CALLED_SCRIPT = COMPOSITE_STRING_FEATURE_COUNT + 6;
	int COMMAND_LINE__SCRIPT = COMPOSITE_STRING_FEATURE_COUNT + 7;
	int COMMAND_LINE_FEATURE_COUNT = COMPOSITE_STRING_FEATURE_COUNT + 8;

	int LITERAL_PART = 8;
	/**
	 * LiteralPart extends only StringPart, so its text feature gets id 0 and the count is 1.
	 */
	int LITERAL_PART__TEXT = STRING_PART_FEATURE_COUNT + 0;
	int LITERAL_PART_FEATURE_COUNT = STRING_PART_FEATURE_COUNT + 1;

	int VARIABLE_CALL = 9;
	/**
	 * part 0 and name 1, count 2.
	 */
	int VARIABLE_CALL__PART = COMPOSITE_STRING__PART;
	int VARIABLE_CALL__NAME = COMPOSITE_STRING_FEATURE_COUNT + 0;
	int VARIABLE_CALL_FEATURE_COUNT = COMPOSITE_STRING_FEATURE_COUNT + 1;

	int FUNCTION_CALL = 10;
	/**
	 * part 0, name 1, argument 2, count 3.
	 */
	int FUNCTION_CALL__PART = COMPOSITE_STRING__PART;
	int FUNCTION_CALL__NAME = COMPOSITE_STRING_FEATURE_COUNT + 0;
	int FUNCTION_CALL__ARGUMENT = COMPOSITE_STRING_FEATURE_COUNT + 1;
	int FUNCTION_CALL_FEATURE_COUNT = COMPOSITE_STRING_FEATURE_COUNT + 2;

	/**
	 * These two ids are data types, the AssignmentKind enum and URI, so they have no features.
	 */
	int ASSIGNMENT_KIND = 12;
	int URI = 13;

	/**
	 * One getter per classifier and per feature, named Class_Feature; features that hold model
	 * objects are EReference, while flags, names, text, URIs and the assignment kind are
	 * EAttribute.
	 */
	EClass getMakefileModel();
	EReference getMakefileModel_Definition();
	EAttribute getMakefileModel_Uri();
	EReference getMakefileModel_Script();
	EClass getShellScript();
	EAttribute getShellScript_Uri();
	EReference getShellScript_InvokingMakefile();
	EReference getShellScript_Command();
	EClass getDefinition();
	EReference getDefinition_Makefile();
	EClass getVariableDef();
	EReference getVariableDef_Value();
	EAttribute getVariableDef_Name();
	EAttribute getVariableDef_Assignment();
	EClass getMacroDef();
	EReference getMacroDef_Line();
	EAttribute getMacroDef_Name();
	EClass getRule();
	EReference getRule_Command();
	EReference getRule_Target();
	EReference getRule_Depend();
	EClass getCommandLine();
	EReference getCommandLine_Rule();
	EAttribute getCommandLine_SuppressEcho();
	EAttribute getCommandLine_IgnoreError();
	EReference getCommandLine_Command();
	EReference getCommandLine_Argument();
	EAttribute getCommandLine_ShellScriptCall();
	EReference getCommandLine_CalledScript();
	EReference getCommandLine_Script();
	EClass getStringPart();
	EClass getLiteralPart();
	EAttribute getLiteralPart_Text();
	EClass getVariableCall();
	EReference getVariableCall_Name();
	EClass getFunctionCall();
	EReference getFunctionCall_Name();
	EReference getFunctionCall_Argument();
	EClass getCompositeString();
	EReference getCompositeString_Part();
	EEnum getAssignmentKind();
	EDataType getURI();
	MakefileFactory getMakefileFactory();

	/**
	 * The meta objects of the model, for use in switch statements and feature lookups.
	 */
	interface Literals {
		/**
		 * Each constant is fetched from eINSTANCE once, when Literals is first used, so code can
		 * compare a class or feature against it without calling the package getters again.
		 */
		EClass MAKEFILE_MODEL = eINSTANCE.getMakefileModel();
		EReference MAKEFILE_MODEL__DEFINITION = eINSTANCE.getMakefileModel_Definition();
		EAttribute MAKEFILE_MODEL__URI = eINSTANCE.getMakefileModel_Uri();
		EReference MAKEFILE_MODEL__SCRIPT = eINSTANCE.getMakefileModel_Script();
		EClass SHELL_SCRIPT = eINSTANCE.getShellScript();
		EAttribute SHELL_SCRIPT__URI = eINSTANCE.getShellScript_Uri();
		EReference SHELL_SCRIPT__INVOKING_MAKEFILE = eINSTANCE.getShellScript_InvokingMakefile();
		EReference SHELL_SCRIPT__COMMAND = eINSTANCE.getShellScript_Command();
		EClass DEFINITION = eINSTANCE.getDefinition();
		EReference DEFINITION__MAKEFILE = eINSTANCE.getDefinition_Makefile();
		EClass VARIABLE_DEF = eINSTANCE.getVariableDef();
		EReference VARIABLE_DEF__VALUE = eINSTANCE.getVariableDef_Value();
		EAttribute VARIABLE_DEF__NAME = eINSTANCE.getVariableDef_Name();
		EAttribute VARIABLE_DEF__ASSIGNMENT = eINSTANCE.getVariableDef_Assignment();
		EClass MACRO_DEF = eINSTANCE.getMacroDef();
		EReference MACRO_DEF__LINE = eINSTANCE.getMacroDef_Line();
		EAttribute MACRO_DEF__NAME = eINSTANCE.getMacroDef_Name();
		EClass RULE = eINSTANCE.getRule();
		EReference RULE__COMMAND = eINSTANCE.getRule_Command();
		EReference RULE__TARGET = eINSTANCE.getRule_Target();
		EReference RULE__DEPEND = eINSTANCE.getRule_Depend();
		EClass COMMAND_LINE = eINSTANCE.getCommandLine();
		EReference COMMAND_LINE__RULE = eINSTANCE.getCommandLine_Rule();
		EAttribute COMMAND_LINE__SUPPRESS_ECHO = eINSTANCE.getCommandLine_SuppressEcho();
		EAttribute COMMAND_LINE__IGNORE_ERROR = eINSTANCE.getCommandLine_IgnoreError();
		EReference COMMAND_LINE__COMMAND = eINSTANCE.getCommandLine_Command();
		EReference COMMAND_LINE__ARGUMENT = eINSTANCE.getCommandLine_Argument();
		EAttribute COMMAND_LINE__SHELL_SCRIPT_CALL = eINSTANCE.getCommandLine_ShellScriptCall();
		EReference COMMAND_LINE__CALLED_SCRIPT = eINSTANCE.getCommandLine_CalledScript();
		EReference COMMAND_LINE__SCRIPT = eINSTANCE.getCommandLine_Script();
		EClass STRING_PART = eINSTANCE.getStringPart();
		EClass LITERAL_PART = eINSTANCE.getLiteralPart();
		EAttribute LITERAL_PART__TEXT = eINSTANCE.getLiteralPart_Text();
		EClass VARIABLE_CALL = eINSTANCE.getVariableCall();
		EReference VARIABLE_CALL__NAME = eINSTANCE.getVariableCall_Name();
		EClass FUNCTION_CALL = eINSTANCE.getFunctionCall();
		EReference FUNCTION_CALL__NAME = eINSTANCE.getFunctionCall_Name();
		EReference FUNCTION_CALL__ARGUMENT = eINSTANCE.getFunctionCall_Argument();
		EClass COMPOSITE_STRING = eINSTANCE.getCompositeString();
		EReference COMPOSITE_STRING__PART = eINSTANCE.getCompositeString_Part();
		/**
		 * The URI constant here is an EDataType, not the EMF URI class that other files import
		 * under the same simple name.
		 */
		EEnum ASSIGNMENT_KIND = eINSTANCE.getAssignmentKind();
		EDataType URI = eINSTANCE.getURI();
	}
} //MakefilePackage
