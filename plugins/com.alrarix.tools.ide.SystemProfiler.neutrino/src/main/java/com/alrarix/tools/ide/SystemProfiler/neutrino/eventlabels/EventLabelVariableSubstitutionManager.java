/*
 * An in-memory IStringVariableManager keeps value variables by name in a HashMap. The
 * substitutions it runs look variables up here, not in the platform's manager. The single instance
 * is created on the first getInstance call and reused after that. Substitution and validation hand
 * this manager to a new StringSubstitutionEngine each time, and it has no dynamic variables.
 * Building an expression's syntax is delegated to the platform's own manager. The listener methods
 * do nothing, so no one is told when variables change.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.internal.variables.StringSubstitutionEngine;
import org.eclipse.core.internal.variables.ValueVariable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.IValueVariableListener;
import org.eclipse.core.variables.VariablesPlugin;

public class EventLabelVariableSubstitutionManager implements
		IStringVariableManager {

	private Map variables = new HashMap();
	
	/**
	 * Stays null until getInstance is first called.
	 */
	private static EventLabelVariableSubstitutionManager instance = null;

	private EventLabelVariableSubstitutionManager() {
	}
	
	public static EventLabelVariableSubstitutionManager getInstance(){
		if(instance == null) instance = new EventLabelVariableSubstitutionManager();
		return instance;
	}

	/**
	 * Entries are keyed by name, so adding a variable whose name is already present replaces the
	 * earlier one.
	 */
	public void addVariables(IValueVariable[] variables) throws CoreException {
		for (int i = 0; i < variables.length; i++) {
			this.variables.put(variables[i].getName(), variables[i]);
		}
	}

	/**
	 * Removal goes by name only, so any variable with the same name is removed.
	 */
	public void removeVariables(IValueVariable[] variables) {
		for (int i = 0; i < variables.length; i++) {
			this.variables.remove(variables[i].getName());
		}
	}

	public IValueVariable newValueVariable(String name, String description) {
		return newValueVariable(name, description, false, null);
	}

	/**
	 * The new variable is only created here; it is not stored and takes no part in substitution
	 * until it is passed to addVariables.
	 */
	public IValueVariable newValueVariable(String name, String description,
			boolean readOnly, String value) {
		return new ValueVariable(name, description, readOnly, value);
	}

	public IValueVariable getValueVariable(String name) {
		return (IValueVariable) variables.get(name);
	}

	/**
	 * Returns a new array of the current values, in the HashMap's iteration order, which is not
	 * fixed.
	 */
	public IValueVariable[] getValueVariables() {
		return (IValueVariable[]) variables.values().toArray(
				new IValueVariable[0]);
	}

	public String performStringSubstitution(String expression)
			throws CoreException {
		return performStringSubstitution(expression, false);
	}

	/**
	 * The true argument asks the engine to resolve the variables it finds, looking each one up
	 * through this manager.
	 */
	public String performStringSubstitution(String expression,
			boolean reportUndefinedVariables) throws CoreException {
		return new StringSubstitutionEngine().performStringSubstitution(
				expression, reportUndefinedVariables, true, this);
	}

	public void validateStringVariables(String expression)
			throws CoreException {
		new StringSubstitutionEngine().validateStringVariables(expression, this);
	}

	public String generateVariableExpression(String varName) {
		return generateVariableExpression(varName, null);
	}

	/**
	 * Uses the platform manager so that expressions are written in the platform's standard
	 * variable syntax.
	 */
	public String generateVariableExpression(String varName, String arg) {
		return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(varName, arg);
	}
	
	/**
	 * Holds only value variables, since this manager supplies no dynamic ones.
	 */
	public IStringVariable[] getVariables() {
		return getValueVariables();
	}

	public void addValueVariableListener(IValueVariableListener listener) {
	}

	public String getContributingPluginId(IStringVariable variable) {
		return null;
	}

	public IDynamicVariable getDynamicVariable(String name) {
		return null;
	}

	public IDynamicVariable[] getDynamicVariables() {
		return new IDynamicVariable[0];
	}

	public void removeValueVariableListener(IValueVariableListener listener) {
	}
}
