package com.alrarix.tools.ide.qde.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Builds the files of a new variant. The setters supply the makefile content (flags, library,
 * install dir, use file, separator, output base) that the create methods write out.
 */
public interface IAddVariant {
	
	/**
	 * Name of the file that create and createCommonMK produce at the top of the project. Interface
	 * fields are implicitly public static final.
	 */
	public static final String DEFAULT_FILE_NAME = "common.mk";
	/**
	 * Default makefile name. Being a compile-time constant, it is copied into every class that
	 * reads it.
	 */
	public static final String DEFAULT_MAKE_FILE_NAME = "Makefile";

	/**
	 * Sets a description for the added variant
	 * @param descriptionIn
	 */
	void setDescription(String descriptionIn );
	
	/**
	 * Sets the install dir for the variant.
	 * @param installDirIn relative to the top or platform dir.
	 */
	void setInstallDir(String installDirIn );

	/**
	 * Sets CFLAGS to be added to the makefile
	 * @param cflagsIn
	 */
	void setCFLAGS(String cflagsIn );

	/**
	 * Sets CPPFLAGS to be added to the makefile
	 * @param cppFlagsIn
	 */
	void setCPPFLAGS(String cppFlagsIn );

	/**
	 * Sets LDFLAGS to be added to the makefile
	 * @param ldFlagsIn
	 */
	void setLDFLAGS(String ldFlagsIn );

	/**
	 * Sets LIBRARY to be added to the makefile
	 * @param libIn
	 */
	void setLibrary(String libIn );
	
	/**
	 * Sets the corefile template that will be used when creating corefiles
	 * This file should exist in project.
	 * @param useTemplateProtoFileIn relative to the top or platform dir.
	 */
	void setUseFile(String useTemplateProtoFileIn );

	/**
	 * Allows to set seperator script for multiple targets.
	 * @param linkedConfig
	 */
	void setVariantSep(String linkedConfig);

	/**
	 * Allows setting up a base path for the variant build output
	 * @param basePath
	 */
	void setVariantBaseDir(IPath basePath);
	
	/**
	 * Creates common.mk in top of project
	 * @throws CoreException
	 */
	void create(IMakeInfo info, boolean bCreateDevice) throws CoreException;


	/**
	 * provide internal block in makefile to be inserted into
	 * @return a String array, each with a line of makefile
	 */
	String[] getInternalBlock();
	
	/**
	 * @return the qtarget to be included in the default makefile
	 */
	String getIncludeQTarget();
	
	/**
	 * @return true if it is a standard QNX project
	 */
	boolean isStandardQNXProject();
	
	/**
	 * Create common.mk file
	 * @return the created common.mk file
	 * @throws CoreException Exception if the file is not created or modified.
	 */
	IFile createCommonMK() throws CoreException;
	
	/**
	 *  Create default C file
	 * @param container
	 * @param fileName
	 * @return
	 * @throws CoreException
	 */
	IFile createCDefaultFile(IContainer container, String fileName) 
		throws CoreException;

	/**
	 * Counterpart of createCDefaultFile, with the same container and file name parameters and the
	 * same CoreException contract.
	 */
	IFile createCCDefaultFile(IContainer container, String fileName) 
	throws CoreException;


	/**
	 * Create default makefile
	 * @param container
	 * @param prepend 
	 * @return
	 * @throws CoreException
	 */
	IFile createDefaultMakefile(IContainer container, String prepend) 
		throws CoreException;
}
