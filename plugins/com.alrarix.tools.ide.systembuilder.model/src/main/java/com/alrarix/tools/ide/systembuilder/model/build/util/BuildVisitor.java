/*
 * Walks a build model bottom-up, computing a result of type T for each object from the results of
 * its children. Each overridden case method visits the object's children by applying this visitor
 * to them, then passes those child results to a matching handle method. Subclasses override the
 * handle methods to combine the child results. Being a Function lets the visitor be handed
 * straight to Guava's list and iterable transforms.
 */
package com.alrarix.tools.ide.systembuilder.model.build.util;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.model.build.AttributeSet;
import com.alrarix.tools.ide.systembuilder.model.build.BooleanWithValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.BootScript;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.Command;
import com.alrarix.tools.ide.systembuilder.model.build.HostFile;
import com.alrarix.tools.ide.systembuilder.model.build.InlineFile;
import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A visitor for traversing through a build model. This differs from
 * BuildSwitch by providing a handle* method for all composite objects.
 * 
 * @param <T> the result returned when visiting each object type 
 */
public class BuildVisitor<T> extends BuildSwitch<T>
	implements Function<EObject, T> {
	
	/**
	 * Fallback value returned by defaultCase and by every handle method that a subclass does not
	 * override; it is shared by all visits made through this instance.
	 */
	protected T result;
	
	/** Calls BuildVisitor(null) */
	public BuildVisitor() {
		this(null);
	}
	
	/**
	 * @param initialResult the default result or null.
	 */
	public BuildVisitor(T initialResult) {
		this.result = initialResult;
	}
	
	@Override
	public final T apply(EObject from) {
		// A null child, such as a file with no boot script, yields null here rather than the
		// fallback result.
		return (from == null) ? null : doSwitch(from);
	}
	
	@Override
	public T defaultCase(EObject object) {
		// Types with no overridden case method, such as the value types, reach this method and
		// yield the fallback result.
		return result;
	}
	
	/** @return handleBuildModel(object, Lists.transform(object.getEntry(), this)) */
	@Override
	public T caseBuildModel(BuildModel object) {
		// Lists.transform gives a lazy view, so entries are visited only when the handle method
		// reads the list, and again on each read; an override that ignores the list visits no
		// entries.
		return handleBuildModel(object,
				Lists.transform(object.getEntry(), this));
	}
	
	protected T handleBuildModel(BuildModel model, List<? extends T> entryResults) {
		return result;
	}
	
	/**
	 * @return handleHostFile(object, apply(object.getOwnedAttributeSet()),
	 * 		apply(object.getBootScript()))
	 */
	@Override
	public T caseHostFile(HostFile object) {
		// Both children are visited before the handle method runs, whether or not it uses their
		// results.
		return handleHostFile(object,
				apply(object.getOwnedAttributeSet()),
				apply(object.getBootScript()));
	}
	
	protected T handleHostFile(HostFile file, T attributeSetResult,
			T bootScriptResult) {
		// By default the boot script result is dropped, so a subclass may override just the
		// two-argument form.
		return handleHostFile(file, attributeSetResult);
	}
	
	protected T handleHostFile(HostFile file, T attributeSetResult) {
		return result;
	}
	
	/**
	 * @return handleInlineFile(object, apply(object.getOwnedAttributeSet()),
	 * 		apply(object.getBootScript()))
	 */
	@Override
	public T caseInlineFile(InlineFile object) {
		return handleInlineFile(object,
				apply(object.getOwnedAttributeSet()),
				apply(object.getBootScript()));
	}
	
	protected T handleInlineFile(InlineFile file, T attributeSetResult,
			T bootScriptResult) {
		return result;
	}
	

	/** @return handleAttributeSet(object, Lists.transform(object.getAttribute(), this)) */
	@Override
	public T caseAttributeSet(AttributeSet object) {
		return handleAttributeSet(object, 
				Lists.transform(object.getAttribute(), this));
	}
	
	protected T handleAttributeSet(AttributeSet attributeSet,
			List<? extends T> attributeResults) {
		return result;
	}
	
	/** @return handleValueAttribute(object, apply(object.getValue())) */
	@Override
	public T caseValueAttribute(ValueAttribute object) {
		return handleValueAttribute(object, apply(object.getValue()));
	}
	
	protected T handleValueAttribute(ValueAttribute attribute, T valueResult) {
		return result;
	}
	
	/** @return handleBooleanWithValueAttribute(object, apply(object.getValue())) */
	@Override
	public T caseBooleanWithValueAttribute(BooleanWithValueAttribute object) {
		// If the handle method returns null, the BuildSwitch chain continues to
		// caseValueAttribute, which visits the value again.
		return handleBooleanWithValueAttribute(object, apply(object.getValue()));
	}
	
	protected T handleBooleanWithValueAttribute(BooleanWithValueAttribute attribute, T valueResult) {
		return result;
	}
	
	
	/** @return handleBootScript(object, Lists.transform(object.getCommand(), this)) */
	@Override
	public T caseBootScript(BootScript object) {
		return handleBootScript(object,
				Lists.transform(object.getCommand(), this));
	}
	
	protected T handleBootScript(BootScript bootScript,
			List<? extends T> commandResults) {
		return result;
	}
	
	/**
	 * @return handleCommand(object, apply(object.getOwnedAttributeSet()),
	 * 		Iterables.transform(object.getEnvironment(), this))
	 */
	@Override
	public T caseCommand(Command object) {
		// Environment variables are transformed lazily, like the list results above, while the
		// attribute set is visited immediately.
		return handleCommand(object, apply(object.getOwnedAttributeSet()),
				Iterables.transform(object.getEnvironment(), this));
	}
	
	protected T handleCommand(Command command, T attributeSetResult,
			Iterable<T> environmentResult) {
		return result;
	}
	
	
}
