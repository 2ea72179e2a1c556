package com.alrarix.tools.ide.systembuilder.expressions;

public interface CallExp extends Expression {

    /**
     * Returns the value of the '<em><b>Source</b></em>' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @return the value of the '<em>Source</em>' containment reference.
     * @see #setSource(Expression)
     * @see com.alrarix.tools.ide.systembuilder.expressions.ExpressionsPackage#getCallExp_Source()
     * @generated
     */
    Expression getSource();

    /**
     * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.expressions.CallExp#getSource <em>Source</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @param value the new value of the '<em>Source</em>' containment reference.
     * @see #getSource()
     * @generated
     */
    void setSource(Expression value);
}
