package com.alrarix.tools.ide.systembuilder.expressions;

import com.alrarix.tools.ide.systembuilder.expressions.impl.ExpressionsFactoryImpl;

import java.util.Map;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Factory</b> for the model. It provides a
 * create method for each non-abstract class of the model. <!-- end-user-doc -->
 * 
 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage
 * @generated
 */
public interface ExpressionsFactory extends EFactory {

	/**
	 * The singleton instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	ExpressionsFactory eINSTANCE = ExpressionsFactoryImpl.init();

	FeatureCallExp createFeatureCallExp();
	
	IndexExp createIndexExp();

	Variable createVariable();

	Variable createVariable(String name, EClassifier classifier, boolean many);

	VariableExp createVariableExp();

	IntegerLiteralExp createIntegerLiteralExp();

	StringLiteralExp createStringLiteralExp();

	ConditionalExp createConditionalExp();
	
	EvaluationEnvironment createEvaluationEnvironment(EObject context,
			Map<String, ?> bindings);

	EvaluationEnvironment createEvaluationEnvironment(
			EvaluationEnvironment parent, EObject context,
			Map<String, ?> bindings);
	
	/**
	 * Returns the package supported by this factory.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the package supported by this factory.
	 * @generated
	 */
	ExpressionsPackage getExpressionsPackage();



}
