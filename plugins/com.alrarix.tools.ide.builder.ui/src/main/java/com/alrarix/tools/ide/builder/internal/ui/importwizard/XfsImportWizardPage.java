/*
 * Holds the state shared by the import pages: the target project, plus the text fields and buttons
 * that each subclass creates in createControl. selectProject lists only workspace projects with
 * the system builder nature and sets both target and the project field. validatePage checks the
 * project, then the file path, and updates the error message and page completion. getNewImageName
 * takes the image name from the file name without its extension.
 */
package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class XfsImportWizardPage extends WizardPage {

	/**
	 * Stays null until selectProject succeeds; outputFile and getProject depend on a project
	 * having been chosen.
	 */
	protected IProject target = null;
	/**
	 * These controls are created by subclass createControl, so the members here must not be called
	 * before that.
	 */
	protected Text txtImportSBProjectFile;
	protected Button btnBrowse;

	protected Text txtProject;
	protected Button btnBrowseProject;

/**
 * XfsImportWizardPage constructor.
 *
 * @param pageName name of the page
 */
public XfsImportWizardPage(String pageName) {    
    super(pageName);
}

/**
 * Returns current file selected for import.
 * @return <code>File</code>
 */
public File inputFile() {
    return new File( txtImportSBProjectFile.getText() );
}
/**
 * Returns output file for import.
 * @return <code>IFile</code>
 */
public IFile outputFile() {
    return target.getFile("project.bld");
}
/**
 * Returns selected project.
 *
 * @return <code>IProject</code> for System Builder project selected
 * for import
 */
public IProject getProject() {
    return target;
}
protected void selectProject() {
	// The first row is preselected so that pressing OK at once still returns a project.
	ListDialog d = new ListDialog(getShell()) {
		protected Control createDialogArea(Composite container) {
			Control control = super.createDialogArea(container);
			getTableViewer().getTable().select(0);
			return control;	
		}
	};
	d.setContentProvider(new WorkbenchContentProvider() {
		public Object[] getElements(Object element) {
			// The list is copied into an ArrayList because the list from Arrays.asList does not
			// support iterator removal.
			List elements = new ArrayList(Arrays.asList(super.getElements(element)));
			for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
				IProject project = (IProject) iterator.next();
				try {
					if (project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")) {
						continue;
					}
				} catch (CoreException ce) {
					// ignored
				}
				iterator.remove();
			}
			return elements.toArray();
		}
	});
	d.setLabelProvider(new WorkbenchLabelProvider()); 
	d.setInput(ResourcesPlugin.getWorkspace().getRoot());
	d.setMessage("Choose Project");
	d.setTitle("Select System Builder Project");
	d.open();
	// getResult is null when the dialog is cancelled, which keeps the earlier target and field
	// text.
	Object results[] = d.getResult();
	if (results != null && results.length > 0) {
		// looks like only a single selection is possible in this dialog.
		target = (IProject) results[0];
		// Setting the text fires the field's modify listener, which revalidates the page.
		txtProject.setText(target.getName());
	}
}

/**
 * Checks the selected project and file, updating the error message and page completion.
 */
protected boolean validatePage() {    
	// Checks run in order: project, empty path, existence, then regular file. Only the first
	// failure is reported.
	String fileName = txtImportSBProjectFile.getText();
	String msg = null;
	boolean rc = true;

	if( txtProject.getText().length() == 0 ) {
		msg = "System Builder project should be selected";
		rc = false;
	} else if (fileName.length() == 0) {
	    msg = "Correct name of file to import should be specified";
	    rc = false;
	} else {
		File file = new File( fileName );
		if( !file.exists() ) {
           msg = fileName + ": file does not exist";
           rc = false; 
       } else if( !file.isFile() ) {
       	   msg = fileName + " is not a file";
       	   rc = false;
       }
	}

	// A null message clears any earlier error when every check passes.
	setErrorMessage(msg);
	setPageComplete(rc);
	return rc;
}


/**
 * Performs the import.
 */
protected abstract boolean performFinish();

/**
 * Takes the last path segment and cuts it at its last dot, so "/work/board.build" gives "board",
 * "a.b.c" gives "a.b", and a name without a dot is kept whole.
 */
protected String getNewImageName() {
	String imageName = new Path(txtImportSBProjectFile.getText()).lastSegment();
	if( imageName.lastIndexOf('.') != -1 ) {
	    imageName = imageName.substring(0, imageName.lastIndexOf('.'));
    }
    return imageName;
}	

}
