package com.alrarix.tools.ide.target.ui;

/**
 * This interface provides support for the new target wizard.  Any {@link IWizardPage) that implements
 * this interface will receive the finish event so that it can perform any required work outside the
 * commit method and also provide feedback on failures.
 * 
 */
public interface INewTargetPage {
	/**
	 * The finish event.
	 * 
	 * @return true if the wizard can finish.
	 */
	public boolean finish();

}
