/*
 * Builds instances of the makefile model's classes and converts its two data types, assignment
 * kinds and URIs, between objects and text, as EMF's reflective factory contract requires. init
 * prefers the factory already registered for the package namespace, so that callers share one
 * instance. create, createFromString and convertToString dispatch on the classifier ID of the
 * requested class or data type. Each create method returns a new, unattached object; placing it in
 * a makefile model is left to the caller.
 */
package com.alrarix.tools.ide.makefile.model.impl;

import com.alrarix.tools.ide.makefile.model.AssignmentKind;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.CompositeString;
import com.alrarix.tools.ide.makefile.model.FunctionCall;
import com.alrarix.tools.ide.makefile.model.LiteralPart;
import com.alrarix.tools.ide.makefile.model.MacroDef;
import com.alrarix.tools.ide.makefile.model.MakefileFactory;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.MakefilePackage;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.ide.makefile.model.VariableCall;
import com.alrarix.tools.ide.makefile.model.VariableDef;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the objects of the makefile model and converts its data types to and from text.
 */
public class MakefileFactoryImpl extends EFactoryImpl implements MakefileFactory {

	/**
	 * Returns the factory registered for the package's namespace, or a new one.
	 */
	public static MakefileFactory init() {
		try {
			// Any exception from the registry lookup is logged rather than thrown, and a new
			// unregistered factory is returned instead.
			MakefileFactory theMakefileFactory = (MakefileFactory) EPackage.Registry.INSTANCE.getEFactory(MakefilePackage.eNS_URI);
			if (theMakefileFactory != null) {
				return theMakefileFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new MakefileFactoryImpl();
	}

	public MakefileFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only the listed concrete classes have a case; a classifier without one, such as the
		// definition base, falls to the default and throws.
		switch (eClass.getClassifierID()) {
			case MakefilePackage.MAKEFILE_MODEL: return createMakefileModel();
			case MakefilePackage.SHELL_SCRIPT: return createShellScript();
			case MakefilePackage.VARIABLE_DEF: return createVariableDef();
			case MakefilePackage.MACRO_DEF: return createMacroDef();
			case MakefilePackage.RULE: return createRule();
			case MakefilePackage.COMMAND_LINE: return createCommandLine();
			case MakefilePackage.LITERAL_PART: return createLiteralPart();
			case MakefilePackage.VARIABLE_CALL: return createVariableCall();
			case MakefilePackage.FUNCTION_CALL: return createFunctionCall();
			case MakefilePackage.COMPOSITE_STRING: return createCompositeString();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		// Only the assignment kind and URI data types have a text form here; any other data type
		// throws.
		switch (eDataType.getClassifierID()) {
			case MakefilePackage.ASSIGNMENT_KIND:
				return createAssignmentKindFromString(eDataType, initialValue);
			case MakefilePackage.URI:
				return createURIFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case MakefilePackage.ASSIGNMENT_KIND:
				// Both data types are written with their toString, and null stays null.
				return instanceValue == null ? null : instanceValue.toString();
			case MakefilePackage.URI:
				return instanceValue == null ? null : instanceValue.toString();
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public MakefileModel createMakefileModel() {
		return new MakefileModelImpl();
	}

	public ShellScript createShellScript() {
		return new ShellScriptImpl();
	}

	public VariableDef createVariableDef() {
		return new VariableDefImpl();
	}

	public MacroDef createMacroDef() {
		return new MacroDefImpl();
	}

	public Rule createRule() {
		return new RuleImpl();
	}

	public CommandLine createCommandLine() {
		return new CommandLineImpl();
	}

	public LiteralPart createLiteralPart() {
		return new LiteralPartImpl();
	}

	public VariableCall createVariableCall() {
		return new VariableCallImpl();
	}

	public FunctionCall createFunctionCall() {
		return new FunctionCallImpl();
	}

	public CompositeString createCompositeString() {
		return new CompositeStringImpl();
	}

	public AssignmentKind createAssignmentKindFromString(EDataType eDataType, String initialValue) {
		// AssignmentKind.get gives null for text that matches no literal, and the check turns that
		// into an IllegalArgumentException naming the value and the data type.
		AssignmentKind result = AssignmentKind.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result;
	}

	public URI createURIFromString(EDataType eDataType, String initialValue) {
		// Null text gives a null URI rather than an exception.
		return initialValue == null ? null : URI.createURI(initialValue);
	}

	public MakefilePackage getMakefilePackage() {
		// Casts the package this factory belongs to to the makefile package type.
		return (MakefilePackage) getEPackage();
	}
} //MakefileFactoryImpl
