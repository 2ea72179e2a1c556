package com.alrarix.tools.ide.welcome;

import org.eclipse.ui.intro.IntroContentDetector;

/**
 * The welcome page will be reopened if a change in IntroContentDetector is detected.
 */
public class WelcomeContentDetector extends IntroContentDetector {

	/**
	 * Always reports new content, so the welcome page is opened on every launch.
	 */
	@Override
	public boolean isNewContentAvailable() {
		// Returning true unconditionally means nothing is stored between launches.
		return true;
	}

}
