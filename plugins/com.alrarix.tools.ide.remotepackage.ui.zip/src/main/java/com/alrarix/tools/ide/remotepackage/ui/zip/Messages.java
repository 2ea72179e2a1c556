/*
 * Holds the localized strings for this package: when the class loads, Eclipse NLS fills every
 * public static String field from the properties bundle named BUNDLE_NAME, matching each field
 * name to a property key.
 */
package com.alrarix.tools.ide.remotepackage.ui.zip;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized messages for messages that may be presented to users
 * 
 *
 */
public class Messages extends NLS {
    /**
     * Base name that NLS resolves to messages.properties and its locale variants in this package;
     * each key must match a field name below exactly.
     */
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.remotepackage.ui.zip.messages"; //$NON-NLS-1$
    
    /**
     * A private constructor, because the class only holds static fields.
     */
    private Messages() {
        // Do not instantiate
    }

    /**
     * Used as the listing page's name, under which the selection page looks that page up, and as
     * the title of its package group.
     */
    public static String LocalPackageListingPage_0;
    public static String LocalPackageListingPage_1;


    /**
     * Strings for the archive selection page: its page name, its label and the error messages set
     * by checkPageComplete.
     */
    public static String PackageImportMethodSelectionPage_0;
    public static String PackageImportMethodSelectionPage_1;
    public static String PackageImportMethodSelectionPage_2;
    public static String PackageImportMethodSelectionPage_3;
    public static String PackageImportMethodSelectionPage_4;
    public static String PackageImportMethodSelectionPage_5;
    public static String PackageImportMethodSelectionPage_6;
    public static String PackageImportMethodSelectionPage_7;
    public static String PackageImportMethodSelectionPage_8;
    public static String PackageImportMethodSelectionPage_9;

    public static String PackageImportMethodSelectionPage_10;
    public static String PackageImportMethodSelectionPage_11;
    
	/**
	 * RemoteProjectSettingsPage_pageName is the name the selection page uses to look up the
	 * project settings page.
	 */
	public static String RemoteProjectSettingsPage_browseButtonText;
	public static String RemoteProjectSettingsPage_directoryTitle1;
	public static String RemoteProjectSettingsPage_locationLabel;
	public static String RemoteProjectSettingsPage_name;
	public static String RemoteProjectSettingsPage_nameLabel;
	public static String RemoteProjectSettingsPage_noName;
	public static String RemoteProjectSettingsPage_pageName;
	public static String RemoteProjectSettingsPage_noLocation;
	public static String RemoteProjectSettingsPage_prefix;
	public static String RemoteProjectSettingsPage_prefixLabel;
	public static String RemoteProjectSettingsPage_useDefault;
	public static String RemoteProjectSettingsPage_4;
	public static String RemoteProjectSettingsPage_validatePageError1;
	public static String RemoteProjectSettingsPage_validatePageError2;

	/**
	 * RemotePackageListingPage_descriptionGroupTitle titles the description group on the listing
	 * page.
	 */
	public static String RemotePackageListingPage_initTreeError1;
	public static String RemotePackageListingPage_initTreeError2;
	public static String RemotePackageListingPage_parserError1;
	public static String RemotePackageListingPage_parserError2;
	public static String RemotePackageListingPage_descriptionGroupTitle;
	public static String RemotePackageListingPage_packageGroupTitle;
	public static String RemotePackageListingPage_searchLabelText;
	public static String RemotePackageListingPage_pageName;

	
	/**
	 * Strings for the import wizard: window title, page titles and messages, and the titles and
	 * texts of its error dialogs and log entries.
	 */
	public static String RemoteSourceImportWizard_1;
	public static String RemoteSourceImportWizard_2;
	public static String RemoteSourceImportWizard_3;
	public static String RemoteSourceImportWizard_4;
	public static String RemoteSourceImportWizard_5;
	public static String RemoteSourceImportWizard_6;
	public static String RemoteSourceImportWizard_12;
	public static String RemoteSourceImportWizard_13;
	public static String RemoteSourceImportWizard_14;
	public static String RemoteSourceImportWizard_15;
	public static String RemoteSourceImportWizard_16;
	public static String RemoteSourceImportWizard_17;
	public static String RemoteSourceImportWizard_18;
	public static String RemoteSourceImportWizard_21;
	public static String RemoteSourceImportWizard_22;
	public static String RemoteSourceImportWizard_23;
	public static String RemoteSourceImportWizard_24;
	public static String RemoteSourceImportWizard_25;
	public static String RemoteSourceImportWizard_26;
	public static String RemoteSourceImportWizard_27;
	public static String RemoteSourceImportWizard_28;
	public static String RemoteSourceImportWizard_29;
	public static String RemoteSourceImportWizard_30;
	public static String RemoteSourceImportWizard_31;

	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
