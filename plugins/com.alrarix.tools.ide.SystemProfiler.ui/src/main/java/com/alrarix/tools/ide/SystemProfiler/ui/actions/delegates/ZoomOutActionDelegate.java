/*
 * Each run builds a fresh ZoomOutAction and runs it at once, so no state carries between runs. The
 * stored editor and selection changes play no part in run.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.ZoomOutAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ZoomOutActionDelegate implements IEditorActionDelegate
{

	IEditorPart fTargetEditor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		fTargetEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void run(IAction action)
	{
		// A new action per invocation rather than a shared instance.
		ZoomOutAction localAction = new ZoomOutAction();
		localAction.run();
	}
}
