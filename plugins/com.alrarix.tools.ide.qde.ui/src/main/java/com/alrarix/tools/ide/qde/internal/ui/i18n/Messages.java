/*
 * Exposes localized UI strings as public static String fields. NLS.initializeMessages fills them
 * from the messages properties bundle when the class is first initialized. Each field's name is
 * the key looked up in that bundle, and a key absent from the bundle leaves NLS placeholder text
 * in the field rather than null. Code elsewhere reads the fields directly, so no lookup method or
 * instance is needed.
 */
package com.alrarix.tools.ide.qde.internal.ui.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Bundle base name: NLS loads messages.properties and its locale variants from this package
	 * path on the class loader.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.qde.internal.ui.i18n.messages"; //$NON-NLS-1$
	
	/**
	 * Field names must match bundle keys exactly, so renaming a field without renaming its key
	 * breaks that lookup. Fields must stay public, static and non-final so NLS can assign them by
	 * reflection.
	 */
	public static String ForeignToolchainsPreferencePage_title;
	public static String ForeignToolchainLabelProvider_default;
	public static String ForeignToolchainsPreferencePage_blurb;
	public static String ForeignToolchainsPreferencePage_listHeading;
	public static String ForeignToolchainsPreferencePage_binDir; 
	public static String ForeignToolchainsPreferencePage_binDirBlurb; 
	public static String ForeignToolchainsPreferencePage_sysrootBlurb; 
	public static String ForeignToolchainsPreferencePage_add; 
	public static String ForeignToolchainsPreferencePage_remove; 
	public static String ForeignToolchainsPreferencePage_setDefault; 
	public static String ForeignToolchainsPreferencePage_export; 
	public static String ForeignToolchainsPreferencePage_addBlurb; 
	public static String ForeignToolchainsPreferencePage_compilerLabel;
	public static String ForeignToolchainsPreferencePage_cpu;
	public static String ForeignToolchainsPreferencePage_browse; 
	public static String ForeignToolchainsPreferencePage_importFromTimesys; 
	public static String ForeignToolchainsPreferencePage_prefsFiles; 
	public static String ForeignToolchainsPreferencePage_allFiles;
	public static String	ForeignToolchainsPreferencePage_homeLabel;
	public static String	ForeignToolchainsPreferencePage_sysRootLabel;
	public static String ForeignToolchainsPreferencePage_noTimesys; 
	public static String ForeignToolchainsPreferencePage_noPrefsFile; 
	public static String ForeignToolchainsPreferencePage_importDialog; 
	public static String ForeignToolchainsPreferencePage_binDirDialog; 
	public static String ForeignToolchainsPreferencePage_sysrootDialog; 
	public static String ForeignToolchainsPreferencePage_exportDialog; 
	public static String ForeignToolchainsPreferencePage_addTitle; 
	public static String ForeignToolchainsPreferencePage_uniqueNames; 
	public static String ForeignToolchainsPreferencePage_noSuchFile;
	public static String ForeignToolchainsPreferencePage_homeNotExist;
	public static String ForeignToolchainsPreferencePage_homeInvalid;
	public static String ForeignToolchainsPreferencePage_homeNotDir;
	public static String ForeignToolchainsPreferencePage_noCompiler;
	public static String ForeignToolchainsPreferencePage_notAFile;
	public static String ForeignToolchainsPreferencePage_dupeName;
	public static String ForeignToolchainsPreferencePage_noName;
	public static String ForeignToolchainsPreferencePage_invalidTC;
	public static String ForeignToolchainsPreferencePage_removeError;
	
	public static String ForeignToolchainsPreferencePage_exportError;
	
	public static String ForeignToolchainsPreferencePage_importError; 
	public static String ForeignToolchainsPreferencePage_timesysParse; 
	public static String ForeignToolchainsPreferencePage_importMain_title; 
	public static String ForeignToolchainsPreferencePage_importMain_desc; 
	public static String ForeignToolchainsPreferencePage_importFile_label; 
	public static String ForeignToolchainsPreferencePage_noCompilers; 
	public static String ForeignToolchainsPreferencePage_addError; 
	public static String ForeignToolchainsPreferencePage_addErrorDialog; 
	public static String ForeignToolchainsPreferencePage_removeErrorTitle; 
	
	public static String ForeignToolchainsPreferencePage_incompleteTC; 
	public static String ForeignToolchainsPreferencePage_prefix; 
	public static String ForeignToolchainsPreferencePage_platformPattern; 
	public static String ForeignToolchainsPreferencePage_name; 
	public static String ForeignToolchainsPreferencePage_selectHome;
	public static String ForeignToolchainsPreferencePage_importFromFile; 
	public static String ForeignToolchainsPreferencePage_import; 
	
  
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only holds static fields and is never instantiated.
	 */
	private Messages() {}
}
