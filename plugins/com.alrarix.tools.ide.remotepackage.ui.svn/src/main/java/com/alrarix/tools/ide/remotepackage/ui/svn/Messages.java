/*
 * Holds the localized strings for the remote package import UI as public static fields. The static
 * initializer has NLS fill each field from the properties bundle named by BUNDLE_NAME, pairing
 * each field with the key of the same name. Renaming a field therefore needs the same rename in
 * the bundle, and the values exist only once the class has loaded.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
   /**
    * Base name of the properties bundle handed to NLS.initializeMessages. NLS resolves it through
    * the class loader, so it has to match where the messages file sits.
    */
   private static final String BUNDLE_NAME =
      "com.alrarix.tools.ide.remotepackage.ui.svn.messages"; //$NON-NLS-1$

   /**
    * Private so that nothing creates instances; callers only read the static fields.
    */
   private Messages() {
   }

   /**
    * Each public field below gets its text from the bundle key that spells the field name exactly.
    */
   public static String RemotePackageListingPage_descriptionGroupTitle;

   public static String RemotePackageListingPage_initTreeError1;

   public static String RemotePackageListingPage_initTreeError2;

   public static String RemotePackageListingPage_packageGroupTitle;

   public static String RemotePackageListingPage_pageName;

   public static String RemotePackageListingPage_parserError1;

   public static String RemotePackageListingPage_parserError2;

   public static String RemotePackageListingPage_searchLabelText;

   public static String RemotePackageImportWizard_1;

   public static String RemotePackageImportWizard_2;

   public static String RemotePackageImportWizard_21;

   public static String RemotePackageImportWizard_22;

   public static String RemotePackageImportWizard_23;

   public static String RemotePackageImportWizard_24;

   public static String RemotePackageImportWizard_25;

   public static String RemotePackageImportWizard_26;

   public static String RemotePackageImportWizard_27;

   public static String RemotePackageImportWizard_28;

   public static String RemotePackageImportWizard_29;

   public static String RemotePackageImportWizard_3;

   public static String RemotePackageImportWizard_4;

   public static String RemotePackageImportWizard_5;

   public static String RemotePackageImportWizard_6;

   public static String RemotePackageImportWizard_7;

   public static String RemotePackageImportWizard_8;

   public static String RemotePackageImportWizard_9;

   static {
      // initialize resource bundle
      NLS.initializeMessages(BUNDLE_NAME, Messages.class);
   }

}
