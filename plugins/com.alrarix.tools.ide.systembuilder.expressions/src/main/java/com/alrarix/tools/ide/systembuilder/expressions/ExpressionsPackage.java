package com.alrarix.tools.ide.systembuilder.expressions;

import com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * <!-- begin-user-doc --> The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * <!-- end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsFactory
 * @generated
 */
public interface ExpressionsPackage extends EPackage {

	/**
	 * The package name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNAME = "expressions";

	/**
	 * The package namespace URI. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_URI = "http://www.alrarix.com/schema/SystemBuilder/2009/expressions";

	/**
	 * The package namespace name. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	String eNS_PREFIX = "sbexp";

	/**
	 * The singleton instance of the package. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	ExpressionsPackage eINSTANCE = ExpressionsPackageImpl.init();

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.TypedElement
	 * <em>Typed Element</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.TypedElement
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getTypedElement()
	 * @generated
	 */
	int TYPED_ELEMENT = 4;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TYPED_ELEMENT__MANY = 0;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TYPED_ELEMENT__TYPE = 1;

	/**
	 * The number of structural features of the '<em>Typed Element</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int TYPED_ELEMENT_FEATURE_COUNT = 2;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.Expression
	 * <em>Expression</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Expression
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getExpression()
	 * @generated
	 */
	int EXPRESSION = 0;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int EXPRESSION__MANY = TYPED_ELEMENT__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int EXPRESSION__TYPE = TYPED_ELEMENT__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int EXPRESSION__CONTEXT = TYPED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Expression</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int EXPRESSION_FEATURE_COUNT = TYPED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.CallExp
	 * <em>Call Exp</em>}' class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.CallExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getCallExp()
	 * @generated
	 */
	int CALL_EXP = 1;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CALL_EXP__MANY = EXPRESSION__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CALL_EXP__TYPE = EXPRESSION__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CALL_EXP__CONTEXT = EXPRESSION__CONTEXT;

	/**
	 * The feature id for the '<em><b>Source</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CALL_EXP__SOURCE = EXPRESSION_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Call Exp</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CALL_EXP_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp
	 * <em>Feature Call Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getFeatureCallExp()
	 * @generated
	 */
	int FEATURE_CALL_EXP = 2;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP__MANY = CALL_EXP__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP__TYPE = CALL_EXP__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP__CONTEXT = CALL_EXP__CONTEXT;

	/**
	 * The feature id for the '<em><b>Source</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP__SOURCE = CALL_EXP__SOURCE;

	/**
	 * The feature id for the '<em><b>Feature</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP__FEATURE = CALL_EXP_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Feature Call Exp</em>'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int FEATURE_CALL_EXP_FEATURE_COUNT = CALL_EXP_FEATURE_COUNT + 1;
	
	/**
	 * The meta object id for the '{@link com.alrarix.tools.ide.systembuilder.expressions.IndexExp <em>Index Exp</em>}' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see com.alrarix.tools.ide.systembuilder.expressions.IndexExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getIndexExp()
	 * @generated
	 */
	int INDEX_EXP = 3;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP__MANY = CALL_EXP__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP__TYPE = CALL_EXP__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP__CONTEXT = CALL_EXP__CONTEXT;

	/**
	 * The feature id for the '<em><b>Source</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP__SOURCE = CALL_EXP__SOURCE;

	/**
	 * The feature id for the '<em><b>Index</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP__INDEX = CALL_EXP_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Index Exp</em>' class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	int INDEX_EXP_FEATURE_COUNT = CALL_EXP_FEATURE_COUNT + 1;


	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.Variable
	 * <em>Variable</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Variable
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getVariable()
	 * @generated
	 */
	int VARIABLE = 5;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__MANY = TYPED_ELEMENT__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__TYPE = TYPED_ELEMENT__TYPE;

	/**
	 * The feature id for the '<em><b>Name</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE__NAME = TYPED_ELEMENT_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Variable</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_FEATURE_COUNT = TYPED_ELEMENT_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.VariableExp
	 * <em>Variable Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.VariableExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getVariableExp()
	 * @generated
	 */
	int VARIABLE_EXP = 6;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_EXP__MANY = EXPRESSION__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_EXP__TYPE = EXPRESSION__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_EXP__CONTEXT = EXPRESSION__CONTEXT;

	/**
	 * The feature id for the '<em><b>Variable</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_EXP__VARIABLE = EXPRESSION_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Variable Exp</em>' class.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int VARIABLE_EXP_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.LiteralExp
	 * <em>Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.LiteralExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getLiteralExp()
	 * @generated
	 */
	int LITERAL_EXP = 7;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int LITERAL_EXP__MANY = EXPRESSION__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int LITERAL_EXP__TYPE = EXPRESSION__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int LITERAL_EXP__CONTEXT = EXPRESSION__CONTEXT;

	/**
	 * The number of structural features of the '<em>Literal Exp</em>' class. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int LITERAL_EXP_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 0;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp
	 * <em>Integer Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getIntegerLiteralExp()
	 * @generated
	 */
	int INTEGER_LITERAL_EXP = 8;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INTEGER_LITERAL_EXP__MANY = LITERAL_EXP__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INTEGER_LITERAL_EXP__TYPE = LITERAL_EXP__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INTEGER_LITERAL_EXP__CONTEXT = LITERAL_EXP__CONTEXT;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INTEGER_LITERAL_EXP__VALUE = LITERAL_EXP_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>Integer Literal Exp</em>'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int INTEGER_LITERAL_EXP_FEATURE_COUNT = LITERAL_EXP_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp
	 * <em>String Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getStringLiteralExp()
	 * @generated
	 */
	int STRING_LITERAL_EXP = 9;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STRING_LITERAL_EXP__MANY = LITERAL_EXP__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STRING_LITERAL_EXP__TYPE = LITERAL_EXP__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STRING_LITERAL_EXP__CONTEXT = LITERAL_EXP__CONTEXT;

	/**
	 * The feature id for the '<em><b>Value</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STRING_LITERAL_EXP__VALUE = LITERAL_EXP_FEATURE_COUNT + 0;

	/**
	 * The number of structural features of the '<em>String Literal Exp</em>'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int STRING_LITERAL_EXP_FEATURE_COUNT = LITERAL_EXP_FEATURE_COUNT + 1;

	/**
	 * The meta object id for the '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * <em>Conditional Exp</em>}' class. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getConditionalExp()
	 * @generated
	 */
	int CONDITIONAL_EXP = 10;

	/**
	 * The feature id for the '<em><b>Many</b></em>' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__MANY = EXPRESSION__MANY;

	/**
	 * The feature id for the '<em><b>Type</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__TYPE = EXPRESSION__TYPE;

	/**
	 * The feature id for the '<em><b>Context</b></em>' reference. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__CONTEXT = EXPRESSION__CONTEXT;

	/**
	 * The feature id for the '<em><b>Condition</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__CONDITION = EXPRESSION_FEATURE_COUNT + 0;

	/**
	 * The feature id for the '<em><b>True Value</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__TRUE_VALUE = EXPRESSION_FEATURE_COUNT + 1;

	/**
	 * The feature id for the '<em><b>False Value</b></em>' containment
	 * reference. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP__FALSE_VALUE = EXPRESSION_FEATURE_COUNT + 2;

	/**
	 * The number of structural features of the '<em>Conditional Exp</em>'
	 * class. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	int CONDITIONAL_EXP_FEATURE_COUNT = EXPRESSION_FEATURE_COUNT + 3;

	/**
	 * The meta object id for the '<em>Evaluation Exception</em>' data type.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.EvaluationException
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getEvaluationException()
	 * @generated
	 */
	int EVALUATION_EXCEPTION = 11;

	/**
	 * The meta object id for the '<em>Evaluation Environment</em>' data type.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment
	 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getEvaluationEnvironment()
	 * @generated
	 */
	int EVALUATION_ENVIRONMENT = 12;

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.Expression
	 * <em>Expression</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Expression</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Expression
	 * @generated
	 */
	EClass getExpression();

	/**
	 * Returns the meta object for the reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.Expression#getContext
	 * <em>Context</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Context</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Expression#getContext()
	 * @see #getExpression()
	 * @generated
	 */
	EReference getExpression_Context();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.CallExp
	 * <em>Call Exp</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Call Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.CallExp
	 * @generated
	 */
	EClass getCallExp();

	/**
	 * Returns the meta object for the containment reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.CallExp#getSource
	 * <em>Source</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the containment reference '<em>Source</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.CallExp#getSource()
	 * @see #getCallExp()
	 * @generated
	 */
	EReference getCallExp_Source();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp
	 * <em>Feature Call Exp</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Feature Call Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp
	 * @generated
	 */
	EClass getFeatureCallExp();

	/**
	 * Returns the meta object for the reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp#getFeature
	 * <em>Feature</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Feature</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.FeatureCallExp#getFeature()
	 * @see #getFeatureCallExp()
	 * @generated
	 */
	EReference getFeatureCallExp_Feature();
	
	EClass getIndexExp();
	
	EReference getIndexExp_Index();
	
	EClass getTypedElement();
	
	EAttribute getTypedElement_Many();
	
	EReference getTypedElement_Type();
	
	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.Variable
	 * <em>Variable</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Variable</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Variable
	 * @generated
	 */
	EClass getVariable();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.Variable#getName
	 * <em>Name</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Name</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.Variable#getName()
	 * @see #getVariable()
	 * @generated
	 */
	EAttribute getVariable_Name();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.VariableExp
	 * <em>Variable Exp</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Variable Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.VariableExp
	 * @generated
	 */
	EClass getVariableExp();

	/**
	 * Returns the meta object for the reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.VariableExp#getVariable
	 * <em>Variable</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the reference '<em>Variable</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.VariableExp#getVariable()
	 * @see #getVariableExp()
	 * @generated
	 */
	EReference getVariableExp_Variable();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.LiteralExp
	 * <em>Literal Exp</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Literal Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.LiteralExp
	 * @generated
	 */
	EClass getLiteralExp();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp
	 * <em>Integer Literal Exp</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Integer Literal Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp
	 * @generated
	 */
	EClass getIntegerLiteralExp();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp#getValue
	 * <em>Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.IntegerLiteralExp#getValue()
	 * @see #getIntegerLiteralExp()
	 * @generated
	 */
	EAttribute getIntegerLiteralExp_Value();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp
	 * <em>String Literal Exp</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for class '<em>String Literal Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp
	 * @generated
	 */
	EClass getStringLiteralExp();

	/**
	 * Returns the meta object for the attribute
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp
	 * #getValue <em>Value</em>}'. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the meta object for the attribute '<em>Value</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.StringLiteralExp#getValue()
	 * @see #getStringLiteralExp()
	 * @generated
	 */
	EAttribute getStringLiteralExp_Value();

	/**
	 * Returns the meta object for class '
	 * {@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * <em>Conditional Exp</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for class '<em>Conditional Exp</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * @generated
	 */
	EClass getConditionalExp();

	/**
	 * Returns the meta object for the containment reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * #getCondition <em>Condition</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for the containment reference '<em>Condition</em>
	 *         '.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getCondition()
	 * @see #getConditionalExp()
	 * @generated
	 */
	EReference getConditionalExp_Condition();

	/**
	 * Returns the meta object for the containment reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * #getTrueValue <em>True Value</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for the containment reference '<em>True Value</em>
	 *         '.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getTrueValue()
	 * @see #getConditionalExp()
	 * @generated
	 */
	EReference getConditionalExp_TrueValue();

	/**
	 * Returns the meta object for the containment reference
	 * '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp
	 * #getFalseValue <em>False Value</em>}'. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the meta object for the containment reference '
	 *         <em>False Value</em>'.
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getFalseValue()
	 * @see #getConditionalExp()
	 * @generated
	 */
	EReference getConditionalExp_FalseValue();

	EDataType getEvaluationException();

	EDataType getEvaluationEnvironment();

	/**
	 * Returns the factory that creates the instances of the model. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the factory that creates the instances of the model.
	 * @generated
	 */
	ExpressionsFactory getExpressionsFactory();

	/**
	 * <!-- begin-user-doc --> Defines literals for the meta objects that
	 * represent
	 * <ul>
	 * <li>each class,</li>
	 * <li>each feature of each class,</li>
	 * <li>each operation of each class,</li>
	 * <li>each enum,</li>
	 * <li>and each data type</li>
	 * </ul>
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	interface Literals {

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionImpl
		 * <em>Expression</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getExpression()
		 * @generated
		 */
		EClass EXPRESSION = eINSTANCE.getExpression();

		/**
		 * The meta object literal for the '<em><b>Context</b></em>' reference
		 * feature. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference EXPRESSION__CONTEXT = eINSTANCE.getExpression_Context();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.CallExp
		 * <em>Call Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.CallExp
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getCallExp()
		 * @generated
		 */
		EClass CALL_EXP = eINSTANCE.getCallExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Source</b></em>' containment reference feature. <!--
		 * begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @generated
		 */
		EReference CALL_EXP__SOURCE = eINSTANCE.getCallExp_Source();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.FeatureCallExpImpl
		 * <em>Feature Call Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.FeatureCallExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getFeatureCallExp()
		 * @generated
		 */
		EClass FEATURE_CALL_EXP = eINSTANCE.getFeatureCallExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Feature</b></em>' reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference FEATURE_CALL_EXP__FEATURE = eINSTANCE.getFeatureCallExp_Feature();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.IndexExpImpl
		 * <em>Index Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.IndexExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getIndexExp()
		 * @generated
		 */
		EClass INDEX_EXP = eINSTANCE.getIndexExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Index</b></em>' reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference INDEX_EXP__INDEX = eINSTANCE.getIndexExp_Index();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.TypedElementImpl
		 * <em>Typed Element</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.TypedElementImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getTypedElement()
		 * @generated
		 */
		EClass TYPED_ELEMENT = eINSTANCE.getTypedElement();

		/**
		 * The meta object literal for the '
		 * <em><b>Many</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute TYPED_ELEMENT__MANY = eINSTANCE.getTypedElement_Many();

		/**
		 * The meta object literal for the '
		 * <em><b>Type</b></em>' reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference TYPED_ELEMENT__TYPE = eINSTANCE.getTypedElement_Type();

		
		
		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.VariableImpl
		 * <em>Variable</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.VariableImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getVariable()
		 * @generated
		 */
		EClass VARIABLE = eINSTANCE.getVariable();

		/**
		 * The meta object literal for the '
		 * <em><b>Name</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute VARIABLE__NAME = eINSTANCE.getVariable_Name();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.VariableExpImpl
		 * <em>Variable Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.VariableExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getVariableExp()
		 * @generated
		 */
		EClass VARIABLE_EXP = eINSTANCE.getVariableExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Variable</b></em>' reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference VARIABLE_EXP__VARIABLE = eINSTANCE.getVariableExp_Variable();
		
		
		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.LiteralExpImpl
		 * <em>Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.LiteralExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getLiteralExp()
		 * @generated
		 */
		EClass LITERAL_EXP = eINSTANCE.getLiteralExp();
		
		
		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.IntegerLiteralExpImpl
		 * <em>Integer Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.IntegerLiteralExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getIntegerLiteralExp()
		 * @generated
		 */
		EClass INTEGER_LITERAL_EXP = eINSTANCE.getIntegerLiteralExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute INTEGER_LITERAL_EXP__VALUE = eINSTANCE.getIntegerLiteralExp_Value();

		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.StringLiteralExpImpl
		 * <em>String Literal Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.StringLiteralExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getStringLiteralExp()
		 * @generated
		 */
		EClass STRING_LITERAL_EXP = eINSTANCE.getStringLiteralExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Value</b></em>' attribute feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EAttribute STRING_LITERAL_EXP__VALUE = eINSTANCE.getStringLiteralExp_Value();
		
		/**
		 * The meta object literal for the '
		 * {@link com.alrarix.tools.ide.systembuilder.expressions.impl.ConditionalExpImpl
		 * <em>Conditional Exp</em>}' class. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ConditionalExpImpl
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getConditionalExp()
		 * @generated
		 */
		EClass CONDITIONAL_EXP = eINSTANCE.getConditionalExp();

		/**
		 * The meta object literal for the '
		 * <em><b>Condition</b></em>' containment reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference CONDITIONAL_EXP__CONDITION = eINSTANCE.getConditionalExp_Condition();

		/**
		 * The meta object literal for the '
		 * <em><b>True Value</b></em>' containment reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference CONDITIONAL_EXP__TRUE_VALUE = eINSTANCE.getConditionalExp_TrueValue();
		
		/**
		 * The meta object literal for the '
		 * <em><b>False Value</b></em>' containment reference feature. <!-- begin-user-doc --> <!--
		 * end-user-doc -->
		 * 
		 * @generated
		 */
		EReference CONDITIONAL_EXP__FALSE_VALUE = eINSTANCE.getConditionalExp_FalseValue();
		
		/**
		 * The meta object literal for the '<em>Evaluation Exception</em>' data
		 * type. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.EvaluationException
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getEvaluationException()
		 * @generated
		 */
		EDataType EVALUATION_EXCEPTION = eINSTANCE.getEvaluationException();

		/**
		 * The meta object literal for the '<em>Evaluation Environment</em>' data
		 * type. <!-- begin-user-doc --> <!-- end-user-doc -->
		 * 
		 * @see com.alrarix.tools.ide.systembuilder.expressions.EvaluationEnvironment
		 * @see com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsPackageImpl#getEvaluationEnvironment()
		 * @generated
		 */
		EDataType EVALUATION_ENVIRONMENT = eINSTANCE.getEvaluationEnvironment();

	}

} // ExpressionsPackage
