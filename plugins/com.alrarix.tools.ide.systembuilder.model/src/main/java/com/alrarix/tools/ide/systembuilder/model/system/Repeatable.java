package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Repeatable</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getRepeatable()
 * @model abstract="true"
 * @generated
 */
public interface Repeatable extends EObject {

	/**
	 * Returns the value of the '<em><b>Loop</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Loop</em>' containment reference isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Loop</em>' containment reference.
	 * @see #setLoop(Repetition)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getRepeatable_Loop()
	 * @model containment="true"
	 * @generated
	 */
	Repetition getLoop();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.Repeatable#getLoop <em>Loop</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Loop</em>' containment reference.
	 * @see #getLoop()
	 * @generated
	 */
	void setLoop(Repetition value);

} // Repeatable
