package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * Binds variable names to values for the evaluation of expressions. A name not bound here is
 * looked up in the parent environment; "self" is the context object unless bound otherwise.
 */
public class EvaluationEnvironmentImpl implements EvaluationEnvironment {

	private static final String SELF = "self"; //$NON-NLS-1$

	private final EvaluationEnvironment parent;
	private final EObject context;
	private final Map<String, ?> bindings;

	public EvaluationEnvironmentImpl(EvaluationEnvironment parent, EObject context, Map<String, ?> bindings) {
		this.parent = parent;
		this.context = context;
		this.bindings = (bindings == null) ? ImmutableMap.<String, Object>of() : bindings;
	}

	public EvaluationEnvironment getParent() {
		return parent;
	}

	public EObject getContext() {
		return context;
	}

	public Object getVariableBinding(String name) {
		if (bindings.containsKey(name)) {
			return bindings.get(name);
		}
		if (SELF.equals(name) && (context != null)) {
			return context;
		}
		return (parent == null) ? null : parent.getVariableBinding(name);
	}

	/**
	 * The names bound in this environment and its parents.
	 */
	public Set<String> getVariableNames() {
		ImmutableSet.Builder<String> result = ImmutableSet.builder();
		collectVariables(result);
		return result.build();
	}

	protected void collectVariables(ImmutableSet.Builder<String> variables) {
		variables.addAll(bindings.keySet());
		if (context != null) {
			variables.add(SELF);
		}
		if (parent instanceof EvaluationEnvironmentImpl) {
			((EvaluationEnvironmentImpl) parent).collectVariables(variables);
		}
	}
}
