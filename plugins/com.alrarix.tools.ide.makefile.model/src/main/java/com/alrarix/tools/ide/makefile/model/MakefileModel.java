package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * A parsed makefile: its definitions (variables, macros and rules) and the shell scripts that its
 * rules call.
 */
public interface MakefileModel extends EObject {
	EList<Definition> getDefinition();

	URI getUri();
	void setUri(URI value);

	EList<ShellScript> getScript();

	Rule getRule(String target);

	VariableDef getVariable(String name);

	ShellScript getShellScript(URI uri);

	URI resolve(URI relative);
} // MakefileModel
