package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Script Command</b></em>'.
 * <!-- end-user-doc -->
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand()
 * @model
 * @generated
 */
public interface ScriptCommand extends SimpleCommand {
	/**
	 * Returns the value of the '<em><b>Priority</b></em>' attribute.
	 * The literals are from the enumeration {@link com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec}.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Priority</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Priority</em>' attribute.
	 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec
	 * @see #isSetPriority()
	 * @see #unsetPriority()
	 * @see #setPriority(PrioritySpec)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand_Priority()
	 * @model unsettable="true"
	 * @generated
	 */
	PrioritySpec getPriority();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getPriority <em>Priority</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Priority</em>' attribute.
	 * @see com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.PrioritySpec
	 * @see #isSetPriority()
	 * @see #unsetPriority()
	 * @see #getPriority()
	 * @generated
	 */
	void setPriority(PrioritySpec value);

	/**
	 * Unsets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getPriority <em>Priority</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetPriority()
	 * @see #getPriority()
	 * @see #setPriority(PrioritySpec)
	 * @generated
	 */
	void unsetPriority();

	/**
	 * Returns whether the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getPriority <em>Priority</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Priority</em>' attribute is set.
	 * @see #unsetPriority()
	 * @see #getPriority()
	 * @see #setPriority(PrioritySpec)
	 * @generated
	 */
	boolean isSetPriority();

	/**
	 * Returns the value of the '<em><b>Argv0</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Argv0</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Argv0</em>' attribute.
	 * @see #isSetArgv0()
	 * @see #unsetArgv0()
	 * @see #setArgv0(String)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand_Argv0()
	 * @model unsettable="true"
	 * @generated
	 */
	String getArgv0();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getArgv0 <em>Argv0</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Argv0</em>' attribute.
	 * @see #isSetArgv0()
	 * @see #unsetArgv0()
	 * @see #getArgv0()
	 * @generated
	 */
	void setArgv0(String value);

	/**
	 * Unsets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getArgv0 <em>Argv0</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetArgv0()
	 * @see #getArgv0()
	 * @see #setArgv0(String)
	 * @generated
	 */
	void unsetArgv0();

	/**
	 * Returns whether the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getArgv0 <em>Argv0</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Argv0</em>' attribute is set.
	 * @see #unsetArgv0()
	 * @see #getArgv0()
	 * @see #setArgv0(String)
	 * @generated
	 */
	boolean isSetArgv0();

	/**
	 * Returns the value of the '<em><b>Cpu</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Cpu</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Cpu</em>' attribute.
	 * @see #isSetCpu()
	 * @see #unsetCpu()
	 * @see #setCpu(int)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand_Cpu()
	 * @model unsettable="true"
	 * @generated
	 */
	int getCpu();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getCpu <em>Cpu</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Cpu</em>' attribute.
	 * @see #isSetCpu()
	 * @see #unsetCpu()
	 * @see #getCpu()
	 * @generated
	 */
	void setCpu(int value);

	/**
	 * Unsets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getCpu <em>Cpu</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetCpu()
	 * @see #getCpu()
	 * @see #setCpu(int)
	 * @generated
	 */
	void unsetCpu();

	/**
	 * Returns whether the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#getCpu <em>Cpu</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Cpu</em>' attribute is set.
	 * @see #unsetCpu()
	 * @see #getCpu()
	 * @see #setCpu(int)
	 * @generated
	 */
	boolean isSetCpu();

	/**
	 * Returns the value of the '<em><b>External</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>External</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>External</em>' attribute.
	 * @see #isSetExternal()
	 * @see #unsetExternal()
	 * @see #setExternal(boolean)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand_External()
	 * @model unsettable="true"
	 * @generated
	 */
	boolean isExternal();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isExternal <em>External</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>External</em>' attribute.
	 * @see #isSetExternal()
	 * @see #unsetExternal()
	 * @see #isExternal()
	 * @generated
	 */
	void setExternal(boolean value);

	/**
	 * Unsets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isExternal <em>External</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetExternal()
	 * @see #isExternal()
	 * @see #setExternal(boolean)
	 * @generated
	 */
	void unsetExternal();

	/**
	 * Returns whether the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isExternal <em>External</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>External</em>' attribute is set.
	 * @see #unsetExternal()
	 * @see #isExternal()
	 * @see #setExternal(boolean)
	 * @generated
	 */
	boolean isSetExternal();

	/**
	 * Returns the value of the '<em><b>Session</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Session</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Session</em>' attribute.
	 * @see #isSetSession()
	 * @see #unsetSession()
	 * @see #setSession(boolean)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getScriptCommand_Session()
	 * @model unsettable="true"
	 * @generated
	 */
	boolean isSession();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isSession <em>Session</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Session</em>' attribute.
	 * @see #isSetSession()
	 * @see #unsetSession()
	 * @see #isSession()
	 * @generated
	 */
	void setSession(boolean value);

	/**
	 * Unsets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isSession <em>Session</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetSession()
	 * @see #isSession()
	 * @see #setSession(boolean)
	 * @generated
	 */
	void unsetSession();

	/**
	 * Returns whether the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.ScriptCommand#isSession <em>Session</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Session</em>' attribute is set.
	 * @see #unsetSession()
	 * @see #isSession()
	 * @see #setSession(boolean)
	 * @generated
	 */
	boolean isSetSession();

} // ScriptCommand
