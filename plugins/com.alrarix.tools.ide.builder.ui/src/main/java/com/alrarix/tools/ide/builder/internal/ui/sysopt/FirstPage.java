/*
 * Wizard page offering three optimization checkboxes, each preset from the project's stored
 * builder properties when the controls are built. Every toggle recomputes whether the page is
 * complete, which needs at least one box checked, and asks the container to refresh its buttons.
 * The wizard reads the choices through the three query methods to decide which later pages to
 * show, and performFinish writes the chosen modes back to the project's properties. createControl
 * must run before any query or performFinish, since the buttons exist only after it.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FirstPage extends WizardPage implements SelectionListener
{
	private final static String message = "Please select the optimizations to run...";

	private Button remove_unused;
	private Button add_missing;
	private Button system_diet;

	private IProject project;

	public boolean doRemoveUnused()
	{
		return remove_unused.getSelection();
	}

	public boolean doAddMissing()
	{
		return add_missing.getSelection();
	}

	public boolean doSystemDiet()
	{
		return system_diet.getSelection();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{

	}

	/**
	 * Collects the chosen modes in fixed order (remove, add, diet) from entries 0 to 2 of
	 * BuilderProperties.optimisationModes; with only the diet box checked the saved list holds
	 * just entry 2, and with none checked it is empty.
	 */
	public void performFinish(IProgressMonitor monitor)
	{
		Vector v = new Vector();

		if (remove_unused.getSelection())
			v.add(BuilderProperties.optimisationModes[0]);
		if (add_missing.getSelection())
			v.add(BuilderProperties.optimisationModes[1]);
		if (system_diet.getSelection())
			v.add(BuilderProperties.optimisationModes[2]);

		BuilderProperties props = new BuilderProperties(project.getLocation().toString());
		props.setOptimizationOptions((String[]) v.toArray(new String[] {}));
	}

	private void checkPageComplete()
	{
		if (remove_unused.getSelection() || add_missing.getSelection() || system_diet.getSelection())
			setPageComplete(true);
		else
			setPageComplete(false);
	}

	public void widgetSelected(SelectionEvent e)
	{
		checkPageComplete();
		// Without this refresh the Next and Finish buttons would keep their state from before the
		// toggle.
		getWizard().getContainer().updateButtons();
	}

	protected FirstPage(IProject project, String pageName)
	{
		super(pageName);
		this.project = project;
	}

	protected FirstPage(IProject project, String pageName, String title, ImageDescriptor titleImage)
	{
		super(pageName, title, titleImage);
		this.project = project;
	}

	public void createControl(Composite parent)
	{
		Composite c = new Composite(parent, SWT.NONE);
		GridLayout layout;
		{
			layout = new GridLayout();
			layout.numColumns = 1;
			layout.makeColumnsEqualWidth = false;
			c.setLayout(layout);
			c.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
					| GridData.GRAB_VERTICAL));
		}

		setTitle("System Optimizer");
		setMessage(message);
		setControl(c);

		// Stored options are read from the project's location on disk; each box starts checked
		// when its key is present in that list.
		BuilderProperties props = new BuilderProperties(project.getLocation().toString());
		BuilderProperties.PropList proplist = props.getOptimizationOptions();

		remove_unused = new Button(c, SWT.CHECK);
		remove_unused.setText("Remove unused libraries.");
		remove_unused.addSelectionListener(this);
		remove_unused.setSelection(proplist.hasValue("remove_unused"));
		ControlFactory.insertSpace(c, 1, 20);

		add_missing = new Button(c, SWT.CENTER | SWT.CHECK);
		add_missing.setText("Add missing libraries.");
		add_missing.addSelectionListener(this);
		add_missing.setSelection(proplist.hasValue("add_missing"));

		ControlFactory.insertSpace(c, 1, 20);

		system_diet = new Button(c, SWT.CENTER | SWT.CHECK);
		system_diet.setText("Apply diet(s) system wide.");
		system_diet.addSelectionListener(this);
		system_diet.setSelection(proplist.hasValue("system_diet"));

		// Sets the initial completion from the preset boxes, since setSelection fires no selection
		// event.
		checkPageComplete();
	}

}
