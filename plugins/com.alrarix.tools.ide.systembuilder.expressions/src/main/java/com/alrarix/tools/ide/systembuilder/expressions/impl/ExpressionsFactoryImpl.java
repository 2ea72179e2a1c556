/*
 * Creates instances of the expression model's concrete classes and the environments they are
 * evaluated in. init returns the factory registered under the package namespace URI if there is
 * one, and otherwise a new instance. create maps an EClass to the matching create method by its
 * classifier ID. The environment methods build an EvaluationEnvironmentImpl, which looks a name up
 * first in its own bindings, then as self, then in its parent.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Creates the expression objects and the environments that expressions are evaluated in.
 */
public class ExpressionsFactoryImpl extends EFactoryImpl implements ExpressionsFactory {

	/**
	 * A lookup that throws is logged and treated like a missing registration, so the caller gets a
	 * new factory instead of an exception.
	 */
	public static ExpressionsFactory init() {
		try {
			ExpressionsFactory theExpressionsFactory = (ExpressionsFactory) EPackage.Registry.INSTANCE.getEFactory(ExpressionsPackage.eNS_URI);
			if (theExpressionsFactory != null) {
				return theExpressionsFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ExpressionsFactoryImpl();
	}

	public ExpressionsFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only the seven concrete classes have a case. Any other classifier, including the
		// abstract Expression, CallExp, TypedElement and LiteralExp, ends in an
		// IllegalArgumentException naming the class.
		switch (eClass.getClassifierID()) {
			case ExpressionsPackage.FEATURE_CALL_EXP: return createFeatureCallExp();
			case ExpressionsPackage.INDEX_EXP: return createIndexExp();
			case ExpressionsPackage.VARIABLE: return createVariable();
			case ExpressionsPackage.VARIABLE_EXP: return createVariableExp();
			case ExpressionsPackage.INTEGER_LITERAL_EXP: return createIntegerLiteralExp();
			case ExpressionsPackage.STRING_LITERAL_EXP: return createStringLiteralExp();
			case ExpressionsPackage.CONDITIONAL_EXP: return createConditionalExp();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public FeatureCallExp createFeatureCallExp() {
		return new FeatureCallExpImpl();
	}

	public IndexExp createIndexExp() {
		return new IndexExpImpl();
	}

	public Variable createVariable() {
		return new VariableImpl();
	}

	/**
	 * Builds a fully typed variable in one call; for example ("items", someEClass, true) gives a
	 * variable named items, typed by that class and marked as many-valued.
	 */
	public Variable createVariable(String name, EClassifier classifier, boolean many) {
		Variable result = createVariable();
		result.setName(name);
		result.setType(classifier);
		result.setMany(many);
		return result;
	}

	public VariableExp createVariableExp() {
		return new VariableExpImpl();
	}

	public IntegerLiteralExp createIntegerLiteralExp() {
		return new IntegerLiteralExpImpl();
	}

	public StringLiteralExp createStringLiteralExp() {
		return new StringLiteralExpImpl();
	}

	public ConditionalExp createConditionalExp() {
		return new ConditionalExpImpl();
	}

	/**
	 * Builds a root environment. Without a parent, any name that is neither bound here nor self
	 * resolves to null, and null bindings become an empty map.
	 */
	public EvaluationEnvironment createEvaluationEnvironment(EObject context, Map<String, ?> bindings) {
		return createEvaluationEnvironment(null, context, bindings);
	}

	public EvaluationEnvironment createEvaluationEnvironment(EvaluationEnvironment parent, EObject context,
			Map<String, ?> bindings) {
		return new EvaluationEnvironmentImpl(parent, context, bindings);
	}

	/**
	 * Casts whatever package this factory was attached to, so it assumes that package is the
	 * expressions package.
	 */
	public ExpressionsPackage getExpressionsPackage() {
		return (ExpressionsPackage) getEPackage();
	}
} //ExpressionsFactoryImpl
