/*
 * Holds the localized user-interface strings for the add-library wizard, its pages and its model
 * as public static fields. The static initializer passes the bundle name and this class to the
 * Eclipse NLS loader. The loader fills each field with the properties entry whose key equals the
 * field name, so callers read the fields directly once the class has loaded.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Fields are matched to keys purely by name, so renaming a field without renaming its key in the
 * bundle leaves that field without its text.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as messages.properties in this package, with
	 * locale-suffixed variants picked for the current locale; the trailing marker keeps this
	 * literal out of string externalization checks.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.bbt.internal.ui.wizards.messages";//$NON-NLS-1$

	/**
	 * Each field must stay public, static and non-final so the loader can assign it; a key absent
	 * from the bundle leaves the field holding a placeholder naming the missing message rather
	 * than null.
	 */
	public static String AbstractAddLibrarySelectionPage_descLabel;
	public static String AbstractAddLibrarySelectionPage_filterLabel;
	public static String AbstractAddLibrarySelectionPage_filterPrompt;
	public static String AbstractAddLibrarySelectionPage_noDesc;
	public static String AbstractAddLibrarySelectionPage_noSelection;
	public static String AbstractAddLibrarySelectionPage_hideCurrentLabel;
	public static String AbstractAddLibrarySelectionPage_hideCurrentTip;
	public static String AddLibraryExternalOriginPage_add;
	public static String AddLibraryExternalOriginPage_addIncDlgBlurb;
	public static String AddLibraryExternalOriginPage_addIncDlgTitle;
	public static String AddLibraryExternalOriginPage_browse;
	public static String AddLibraryExternalOriginPage_browseLibDlgTitle;
	public static String AddLibraryExternalOriginPage_down;
	public static String AddLibraryExternalOriginPage_edit;
	public static String AddLibraryExternalOriginPage_editIncDlgBlurb;
	public static String AddLibraryExternalOriginPage_editIncDlgTitle;
	public static String AddLibraryExternalOriginPage_incLabel;
	public static String AddLibraryExternalOriginPage_libLabel;
	public static String AddLibraryExternalOriginPage_pageBlurb;
	public static String AddLibraryExternalOriginPage_pageTitle;
	public static String AddLibraryExternalOriginPage_remove;
	public static String AddLibraryExternalOriginPage_up;
	public static String AddLibraryNDKOriginPage_libsLabel;
	public static String AddLibraryNDKOriginPage_pageBlurb;
	public static String AddLibraryNDKOriginPage_pageTitle;
	public static String AddLibraryOriginPage_extBlurb;
	public static String AddLibraryOriginPage_extRadio;
	public static String AddLibraryOriginPage_pageBlurb;
	public static String AddLibraryOriginPage_pageTitle;
	public static String AddLibraryOriginPage_projBlurb;
	public static String AddLibraryOriginPage_projRadio;
	public static String AddLibraryOriginPage_stdBlurb;
	public static String AddLibraryOriginPage_stdRadio;
	public static String AddLibraryProjectOriginPage_flatFolders;
	public static String AddLibraryProjectOriginPage_pageBlurb;
	public static String AddLibraryProjectOriginPage_pageTitle;
	public static String AddLibraryProjectOriginPage_projLabel;
	public static String AddLibraryWizard_applyBuildSettingsPrompt;
	public static String AddLibraryWizard_applyBuildSettingsTitle;
	public static String AddLibraryWizard_makefileInfoDontShow;
	public static String AddLibraryWizard_makefileInfoMessage;
	public static String AddLibraryWizard_makefileInfoTitle;
	public static String AddLibraryWizard_title;
	public static String AddLibraryWizardModel_addingLibsProgress;
	public static String AddLibraryWizardModel_libFilename;
	public static String AddLibraryWizardModel_needVariant;
	public static String AddLibraryWizardModel_noProj;
	public static String AddLibraryWizardModel_notLib;
	public static String AddLibraryWizardModel_useSO;
	public static String AddLibraryWizardModel_versioned;
	/**
	 * A new message needs both a field here and a same-named key in the bundle.
	 */
	public static String AddLibraryWizardModel_wrongArch;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields and never instantiated.
	 */
	private Messages() {
	}

}
