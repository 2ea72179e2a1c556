/*
 * Wraps one make target in an action labelled with the target's name; running it hands that single
 * target, with the stored shell, to the CDT make UI's target build.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.ui.TargetBuild;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class BuildAction extends Action {

	private IMakeTarget target;
	private Shell shell;
	
	public BuildAction(Shell shell, IMakeTarget target) {
		super(target.getName(), null);
		this.shell = shell;
		this.target = target;
	}
	
	public void run() {
		TargetBuild.buildTargets(shell, new IMakeTarget[] { target } );
	}
}
