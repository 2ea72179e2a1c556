package com.alrarix.tools.ide.target.qconn.internal.ui.wizards;

import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetWizard;

/**
 * Wizard for creating a new QNX target project.
 */

public class NewQconnTargetWizard extends AbstractNewTargetWizard {

	/**
	 * The wizard's only page; it builds the target configuration.
	 */
	public NewQconnTargetWizard() {
		super(new NewQconnTargetPage());
	}
}
