/*
 * Walks an expression tree bottom-up. Each case method first computes the results of its child
 * expressions through apply, which recurses through doSwitch, and then passes those results to an
 * overridable handle hook. Unless a subclass overrides it, each hook and defaultCase returns the
 * fixed result given at construction. The class also implements the Guava Function interface, so a
 * visitor can be applied directly to model objects.
 */
package com.alrarix.tools.ide.systembuilder.expressions.util;

import com.google.common.base.Function;
import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;

import org.eclipse.emf.ecore.EObject;

public class ExpressionVisitor<T> extends ExpressionsSwitch<T> implements Function<EObject, T> {
	
	/**
	 * This default is returned for node types that have no case method and by every handle hook
	 * that is not overridden.
	 */
	protected T result;
	
	public ExpressionVisitor() { this(null); }
	
	public ExpressionVisitor(T initialResult) {
		result = initialResult;
	}
	
	public final T apply(EObject object) {
		// A null child gives null without dispatch, so hooks receive null for an absent
		// subexpression.
		return (object == null) ? null : doSwitch(object);
	}
	
	@Override
	public T defaultCase(EObject object) {
		return result;
	}
	
	@Override
	public T caseFeatureCallExp(FeatureCallExp object) {
		return handleFeatureCallExp(object, apply(object.getSource()));
	}
	
	protected T handleFeatureCallExp(FeatureCallExp exp, T sourceResult) {
		return result;
	}
	
	@Override
	public T caseIndexExp(IndexExp object) {
		return handleIndexExp(object, apply(object.getSource()), apply(object.getIndex()));
	}
	
	protected T handleIndexExp(IndexExp exp, T sourceResult, T indexResult) {
		return result;
	}
	
	@Override
	public T caseConditionalExp(ConditionalExp object) {
		// The condition and both branches are all evaluated before the hook chooses between them,
		// so evaluation of the branch not taken still runs.
		return handleConditionalExp(object, apply(object.getCondition()), apply(object.getTrueValue()), apply(object.getFalseValue()));
	}
	
	protected T handleConditionalExp(ConditionalExp exp, T conditionResult, T trueValueResult, T falseValueResult) {
		return result;
	}
}
