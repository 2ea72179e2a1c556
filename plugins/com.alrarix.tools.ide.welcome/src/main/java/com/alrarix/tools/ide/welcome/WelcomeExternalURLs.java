/*
 * Gives the welcome and samples page URLs, which the welcome.url and samples.url system properties
 * override.
 */
package com.alrarix.tools.ide.welcome;

public class WelcomeExternalURLs {
	public static String getWelcomeURL() {
		final String welcomeURL = System.getProperty( "welcome.url", "http://developer.vendor.example/cascades/momentics" ); //$NON-NLS-1$
		return welcomeURL;
	}

	public static String getSamplesURL() {
		final String sampleURL = System.getProperty( "samples.url", "http://developer.vendor.example/cascades/momentics/samples" ); //$NON-NLS-1$
		return sampleURL;
	}
}
