package com.alrarix.tools.ide.makefile.model;

import org.eclipse.emf.common.util.EList;

/**
 * A command line of a rule or shell script. The first part is the command and the others are
 * its arguments.
 */
public interface CommandLine extends CompositeString {
	Rule getRule();
	void setRule(Rule value);

	boolean isSuppressEcho();
	void setSuppressEcho(boolean value);

	boolean isIgnoreError();
	void setIgnoreError(boolean value);

	StringPart getCommand();

	EList<StringPart> getArgument();

	boolean isShellScriptCall();

	ShellScript getCalledScript();

	ShellScript getScript();
	void setScript(ShellScript value);
} // CommandLine
