/*
 * Holds localized UI strings for this plugin. The static initializer has NLS fill each public
 * static String field from the messages bundle, matching field names to bundle keys, so the values
 * are ready once the class loads. The private constructor keeps the class from being instantiated.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.messages";

	/**
	 * Used as a message prefix; callers append the file path after it.
	 */
	public static String OpenSourceFile_editorFailed;
	public static String OpenSourceFile_noEditor;
	
	public static String QNXNewCCProjectWizard_desc;
	public static String QNXNewCCProjectWizard_title;

	public static String SCDProfilePage_target;
	public static String SCDProfilePage_title;

	public static String QNXNewProjectMainPage_badLocation;
	public static String QNXNewProjectMainPage_badProjectName;
	public static String QNXNewProjectMainPage_badWorkspace;

	public static String TargetPlatformPage_cpus;
	public static String TargetPlatformPage_desc;
	public static String TargetPlatformPage_oses;
	public static String TargetPlatformPage_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
