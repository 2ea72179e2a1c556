package com.alrarix.tools.ide.systembuilder.core;

import java.util.Set;

/**
 * The context for evaluating the side-conditions for building a system,
 * providing the variables that constraints may refer to.
 */
public interface IConstraintEvaluationContext {
	
	/**
	 * The names whose values getVariableBinding(String) can look up.
	 */
	Set<String> getVariableNames();
	
	/**
	 * Queries the value bound to a variable.
	 * 
	 * @param name the variable name
	 * @return the variable's binding
	 */
	Object getVariableBinding(String name);
}
