/*
 * Holds localized license texts that NLS loads from the messages bundle into the public static
 * fields, and picks one at run time by building its field name. getMessage joins a prefix, a kind
 * (TITLE, BRIEF_MESSAGE or FULL_MESSAGE), an expire or reminder part and a license-type word from
 * fTypeStr. It then reads that field reflectively; LicenseStatus passes the low four bits of the
 * product flags as the type index.
 */
package com.alrarix.tools.ide.core.license;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

public class LicenseMessages extends NLS {
	/**
	 * These kind constants are the middle part of the field names, for example full_message in
	 * LicenseMessages_full_message_expire_beta.
	 */
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String BRIEF_MESSAGE  = "brief_message"; //$NON-NLS-1$
	public static final String FULL_MESSAGE  = "full_message"; //$NON-NLS-1$
	
	private static final String BUNDLE_NAME = "com.alrarix.tools.ide.core.license.messages"; //$NON-NLS-1$
	
	/**
	 * Indexed by license type. Indices 0 to 6 give a field-name suffix, and the null slots build a
	 * name ending in "null" that matches no field.
	 */
	private static final String[] fTypeStr = {"commerical", "beta", "evaluation", "alliances", "educational", "partner", "ndk", null, null, null, null, null, null, null, null}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	/**
	 * Filled by NLS.initializeMessages from bundle keys with the same names. getMessage finds
	 * these fields only by name, so after a rename, lookups for that field return an empty string.
	 */
	public static String LicenseMessages_title_error;
	public static String LicenseMessages_brief_message_error;
	public static String LicenseMessages_no_QNXCONFIGURATION_error;
	public static String LicenseMessages_no_license_library_error;
	public static String LicenseMessages_full_message_error;
	public static String LicenseMessages_title_generic;
	public static String LicenseMessages_brief_message_generic;
	public static String LicenseMessages_full_message_generic;
	public static String LicenseMessages_title_expire_commerical;
	public static String LicenseMessages_title_reminder_commerical;
	public static String LicenseMessages_title_expire_beta;
	public static String LicenseMessages_title_reminder_beta;
	public static String LicenseMessages_title_expire_evaluation;
	public static String LicenseMessages_title_reminder_evaluation;
	public static String LicenseMessages_title_expire_educational;
	public static String LicenseMessages_title_reminder_educational;
	public static String LicenseMessages_title_expire_partner;
	public static String LicenseMessages_title_reminder_partner;
	public static String LicenseMessages_title_expire_ndk;
	public static String LicenseMessages_title_reminder_ndk;
	public static String LicenseMessages_full_message_expire_commerical;
	public static String LicenseMessages_full_message_reminder_commerical;
	public static String LicenseMessages_full_message_expire_beta;
	public static String LicenseMessages_full_message_reminder_beta;
	public static String LicenseMessages_full_message_expire_alliances;
	public static String LicenseMessages_full_message_reminder_alliances;
	public static String LicenseMessages_full_message_expire_evaluation;
	public static String LicenseMessages_full_message_reminder_evaluation;
	public static String LicenseMessages_full_message_expire_educational;
	public static String LicenseMessages_full_message_reminder_educational;
	public static String LicenseMessages_full_message_expire_partner;
	public static String LicenseMessages_full_message_reminder_partner;
	public static String LicenseMessages_full_message_expire_ndk;
	public static String LicenseMessages_full_message_reminder_ndk;
	public static String LicenseMessages_brief_message_expire_commerical;
	public static String LicenseMessages_brief_message_reminder_commerical;
	public static String LicenseMessages_brief_message_expire_beta;
	public static String LicenseMessages_brief_message_reminder_beta;
	public static String LicenseMessages_brief_message_expire_alliances;
	public static String LicenseMessages_brief_message_reminder_alliances;
	public static String LicenseMessages_brief_message_expire_evaluation;
	public static String LicenseMessages_brief_message_reminder_evaluation;
	public static String LicenseMessages_brief_message_expire_educational;
	public static String LicenseMessages_brief_message_reminder_educational;
	public static String LicenseMessages_brief_message_expire_partner;
	public static String LicenseMessages_brief_message_reminder_partner;
	public static String LicenseMessages_brief_message_expire_ndk;
	public static String LicenseMessages_brief_message_reminder_ndk;
	
	/**
	 * Example: getMessage(FULL_MESSAGE, true, 2) reads
	 * LicenseMessages_full_message_expire_evaluation, while getMessage(TITLE, false, 3) builds
	 * LicenseMessages_title_reminder_alliances, which is not declared, so "" is returned.
	 */
	public static String getMessage(String type, boolean expire, int licenseType) {
		StringBuffer str = new StringBuffer("LicenseMessages_"); //$NON-NLS-1$
		str.append(type);
		str.append(expire ? "_expire_" : "_reminder_"); //$NON-NLS-1$ //$NON-NLS-2$
		str.append(fTypeStr[licenseType]);
		try {
			// getField finds only public fields, and get(null) works because the fields are
			// static.
			Field message = LicenseMessages.class.getField(str.toString());
			return (String) message.get(null);
		} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
			// Any lookup failure yields an empty string, so callers cannot tell a missing text
			// from an empty one.
			return ""; //$NON-NLS-1$
		}
	}
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
	}

}
