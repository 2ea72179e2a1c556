/*
 * Holds the plugin's localized UI strings. When the class loads, NLS fills each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching keys to field names. The
 * private constructor prevents instances.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{
    private static final String BUNDLE_NAME = "com.alrarix.tools.ide.remotepackage.ui.messages"; //$NON-NLS-1$
    
    static{
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    	// unused constructor
    }
    
	/**
	 * In the configuration classes, _1 is the error dialog title and _2 starts the log entry for a
	 * failed delete. _3 is logged when there is no builder. _4 and _5 wrap the project name in the
	 * task label, and _6 and _7 wrap it in the configuration failure log entry.
	 */
	public static String ConfigProjects_1;
	public static String ConfigProjects_2;
	public static String ConfigProjects_3;
	public static String ConfigProjects_4;
	public static String ConfigProjects_5;
	public static String ConfigProjects_6;
	public static String ConfigProjects_7;
	public static String RemoteProjectSettingsPage_error;
    public static String RemoteProjectSettingsPage_browseButtonText;
    public static String RemoteProjectSettingsPage_directoryTitle1;
    public static String RemoteProjectSettingsPage_locationLabel;
    public static String RemoteProjectSettingsPage_name;
    public static String RemoteProjectSettingsPage_nameLabel;
    public static String RemoteProjectSettingsPage_noLocation;
    public static String RemoteProjectSettingsPage_noName;
    public static String RemoteProjectSettingsPage_pageName;
    public static String RemoteProjectSettingsPage_prefix;
    public static String RemoteProjectSettingsPage_prefixLabel;
    public static String RemoteProjectSettingsPage_useDefault;
    public static String RemoteProjectSettingsPage_validatePageError1;
    public static String RemoteProjectSettingsPage_validatePageError2;
    

}
