/*
 * Constants shared by the make support: the plugin key prefix and keys built from it, the make
 * command name, the problem marker type, and fixed text lines written into generated makefiles,
 * such as signature comments, include blocks, and optimisation and post-build rules.
 */
package com.alrarix.tools.ide.qde.core.internal;

public interface IQdeCoreConstants {	
	static final String PREFIX         ="com.alrarix.tools.ide.qde.core."; //$NON-NLS-1$
	public final static String MAKE_MARKER    = PREFIX + "problemmarker"; //$NON-NLS-1$

	public final static String MAKE_COMMAND = "make";//$NON-NLS-1$

	/**
	 * Signature that must be present in all qnx generated makefiles
	 */
	public final static String QNX_MAKEFILE_SIGNATURE_1 = "# This is an automatically generated record.";
	public final static String QNX_MAKEFILE_SIGNATURE_2 = "# The area between QNX Internal Start and QNX Internal End is controlled by";
	public final static String QNX_MAKEFILE_SIGNATURE_3 = "# the QNX IDE properties.";
	public final static String QNX_MAKEFILE_SIGNATURE = "# This file should not be edited, look at common.mk instead";
	public final static String QNX_MAKEFILE_COMMENT_PREFIX = "#===== ";

	/**
	 * add this block of CPP specific make
	 */
	public final static String[] internalCPPBlock = {
		"# Next lines are for C++ projects only",
		"EXTRA_SUFFIXES+=cxx cpp",
		"LDFLAGS+=-lang-c++",
		"VFLAG_g=-gstabs+"};
	
	/**
	 * Bunch of lines added to generated makefiles.
	 */
	public final static String[] qconfMakeBlock = {
		"ifndef QCONFIG", 
		"QCONFIG=qconfig.mk",
		"endif",
		"include $(QCONFIG)"
	};
	
	/**
	 * Make lines that turn optimisation off for debug builds: when VARIANTS contains g, the filter
	 * yields g and OPTIMIZE_TYPE reads OPTIMIZE_TYPE_g, which is none; otherwise it reads the
	 * unset OPTIMIZE_TYPE_ variable.
	 */
	public final static String[] optMakeBlock = {
		"OPTIMIZE_TYPE_g=none", //$NON-NLS-1$
		"OPTIMIZE_TYPE=$(OPTIMIZE_TYPE_$(filter g, $(VARIANTS)))" //$NON-NLS-1$
	};	
	
	/**
	 * The recipe line starts with a tab because make requires every recipe line to begin with one.
	 */
	public final static String[] postBuildRule = {
		"postbuild:", //$NON-NLS-1$
		"\t$(POST_BUILD)", //$NON-NLS-1$
	};	
	
	public final static String qmacrosMakeBlock = "include $(MKFILES_ROOT)/qmacros.mk";

	public final static String PROJECT_ROOT_PREFIX = "PROJECT_ROOT"; //$NON-NLS-1$
	public final static String[] valideSourceExtensions = {"c", "cc", "cpp", "cxx", "C"};
	
	/**
	 * Keys under the container prefix, built from the same PREFIX as the make-info keys.
	 */
	public final static String CONT_PREFIX						      = PREFIX + "container.";
	public final static String CONT_SAVE_COMPONENT_LOCATIONS 		  = CONT_PREFIX + "saveLocation";
	public final static String CONT_DEF_TARGET_BUILD 				  = CONT_PREFIX + "defaultBuild";
}
