/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.wizard.AbstractSVNWizard.
 */
package org.eclipse.team.svn.ui.wizard;

import org.eclipse.jface.wizard.Wizard;

public abstract class AbstractSVNWizard extends Wizard {

	public AbstractSVNWizard() {
		setNeedsProgressMonitor(true);
	}
}
