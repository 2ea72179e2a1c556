package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Source File</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are supported:
 * </p>
 * <ul>
 *   <li>{@link com.alrarix.tools.ide.systembuilder.model.system.SourceFile#getPath <em>Path</em>}</li>
 * </ul>
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSourceFile()
 * @model
 * @generated
 */
public interface SourceFile extends Element {
	/**
	 * Returns the value of the '<em><b>Path</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <p>
	 * If the meaning of the '<em>Path</em>' attribute isn't clear,
	 * there really should be more of a description here...
	 * </p>
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Path</em>' attribute.
	 * @see #setPath(Path)
	 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSourceFile_Path()
	 * @model required="true"
	 * @generated
	 */
	Path getPath();

	/**
	 * Sets the value of the '{@link com.alrarix.tools.ide.systembuilder.model.system.SourceFile#getPath <em>Path</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param value the new value of the '<em>Path</em>' attribute.
	 * @see #getPath()
	 * @generated
	 */
	void setPath(Path value);

	/**
	 * Returns this source file's path in resolved form.
	 */
	Path resolvePath();

} // SourceFile
