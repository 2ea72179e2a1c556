/*
 * Declares how make-based project files are created from an IMakeInfo. create handles the whole
 * job, while the other create methods each produce a single default file in a given container, or
 * common.mk. Setters such as setCFLAGS, setLDFLAGS and setVariantBaseDir take values for the
 * implementing class. The getInternalBlock readers, getIncludeQTarget and getQNXProjectType expose
 * text and type information from it.
 */
package com.alrarix.tools.ide.qde.core;

import java.io.Reader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IAddVariant {
	public static final String DEFAULT_MAKE_FILE_NAME = "Makefile"; //$NON-NLS-1$
	public static final String DEFAULT_FILE_NAME = "common.mk"; //$NON-NLS-1$

	public void create(IMakeInfo info, boolean buildConfig) throws CoreException;
	
	public IFile createCDefaultFile(IContainer container, String name) throws CoreException; 
	public IFile createCCDefaultFile(IContainer container, String name) throws CoreException; 
	public IFile createDefaultMakefile(IContainer container, String name) throws CoreException; 
	public IFile createCommonMK() throws CoreException;
	public void setCFLAGS(String cflags);
	public void setLDFLAGS(String ldflags);
	public void setCPPFLAGS(String cppflags);
	public void setInstallDir(String installDir);
	public void setUseFile(String file);
	public void setLibrary(String lib);
	public void setDescription(String desc);
	public void setVariantSep(String string);
	public void setVariantBaseDir(IPath path);
	public Reader getInternalBlock();	
	public Reader getInternalBlock2();	
	public String getIncludeQTarget();
	/**
	 * The four project kinds that getQNXProjectType can report.
	 */
	public enum QNX_PROJECT_TYPE {STANDARD_QNX_PROJECT, BSP_QNX_PROJECT, PHAB_QNX_PROJECT, RAW_QNX_PROJECT};
	public QNX_PROJECT_TYPE getQNXProjectType();
}
