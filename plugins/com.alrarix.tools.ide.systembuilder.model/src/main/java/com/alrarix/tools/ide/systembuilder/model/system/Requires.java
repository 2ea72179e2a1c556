package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Requires</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.Requires#getRequired <em>Required</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.Requires#getRequiredFilter <em>Required Filter</em>}</li>
 * </ul>
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getRequires()
 * @model
 * @generated
 */
public interface Requires extends Constraint {
	/**
	 * Returns the value of the '<em><b>Required</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Required</em>' reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Required</em>' reference.
	 * @see #setRequired(EClass)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getRequires_Required()
	 * @model required="true"
	 * @generated
	 */
	EClass getRequired();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.Requires#getRequired <em>Required</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Required</em>' reference.
	 * @see #getRequired()
	 * @generated
	 */
	void setRequired(EClass value);

	/**
	 * Returns the value of the '<em><b>Required Filter</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Required Filter</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Required Filter</em>' containment reference.
	 * @see #setRequiredFilter(Condition)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getRequires_RequiredFilter()
	 * @model containment="true"
	 * @generated
	 */
	Condition getRequiredFilter();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.Requires#getRequiredFilter <em>Required Filter</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Required Filter</em>' containment reference.
	 * @see #getRequiredFilter()
	 * @generated
	 */
	void setRequiredFilter(Condition value);

} // Requires
