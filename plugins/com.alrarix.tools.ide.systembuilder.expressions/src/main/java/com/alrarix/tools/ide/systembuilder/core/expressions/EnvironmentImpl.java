package com.alrarix.tools.ide.systembuilder.core.expressions;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Implementation of IEnvironment
 */
public class EnvironmentImpl implements IEnvironment {
	
	/** Reference to the parent environment */
	private final IEnvironment parent;
	/** Reference to the context for the expression. Not necessarily the variable self. */
	private final EObject context;
	/** A map of identifiers and the variables they represent. */
	private final Map<String, Variable> variables;
	
	/**
	 * Create a new environment with a specified parent environment, context object and map of variables. The Variable
	 * 'self' is added to the map of variables, replacing any variable of that name.
	 * 
	 * @param parent Parent environment.
	 * @param context Context object.
	 * @param variables Map of identifiers and variables that can be referenced within the expression.
	 */
	public EnvironmentImpl(IEnvironment parent, EObject context, Map<String, ? extends Variable> variables) {
		this.parent = parent;
		this.context = context;
		
		// The caller's map is copied, so later changes to it do not affect this environment. A
		// null map gives an empty one.
		if (variables == null) {
			this.variables = Maps.newHashMap();
		} else {
			this.variables = Maps.newHashMap(variables);
		}
		
		// "self" is put after the copy, so it replaces any caller-supplied variable of that name.
		// Its type is the context's EClass, so context must not be null.
		Variable self = ExpressionsFactory.eINSTANCE.createVariable();
		self.setName("self");
		self.setMany(false);
		self.setType(context.eClass());
		this.variables.put(self.getName(), self);
	}
	
	/**
	 * Create a new environment without a parent and with the given context object and map of variables. The Variable
	 * 'self' is added to the map of variables, replacing any variable of that name.
	 * 
	 * @param context Context object.
	 * @param variables Map of identifiers and variables that can be referenced within the expression.
	 */
	public EnvironmentImpl(EObject context, Map<String, ? extends Variable> variables) {
		this(null, context, variables);
	}

	/**
	 * Access to the parent environment.
	 * 
	 * @return parent Parent environment.
	 */
	public IEnvironment getParent() {
		return parent;
	}
	
	/**
	 * Access to the context object.
	 * 
	 * @return context Context object.
	 */
	public EObject getContext() {
		return context;
	}
	
	/**
	 * Find the variable in this environment or its parent environments with the specified identifer.
	 * 
	 * @param name Identifier of the variable to find.
	 * @return variable Variable in the environment with the given identifier.
	 */
	public Variable lookup(String name) {
		// A variable here shadows one of the same name in any parent.
		Variable result = variables.get(name);
		if (result == null && getParent() != null) {
			result = getParent().lookup(name);
		}
		return result;
	}
	
	/**
	 * Find the feature matching the specified name for a given object.
	 * 
	 * @param owner Owner of the feature.
	 * @param name Name or label of the feature.
	 * @return feature Feature matching the given name for the specified object.
	 */
	public EStructuralFeature lookup(EObject owner, String name) {
		EStructuralFeature result = null;
		// A null owner means an implicit source: the feature is searched on the context object and
		// then on its containers.
		if (owner != null) {
			result = lookupFeature(owner.eClass(), name);
		} else {
			result = lookupFeatureForImplicitSource(name);
		}
		return result;
	}
	
	/**
	 * Find the feature matching the specified name for a given type, from within this or a parent environment.
	 * 
	 * @param owner Type of the feature.
	 * @param name Name or label of the feature.
	 * @return feature Feature matching the given name for the specified type.
	 */
	public EStructuralFeature lookupFeature(EClassifier owner, String name) {
		// Only an EClass has structural features. Any other classifier, such as a data type,
		// yields null here, and the search moves to the parent with the same owner.
		EStructuralFeature result = owner instanceof EClass? 
			((EClass) owner).getEStructuralFeature(name) : null;
		if (result == null && getParent() != null) {
			result = getParent().lookupFeature(owner, name);
		}
		return result;
	}
	
	/**
	 * Find the feature with the specified name of either the context object or one of its containers.
	 * 
	 * @param name Name of the feature.
	 * @return feature Feature of the context object or one of its containers.
	 */
	public EStructuralFeature lookupFeatureForImplicitSource(String name) {
		EStructuralFeature result = null;

		EObject context = this.context;
		// Walks outward from the context to its containers, so the nearest object that has the
		// feature wins. Each step goes through lookupFeature and may consult parent environments
		// before moving to the next container.
		while (context != null && result == null) {
			result = lookup(context, name);
			context = context.eContainer();
		}
		
		return result;
	}
	
}
