/*
 * Dispatches on an object's EClass and calls case methods from most to least specific, returning
 * the first non-null result, so a subclass overrides only the cases it handles and returns null to
 * let more general cases answer. Dispatch goes from doSwitch(EObject) to the EClass overload,
 * which walks first supertypes until it reaches a class of this package and then switches on its
 * classifier ID. Each branch ends in defaultCase, which also takes objects whose class chain never
 * reaches this package.
 */
package com.alrarix.tools.ide.systembuilder.expressions.util;

import com.alrarix.tools.ide.systembuilder.expressions.CallExp;
import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.LiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.TypedElement;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Calls the case method of the class of an object, then those of its supertypes, until one
 * returns non-null; defaultCase comes last.
 */
public class ExpressionsSwitch<T> {
	/**
	 * Static and shared by every switch instance; the first constructor call fills it and later
	 * ones leave it as is.
	 */
	protected static ExpressionsPackage modelPackage;

	public ExpressionsSwitch() {
		if (modelPackage == null) {
			modelPackage = ExpressionsPackage.eINSTANCE;
		}
	}

	public T doSwitch(EObject theEObject) {
		// A null argument fails here with NullPointerException.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	protected T doSwitch(EClass theEClass, EObject theEObject) {
		// Identity comparison: the class belongs to this package only if its container is the same
		// package instance.
		if (theEClass.eContainer() == modelPackage) {
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			// Only the first supertype is followed, so a foreign class whose first supertype is
			// StringLiteralExp lands in the STRING_LITERAL_EXP branch and its later supertypes are
			// never tried.
			List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch(eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Each branch casts to the interface of its ID and tries the case methods along that class's
	 * supertypes in this package.
	 */
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ExpressionsPackage.EXPRESSION: {
				// A plain Expression falls back only to caseTypedElement before defaultCase.
				Expression expression = (Expression)theEObject;
				T result = caseExpression(expression);
				if (result == null) result = caseTypedElement(expression);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.CALL_EXP: {
				CallExp callExp = (CallExp)theEObject;
				T result = caseCallExp(callExp);
				if (result == null) result = caseExpression(callExp);
				if (result == null) result = caseTypedElement(callExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Example: a FeatureCallExp whose caseFeatureCallExp returns null is offered to
			// caseCallExp, then caseExpression, then caseTypedElement, then defaultCase.
			case ExpressionsPackage.FEATURE_CALL_EXP: {
				FeatureCallExp featureCallExp = (FeatureCallExp)theEObject;
				T result = caseFeatureCallExp(featureCallExp);
				if (result == null) result = caseCallExp(featureCallExp);
				if (result == null) result = caseExpression(featureCallExp);
				if (result == null) result = caseTypedElement(featureCallExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.INDEX_EXP: {
				IndexExp indexExp = (IndexExp)theEObject;
				T result = caseIndexExp(indexExp);
				if (result == null) result = caseCallExp(indexExp);
				if (result == null) result = caseExpression(indexExp);
				if (result == null) result = caseTypedElement(indexExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.TYPED_ELEMENT: {
				TypedElement typedElement = (TypedElement)theEObject;
				T result = caseTypedElement(typedElement);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Variable is a typed element but not an expression, so caseExpression is skipped
			// here.
			case ExpressionsPackage.VARIABLE: {
				Variable variable = (Variable)theEObject;
				T result = caseVariable(variable);
				if (result == null) result = caseTypedElement(variable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.VARIABLE_EXP: {
				VariableExp variableExp = (VariableExp)theEObject;
				T result = caseVariableExp(variableExp);
				if (result == null) result = caseExpression(variableExp);
				if (result == null) result = caseTypedElement(variableExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.LITERAL_EXP: {
				LiteralExp literalExp = (LiteralExp)theEObject;
				T result = caseLiteralExp(literalExp);
				if (result == null) result = caseExpression(literalExp);
				if (result == null) result = caseTypedElement(literalExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Integer and string literals pass through caseLiteralExp before caseExpression.
			case ExpressionsPackage.INTEGER_LITERAL_EXP: {
				IntegerLiteralExp integerLiteralExp = (IntegerLiteralExp)theEObject;
				T result = caseIntegerLiteralExp(integerLiteralExp);
				if (result == null) result = caseLiteralExp(integerLiteralExp);
				if (result == null) result = caseExpression(integerLiteralExp);
				if (result == null) result = caseTypedElement(integerLiteralExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.STRING_LITERAL_EXP: {
				StringLiteralExp stringLiteralExp = (StringLiteralExp)theEObject;
				T result = caseStringLiteralExp(stringLiteralExp);
				if (result == null) result = caseLiteralExp(stringLiteralExp);
				if (result == null) result = caseExpression(stringLiteralExp);
				if (result == null) result = caseTypedElement(stringLiteralExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case ExpressionsPackage.CONDITIONAL_EXP: {
				ConditionalExp conditionalExp = (ConditionalExp)theEObject;
				T result = caseConditionalExp(conditionalExp);
				if (result == null) result = caseExpression(conditionalExp);
				if (result == null) result = caseTypedElement(conditionalExp);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// An ID with no branch above is handled by defaultCase alone.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Every case method returns null by default, which lets the chain continue to the next more
	 * general case.
	 */
	public T caseExpression(Expression object) {
		return null;
	}

	public T caseCallExp(CallExp object) {
		return null;
	}

	public T caseFeatureCallExp(FeatureCallExp object) {
		return null;
	}

	public T caseIndexExp(IndexExp object) {
		return null;
	}

	public T caseTypedElement(TypedElement object) {
		return null;
	}

	public T caseVariable(Variable object) {
		return null;
	}

	public T caseVariableExp(VariableExp object) {
		return null;
	}

	public T caseLiteralExp(LiteralExp object) {
		return null;
	}

	public T caseIntegerLiteralExp(IntegerLiteralExp object) {
		return null;
	}

	public T caseStringLiteralExp(StringLiteralExp object) {
		return null;
	}

	public T caseConditionalExp(ConditionalExp object) {
		return null;
	}

	/**
	 * Last resort of every chain; if it also returns null, doSwitch returns null.
	 */
	public T defaultCase(EObject object) {
		return null;
	}

} //ExpressionsSwitch
