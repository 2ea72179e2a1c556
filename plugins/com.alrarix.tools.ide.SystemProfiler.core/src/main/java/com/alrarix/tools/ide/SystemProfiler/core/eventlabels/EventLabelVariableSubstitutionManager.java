/*
 * Keeps a private in-memory table of value variables and substitutes them into expressions, apart
 * from the platform-wide variable manager. Variables registered through addVariables are stored by
 * name. Substitution and validation pass the expression to Eclipse's string substitution engine
 * with this manager as the source of variables, so references resolve against this table.
 * Expression formatting is taken from the platform manager, so generated references use the
 * standard syntax. Dynamic variables and listeners are not kept: their lookups return null or
 * empty arrays, and listener registration does nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.core.eventlabels;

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

public class EventLabelVariableSubstitutionManager implements IStringVariableManager {
	/**
	 * Keyed by variable name with IValueVariable values; putting a variable under an existing name
	 * replaces the earlier one.
	 */
	private Map variables = new HashMap();
	/**
	 * Created on the first getInstance call and reused afterwards, so all callers share one
	 * variable table.
	 */
	private static EventLabelVariableSubstitutionManager instance = null;
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private EventLabelVariableSubstitutionManager(){}

	public static EventLabelVariableSubstitutionManager getInstance(){
		if(instance == null){
			instance = new EventLabelVariableSubstitutionManager();
		}
		return instance;
	}

	/**
	 * Duplicate names resolve to the last one in the array. Variables are added only here, not to
	 * the platform manager, and no listener is told.
	 */
	public void addVariables(IValueVariable[] variables) throws CoreException {
		for(int i = 0; i < variables.length; i++){
			this.variables.put(variables[i].getName(), variables[i]);
		}
	}

	/**
	 * Removal goes by name, so whatever variable is stored under that name is dropped, even a
	 * different object; names not present are ignored.
	 */
	public void removeVariables(IValueVariable[] variables) {
		for(int i = 0; i < variables.length; i++){
			this.variables.remove(variables[i].getName());
		}
	}

	public IValueVariable newValueVariable(String name, String description) {
		return newValueVariable(name, description, false, null);
	}

	/**
	 * The new variable is not registered; pass it to addVariables to make it visible to
	 * substitution.
	 */
	public IValueVariable newValueVariable(String name, String description, boolean readOnly, String value) {
		return new ValueVariable(name, description, readOnly, value);
	}

	/**
	 * Returns null for a name that was never added or has been removed.
	 */
	public IValueVariable getValueVariable(String name) {
		return (IValueVariable)variables.get(name);
	}

	public IValueVariable[] getValueVariables() {
		// Snapshot array in HashMap iteration order, which is not the order of registration.
		return (IValueVariable[])variables.values().toArray(new IValueVariable[0]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#performStringSubstitution(java.lang.String)
	 */
	public String performStringSubstitution(String expression) throws CoreException {
		// Undefined variables are not reported by default.
		return performStringSubstitution(expression, false);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#performStringSubstitution(java.lang.String, boolean)
	 */
	public String performStringSubstitution(String expression, boolean reportUndefinedVariables) throws CoreException {
		// A new engine is built on each call, so no parse state carries over between calls; when
		// reportUndefinedVariables is false an unknown reference does not raise CoreException.
		return new StringSubstitutionEngine().performStringSubstitution(expression, reportUndefinedVariables, true, this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#validateStringVariables(java.lang.String)
	 */
	public void validateStringVariables(String expression) throws CoreException {
		// Checks references against this manager's table rather than the platform's.
		new StringSubstitutionEngine().validateStringVariables(expression, this);
	}
	
	public String generateVariableExpression(String varName){
		return generateVariableExpression(varName, null);
	}
	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#generateVariableExpression(java.lang.String, java.lang.String)
	 */
	public String generateVariableExpression(String varName, String arg) {
		// Needs the variables plug-in to be active; with a null arg the result is a reference
		// without an argument part.
		return VariablesPlugin.getDefault().getStringVariableManager().generateVariableExpression(varName, arg);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#getVariables()
	 */
	public IStringVariable[] getVariables() {
		// Every variable here is a value variable, so the full list is the value list.
		return getValueVariables();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#getContributingPluginId(org.eclipse.core.variables.IStringVariable)
	 */
	public String getContributingPluginId(IStringVariable variable) {
		// No contributing plug-in is recorded for any variable, so this is null for every input.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#getDynamicVariable(java.lang.String)
	 */
	public IDynamicVariable getDynamicVariable(String name) {
		//not supported
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#getDynamicVariables()
	 */
	public IDynamicVariable[] getDynamicVariables() {
		//not supported
		return new IDynamicVariable[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#addValueVariableListener(org.eclipse.core.variables.IValueVariableListener)
	 */
	public void addValueVariableListener(IValueVariableListener listener) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.variables.IStringVariableManager#removeValueVariableListener(org.eclipse.core.variables.IValueVariableListener)
	 */
	public void removeValueVariableListener(IValueVariableListener listener) {
	}
}
