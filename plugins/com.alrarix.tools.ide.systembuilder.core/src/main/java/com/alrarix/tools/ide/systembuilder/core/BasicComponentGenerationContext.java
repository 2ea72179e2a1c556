/*
 * Keeps the shared state for one generation run: the target model, a stack of expression
 * environments, one boot script per component, a cache of compiled templates and the collected
 * diagnostics. Pushing a component adds a scope whose context object is that component, and
 * pushing variables adds a scope whose values the caller fills in afterwards through the returned
 * map. Each push must be balanced by a pop. A component push must come before any variable push,
 * variable lookup or template use, because the environment is null until then. A template is
 * compiled against whatever parse environment is on top when it is first requested, and it is then
 * reused.
 */
package com.alrarix.tools.ide.systembuilder.core;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.emf.util.Diagnostics;
import com.alrarix.tools.ide.systembuilder.core.expressions.EnvironmentImpl;
import com.alrarix.tools.ide.systembuilder.core.expressions.IEnvironment;
import com.alrarix.tools.ide.systembuilder.core.templates.ITemplate;
import com.alrarix.tools.ide.systembuilder.core.templates.TemplateKey;
import com.alrarix.tools.ide.systembuilder.core.templates.Templates;
import com.alrarix.tools.ide.systembuilder.core.util.ComponentUtil;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.impl.EvaluationEnvironmentImpl;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

/**
 * Basic implementation of component generation context.
 */
public class BasicComponentGenerationContext implements
		IComponentGenerationContext {
	
	/**
	 * Works as an immutable linked stack: each node pairs a parse environment with an evaluation
	 * environment and points to the node below it.
	 */
	private static final class EnvironmentStack implements
			IConstraintEvaluationContext {
		private final IEnvironment parseEnv;
		private final EvaluationEnvironment evalEnv;
		private final EnvironmentStack previous;

		private EnvironmentStack(EnvironmentStack previous, EObject component) {
			this.previous = previous;
			
			// The bottom node gets root environments; every later node chains to the environments
			// below it, so outer names stay visible.
			if(previous== null) {
				parseEnv = new EnvironmentImpl(component, null);
				evalEnv = ExpressionsFactory.eINSTANCE.createEvaluationEnvironment(component, null);
			}
			else {
				parseEnv = new EnvironmentImpl(previous.parseEnv(), component, null);
				evalEnv = ExpressionsFactory.eINSTANCE.createEvaluationEnvironment(previous.evalEnv(), component, null);
			}
		}
		
		/**
		 * Needs a non-null previous node and keeps that node's context object. Only the variables
		 * and their values are new, and evaluation reads the values from the caller's map.
		 */
		private EnvironmentStack(EnvironmentStack previous, Map<String,? extends Variable> variables,
				Map<String, ?> bindings) {
			this.previous = previous;
			parseEnv = new EnvironmentImpl(previous.parseEnv(), previous.parseEnv().getContext(), variables);
			evalEnv = new MutableEvalEnv(previous.evalEnv(), previous.evalEnv().getContext(), bindings);
		}
		
		static EnvironmentStack push(EnvironmentStack top, EObject component) {
			return new EnvironmentStack(top, component);
		}
		
		static EnvironmentStack push(EnvironmentStack top, Map<String,? extends Variable> variables, 
				Map<String, ?> bindings) {
			return new EnvironmentStack(top, variables, bindings);
		}
		
		
		/**
		 * Returns null when popping the bottom node, leaving the owning context without an
		 * environment.
		 */
		EnvironmentStack pop() {
			return previous;
		}
		
		IEnvironment parseEnv() {
			return parseEnv;
		}
		
		EvaluationEnvironment evalEnv() {
			return evalEnv;
		}
		
		@Override
		public Set<String> getVariableNames() {
			// Only EvaluationEnvironmentImpl instances, MutableEvalEnv included, can list their
			// names; any other evaluation environment reports an empty set.
			return evalEnv instanceof EvaluationEnvironmentImpl ? ((EvaluationEnvironmentImpl)evalEnv).getVariableNames() : Collections.<String>emptySet();
		}
		
		@Override
		public Object getVariableBinding(String variableName) {
			return evalEnv().getVariableBinding(variableName);
		}
	}
	
	private static class MutableEvalEnv extends EvaluationEnvironmentImpl implements IConstraintEvaluationContext {
		
		/**
		 * Holds the caller's map itself rather than a copy, so entries put into it after
		 * construction are seen at lookup time.
		 */
		private Map<String,?> bindings;
		
		protected MutableEvalEnv(EvaluationEnvironment parent,
				EObject context, Map<String,?> bindings) {
			super(parent, context, null);
			this.bindings = bindings;
		}
		
		@Override
		public Object getVariableBinding(String name) {
			// The check uses containsKey rather than a null result, so a name bound to null still
			// hides a parent binding of the same name.
			if(bindings.containsKey(name)){
				return bindings.get(name);
			}
			return super.getVariableBinding(name);
		}
		
		@Override
		public Set<String> getVariableNames() {
			ImmutableSet.Builder<String> result = ImmutableSet.builder();
			collectVariables(result);
			return result.build();
		}
		
		@Override
		protected void collectVariables(ImmutableSet.Builder<String> variables) {
			// Adds its own names first, then the parent's; the set builder drops names that
			// repeat.
			variables.addAll(bindings.keySet());
			super.collectVariables(variables);
		}
	}

	private final SystemModel model;
	private EnvironmentStack env;
	private final Diagnostics diagnostics = new Diagnostics();
	
	/**
	 * Keyed by the component that caused each script to be created, not by the components that
	 * later share it.
	 */
	private Map<EObject, File> bootScripts = Maps.newHashMap();
	/**
	 * The loader reads env when a key is first requested, so the cached template keeps the parse
	 * scope that was current at that moment.
	 */
	private Cache<TemplateKey, ITemplate> templates = Cache.strong(new Function<TemplateKey, ITemplate>() {
		@Override
		public ITemplate apply(TemplateKey from) {
			return Templates.create(from, env.parseEnv());
		}
	});
	
	public BasicComponentGenerationContext(SystemModel model) {
		this.model = model;
	}

	@Override
	public SystemModel getModel() {
		return model;
	}

	@Override
	public void push(EObject component) {
		env = EnvironmentStack.push(env, component);
	}
	
	@Override
	public Map<String, Object> push(Map<String,? extends Variable> variables) {
		Map<String, Object> result = Maps.newHashMap();
		// The returned map starts empty; the caller binds values by putting entries into it while
		// the scope is on top.
		env = EnvironmentStack.push(env, variables, result);
		return result;
	}
	
	@Override
	public Set<String> getVariableNames() {
		return env.getVariableNames();
	}
	
	@Override
	public Object getVariableBinding(String variableName) {
		return env.getVariableBinding(variableName);
	}

	@Override
	public void pop() {
		env = env.pop();
	}

	@Override
	public File getBootScript(EObject component) {
		// Tries the component first, then each container in turn, so nested components share an
		// ancestor's script. A script found on an ancestor is not stored under the child, so the
		// walk repeats on each call.
		File result = bootScripts.get(component);
		if(result== null) {
			EObject parent = component.eContainer();
			while(result== null && parent!= null) {
				result = bootScripts.get(parent);
				parent = parent.eContainer();
			}
			if(result== null) {
				// Only when no ancestor has a script is a new script file created; it is added to
				// the model and registered under this component.
				result = SystemFactory.eINSTANCE.createFile();
				result.setTargetPath(Path.newTargetPath(new StringBuilder(".script-").append(
						StringUtil.toValidJavaIdentifier(component.eClass().getName()))
						.toString()));
				result.setScript(true);
				model.getElement().add(result);
				bootScripts.put(component, result);
			}
		}
		return result;
	}

	@Override
	public ITemplate getTemplate(EObject context, String pattern) {
		// The key uses the object's EClass and the pattern text, so all objects of one class share
		// one compiled template per pattern.
		return templates.get(new TemplateKey(context.eClass(), pattern));
	}

	@Override
	public String applyTemplate(EObject context, String template) {
		// Evaluates against the current top scope, so values come from the bindings in force at
		// call time, such as a loop iterator's current element.
		return getTemplate(context, template).apply(env.evalEnv());
	}

	@Override
	public <T extends EObject> Iterable<? extends Pattern<T>> getPatterns(
			EObject component, Class<T> type) {
		// Patterns are looked up by the component's EClass, so every instance of a class gets the
		// same patterns.
		return ComponentUtil.getPatterns(component.eClass(), type);
	}
	
	@Override
	public Diagnostic getProblems() {
		return diagnostics.get();
	}
	
	@Override
	public void report(Diagnostic problem) {
		diagnostics.add(problem);
	}
}
