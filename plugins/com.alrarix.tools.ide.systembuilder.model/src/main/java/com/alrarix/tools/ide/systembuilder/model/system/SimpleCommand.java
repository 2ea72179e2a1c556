package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Simple Command</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#getName <em>Name</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#isBackground <em>Background</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#getArgument <em>Argument</em>}</li>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#getExtraModifier <em>Extra Modifier</em>}</li>
 * </ul>
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSimpleCommand()
 * @model abstract="true"
 * @generated
 */
public interface SimpleCommand extends Command {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Name</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSimpleCommand_Name()
	 * @model required="true"
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Background</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Background</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Background</em>' attribute.
	 * @see #setBackground(boolean)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSimpleCommand_Background()
	 * @model
	 * @generated
	 */
	boolean isBackground();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.SimpleCommand#isBackground <em>Background</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Background</em>' attribute.
	 * @see #isBackground()
	 * @generated
	 */
	void setBackground(boolean value);

	/**
	 * Returns the value of the '<em><b>Argument</b></em>' containment reference list.
	 * The list contents are of type {@link com.alrarix.tools.ide.systembuilder.model.system.Argument}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Argument</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Argument</em>' containment reference list.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSimpleCommand_Argument()
	 * @model containment="true"
	 * @generated
	 */
	EList<Argument> getArgument();

	/**
	 * Returns the value of the '<em><b>Extra Modifier</b></em>' containment reference list.
	 * The list contents are of type {@link com.alrarix.tools.ide.systembuilder.model.system.NamedValue}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Extra Modifier</em>' containment reference list isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Extra Modifier</em>' containment reference list.
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSimpleCommand_ExtraModifier()
	 * @model containment="true"
	 * @generated
	 */
	EList<NamedValue> getExtraModifier();

} // SimpleCommand
