/*
 * Holds localized strings as public static fields that NLS fills when the class loads. The static
 * initializer binds each field to the key of the same name in the properties bundle named by
 * BUNDLE_NAME.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name, resolved through this class's class loader; it names the messages file
	 * under the ui.internal package path.
	 */
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.remotepackage.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field is set from the key with exactly its name; a field with no key gets an NLS
	 * missing-message text instead of staying null, so renaming a field means renaming its key
	 * too.
	 */
	public static String ConfigProjects_10;
	public static String ConfigProjects_11;
	public static String ConfigProjects_15;
	public static String ConfigProjects_16;
	public static String ConfigProjects_17;
	public static String ConfigProjects_18;
	public static String ConfigProjects_19;
	public static String ConfigProjects_2;
	public static String ConfigProjects_20;
	public static String ConfigProjects_21;
	public static String ConfigProjects_25;
	public static String ConfigProjects_3;
	public static String ConfigProjects_31;
	public static String ConfigProjects_37;
	public static String ConfigProjects_38;
	public static String ConfigProjects_40;
	public static String ConfigProjects_41;
	public static String ConfigProjects_6;
	public static String RemotePackageCheckoutAsFolderOperation_0;
	public static String RemotePackageCheckoutAsFolderOperation_1;
	public static String RemotePackageCheckoutAsFolderOperation_4;
	public static String RemotePackageCheckoutOperation_checkoutOperationTitle;
	public static String RemotePackageCheckoutOperation_CheckoutActionType1;
	public static String RemotePackageCheckoutOperation_CheckoutActionType2;
	public static String RemotePackageCheckoutOperation_CheckoutActionType3;
	public static String RemotePackageCheckoutOperation_CheckoutActionType4;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionMessageSingle;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionMessageMulti;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionTitleSingle;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionTitleMulti;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionDescriptionSingle;
	public static String RemotePackageCheckoutOperation_CheckoutActionSelectionDescriptionMulti;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are made; the class only holds static fields.
	 */
	private Messages() {
	}
}
