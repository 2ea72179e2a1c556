package com.alrarix.tools.ide.qde.internal.ui.actions;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.ui.TargetBuild;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Toolbar action that builds one make target and records itself on the owning delegate as the last
 * action run.
 */
public class WorkbenchMakeAction extends Action {
	private IMakeTarget target;
    private BuildToolbarActionDelegate fParent;
    private Shell shell;
    
	
	/**
	 * Constructor for an action
	 * 
	 * @param parent The toolbar delegate that owns this action
	 * @param target The make target to build; its name is the action name
	 * @param shell The shell used for the build
	 */
	public WorkbenchMakeAction(BuildToolbarActionDelegate parent, IMakeTarget target, Shell shell) {
		super(target.getName());
        this.target = target;
        this.shell = shell;
        setParent(parent);
	}
    
    protected BuildToolbarActionDelegate getParent() {
        return fParent;
    }
    
    private void setParent(BuildToolbarActionDelegate delegate) {
        fParent = delegate;
    }

    public void run(){
        // Recorded before the build starts, so the parent knows the most recent target even if the
        // build fails.
        getParent().setLastAction(this);
        TargetBuild.buildTargets(shell, new IMakeTarget[] { target });
        

    }
}
