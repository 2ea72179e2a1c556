/*
 * Runs one operation over every selected profiler session that a subclass accepts, either as a
 * selection-driven action or as a view action delegate. Selection changes enable it only when
 * findSessions yields at least one session passing isApplicable. run executes this object under a
 * busy cursor, which calls processOne for each applicable session. Subclasses report per-session
 * failures through storeError, and only the first recorded failure is shown afterwards. The error
 * list is shared between those steps and is cleared at the start of each run.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.SelectionListenerAction;

public abstract class AbstractSessionSelectionAction extends SelectionListenerAction implements IRunnableWithProgress, IViewActionDelegate
{
    private final ArrayList errorList;
    protected IViewPart view;

    public AbstractSessionSelectionAction(String text) 
    {
        super(text);
		errorList = new ArrayList();
    }

    public synchronized void run() 
    {
        if (!canExecute())
            return;

        // Without a view, a temporary Shell is created only to parent error dialogs, and it is
        // disposed in finally.
        final boolean ownShell = (view==null);
        Shell shell = (ownShell ? new Shell() : view.getViewSite().getShell());
        try 
        {
            errorList.clear();
            // busyCursorWhile calls run(IProgressMonitor) on this object. A failure thrown there
            // arrives as InvocationTargetException, while failures passed to storeError are
            // checked right after it returns.
            Activator.getProgressService().busyCursorWhile(this);

            if (errorList.size() > 0) {
                Throwable t = (Throwable)errorList.get(0);
                Activator.getDefault().showError(shell, t);
            }
        } catch (InvocationTargetException e) {
            Activator.getDefault().showError(shell, e.getCause());
        } catch (InterruptedException e) { /* lets keep going */ }
        finally {
            if (ownShell)
                shell.dispose();
        }
        
        if (view != null)
        	view.getSite().getSelectionProvider().setSelection(getStructuredSelection());
    }

    public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
    	IQSession[] sessions = findSessions();
        for (int i=0; i < sessions.length; i++) {
        	IQSession obj = sessions[i];
        	if (isApplicable(obj))
	        	processOne(obj, pm);
        }
    }

    /*
        Process one session
    */
    protected abstract void processOne(
        IQSession session,
        IProgressMonitor pm)
        throws InvocationTargetException, InterruptedException;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection sel) {
		if (!super.updateSelection(sel))
			return false;
		if (canExecute())
			return true;
		else
			return false;
	}
    /*
        Can Execute ?
    */
    public boolean canExecute() 
    {
		// An empty selection, or one with no applicable session, gives false, and updateSelection
		// then disables the action.
		return findSessions().length > 0;
    }

	public IQSession[] findSessions () {
		ArrayList list = new ArrayList();
		IStructuredSelection sel = getStructuredSelection();
		for (Iterator i=sel.iterator(); i.hasNext(); ) {
			Object obj = i.next();
			if (obj instanceof IQSession &&  isApplicable((IQSession)obj))
				list.add(obj);
		}
		return (IQSession[])list.toArray(new IQSession[list.size()]);
	}

	protected abstract boolean isApplicable (IQSession session);

    public void init(IViewPart view) {
        this.view = view;
    }

    
	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged((IStructuredSelection)selection);
		action.setChecked(false);
		// super.selectionChanged recomputes this action's enabled state through updateSelection,
		// so isEnabled must be read after it to copy the fresh value to the delegate's action.
		boolean en = isEnabled(); // keep this order!!
		action.setEnabled(en);
	}
	
	protected void storeError(Throwable t)
	{
		errorList.add(t);
	}
}
