package com.alrarix.tools.ide.qde.core.internal;

/** <p><b>NOTE: Clients MUST not implement or use this interface.</b></p>
 * Make infrastructure Constants.
 */
public interface IQdeCoreConstants {

	/**
	 * The trailing dot makes appended names dotted keys. For example, MAKE_MARKER is
	 * "com.alrarix.tools.ide.qde.core.problemmarker". Changing this value changes every derived key,
	 * including IMakeInfoStore.PREFIX and all mkinfo keys.
	 */
	public static final String PREFIX = "com.alrarix.tools.ide.qde.core.";

	/** Self-explanatory, the "output Pane" marker for the UI. */
	public static final String MAKE_MARKER = PREFIX + "problemmarker";
	/** The {@code make} command string. */
	public static final String MAKE_COMMAND = "make";
	
	public static final String QNX_MAKEFILE_SIGNATURE_1 = "# This is an automatically generated record.";
	public static final String QNX_MAKEFILE_SIGNATURE_2 = "# The area between QNX Internal Start and QNX Internal End is controlled by";
	public static final String QNX_MAKEFILE_SIGNATURE_3 = "# the QNX IDE properties.";
	public static final String QNX_MAKEFILE_SIGNATURE = "# This file should not be edited, look at common.mk instead";
	public static final String QNX_MAKEFILE_COMMENT_PREFIX = "#===== ";
	
	/**
	 * Each array element is one makefile line. The arrays are public and mutable, so writes to an
	 * element affect every user.
	 */
	public static final String[] internalCPPBlock = {
		"# Next lines are for C++ projects only",
		"EXTRA_SUFFIXES+=cxx cpp",
		"LDFLAGS+=-lang-c++",
		"VFLAG_g=-gstabs+"
	};

	public static final String[] qconfMakeBlock = {
		"ifndef QCONFIG",
		"QCONFIG=qconfig.mk",
		"endif",
		"include $(QCONFIG)"
	};
	
	public static final String QNX_INTERNAL = "QNX_INTERNAL";
	public static final String QNX_INTERNAL_FILE = ".qnx_internal.mk";
	/**
	 * ifndef lets an existing QNX_INTERNAL win. The default expands to
	 * "$(PROJECT_ROOT)/.qnx_internal.mk".
	 */
	public static final String[] qnxInternalDefinitionBlock = {
		"ifndef QNX_INTERNAL",
		"QNX_INTERNAL=$(PROJECT_ROOT)/" + QNX_INTERNAL_FILE,
		"endif"
	};

	public static final String[] optMakeBlock = {
		"OPTIMIZE_TYPE_g=none",
		"OPTIMIZE_TYPE=$(OPTIMIZE_TYPE_$(filter g, $(VARIANTS)))",
	};

	public static final String[] postBuildRule = {
		"postbuild:",
		"\t$(POST_BUILD)"
	};
	
	/**
	 * The leading '-' makes make skip a missing .d file instead of failing.
	 */
	public static final String[] dependencyCheckingInclude = {"-include *.d"};
	
	public static final String   QMACROS_MK = "qmacros.mk";
	public static final String   qmacrosMakeBlock = "include $(MKFILES_ROOT)/" +
			                                        QMACROS_MK;
	                                        
	public static final String   QTARGETS_MK    = "qtargets.mk";
	
	public static final String   PROJECT_ROOT_PREFIX = "PROJECT_ROOT";
	
	/**
	 * No leading dots. The check is case-sensitive, so "C" is listed apart from "c".
	 */
	public static final String []valideSourceExtensions = new String[]{"c", "cc", "cpp", "cxx","C"};

    public static final String CONT_PREFIX = PREFIX + "container.";
    public static final String CONT_SAVE_COMPONENT_LOCATIONS = CONT_PREFIX + "saveLocation";
    public static final String CONT_DEF_TARGET_BUILD 	     = CONT_PREFIX + "defaultBuild"; // store the default target
    
    public static final String PROMPT_FOR_REBUILD = "prompt_for_rebuild";
    public static final String BUILD_REFERENCED = "build-referenced";
    public static final String REBUILD_AFTER_PROP_CHANGED = "rebuild_after_changes";
    public static final String REINDEX_AFTER_PROP_CHANGED = "reindex_after_changes";
    
    /**
     * Stored preference values for the keys above: 0 never, 1 always, 2 prompt.
     */
    public static final int PREFERENCE_NEVER			  = 0;
    public static final int PREFERENCE_ALWAYS			  = 1;
    public static final int PREFERENCE_PROMPT			  = 2;
    
    public static final String PROMPT_FOR_REMOVE_LAUNCH_CONFIGS = "prompt_for_remove_launch_configs";
    public static final String REMOVE_LAUNCH_CONFIGS = "remove_launch_configs";
    public static final String OPEN_PROJECT_PROPERTIES_IN_REGULAR_MODE = "open_project_properties_in_regular_mode";
    public static final String OPEN_PROJECT_PROPERTIES_WIDTH = "open_project_properties_width";
    public static final String OPEN_PROJECT_PROPERTIES_HEIGHT = "open_project_properties_height";

    /**
     * Launch configuration attribute for shared libraries.
     */
    public static final String Q_LAUNCH_ATTR_SOLIBS = "launch.soLibs";
    /** Map entry for dep check; a clean operation is requested */
    public static final String Q_DEP_CHK_REQ_CLEAN      = "depchk.clean";
    /** Map entry for dep check; a prompt operation is requested */
    public static final String Q_DEP_CHK_REQ_PROMPT     = "depchk.prompt";	
}
