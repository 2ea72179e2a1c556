/*
 * Evaluates an expression tree against the variable bindings in an EvaluationEnvironment and
 * returns the resulting value. The inherited visitor evaluates each subexpression first, and the
 * handle methods here check those child results and combine them. Any check that fails calls fail,
 * which stores a checked EvaluationException in the exception field and throws the private Unwind
 * runtime exception. The static evaluate method is the only place that catches Unwind, and it
 * rethrows the stored exception. This lets visitor methods without throws clauses still report
 * checked errors to the caller.
 */
package com.alrarix.tools.ide.systembuilder.expressions.util;

import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationException;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class Evaluator extends ExpressionVisitor<Object> {

	private EvaluationEnvironment env;
	/**
	 * Set by fail just before Unwind is thrown, so it is non-null whenever evaluate catches
	 * Unwind.
	 */
	private EvaluationException exception;
	
	protected Evaluator(EvaluationEnvironment env) {
		this.env = env;
	}
	
	/**
	 * Each call uses a new Evaluator, so the stored exception from one evaluation never carries
	 * into another.
	 */
	public static Object evaluate(Expression expr, EvaluationEnvironment env) throws EvaluationException
	{
		Object result = null;
		Evaluator eval = new Evaluator(env);
		try {
			result = eval.doSwitch(expr);
		} catch (Unwind u) {
			throw eval.exception;
		}
		return result;
	}
	
	/**
	 * Always throws and never returns, so callers can treat the code after a failed check as
	 * unreachable on that path.
	 */
	protected void fail(String message) {
		exception = new EvaluationException(message);
		exception.fillInStackTrace();
		throw new Unwind();
	}
	
	protected void fail(Throwable t) {
		exception = new EvaluationException(t);
		exception.fillInStackTrace();
		throw new Unwind();
	}
	
	@Override
	public Object caseVariableExp(VariableExp object) {
		Variable var = object.getVariable();
		if (var == null)
			fail("VariableExp missing referenced variable");
		else if (var.getName() == null)
			fail("Referenced variable has no name");
		Object result = env.getVariableBinding(var.getName());
		// For self, the bound object may be nested inside the wanted type. The loop climbs
		// eContainer until an instance of the variable's EClass is found, or returns null if the
		// top is reached without one.
		if ("self".equals(var.getName())) {
			// Walk up the containment tree to the nearest object of the variable's type.
			EClass type = (EClass)var.getType();
			EObject self = (EObject)result;
			while (self != null && !type.isInstance(self)) {
				self = self.eContainer();
			}
			result = self;
		}
		return result;
	}

	@Override
	public Object caseIntegerLiteralExp(IntegerLiteralExp object) {
		return object.getValue();
	}

	@Override
	public Object caseStringLiteralExp(StringLiteralExp object) {
		return object.getValue();
	}

	@Override
	protected Object handleFeatureCallExp(FeatureCallExp exp, Object sourceResult) {
		EStructuralFeature feature = exp.getFeature();
		if (feature == null)
			fail("FeatureCallExp missing referenced feature");
		if (sourceResult == null)
			fail("Attempt to access feature " + exp.getFeature().getName() + " of null value");
		// Checks against the feature's containing class, so an object of an unrelated EClass is
		// reported instead of being passed to eGet.
		if (!feature.getEContainingClass().isInstance(sourceResult))
			fail("Attempt to access feature " + exp.getFeature().getName() + " from object of type " + sourceResult.getClass().getName());
		return ((EObject)sourceResult).eGet(feature);
	}

	@Override
	protected Object handleIndexExp(IndexExp exp, Object sourceResult, Object indexResult) {
		if (sourceResult == null)
			fail("Attempt to index null list value");
		else if (!(sourceResult instanceof List))
			fail("Attempt to index non-list value");
		if (!(indexResult instanceof Integer))
			fail("Attempt to index a list at a non-integer index");
		// Errors from get, such as index 3 on a two-element list, are wrapped as an
		// EvaluationException through fail.
		try {
			return ((List<?>)sourceResult).get((Integer)indexResult);
		} catch (RuntimeException e) {
			fail(e);
		}
		// Reached only to satisfy the compiler, because fail always throws.
		return null;
	}

	@Override
	protected Object handleConditionalExp(ConditionalExp exp, Object conditionResult, Object trueValueResult, Object falseValueResult) {
		// A Boolean is used as is, and any other value counts as true when it is non-null. For
		// example, Boolean.FALSE selects the false value, while Integer 0 selects the true value.
		boolean condition;
		if (conditionResult instanceof Boolean)
			condition = ((Boolean)conditionResult).booleanValue();
		else
			condition = conditionResult != null;
		return condition ? trueValueResult : falseValueResult;
	}

	/**
	 * Carries no message or cause. It only unwinds the visitor recursion back to evaluate.
	 */
	private static final class Unwind extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Unwind() {}
	}
}
