/*
 * Builds and registers the Ecore metadata for the makefile model: its classes, their attributes
 * and references, their operations, one enum and a URI data type. init() gets the single package
 * instance and runs createPackageContents, which makes each EClass and its features in a fixed
 * order. It then runs initializePackageContents, which sets supertypes, types, bounds, opposites
 * and flags, freezes the result and puts it in the global package registry. The feature getters
 * read features by their position in each class's feature list, so they depend on the order of the
 * create calls. The EClass fields filled by the create step are shared by every later step and
 * getter.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.AssignmentKind;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.Definition;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileFactory;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.StringPart;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Holds one metadata field per model type. Each field stays null until createPackageContents runs,
 * so a getter called before then returns null.
 */
public class MakefilePackageImpl extends EPackageImpl implements MakefilePackage {
	private EClass makefileModelEClass = null;
	private EClass shellScriptEClass = null;
	private EClass definitionEClass = null;
	private EClass variableDefEClass = null;
	private EClass macroDefEClass = null;
	private EClass ruleEClass = null;
	private EClass commandLineEClass = null;
	private EClass stringPartEClass = null;
	private EClass literalPartEClass = null;
	private EClass variableCallEClass = null;
	private EClass functionCallEClass = null;
	private EClass compositeStringEClass = null;
	private EEnum assignmentKindEEnum = null;
	private EDataType uriEDataType = null;
	/**
	 * Private, so the only way to get an instance is through init(). The namespace URI and the
	 * factory singleton are handed to EPackageImpl here.
	 */
	private MakefilePackageImpl() {
		super(eNS_URI, MakefileFactory.eINSTANCE);
	}
	/**
	 * Static, so it covers the whole class loader rather than one instance. Once it is true,
	 * init() skips building and answers from the registry.
	 */
	private static boolean isInited = false;
	public static MakefilePackage init() {
		if (isInited)
			return (MakefilePackage)EPackage.Registry.INSTANCE.getEPackage(MakefilePackage.eNS_URI);
		// Reuses whatever is registered under the namespace URI if it is already of this class,
		// and otherwise constructs a new instance. Any other kind of registry entry for that URI
		// is overwritten by the put at the end.
		MakefilePackageImpl theMakefilePackage = (MakefilePackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof MakefilePackageImpl
				? EPackage.Registry.INSTANCE.get(eNS_URI) : new MakefilePackageImpl());
		isInited = true;
		// Creation must come before initialization, because initializePackageContents dereferences
		// the EClass fields and feature lists that createPackageContents fills.
		theMakefilePackage.createPackageContents();
		theMakefilePackage.initializePackageContents();
		// The package is frozen after it is fully initialized, and the registry entry comes last,
		// so it is published under its namespace URI only once it is complete.
		theMakefilePackage.freeze();
		EPackage.Registry.INSTANCE.put(MakefilePackage.eNS_URI, theMakefilePackage);
		return theMakefilePackage;
	}
	
	public EClass getMakefileModel() {
		return makefileModelEClass;
	}

	
	/**
	 * Index 0 matches because the definition reference is the first feature created for
	 * MakefileModel. Reordering those create calls without changing these indices would make the
	 * casts fail or return the wrong feature.
	 */
	public EReference getMakefileModel_Definition() {
		return (EReference)makefileModelEClass.getEStructuralFeatures().get(0);
	}

	
	public EAttribute getMakefileModel_Uri() {
		return (EAttribute)makefileModelEClass.getEStructuralFeatures().get(1);
	}

	
	public EReference getMakefileModel_Script() {
		return (EReference)makefileModelEClass.getEStructuralFeatures().get(2);
	}

	
	public EClass getShellScript() {
		return shellScriptEClass;
	}

	
	/**
	 * ShellScript's features were created as uri, invokingMakefile, command, which gives them
	 * indices 0, 1 and 2.
	 */
	public EAttribute getShellScript_Uri() {
		return (EAttribute)shellScriptEClass.getEStructuralFeatures().get(0);
	}

	
	public EReference getShellScript_InvokingMakefile() {
		return (EReference)shellScriptEClass.getEStructuralFeatures().get(1);
	}

	
	public EReference getShellScript_Command() {
		return (EReference)shellScriptEClass.getEStructuralFeatures().get(2);
	}

	
	public EClass getDefinition() {
		return definitionEClass;
	}

	
	public EReference getDefinition_Makefile() {
		return (EReference)definitionEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getVariableDef() {
		return variableDefEClass;
	}

	
	public EReference getVariableDef_Value() {
		return (EReference)variableDefEClass.getEStructuralFeatures().get(0);
	}

	
	public EAttribute getVariableDef_Name() {
		return (EAttribute)variableDefEClass.getEStructuralFeatures().get(1);
	}

	
	public EAttribute getVariableDef_Assignment() {
		return (EAttribute)variableDefEClass.getEStructuralFeatures().get(2);
	}

	
	public EClass getMacroDef() {
		return macroDefEClass;
	}

	
	public EReference getMacroDef_Line() {
		return (EReference)macroDefEClass.getEStructuralFeatures().get(0);
	}

	
	public EAttribute getMacroDef_Name() {
		return (EAttribute)macroDefEClass.getEStructuralFeatures().get(1);
	}

	
	public EClass getRule() {
		return ruleEClass;
	}

	
	/**
	 * Rule's features were created as command, target, depend. So target sits at index 1 and
	 * depend at 2, even though the getter for command appears after them here.
	 */
	public EReference getRule_Target() {
		return (EReference)ruleEClass.getEStructuralFeatures().get(1);
	}

	
	public EReference getRule_Depend() {
		return (EReference)ruleEClass.getEStructuralFeatures().get(2);
	}

	
	public EReference getRule_Command() {
		return (EReference)ruleEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getCommandLine() {
		return commandLineEClass;
	}

	
	/**
	 * CommandLine's eight features are indexed in creation order: rule 0, suppressEcho 1,
	 * ignoreError 2, command 3, argument 4, shellScriptCall 5, calledScript 6, script 7.
	 */
	public EReference getCommandLine_Rule() {
		return (EReference)commandLineEClass.getEStructuralFeatures().get(0);
	}

	
	public EAttribute getCommandLine_SuppressEcho() {
		return (EAttribute)commandLineEClass.getEStructuralFeatures().get(1);
	}

	
	public EAttribute getCommandLine_IgnoreError() {
		return (EAttribute)commandLineEClass.getEStructuralFeatures().get(2);
	}

	
	public EReference getCommandLine_Command() {
		return (EReference)commandLineEClass.getEStructuralFeatures().get(3);
	}

	
	public EReference getCommandLine_Argument() {
		return (EReference)commandLineEClass.getEStructuralFeatures().get(4);
	}

	
	public EAttribute getCommandLine_ShellScriptCall() {
		return (EAttribute)commandLineEClass.getEStructuralFeatures().get(5);
	}

	
	public EReference getCommandLine_CalledScript() {
		return (EReference)commandLineEClass.getEStructuralFeatures().get(6);
	}

	
	public EReference getCommandLine_Script() {
		return (EReference)commandLineEClass.getEStructuralFeatures().get(7);
	}

	
	public EClass getStringPart() {
		return stringPartEClass;
	}

	
	public EClass getLiteralPart() {
		return literalPartEClass;
	}

	
	public EAttribute getLiteralPart_Text() {
		return (EAttribute)literalPartEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getVariableCall() {
		return variableCallEClass;
	}

	
	public EReference getVariableCall_Name() {
		return (EReference)variableCallEClass.getEStructuralFeatures().get(0);
	}

	
	public EClass getFunctionCall() {
		return functionCallEClass;
	}

	
	public EReference getFunctionCall_Name() {
		return (EReference)functionCallEClass.getEStructuralFeatures().get(0);
	}

	
	public EReference getFunctionCall_Argument() {
		return (EReference)functionCallEClass.getEStructuralFeatures().get(1);
	}

	
	public EClass getCompositeString() {
		return compositeStringEClass;
	}

	
	public EReference getCompositeString_Part() {
		return (EReference)compositeStringEClass.getEStructuralFeatures().get(0);
	}

	
	public EEnum getAssignmentKind() {
		return assignmentKindEEnum;
	}

	
	public EDataType getURI() {
		return uriEDataType;
	}

	
	/**
	 * The cast relies on the factory instance being a MakefileFactory, which is what the
	 * constructor installs.
	 */
	public MakefileFactory getMakefileFactory() {
		return (MakefileFactory)getEFactoryInstance();
	}

	/**
	 * Guards against building the classes twice. A second call returns at once and keeps the first
	 * set of EClass objects.
	 */
	private boolean isCreated = false;
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		// Each create call appends to the current class's feature list, so the order of the calls
		// below is the index order the getters use.
		makefileModelEClass = createEClass(MAKEFILE_MODEL);
		createEReference(makefileModelEClass, MAKEFILE_MODEL__DEFINITION);
		createEAttribute(makefileModelEClass, MAKEFILE_MODEL__URI);
		createEReference(makefileModelEClass, MAKEFILE_MODEL__SCRIPT);

		shellScriptEClass = createEClass(SHELL_SCRIPT);
		createEAttribute(shellScriptEClass, SHELL_SCRIPT__URI);
		createEReference(shellScriptEClass, SHELL_SCRIPT__INVOKING_MAKEFILE);
		createEReference(shellScriptEClass, SHELL_SCRIPT__COMMAND);

		definitionEClass = createEClass(DEFINITION);
		createEReference(definitionEClass, DEFINITION__MAKEFILE);

		variableDefEClass = createEClass(VARIABLE_DEF);
		createEReference(variableDefEClass, VARIABLE_DEF__VALUE);
		createEAttribute(variableDefEClass, VARIABLE_DEF__NAME);
		createEAttribute(variableDefEClass, VARIABLE_DEF__ASSIGNMENT);

		macroDefEClass = createEClass(MACRO_DEF);
		createEReference(macroDefEClass, MACRO_DEF__LINE);
		createEAttribute(macroDefEClass, MACRO_DEF__NAME);

		ruleEClass = createEClass(RULE);
		// Command is created before target and depend, which gives it index 0.
		createEReference(ruleEClass, RULE__COMMAND);
		createEReference(ruleEClass, RULE__TARGET);
		createEReference(ruleEClass, RULE__DEPEND);

		// The call order here fixes the eight indices the CommandLine getters rely on.
		commandLineEClass = createEClass(COMMAND_LINE);
		createEReference(commandLineEClass, COMMAND_LINE__RULE);
		createEAttribute(commandLineEClass, COMMAND_LINE__SUPPRESS_ECHO);
		createEAttribute(commandLineEClass, COMMAND_LINE__IGNORE_ERROR);
		createEReference(commandLineEClass, COMMAND_LINE__COMMAND);
		createEReference(commandLineEClass, COMMAND_LINE__ARGUMENT);
		createEAttribute(commandLineEClass, COMMAND_LINE__SHELL_SCRIPT_CALL);
		createEReference(commandLineEClass, COMMAND_LINE__CALLED_SCRIPT);
		createEReference(commandLineEClass, COMMAND_LINE__SCRIPT);

		// StringPart gets no features of its own. It becomes the root of the string types only
		// when supertypes are set during initialization.
		stringPartEClass = createEClass(STRING_PART);

		literalPartEClass = createEClass(LITERAL_PART);
		createEAttribute(literalPartEClass, LITERAL_PART__TEXT);

		variableCallEClass = createEClass(VARIABLE_CALL);
		createEReference(variableCallEClass, VARIABLE_CALL__NAME);

		functionCallEClass = createEClass(FUNCTION_CALL);
		createEReference(functionCallEClass, FUNCTION_CALL__NAME);
		createEReference(functionCallEClass, FUNCTION_CALL__ARGUMENT);

		compositeStringEClass = createEClass(COMPOSITE_STRING);
		createEReference(compositeStringEClass, COMPOSITE_STRING__PART);

		// Only the empty enum is made here; its literals are added during initialization.
		assignmentKindEEnum = createEEnum(ASSIGNMENT_KIND);

		// Only an empty data type is made here; it is bound to a Java class during initialization.
		uriEDataType = createEDataType(URI);
	}
	/**
	 * Makes initialization run once, matching the guard on the create step.
	 */
	private boolean isInitialized = false;
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Reused for each operation, so that operation's parameters can be attached right after
		// it.
		EOperation op;
		// Supertypes are set before any class is initialized. VariableDef, MacroDef and Rule share
		// Definition. LiteralPart and CompositeString sit directly under StringPart, and
		// CommandLine, VariableCall and FunctionCall sit under CompositeString.
		variableDefEClass.getESuperTypes().add(this.getDefinition());
		macroDefEClass.getESuperTypes().add(this.getDefinition());
		ruleEClass.getESuperTypes().add(this.getDefinition());
		commandLineEClass.getESuperTypes().add(this.getCompositeString());
		literalPartEClass.getESuperTypes().add(this.getStringPart());
		variableCallEClass.getESuperTypes().add(this.getCompositeString());
		functionCallEClass.getESuperTypes().add(this.getCompositeString());
		compositeStringEClass.getESuperTypes().add(this.getStringPart());
		// IS_GENERATED_INSTANCE_CLASS ties each EClass to its Java interface.
		initEClass(makefileModelEClass, MakefileModel.class, "MakefileModel", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An ordered containment list with no upper bound (-1). Its opposite is
		// Definition.makefile, so adding a definition here also sets that definition's makefile
		// link, and the reverse.
		initEReference(getMakefileModel_Definition(), this.getDefinition(), this.getDefinition_Makefile(), "definition", null, 0, -1, MakefileModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Exactly one uri is required (bounds 1..1), typed with this package's URI data type.
		initEAttribute(getMakefileModel_Uri(), this.getURI(), "uri", null, 1, 1, MakefileModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getMakefileModel_Script(), this.getShellScript(), this.getShellScript_InvokingMakefile(), "script", null, 0, -1, MakefileModel.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Only signatures are declared here. getRule takes a target string and returns at most one
		// Rule.
		op = addEOperation(makefileModelEClass, this.getRule(), "getRule", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "target", 0, 1, IS_UNIQUE, IS_ORDERED);

		op = addEOperation(makefileModelEClass, this.getVariableDef(), "getVariable", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "name", 0, 1, IS_UNIQUE, IS_ORDERED);

		op = addEOperation(makefileModelEClass, this.getShellScript(), "getShellScript", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, this.getURI(), "uri", 0, 1, IS_UNIQUE, IS_ORDERED);

        // resolve takes a URI and returns a URI, each with bounds 0..1.
        op = addEOperation(makefileModelEClass, this.getURI(), "resolve", 0, 1, IS_UNIQUE, IS_ORDERED);
        addEParameter(op, this.getURI(), "relative", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(shellScriptEClass, ShellScript.class, "ShellScript", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getShellScript_Uri(), this.getURI(), "uri", null, 1, 1, ShellScript.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// This is the non-containment side of MakefileModel.script, bounded 0..1, so a script has
		// at most one invoking makefile.
		initEReference(getShellScript_InvokingMakefile(), this.getMakefileModel(), this.getMakefileModel_Script(), "invokingMakefile", null, 0, 1, ShellScript.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ShellScript contains its command lines, with CommandLine.script as the opposite. A
		// CommandLine can therefore be held either by a script here or by a Rule's command list.
		initEReference(getShellScript_Command(), this.getCommandLine(), this.getCommandLine_Script(), "command", null, 0, -1, ShellScript.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Definition is abstract, so only its subclasses can be instantiated.
		initEClass(definitionEClass, Definition.class, "Definition", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getDefinition_Makefile(), this.getMakefileModel(), this.getMakefileModel_Definition(), "makefile", null, 0, 1, Definition.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(variableDefEClass, VariableDef.class, "VariableDef", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The opposite is null, so the contained value has no typed link back to its VariableDef
		// apart from being its container.
		initEReference(getVariableDef_Value(), this.getCompositeString(), null, "value", null, 0, 1, VariableDef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVariableDef_Name(), ecorePackage.getEString(), "name", null, 1, 1, VariableDef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The assignment is required and takes one of the AssignmentKind literals.
		initEAttribute(getVariableDef_Assignment(), this.getAssignmentKind(), "assignment", null, 1, 1, VariableDef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(macroDefEClass, MacroDef.class, "MacroDef", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// An unbounded, ordered list of contained CompositeStrings.
		initEReference(getMacroDef_Line(), this.getCompositeString(), null, "line", null, 0, -1, MacroDef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMacroDef_Name(), ecorePackage.getEString(), "name", null, 1, 1, MacroDef.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(ruleEClass, Rule.class, "Rule", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Paired with CommandLine.rule, so the rule and its command lines keep each other's links
		// in step.
		initEReference(getRule_Command(), this.getCommandLine(), this.getCommandLine_Rule(), "command", null, 0, -1, Rule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Targets and dependencies are contained StringParts with no opposite. Each list may be
		// empty.
		initEReference(getRule_Target(), this.getStringPart(), null, "target", null, 0, -1, Rule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getRule_Depend(), this.getStringPart(), null, "depend", null, 0, -1, Rule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Rule gets two boolean query operations, each taking one string.
		op = addEOperation(ruleEClass, ecorePackage.getEBoolean(), "hasTarget", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "target", 0, 1, IS_UNIQUE, IS_ORDERED);

		op = addEOperation(ruleEClass, ecorePackage.getEBoolean(), "hasDepend", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, ecorePackage.getEString(), "depend", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(commandLineEClass, CommandLine.class, "CommandLine", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Bounded 0..1, because a CommandLine may instead belong to a script.
		initEReference(getCommandLine_Rule(), this.getRule(), this.getRule_Command(), "rule", null, 0, 1, CommandLine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommandLine_SuppressEcho(), ecorePackage.getEBoolean(), "suppressEcho", null, 0, 1, CommandLine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommandLine_IgnoreError(), ecorePackage.getEBoolean(), "ignoreError", null, 0, 1, CommandLine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// This and the next three features are transient, volatile, derived and not changeable.
		// They are left out of serialization, keep no stored value and are flagged read-only.
		initEReference(getCommandLine_Command(), this.getStringPart(), null, "command", null, 0, 1, CommandLine.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEReference(getCommandLine_Argument(), this.getStringPart(), null, "argument", null, 0, -1, CommandLine.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEAttribute(getCommandLine_ShellScriptCall(), ecorePackage.getEBoolean(), "shellScriptCall", null, 0, 1, CommandLine.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEReference(getCommandLine_CalledScript(), this.getShellScript(), null, "calledScript", null, 0, 1, CommandLine.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEReference(getCommandLine_Script(), this.getShellScript(), this.getShellScript_Command(), "script", null, 0, 1, CommandLine.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// StringPart is abstract, and its one operation, resolveText, returns a string.
		initEClass(stringPartEClass, StringPart.class, "StringPart", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		addEOperation(stringPartEClass, ecorePackage.getEString(), "resolveText", 0, 1, IS_UNIQUE, IS_ORDERED);
		initEClass(literalPartEClass, LiteralPart.class, "LiteralPart", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getLiteralPart_Text(), ecorePackage.getEString(), "text", null, 1, 1, LiteralPart.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(variableCallEClass, VariableCall.class, "VariableCall", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// VariableCall.name is required (1..1) yet derived and read-only, so its value is never
		// set directly.
		initEReference(getVariableCall_Name(), this.getStringPart(), null, "name", null, 1, 1, VariableCall.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEClass(functionCallEClass, FunctionCall.class, "FunctionCall", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// FunctionCall's name and arguments are likewise derived and read-only. There may be no
		// arguments, but there is exactly one name.
		initEReference(getFunctionCall_Name(), this.getStringPart(), null, "name", null, 1, 1, FunctionCall.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEReference(getFunctionCall_Argument(), this.getStringPart(), null, "argument", null, 0, -1, FunctionCall.class, IS_TRANSIENT, IS_VOLATILE, !IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
		initEClass(compositeStringEClass, CompositeString.class, "CompositeString", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The lower bound is 1, so a CompositeString with no parts does not meet its multiplicity.
		initEReference(getCompositeString_Part(), this.getStringPart(), null, "part", null, 1, -1, CompositeString.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// The order of the literals here sets the enum's literal order: NONE, DYNAMIC, STATIC,
		// APPEND.
		initEEnum(assignmentKindEEnum, AssignmentKind.class, "AssignmentKind");
		addEEnumLiteral(assignmentKindEEnum, AssignmentKind.NONE);
		addEEnumLiteral(assignmentKindEEnum, AssignmentKind.DYNAMIC);
		addEEnumLiteral(assignmentKindEEnum, AssignmentKind.STATIC);
		addEEnumLiteral(assignmentKindEEnum, AssignmentKind.APPEND);
		// Maps the URI data type to EMF's URI class and marks it serializable, so uri attributes
		// can be written to a resource as text and read back.
		initEDataType(uriEDataType, org.eclipse.emf.common.util.URI.class, "URI", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		// Places the package in a resource at its namespace URI, so references to its classes can
		// be resolved by that URI.
		createResource(eNS_URI);
	}

}
