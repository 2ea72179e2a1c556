/*
 * Provides the launch-configuration tab for coverage settings. It holds a GCC 3 checkbox, a
 * scan-interval field, a checklist of the projects referenced by the launch project, and a
 * multi-line comment. Every widget change calls updateLaunchConfigurationDialog so the dialog
 * refreshes. initializeFrom copies configuration attributes into the widgets, and performApply
 * writes the widgets back under the same keys the launch delegate reads. setDefaults seeds the
 * project list with the accessible referenced projects, the scan rate with 5 and GCC 3 with false.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Code Coverage launch tab
 */
public class CoverageLaunchTab extends QDEAbstractToolLaunchTab
{
	/**
	 * Its input is the launch project, and its elements are that project's referenced projects,
	 * supplied by getContentProvider.
	 */
	private CheckboxTableViewer listViewer;
	/**
	 * Free text, parsed only in performApply.
	 */
	private Text coverageScanRateText;
	private Text coverageCommentText;
	private Button fisGCC3Button;

	public CoverageLaunchTab()
	{
		super();
	}

	/*
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout(1, false);
		comp.setLayout(topLayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);

		createVerticalSpacer(comp, 1);
		fisGCC3Button = new Button(comp, SWT.LEFT | SWT.CHECK);
		fisGCC3Button.setText("Enable GCC 3 Coverage metrics collection.");
		fisGCC3Button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateLaunchConfigurationDialog();
			}

		});
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		gd.grabExcessHorizontalSpace = false;
		fisGCC3Button.setLayoutData(gd);

		Composite subComp = new Composite(comp, SWT.NONE);
		// Two columns put the label and the scan-interval field on one row. Zero margins line that
		// row up with the rest of the tab.
		GridLayout scanLayout = new GridLayout(2, false);
		scanLayout.marginWidth = 0;
		scanLayout.marginHeight = 0;
		subComp.setLayout(scanLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		subComp.setLayoutData(gd);
		Label label = new Label(subComp, SWT.NONE);
		label.setText("Code Coverage data scan interval (sec): ");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		coverageScanRateText = new Text(subComp, SWT.SINGLE
				| SWT.BORDER);
		coverageScanRateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		coverageScanRateText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				updateLaunchConfigurationDialog();
			}
		});

		label = new Label(comp, SWT.NONE);
		label.setText("Referenced projects to include coverage data from:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		listViewer = CheckboxTableViewer.newCheckList(comp, SWT.TOP | SWT.BORDER);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		// Sizes the list for five lines of text. With a 9-point font the hint is 45.
		data.heightHint = getDefaultFontHeight(listViewer.getTable(), 5);
		listViewer.getTable().setLayoutData(data);
		listViewer.setLabelProvider(new WorkbenchLabelProvider());
		listViewer.setContentProvider(getContentProvider());
		listViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				updateLaunchConfigurationDialog();
			}

		});
		
		label = new Label(comp, SWT.NONE);
		label.setText("Comments for this coverage session:");				
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		coverageCommentText = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		coverageCommentText.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
		coverageCommentText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				updateLaunchConfigurationDialog();
			}
		});

		setControl(comp);
	}

	/**
	 * Multiplies the first font's height by the line count, and uses 10 when the font reports no
	 * data. For example, 5 lines with no font data gives 50.
	 */
	private static int getDefaultFontHeight(Control control, int lines)
	{
		FontData[] viewerFontData = control.getFont().getFontData();
		int fontHeight = 10;
		if (viewerFontData.length > 0)
			fontHeight = viewerFontData[0].getHeight();
		return lines * fontHeight;
	}

	/**
	 * Supplies the referenced projects of the viewer input. A null input, or a CoreException from
	 * the lookup, yields an empty array.
	 */
	protected IStructuredContentProvider getContentProvider()
	{
		return new IStructuredContentProvider()
		{
			private IProject project;

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput)
			{
				// The input must be an IProject or null; any other object fails this cast.
				this.project = (IProject) newInput;
			}

			public Object[] getElements(Object inputElement)
			{
				if (this.project != null)
				{
					try
					{
						return this.project.getReferencedProjects();
					}
					catch (CoreException e)
					{
					}
				}
				return new IProject[] {};
			}

			public void dispose()
			{
			}
		};
	}

	/*
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration)
	{

		String projectName = null;
		// Cleared first, so a list left over from a previously shown configuration disappears when
		// this one has no usable project.
		listViewer.setInput(null);
		try
		{
			boolean gcc3 = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC3_ENABLE", false);
			fisGCC3Button.setSelection(gcc3);			
			
			// A stored -1, which performApply writes for non-numeric text, leaves the field as it
			// was.
			int value = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5);
			if (value != -1) {
				coverageScanRateText.setText(Integer.toString(value));
			}
			
			String comment = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "");
			if (comment != null) {
				coverageCommentText.setText(comment);
			}
					
			// If any earlier read throws, this line is skipped and projectName stays null, so the
			// list stays empty.
			projectName = AbstractCLaunchDelegate.getProjectName(configuration);
		}
		catch (CoreException e)
		{
		}

		if (projectName != null)
		{
			projectName = projectName.trim();
			if (projectName.length() > 0)
			{
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
				// Requires only that the project exists, while the delegate later requires it to
				// be accessible.
				if (project != null && project.exists())
				{
					listViewer.setInput(project);
					try
					{
						List checked = configuration.getAttribute(
								"com.alrarix.tools.ide.coverage.ui.launch.PROJECTS",
								(List) null);
						// No saved list means nothing is checked.
						if (checked == null)
						{
							return;
						}
						ArrayList checkProject = new ArrayList(checked.size());
						for (int i = 0; i < checked.size(); i++)
						{
							IProject proj = CoverageCorePlugin.getWorkspace().getRoot().getProject((String) checked.get(i));
							if (proj != null)
							{
								checkProject.add(proj);
							}
						}
						listViewer.setCheckedElements(checkProject.toArray(new IProject[checkProject.size()]));
					}
					catch (CoreException e)
					{
					}
				}
			} // end if name.length > 0
		} // end if name != null
	} // end method

	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		// Project names are stored, not IProject objects, because the attribute holds a list of
		// strings, which the delegate turns back into projects.
		Object[] checked = listViewer.getCheckedElements();
		ArrayList projects = new ArrayList();
		for (int i = 0; i < checked.length; i++)
		{
			IProject project = (IProject) checked[i];
			projects.add(project.getName());
		}
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.PROJECTS",
				projects);

		String text = coverageScanRateText.getText();
		// -1 marks text that is not an integer. For example, "abc" or an empty field stores -1,
		// and "10" stores 10.
		int value = -1;
		try
		{
			value = Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
		}
		configuration.setAttribute(
				"com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", value);

		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", coverageCommentText.getText());
		
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC3_ENABLE", 
				fisGCC3Button.getSelection());

	}

	/**
	 * Checks every accessible referenced project by default. If the project name is blank or the
	 * project does not exist, the project list attribute is not set. The comment is never set
	 * here.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		String projectName = null;
		try
		{
			projectName = AbstractCLaunchDelegate.getProjectName(configuration);
			if (projectName != null)
			{
				projectName = projectName.trim();
				if (projectName.length() > 0)
				{
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
					if (project != null && project.exists())
					{
						IProject[] refd = project.getReferencedProjects();
						ArrayList defaultProjects = new ArrayList();
						for (int i = 0; i < refd.length; i++)
						{
							if (refd[i].isAccessible())
							{
								defaultProjects.add(refd[i].getName());
							}
						}
						configuration.setAttribute(
								"com.alrarix.tools.ide.coverage.ui.launch.PROJECTS",
								defaultProjects);
					}
				}
			}
		}
		catch (CoreException e)
		{
		}
		// Set even when the project lookup failed or threw.
		configuration.setAttribute(
				"com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5);
		
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC3_ENABLE", false);
	}
}
