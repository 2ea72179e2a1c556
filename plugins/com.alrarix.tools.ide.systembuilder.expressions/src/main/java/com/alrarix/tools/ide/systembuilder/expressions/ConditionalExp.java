package com.alrarix.tools.ide.systembuilder.expressions;

public interface ConditionalExp extends Expression {

	
	/**
	 * Returns the value of the '<em><b>Condition</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Condition</em>' containment reference.
	 * @see #setCondition(Expression)
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage#getConditionalExp_Condition()
	 * @generated
	 */
	Expression getCondition();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getCondition <em>Condition</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Condition</em>' containment reference.
	 * @see #getCondition()
	 * @generated
	 */
	void setCondition(Expression value);

	/**
	 * Returns the value of the '<em><b>True Value</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>True Value</em>' containment reference.
	 * @see #setTrueValue(Expression)
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage#getConditionalExp_TrueValue()
	 * @generated
	 */
	Expression getTrueValue();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getTrueValue <em>True Value</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>True Value</em>' containment reference.
	 * @see #getTrueValue()
	 * @generated
	 */
	void setTrueValue(Expression value);

	/**
	 * Returns the value of the '<em><b>False Value</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>False Value</em>' containment reference.
	 * @see #setFalseValue(Expression)
	 * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage#getConditionalExp_FalseValue()
	 * @generated
	 */
	Expression getFalseValue();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.expressions.ConditionalExp#getFalseValue <em>False Value</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>False Value</em>' containment reference.
	 * @see #getFalseValue()
	 * @generated
	 */
	void setFalseValue(Expression value);
}
