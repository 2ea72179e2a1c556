/*
 * Imports an mkifs buildfile into a System Builder project. The wizard's single page supplies the
 * source file, the chosen project and that project's project.bld. performFinish hands these to the
 * static importImage. importImage parses the file into a separate model and rejects a result
 * without a usable image. It then writes the boot scripts, carries build paths over from the
 * project's current items and appends the first new image to the project's model. Finally it
 * writes that model's XML to project.bld. Any failure is shown in a message box, and false is
 * returned so the wizard stays open.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.BootScriptExternalizer;
import com.alrarix.tools.ide.builder.core.utils.ImportXFS;

import java.io.File;
import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard for importing ifs files
 */
@SuppressWarnings("nls")
public class IfsImportWizard extends Wizard implements IImportWizard {	
	private IProject project = null;
	private IWorkbench workbench;
	private IStructuredSelection struct_sel = null;

	private IfsImportWizardPage page;


	public IfsImportWizard() {					
	}
	
	@Override
	public boolean performFinish() {
		// The page exists once addPages has run, which happens before Finish can be pressed.
		File input = page.inputFile();
		IFile output = page.outputFile();
		project = page.getProject();
		
		return importImage(input, output, project, getShell());
	}

	@SuppressWarnings("unchecked")
	static public boolean importImage(File input, IFile output, IProject project, Shell shell) {
		try {			
			FileInputStream istream = new FileInputStream(input);			
			// The parsed content goes into a model obtained without a project; the project's own
			// model is fetched separately below.
			IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(null, false);
			IBuilderModel oldModel = null;
			ImportXFS importer = new ImportXFS();
			String name = input.getName();
			
			// Cut off the last extension
			if (name.lastIndexOf('.') != -1) {
				// Only the last extension is dropped: "board.build" becomes "board", "a.b.bld"
				// becomes "a.b", and a name without a dot is kept as it is.
				name = name.substring(0,name.lastIndexOf('.'));
			}
			importer.setModel(model);
			importer.setName(name);
			importer.setStreamName(input.getAbsolutePath());
			importer.setResource(project);
			// The finally block closes the input stream whether or not parsing throws.
			try {
				importer.importIFS(istream);
			} finally {
				istream.close();
			}

			IBuilderImage[] images = model.getImages();
			// An import counts only if it produced at least one image and the first image has a
			// non-empty CPU architecture. Otherwise nothing is written and false is returned.
			if (images.length <= 0 
					|| images[0].getCpuArch() == null
					|| images[0].getCpuArch().equals("")) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setText("Correct file?");
				mb.setMessage("The build file to import appears to be invalid, nothing was found to import.");
				mb.open();
				return false;
			}
			oldModel = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
			
			// Re-externalize the boot scripts from the new model.					
			BootScriptExternalizer.externalize(project, model);		
			
			// Copy the build paths from the old items to the new items.
			if(oldModel != null){
				IBuilderItem[] oldItems = oldModel.getItems();
				IBuilderItem[] items = model.getItems();
				// Each old item's build path is copied to every new item with the same name and
				// type. If several old items match one new item, the last one in oldItems wins.
				for (int i=0 ; i<oldItems.length ; i++){					
					String oldName = oldItems[i].getName();
					String oldType = oldItems[i].getType();
					for(int j=0;j<items.length;j++){
						if(items[j].getName().equals(oldName) && items[j].getType().equals(oldType)){
							items[j].setBuildPath(oldItems[i].getBuildPath());
						}
					}				
				}
			}
						
			/*							   
			 * Add the new image to the existing model instead of replacing its contents.
			 */
			oldModel.addImage(model.getImages()[0]);
			// Only the first parsed image is added. The two true flags of IFile.setContents are
			// force and keep-history.
			output.setContents(oldModel.toXML(), true, true, null);			
			return true;
		} catch (Exception e) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			mb.setText("Import failed");
			// The exception's toString is shown to the user as the reason.
			mb.setMessage("The build file could not be imported: " + e.toString());
			mb.open();
			return false;		
		}
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.struct_sel = selection;
		this.workbench = workbench;
		// The selection and workbench are stored; the project comes from the page, not from the
		// selection.
		setWindowTitle("Import mkifs Buildfile");
	}
	
	/* (non-JavaDoc)
	 * Method declared on IWizard.
	 */
	@Override
	public void addPages() {
		// The page is built with its project section, so outputFile returns the chosen project's
		// project.bld.
		page = new IfsImportWizardPage("importifs",true);
		page.setTitle("Import Existing mkifs Buildfile.");
		page.setMessage("Select the file you would like to import and the project\n" +
				"who's project.bld should be replaced.");
		addPage(page);
	}
	
	/**
	 * The empty override skips the eager creation of all page controls that Wizard performs by
	 * default.
	 */
	@Override
	public void createPageControls(Composite parent) {
		
	}
	
}
