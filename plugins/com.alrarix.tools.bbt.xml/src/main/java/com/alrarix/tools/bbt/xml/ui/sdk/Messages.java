/*
 * Holds the translated labels of the descriptor editor's SDK helpers. The static block fills each
 * public static String field from the bundle entry of the same name.
 */
package com.alrarix.tools.bbt.xml.ui.sdk;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of a properties bundle in this package. A field whose key is missing from it gets
	 * NLS's placeholder text instead.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.bbt.xml.ui.sdk.messages"; //$NON-NLS-1$
	public static String AbstractBlackBerryTabletXMLHelper_configSDK;
	public static String IAssetsHelper_addAsset;
	public static String IAssetsHelper_addAssets;
	public static String IAssetsHelper_reconcileAssets;
	public static String IAssetsHelper_deleteAsset;
	public static String IAssetsHelper_setAssetType;
	public static String IAssetsHelper_setTargetPath;
	public static String IConfigurationsHelper_newConfiguration;
	public static String IConfigurationsHelper_duplicateConfiguration;
	public static String IConfigurationsHelper_editConfigurations;
	public static String IConfigurationsHelper_renameConfiguration;
	public static String IConfigurationsHelper_deleteConfiguration;
	public static String IConfigurationsHelper_reconcileConfigurations;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
