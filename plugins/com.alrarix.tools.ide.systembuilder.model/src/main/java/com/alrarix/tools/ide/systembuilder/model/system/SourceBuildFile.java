package com.alrarix.tools.ide.systembuilder.model.system;

/**
 * <!-- begin-user-doc -->
 * A representation of the model object '<em><b>Source Build File</b></em>'.
 * <!-- end-user-doc -->
 *
 *
 * @see com.alrarix.tools.ide.systembuilder.model.system.SystemPackage#getSourceBuildFile()
 * @model
 * @generated
 */
public interface SourceBuildFile extends SourceFile {
	/**
	 * Returns the image that this build file's path resolves to, if any.
	 */
	Image getResolvedImage();
} // SourceBuildFile
