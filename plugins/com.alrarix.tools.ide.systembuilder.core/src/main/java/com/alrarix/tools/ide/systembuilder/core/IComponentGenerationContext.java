package com.alrarix.tools.ide.systembuilder.core;

import com.alrarix.tools.ide.systembuilder.core.templates.ITemplate;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.ide.systembuilder.model.system.Pattern;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;

import java.util.Map;

import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

/**
 * The context for component generation.
 */
public interface IComponentGenerationContext extends IConstraintEvaluationContext {
	
	/**
	 * Queries the system model to which components belong.
	 * 
	 * @return the system to which the component belongs
	 */
	SystemModel getModel();
	
	/**
	 * Queries the patterns applied to a component.
	 * 
	 * @param component a {@link #push(EObject) pushed} component
	 * @param patternType the type of pattern in which to filter the results
	 * 
	 * @return the patterns applied to the <tt>component</tt>, filtered by the pattern <tt>type</tt>
	 */
	<T extends EObject> Iterable<? extends Pattern<T>> getPatterns(EObject component, Class<T> patternType);
	
	/**
	 * Queries a template applied to a component.
	 * 
	 * @param component the component
	 * @param name the name of the template
	 * 
	 * @return the specified (<tt>component</tt>\<tt>property</tt>) <tt>template</tt> or <code>null</code>
	 *    if none is specified for the <tt>component</tt> property
	 */
	ITemplate getTemplate(EObject component, String name);
	
	/**
	 * Applies a template to a component.  This is a convenience
	 * API providing both retrieval of the template and application thereof.
	 * 
	 * @param component the component on which to apply a template
	 * @param template the name of the template
	 * 
	 * @return the result of applying the (<tt>component</tt>\<tt>property</tt>) <tt>template</tt>
	 *    or <code>null</code> if none is specified for the <tt>component</tt> property
	 */
	String applyTemplate(EObject component, String template);
	
	/**
	 * Pushes a system-component onto my "call-stack".  Components pushed on the stack
	 * are contained by preceding elements, in context.
	 * 
	 * @param component a system-component/type that is about to be generated
	 */
	void push(EObject component);
	
	/**
	 * Pushes definitions of bound {@link Variable}s onto my execution context.
	 * 
	 * @param definitions the bound {@link Variable}s paired with their names
	 * 
	 * @return the shadowed bindings of keys having the same names as those in the <tt>definitions</tt> map
	 *    that will be restored as part of a later call to {@link #pop()}
	 */
	Map<String, Object> push(Map<String, ? extends Variable> definitions);
	
	/**
	 * Removes a previous {@link #push(EObject)}ed component (or call-frame) from my stack.
	 */
	void pop();
	
	/**
	 * Queries the boot script file for a component.
	 */
	File getBootScript(EObject component);
	
	/**
	 * Queries the problems recorded during generation, as one Diagnostic.
	 */
	Diagnostic getProblems();
	
	/**
	 * Records a problem found while generating, for retrieval via getProblems().
	 */
	void report(Diagnostic diagnostic);
}
