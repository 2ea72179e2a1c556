package com.alrarix.tools.ide.systembuilder.expressions;

import org.eclipse.emf.ecore.EClass;

public interface Expression extends TypedElement {

	
	/**
	 * Returns the value of the '<em><b>Context</b></em>' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Context</em>' reference.
	 * @see #setContext(EClass)
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage#getExpression_Context()
	 * @generated
	 */
	EClass getContext();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.expressions.Expression#getContext <em>Context</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Context</em>' reference.
	 * @see #getContext()
	 * @generated
	 */
	void setContext(EClass value);
	
	Object evaluate(EvaluationEnvironment environment) throws EvaluationException;
}
