/*
 * Shows the Welcome page in an AbstractExternalPageBlock, taking its URL from WelcomeExternalURLs.
 */
package com.alrarix.tools.ide.welcome;

public class WelcomeBlock extends AbstractExternalPageBlock {

	@Override
	public String getExternalPageURL() {
		return WelcomeExternalURLs.getWelcomeURL();
	}

	@Override
	public String getContentDescription() {
		return "Welcome";
	}

}
