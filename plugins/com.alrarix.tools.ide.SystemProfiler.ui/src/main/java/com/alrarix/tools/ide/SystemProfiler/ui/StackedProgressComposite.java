package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class StackedProgressComposite extends Composite {

	StackLayout fStackLayout;
	ProgressMonitorPart fProgressMonitorPart;
	Control fLastTopControl;
		
	public StackedProgressComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(parent.getBackground());
		// INHERIT_FORCE makes every child, including the progress part, draw with the parent's
		// background.
		setBackgroundMode(SWT.INHERIT_FORCE);
			
		fStackLayout = new StackLayout();
		// StackLayout shows only topControl. All children occupy the same area.
		super.setLayout(fStackLayout);
		
		fProgressMonitorPart = new ProgressMonitorPart(this, null);
	}

	public void setLayout() {
		// ignore
	}

	@Override
	public void setLayout(Layout layout) {
		// ignore
	}
	
	public void showProgressMonitor(boolean show)
	{
		if (show) 
		{
			// If the top control isn't already the progressMonitor, then save the current top 
			// control and set the top position to be the progress control
			if (fStackLayout.topControl == null || !fStackLayout.topControl.equals(fProgressMonitorPart)) 
			{
				fLastTopControl = fStackLayout.topControl;
				fStackLayout.topControl = fProgressMonitorPart;
			}
		} 
		else 
		{
			// if the last top control wasn't set, then just find a non-progress control and put that on top. 
			if (fLastTopControl == null) {
				// No saved control: pick the first child that is not the progress part. If there
				// is none, the top control stays as it is.
				Control[] kids = getChildren();
				for (int i = 0; i < kids.length; i++) 
				{
					if (!kids[i].equals(fProgressMonitorPart)) 
					{
						fStackLayout.topControl = kids[i]; 
						break;
					}
				}
			} 
			else 
			{
				fStackLayout.topControl = fLastTopControl;
			}
		}
		// Needed for StackLayout to display the changed topControl.
		layout(true);
	}
	
	public ProgressMonitorPart getProgressMonitorPart()
	{
		return fProgressMonitorPart;
	}
	
	public IProgressMonitor getProgressMonitor()
	{
		return fProgressMonitorPart;
	}
}
