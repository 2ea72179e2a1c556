/*
 * Opens the dietician wizard for one shared-library item of the edited build file. The item comes
 * in through setShlib before run. If the editor has unsaved changes, run saves them first and only
 * then builds the wizard from the editor's project and that item.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.internal.ui.dietician.DieticianWizard;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class ActionRunDietician extends BaseEditorAction
{
	/**
	 * Set by setShlib and passed unchanged to the wizard; it is still null if setShlib was never
	 * called.
	 */
	private IBuilderItem shlib;

	public ActionRunDietician(String text)
	{
		super(text);
	}

	public void setShlib(IBuilderItem item)
	{
		shlib = item;
	}
	public BaseAddDialog createDialog()
	{
		// Not reached through run, because run is overridden and skips the base dialog flow.
		return null;
	}
	
	public void run()
	{
		if(editor.isDirty())
		{
			IRunnableWithProgress op = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					monitor.beginTask("Saving Buildfile", -1);
					editor.doSave(monitor);
				}
			};
				
			try
			{
				ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
				// Saves in the UI thread (not forked) with no cancel button; a failed save shows
				// an error box and returns before the wizard opens.
				dlg.run(false, false, op);
			}
			catch(InvocationTargetException e)
			{
				MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				mb.setMessage("Error when trying to save buildfile.");
				mb.open();
				return;
			}
			catch(InterruptedException e)
			{
				return;
			}
		}

		try 
		{
			DieticianWizard wiz = new DieticianWizard(editor.getProject(), shlib);
			WizardDialog wizdlg = new WizardDialog(getShell(), wiz);
			wizdlg.create();
			wizdlg.open();
		} 
		catch (BuilderException e) 
		{
			MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
			mb.setText("Error Starting Dietician");
			mb.setMessage(e.getMessage());
			mb.open();
		}
	}
}
