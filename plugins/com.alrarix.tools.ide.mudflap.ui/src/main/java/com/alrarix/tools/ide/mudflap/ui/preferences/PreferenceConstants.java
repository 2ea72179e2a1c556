/*
 * Holds the preference keys for the violations view; each key is PREFIX plus a suffix, so
 * PREF_DUP_MAX is PREFIX followed by ".dupnumber".
 */
package com.alrarix.tools.ide.mudflap.ui.preferences;

public interface PreferenceConstants {
	
	public final static String PREFIX = "com.alrarix.tools.ide.mudflap.ui.mudflapprefs"; //$NON-NLS-1$
	
	public final static String PREF_SHOW_FULL_PATH = PREFIX+".showfullpath"; //$NON-NLS-1$
	public final static String PREF_SHOW_MUDFLAP_TRACE = PREFIX+".showmudtrace"; //$NON-NLS-1$
	public final static String PREF_DUP_MAX = PREFIX+".dupnumber"; //$NON-NLS-1$

}
