/*
 * Holds the user-facing strings of the remote package wizard pages as static fields, which Eclipse
 * NLS fills from a properties bundle when the class is loaded. Other classes read these fields
 * directly, both for display texts and as page names that the wizard pages use to look each other
 * up. A page-name field therefore has to be used both by the page that registers under it and by
 * the code that searches for it.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved through the class loader; NLS also looks for
	 * locale-specific variants of this base name.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.remotepackage.ui.messages"; //$NON-NLS-1$

	/**
	 * Each public static String is assigned, by the static initializer below, from the bundle key
	 * with exactly the same name. Renaming a field means renaming its key as well. The fields are
	 * not final because NLS sets them by reflection.
	 */
	public static String LocalPackageListingPage_0;
	public static String LocalPackageListingPage_1;

	public static String PackageImportMethodSelectionPage_0;
	public static String PackageImportMethodSelectionPage_1;
	public static String PackageImportMethodSelectionPage_10;
	public static String PackageImportMethodSelectionPage_11;
	public static String PackageImportMethodSelectionPage_2;
	public static String PackageImportMethodSelectionPage_3;
	public static String PackageImportMethodSelectionPage_4;
	public static String PackageImportMethodSelectionPage_5;
	public static String PackageImportMethodSelectionPage_6;
	public static String PackageImportMethodSelectionPage_7;
	public static String PackageImportMethodSelectionPage_8;
	public static String PackageImportMethodSelectionPage_9;

	/**
	 * Also used by the local listing page as the title of its description group.
	 */
	public static String RemotePackageListingPage_descriptionGroupTitle;
	public static String RemotePackageListingPage_initTreeError1;
	public static String RemotePackageListingPage_initTreeError2;
	public static String RemotePackageListingPage_packageGroupTitle;
	/**
	 * Used as a page name: the method selection page passes it to wizard.getPage to find the
	 * remote listing page.
	 */
	public static String RemotePackageListingPage_pageName;
	public static String RemotePackageListingPage_parserError1;
	public static String RemotePackageListingPage_parserError2;
	public static String RemotePackageListingPage_searchLabelText;

	public static String RemoteProjectSettingsPage_0;
	public static String RemoteProjectSettingsPage_4;

	public static String RemoteProjectSettingsPage_browseButtonText;
	public static String RemoteProjectSettingsPage_directoryTitle;
	public static String RemoteProjectSettingsPage_directoryTitle1;
	/**
	 * Used as a page name: both the local listing page and the method selection page pass it to
	 * wizard.getPage to find the settings page.
	 */
	public static String RemoteProjectSettingsPage_pageName;
	public static String RemoteProjectSettingsPage_validatePageError1;
	public static String RemoteProjectSettingsPage_validatePageError2;

	public static String RemoteSourceImportWizard_0;
	public static String RemoteSourceImportWizard_1;
	public static String RemoteSourceImportWizard_10;
	public static String RemoteSourceImportWizard_11;
	public static String RemoteSourceImportWizard_12;
	public static String RemoteSourceImportWizard_13;
	public static String RemoteSourceImportWizard_14;
	public static String RemoteSourceImportWizard_15;
	public static String RemoteSourceImportWizard_16;
	public static String RemoteSourceImportWizard_17;
	public static String RemoteSourceImportWizard_18;
	public static String RemoteSourceImportWizard_2;
	public static String RemoteSourceImportWizard_21;
	public static String RemoteSourceImportWizard_22;
	public static String RemoteSourceImportWizard_23;
	public static String RemoteSourceImportWizard_24;
	public static String RemoteSourceImportWizard_25;
	public static String RemoteSourceImportWizard_26;
	public static String RemoteSourceImportWizard_27;
	public static String RemoteSourceImportWizard_28;
	public static String RemoteSourceImportWizard_29;
	public static String RemoteSourceImportWizard_3;
	public static String RemoteSourceImportWizard_4;
	public static String RemoteSourceImportWizard_5;
	public static String RemoteSourceImportWizard_6;
	public static String RemoteSourceImportWizard_7;
	public static String RemoteSourceImportWizard_8;
	public static String RemoteSourceImportWizard_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instance is ever made; the class only carries static strings.
	 */
	private Messages() {
	}
}
