/*
 * Builds the Ecore metamodel of the expression language in memory and registers it under its
 * namespace URI. init first runs createPackageContents, which creates each class with its own
 * features. It then runs initializePackageContents, which adds names, supertypes, types,
 * multiplicities, operations and data types. Finally it freezes the package and puts it in the
 * global registry. The getters return the stored classes and fetch each feature by its position in
 * its class's own feature list. They are correct only after createPackageContents has run, and
 * only while that position matches the order of the create calls.
 */
package com.alrarix.tools.ide.systembuilder.expressions.impl;

import com.alrarix.tools.ide.systembuilder.expressions.CallExp;
import com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment;
import com.alrarix.tools.ide.systembuilder.expressions.EvaluationException;
import com.alrarix.tools.ide.systembuilder.expressions.Expression;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory;
import com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage;
import com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp;
import com.alrarix.tools.ide.systembuilder.expressions.IndexExp;
import com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.LiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp;
import com.alrarix.tools.ide.systembuilder.expressions.TypedElement;
import com.alrarix.tools.ide.systembuilder.expressions.Variable;
import com.alrarix.tools.ide.systembuilder.expressions.VariableExp;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Ecore metamodel of the expression language. It is built and registered once through init(),
 * and its classes and features are looked up through the getters below, by the position of their
 * create calls in createPackageContents.
 */
public class ExpressionsPackageImpl extends EPackageImpl implements ExpressionsPackage {
	/**
	 * Each field is filled in by createPackageContents and stays null before that. Until then the
	 * class getters return null and the feature getters throw NullPointerException.
	 */
	private EClass expressionEClass = null;
	private EClass callExpEClass = null;
	private EClass featureCallExpEClass = null;
	private EClass indexExpEClass = null;
	private EClass typedElementEClass = null;
	private EClass variableEClass = null;
	private EClass variableExpEClass = null;
	private EClass literalExpEClass = null;
	private EClass integerLiteralExpEClass = null;
	private EClass stringLiteralExpEClass = null;
	private EClass conditionalExpEClass = null;
	/**
	 * Ecore data types that stand for the Java EvaluationException and EvaluationEnvironment
	 * types, so the evaluate operation can name them.
	 */
	private EDataType evaluationExceptionEDataType = null;
	private EDataType evaluationEnvironmentEDataType = null;

	/**
	 * Private, so instances come only through init; it passes the factory held in
	 * ExpressionsFactory.eINSTANCE as this package's factory instance.
	 */
	private ExpressionsPackageImpl() {
		super(eNS_URI, ExpressionsFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by all callers of init. Once it is set, init skips building and
	 * returns whatever the registry holds for the URI.
	 */
	private static boolean isInited = false;

	public static ExpressionsPackage init() {
		if (isInited)
			return (ExpressionsPackage) EPackage.Registry.INSTANCE.getEPackage(ExpressionsPackage.eNS_URI);
		// An ExpressionsPackageImpl already in the registry is reused and filled in. Anything else
		// stored under the URI, such as a package descriptor, leads to a new instance, which then
		// replaces that entry.
		ExpressionsPackageImpl theExpressionsPackage = (ExpressionsPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ExpressionsPackageImpl
				? EPackage.Registry.INSTANCE.get(eNS_URI) : new ExpressionsPackageImpl());
		// The flag is set before the contents are built, so an init call made while building does
		// not start a second build.
		isInited = true;
		theExpressionsPackage.createPackageContents();
		theExpressionsPackage.initializePackageContents();
		// The package is complete and frozen before it is registered, so a lookup made after
		// registration sees the whole model.
		theExpressionsPackage.freeze();
		EPackage.Registry.INSTANCE.put(ExpressionsPackage.eNS_URI, theExpressionsPackage);
		return theExpressionsPackage;
	}

	public EClass getExpression() {
		return expressionEClass;
	}

	/**
	 * Index 0 of Expression's own feature list, because context is the first and only feature
	 * created under expressionEClass; inherited features are not counted in that list.
	 */
	public EReference getExpression_Context() {
		return (EReference) expressionEClass.getEStructuralFeatures().get(0);
	}

	public EClass getCallExp() {
		return callExpEClass;
	}

	public EReference getCallExp_Source() {
		return (EReference) callExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getFeatureCallExp() {
		return featureCallExpEClass;
	}

	public EReference getFeatureCallExp_Feature() {
		return (EReference) featureCallExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getIndexExp() {
		return indexExpEClass;
	}

	public EReference getIndexExp_Index() {
		return (EReference) indexExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getTypedElement() {
		return typedElementEClass;
	}

	/**
	 * Under TypedElement, many is created before type, so many sits at 0 and type at 1. Swapping
	 * the two create calls would swap what these two getters return.
	 */
	public EAttribute getTypedElement_Many() {
		return (EAttribute) typedElementEClass.getEStructuralFeatures().get(0);
	}

	public EReference getTypedElement_Type() {
		return (EReference) typedElementEClass.getEStructuralFeatures().get(1);
	}

	public EClass getVariable() {
		return variableEClass;
	}

	public EAttribute getVariable_Name() {
		return (EAttribute) variableEClass.getEStructuralFeatures().get(0);
	}

	public EClass getVariableExp() {
		return variableExpEClass;
	}

	public EReference getVariableExp_Variable() {
		return (EReference) variableExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getLiteralExp() {
		return literalExpEClass;
	}

	public EClass getIntegerLiteralExp() {
		return integerLiteralExpEClass;
	}

	public EAttribute getIntegerLiteralExp_Value() {
		return (EAttribute) integerLiteralExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getStringLiteralExp() {
		return stringLiteralExpEClass;
	}

	public EAttribute getStringLiteralExp_Value() {
		return (EAttribute) stringLiteralExpEClass.getEStructuralFeatures().get(0);
	}

	public EClass getConditionalExp() {
		return conditionalExpEClass;
	}

	/**
	 * Condition, trueValue and falseValue sit at 0, 1 and 2, in the order they are created.
	 */
	public EReference getConditionalExp_Condition() {
		return (EReference) conditionalExpEClass.getEStructuralFeatures().get(0);
	}

	public EReference getConditionalExp_TrueValue() {
		return (EReference) conditionalExpEClass.getEStructuralFeatures().get(1);
	}

	public EReference getConditionalExp_FalseValue() {
		return (EReference) conditionalExpEClass.getEStructuralFeatures().get(2);
	}

	public EDataType getEvaluationException() {
		return evaluationExceptionEDataType;
	}

	public EDataType getEvaluationEnvironment() {
		return evaluationEnvironmentEDataType;
	}

	/**
	 * Casts the factory that the constructor attached to this package.
	 */
	public ExpressionsFactory getExpressionsFactory() {
		return (ExpressionsFactory) getEFactoryInstance();
	}

	/**
	 * Makes a second call a no-op, so classes and features are never created twice.
	 */
	private boolean isCreated = false;

	/**
	 * Builds the empty classes and features. The order of the create calls fixes the indexes the
	 * getters use.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// The features created right after each class form that class's own list, in the same
		// order; for ConditionalExp that order is condition, trueValue, falseValue.
		expressionEClass = createEClass(EXPRESSION);
		createEReference(expressionEClass, EXPRESSION__CONTEXT);

		callExpEClass = createEClass(CALL_EXP);
		createEReference(callExpEClass, CALL_EXP__SOURCE);

		featureCallExpEClass = createEClass(FEATURE_CALL_EXP);
		createEReference(featureCallExpEClass, FEATURE_CALL_EXP__FEATURE);

		indexExpEClass = createEClass(INDEX_EXP);
		createEReference(indexExpEClass, INDEX_EXP__INDEX);

		typedElementEClass = createEClass(TYPED_ELEMENT);
		createEAttribute(typedElementEClass, TYPED_ELEMENT__MANY);
		createEReference(typedElementEClass, TYPED_ELEMENT__TYPE);

		variableEClass = createEClass(VARIABLE);
		createEAttribute(variableEClass, VARIABLE__NAME);

		variableExpEClass = createEClass(VARIABLE_EXP);
		createEReference(variableExpEClass, VARIABLE_EXP__VARIABLE);

		// LiteralExp gets no features here; its value is declared as an operation during
		// initialization.
		literalExpEClass = createEClass(LITERAL_EXP);

		integerLiteralExpEClass = createEClass(INTEGER_LITERAL_EXP);
		createEAttribute(integerLiteralExpEClass, INTEGER_LITERAL_EXP__VALUE);

		stringLiteralExpEClass = createEClass(STRING_LITERAL_EXP);
		createEAttribute(stringLiteralExpEClass, STRING_LITERAL_EXP__VALUE);

		conditionalExpEClass = createEClass(CONDITIONAL_EXP);
		createEReference(conditionalExpEClass, CONDITIONAL_EXP__CONDITION);
		createEReference(conditionalExpEClass, CONDITIONAL_EXP__TRUE_VALUE);
		createEReference(conditionalExpEClass, CONDITIONAL_EXP__FALSE_VALUE);

		// Created here rather than during initialization, because the evaluate operation built in
		// initializePackageContents refers to both of them.
		evaluationExceptionEDataType = createEDataType(EVALUATION_EXCEPTION);
		evaluationEnvironmentEDataType = createEDataType(EVALUATION_ENVIRONMENT);
	}

	private boolean isInitialized = false;

	/**
	 * Fills in names, supertypes, types, bounds and operations. It needs createPackageContents to
	 * have run first.
	 */
	public void initializePackageContents() {
		// The same one-shot guard as in createPackageContents, so supertypes, operations and
		// parameters are not added twice.
		if (isInitialized) return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Every expression is a typed element; call expressions have a source expression.
		expressionEClass.getESuperTypes().add(this.getTypedElement());
		// The resulting chain is FeatureCallExp or IndexExp, then CallExp, then Expression, then
		// TypedElement, so a FeatureCallExp carries source, context, many and type as well as its
		// own feature.
		callExpEClass.getESuperTypes().add(this.getExpression());
		featureCallExpEClass.getESuperTypes().add(this.getCallExp());
		indexExpEClass.getESuperTypes().add(this.getCallExp());
		variableEClass.getESuperTypes().add(this.getTypedElement());
		variableExpEClass.getESuperTypes().add(this.getExpression());
		literalExpEClass.getESuperTypes().add(this.getExpression());
		integerLiteralExpEClass.getESuperTypes().add(this.getLiteralExp());
		stringLiteralExpEClass.getESuperTypes().add(this.getLiteralExp());
		conditionalExpEClass.getESuperTypes().add(this.getExpression());

		EOperation op;
		// Expression, CallExp, TypedElement and LiteralExp are marked abstract, which matches the
		// factory having no create case for them.
		initEClass(expressionEClass, Expression.class, "Expression", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Context is an optional non-containment reference to any EClass and resolves proxies,
		// which is why ExpressionImpl.getContext has a resolve step.
		initEReference(getExpression_Context(), ecorePackage.getEClass(), null, "context", null, 0, 1, Expression.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// evaluate takes one EvaluationEnvironment, returns any Java object and declares
		// EvaluationException; the return value and the parameter are both 0..1.
		op = addEOperation(expressionEClass, ecorePackage.getEJavaObject(), "evaluate", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEParameter(op, this.getEvaluationEnvironment(), "environment", 0, 1, IS_UNIQUE, IS_ORDERED);
		addEException(op, this.getEvaluationException());

		initEClass(callExpEClass, CallExp.class, "CallExp", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Source is a containment reference without proxy resolution, so the source expression is
		// owned by its call and moves with it.
		initEReference(getCallExp_Source(), this.getExpression(), null, "source", null, 0, 1, CallExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(featureCallExpEClass, FeatureCallExp.class, "FeatureCallExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Feature refers to an existing EStructuralFeature that this expression does not own, so
		// it is a non-containment reference that may be a proxy.
		initEReference(getFeatureCallExp_Feature(), ecorePackage.getEStructuralFeature(), null, "feature", null, 0, 1, FeatureCallExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexExpEClass, IndexExp.class, "IndexExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Like source, index is a contained sub-expression; IndexExpImpl keeps the child's
		// container link in step when it changes.
		initEReference(getIndexExp_Index(), this.getExpression(), null, "index", null, 0, 1, IndexExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(typedElementEClass, TypedElement.class, "TypedElement", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// many is a boolean flag. type is a proxy-resolving reference to any EClassifier, so a
		// typed element may be typed by a data type as well as by a class.
		initEAttribute(getTypedElement_Many(), ecorePackage.getEBoolean(), "many", null, 0, 1, TypedElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getTypedElement_Type(), ecorePackage.getEClassifier(), null, "type", null, 0, 1, TypedElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(variableEClass, Variable.class, "Variable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The variable name is a plain optional string attribute; it is not declared as an ID, so
		// names need not be unique.
		initEAttribute(getVariable_Name(), ecorePackage.getEString(), "name", null, 0, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(variableExpEClass, VariableExp.class, "VariableExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A variable expression refers to its Variable but does not own it, so the variable can be
		// shared by several expressions.
		initEReference(getVariableExp_Variable(), this.getVariable(), null, "variable", null, 0, 1, VariableExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(literalExpEClass, LiteralExp.class, "LiteralExp", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Only an operation, with no backing attribute; concrete literals supply it, for example
		// IntegerLiteralExpImpl renders 42 as "42".
		addEOperation(literalExpEClass, ecorePackage.getEString(), "value", 0, 1, IS_UNIQUE, IS_ORDERED);

		initEClass(integerLiteralExpEClass, IntegerLiteralExp.class, "IntegerLiteralExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The integer value is a plain int attribute with no declared default literal; the Java
		// default of 0 held in IntegerLiteralExpImpl applies.
		initEAttribute(getIntegerLiteralExp_Value(), ecorePackage.getEInt(), "value", null, 0, 1, IntegerLiteralExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(stringLiteralExpEClass, StringLiteralExp.class, "StringLiteralExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringLiteralExp_Value(), ecorePackage.getEString(), "value", null, 0, 1, StringLiteralExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(conditionalExpEClass, ConditionalExp.class, "ConditionalExp", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// All three branches are owned sub-expressions, and each one is optional at 0..1.
		initEReference(getConditionalExp_Condition(), this.getExpression(), null, "condition", null, 0, 1, ConditionalExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConditionalExp_TrueValue(), this.getExpression(), null, "trueValue", null, 0, 1, ConditionalExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getConditionalExp_FalseValue(), this.getExpression(), null, "falseValue", null, 0, 1, ConditionalExp.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Java types used only as operation parameter and exception types, never serialized.
		initEDataType(evaluationExceptionEDataType, EvaluationException.class, "EvaluationException", !IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
		initEDataType(evaluationEnvironmentEDataType, EvaluationEnvironment.class, "EvaluationEnvironment", !IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Puts the package into a resource whose URI is the namespace URI, so references to its
		// classes can be resolved through that URI.
		createResource(eNS_URI);
	}
} //ExpressionsPackageImpl
