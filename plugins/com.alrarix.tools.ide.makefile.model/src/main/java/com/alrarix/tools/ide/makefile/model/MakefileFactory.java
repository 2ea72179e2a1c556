package com.alrarix.tools.ide.makefile.model;

import com.alrarix.tools.ide.makefile.model.impl.MakefileFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The factory of the makefile model: a create method for each non-abstract class.
 */
public interface MakefileFactory extends EFactory {
	MakefileFactory eINSTANCE = MakefileFactoryImpl.init();

	MakefileModel createMakefileModel();

	ShellScript createShellScript();

	VariableDef createVariableDef();

	MacroDef createMacroDef();

	Rule createRule();

	CommandLine createCommandLine();

	LiteralPart createLiteralPart();

	VariableCall createVariableCall();

	FunctionCall createFunctionCall();

	CompositeString createCompositeString();

	MakefilePackage getMakefilePackage();
} //MakefileFactory
