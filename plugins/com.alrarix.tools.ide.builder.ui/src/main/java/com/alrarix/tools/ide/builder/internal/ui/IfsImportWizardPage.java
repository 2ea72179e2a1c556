/*
 * Wizard page that collects an import file and, when built with needsProject, a target project.
 * The text field's Modify events and both Browse buttons send their events to handleEvent.
 * handleEvent updates the fields and then asks the wizard container to refresh its buttons. That
 * refresh calls isPageComplete, which checks the project and file and sets or clears the page
 * error message. After Finish, the wizard reads the results through inputFile, outputFile and
 * getProject.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Page of the ifs import wizard for selecting the arguments for importing
 */
@SuppressWarnings("nls")
public class IfsImportWizardPage extends WizardPage implements IWizardPage, Listener {
	
	private Button browsefile;
	private Button browseprj;
	private Text filename;
	private Label projectname;
	/**
	 * Stays null until a project is picked in the project dialog; it is required whenever
	 * needsProject is true.
	 */
	private IProject target = null;
	/**
	 * Decides whether the project rows are created and whether outputFile returns a file.
	 */
	private boolean needsProject;
	
	public IfsImportWizardPage(String pageName, boolean needsProject) {
		super(pageName);
		this.needsProject = needsProject;		
	}
	
	/**
	 * Every path through this method ends with updateButtons, so the Finish button always follows
	 * the latest field values.
	 */
	public void handleEvent(Event event) {
		Widget source = event.widget;
		if (source == null) {
			return;
		}
		if (source == browsefile) {
			// "*.*" comes last in the filter list so that any file can still be chosen; a
			// cancelled dialog returns null and leaves the field unchanged.
			String[] ext = {"*.build", "*.bld", "*.mkifs", "*.*"};
			FileDialog d = new FileDialog(getShell());
			d.setFilterExtensions(ext);                        

			String file = d.open();
			if (file != null) {
				// Setting the text fires the field's Modify listener, which re-enters handleEvent
				// with the text field as the source.
				filename.setText(file);
			}
		} else if (source == browseprj) {
			// The first row is preselected, so pressing OK without clicking returns the first
			// listed project.
			ListDialog d = new ListDialog(getShell()) {
				protected Control createDialogArea(Composite container) {
					Control control = super.createDialogArea(container);
					getTableViewer().getTable().select(0);
					return control;
				}                
			};
			// Only show projects that have the nature.
			d.setContentProvider(new WorkbenchContentProvider() {
				public Object[] getElements(Object element) {
					// The result is copied into an ArrayList because the list from Arrays.asList
					// has a fixed size and rejects iterator removal.
					List elements = new ArrayList(Arrays.asList(super.getElements(element)));
					for (Iterator i = elements.iterator(); i.hasNext(); ) {
						IProject project = (IProject)i.next();
						try {
							if (project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")) {
								continue;
							}
						} catch (CoreException e) {
							// ignore project
						}
						i.remove();
					}
					return elements.toArray();
				}
			});
			d.setLabelProvider(new WorkbenchLabelProvider());        
			d.setInput(ResourcesPlugin.getWorkspace().getRoot());
			d.setMessage("Choose Project");
			d.setTitle("Select System Builder Project");
			d.open();
			Object[] results = d.getResult();
			// getResult is null after Cancel, so the previous target and label stay unchanged;
			// only the first selected project is used.
			if (results != null && results.length > 0) {
				target = (IProject)results[0];
				projectname.setText(target.getName());
			}
		}
		getWizard().getContainer().updateButtons();
	}
	
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent,SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three-column grid: each input row holds an icon, a field and a Browse button, and the
		// bold headings span all three columns.
		layout.numColumns = 3;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		GridData gdata = new GridData();
		gdata.grabExcessHorizontalSpace = true;
		gdata.verticalAlignment = GridData.BEGINNING;
		panel.setLayoutData(gdata);
		
		Label label;
		label = ControlFactory.createBoldLabel(panel, "Select the file to import:");  
		label.setAlignment( SWT.LEFT);
		gdata = new GridData();
		gdata.horizontalSpan = 3;
		label.setLayoutData(gdata);
		
		label = new Label(panel, SWT.NONE);
		label.setImage(SystemBuilderUIPlugin.getDefault().getImage("mkifs"));
		label.setAlignment(SWT.RIGHT);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		
		filename = new Text(panel, SWT.BORDER | SWT.SINGLE);
		filename.setText("");
		gdata = new GridData(GridData.FILL_HORIZONTAL);
		filename.setLayoutData(gdata);
		// Each edit of the path reaches handleEvent, which re-runs the page validation through
		// updateButtons.
		filename.addListener(SWT.Modify, this);
	
		browsefile = new Button(panel, SWT.PUSH);
		browsefile.setText("Browse...");
		browsefile.addListener(SWT.Selection, this);
		browsefile.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));		                       			 
		
		// When needsProject is false, projectname and browseprj stay null and no project can be
		// chosen.
		if (needsProject) {
			Composite spacer = new Composite(panel, SWT.NONE);
			gdata = new GridData();
			// Empty composite that adds 20 pixels of vertical space above the project section.
			gdata.heightHint = 20;
			gdata.horizontalSpan = 3;
			spacer.setLayoutData(gdata);
			
			label = ControlFactory.createBoldLabel(panel, "Select the destination project:");  
			label.setAlignment( SWT.LEFT);
			gdata = new GridData();
			gdata.horizontalSpan = 3;
			label.setLayoutData(gdata);
			
			label = new Label(panel, SWT.NONE);
			label.setImage(SystemBuilderUIPlugin.getDefault().getImage("nature"));
			label.setAlignment(SWT.RIGHT);
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
			
			projectname = new Label(panel, SWT.NONE);
			projectname.setText("<Browse To Select Project>");
			gdata = new GridData(GridData.FILL_HORIZONTAL);
			projectname.setLayoutData(gdata);
			projectname.addListener(SWT.Modify, this);
				
			browseprj = new Button(panel, SWT.PUSH);
			browseprj.setText("Browse...");
			browseprj.addListener(SWT.Selection, this);
			browseprj.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		}
		

		
		setControl(panel);        
	}
	
	protected boolean validateOptionsGroup() {
		return true;
	}

	/**
	 * Checks run in this order. A missing required project returns false and leaves the error
	 * message unchanged. An existing regular file clears the error and returns true. Non-empty
	 * text that is not a file sets an error such as "out is a directory." or "out does not
	 * exist.". Empty text returns false with no message.
	 */
	public boolean isPageComplete() {
		if (needsProject && target == null) {
			return false;
		}
		// java.io.File resolves a relative path against the process working directory.
		File file = new File(filename.getText());
		if (file.isFile()) {
			setErrorMessage(null);
			return true;
		}
		if (filename.getText().length() > 0) {
			String ending = " does not exist.";
			if (file.isDirectory()) {
				ending = " is a directory.";
			}
			
			setErrorMessage(filename.getText() + ending);
		}
		return false;
	}
	
	/**
	 * A new File is built from the field's current text on each call.
	 */
	public File inputFile() {
		return new File(filename.getText());
	}
	
	public IFile outputFile() {
		// Returns null when the page has no project section. Otherwise isPageComplete keeps target
		// non-null before Finish is enabled.
		if (!needsProject) {
			return null;
		}
		// The output is always project.bld at the root of the chosen project.
		return target.getFile("project.bld");
	}
	
	public IProject getProject() {
		return target;
	}
}
