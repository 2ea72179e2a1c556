/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.panel.IDialogManager: what a panel may change
 * on the dialog that shows it.
 */
package org.eclipse.team.svn.ui.panel;

public interface IDialogManager {

	/**
	 * level 0 is a plain message, any other level an error.
	 */
	void setMessage(int level, String message);

	void setButtonEnabled(int buttonId, boolean enabled);
}
