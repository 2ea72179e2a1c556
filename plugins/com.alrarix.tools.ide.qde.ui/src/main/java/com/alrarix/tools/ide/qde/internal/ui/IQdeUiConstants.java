/*
 * Constants shared by static import with the plug-in class: two icon directory paths, a common id
 * prefix, and pairs of an image file name with a registry key. The plug-in class registers an
 * image by joining a directory constant with a file constant to form the path, and a key constant
 * with the suffix "_C" to form the key. A pair is used only through those joins, so changing
 * either member changes what is registered under that key.
 */
package com.alrarix.tools.ide.qde.internal.ui;

/**
 * Interface to hold constants for the plugin
 */
public interface IQdeUiConstants {
	// common prefix for ids
	public static final String PREFIX = "com.alrarix.tools.ide.qde.ui."; //$NON-NLS-1$

	// icons
	// directories
	public static final String IMAGE_DIR_CTOOLS16 = "full/ctool16/"; //$NON-NLS-1$
	/**
	 * Both directories end in a slash because they are joined directly to file names. For example,
	 * IMAGE_DIR_OTHER + IMAGE_CLASS_CREATE_WIZ gives "full/other/newclass_wiz.gif", which is
	 * passed to the registry created with base "icons/".
	 */
	public static final String IMAGE_DIR_OTHER = "full/other/"; //$NON-NLS-1$
	
	/**
	 * Typical pair: the registration key is KEY_IMAGE_BUILD + "_C", which is "IMAGE_BUILD_C", and
	 * the path is "full/ctool16/build_menu.gif".
	 */
	public static final String IMAGE_BUILD = "build_menu.gif"; //$NON-NLS-1$
	/**
	 * Key strings repeat their constant names without "KEY_". The suffix is added only at
	 * registration, so a lookup must use the suffixed form.
	 */
	public static final String KEY_IMAGE_BUILD = "IMAGE_BUILD"; //$NON-NLS-1$
	
	public static final String IMAGE_PLATFORM = "platform.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_PLATFORM = "IMAGE_PLATFORM"; //$NON-NLS-1$

	public static final String IMAGE_EMBEDDED_BUILDER = "embedded_builder.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_EMBEDDED_BUILDER = "IMAGE_EMBEDDED_BUILDER"; //$NON-NLS-1$

	public static final String IMAGE_TARGET = "target.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_TARGET = "IMAGE_TARGET"; //$NON-NLS-1$

	public static final String IMAGE_LIBRARY = "library.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_LIBRARY = "IMAGE_LIBRARY"; //$NON-NLS-1$
	
	/**
	 * Used with this exact spelling as the file constant paired with KEY_IMAGE_DIRECTORY, so a
	 * rename must also change the registration call.
	 */
	public static final String IMAGE_DIRECRTORY = "directory.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_DIRECTORY = "IMAGE_DIRECTORY"; //$NON-NLS-1$

	public static final String IMAGE_COMMAND = "command.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_COMMAND = "IMAGE_COMMAND"; //$NON-NLS-1$

	public static final String IMAGE_PROJECT = "project.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_PROJECT = "IMAGE_PROJECT"; //$NON-NLS-1$

	public static final String IMAGE_FOLDER = "folder.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_FOLDER = "IMAGE_FOLDER"; //$NON-NLS-1$

	public static final String IMAGE_FILE = "file.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_FILE = "IMAGE_FILE"; //$NON-NLS-1$

	public static final String IMAGE_HEADER = "header.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_HEADER = "IMAGE_HEADER"; //$NON-NLS-1$

	public static final String IMAGE_OBJECT = "object.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_OBJECT = "IMAGE_OBJECT"; //$NON-NLS-1$

	public static final String IMAGE_CONTAINER = "container.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_CONTAINER = "IMAGE_CONTAINER"; //$NON-NLS-1$

	public static final String IMAGE_CONFIG = "config.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_CONFIG = "IMAGE_CONFIG"; //$NON-NLS-1$

	public static final String IMAGE_FORM_TOP = "form_banner.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_FORM_TOP = "IMAGE_FORM_TOP"; //$NON-NLS-1$

	public static final String IMAGE_FORM_TOP_QNX = "qnx.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_FORM_TOP_QNX = "IMAGE_FORM_TOP_QNX"; //$NON-NLS-1$

	/**
	 * Registered with IMAGE_DIR_OTHER, as are the default platform marker and the form-top pairs,
	 * rather than the ctool16 directory.
	 */
	public static final String IMAGE_CLASS_CREATE_WIZ = "newclass_wiz.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_CLASS_CREATE_WIZ = "IMAGE_CLASS_CREATE_WIZ"; //$NON-NLS-1$

	public static final String IMAGE_PROP_EDT = "prop_edt.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_PROP_EDT = "IMAGE_PROP_EDT"; //$NON-NLS-1$

	public static final String IMAGE_GENERAL = "general.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_GENERAL = "IMAGE_GENERAL"; //$NON-NLS-1$

	public static final String IMAGE_PACKAGE = "package.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_PACKAGE = "IMAGE_PACKAGE"; //$NON-NLS-1$

	public static final String IMAGE_SOURCES = "src_dirs.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_SOURCES = "IMAGE_SOURCES"; //$NON-NLS-1$

	public static final String IMAGE_INCLUDES = "inc_dirs.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_INCLUDES = "IMAGE_INCLUDES"; //$NON-NLS-1$

	public static final String IMAGE_COMPILER = "compiler.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_COMPILER = "IMAGE_COMPILER"; //$NON-NLS-1$

	public static final String IMAGE_LINKER = "linker.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_LINKER = "IMAGE_LINKER"; //$NON-NLS-1$

	public static final String IMAGE_LIB_DIRS = "lib_dirs.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_LIB_DIRS = "IMAGE_LIB_DIRS"; //$NON-NLS-1$

	public static final String IMAGE_TOOLS = "tools.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_TOOLS = "IMAGE_TOOLS"; //$NON-NLS-1$

	public static final String IMAGE_UPLOAD = "upload.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_UPLOAD = "IMAGE_UPLOAD"; //$NON-NLS-1$

	public static final String IMAGE_CHECKED = "checked.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_CHECKED = "IMAGE_CHECKED"; //$NON-NLS-1$

	public static final String IMAGE_UNCHECKED = "unchecked.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_UNCHECKED = "IMAGE_UNCHECKED"; //$NON-NLS-1$

	public static final String IMAGE_OV_TRANSPARENT = "transparent.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_OV_TRANSPARENT = "IMAGE_OV_TRANSPARENT"; //$NON-NLS-1$
	
	public static final String IMAGE_TAB_ERROR = "tab_error.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_TAB_ERROR = "IMAGE_TAB_ERROR"; //$NON-NLS-1$
	
	public static final String IMAGE_DEFAULT_PLATFORM_MARKER = "def_platform.gif"; //$NON-NLS-1$
	public static final String KEY_IMAGE_DEFAULT_PLATFORM_MARKER = "IMAGE_DEFAULT_PLATFORM_MARKER"; //$NON-NLS-1$
	
	public static final String PROJECT_ROOT_PREFIX = "PROJECT_ROOT"; //$NON-NLS-1$

}
