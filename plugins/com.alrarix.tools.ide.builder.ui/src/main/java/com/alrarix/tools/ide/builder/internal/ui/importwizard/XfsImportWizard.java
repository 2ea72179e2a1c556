/*
 * Base wizard shared by the ifs and efs imports. Subclasses set imageType and create the single
 * page, and performFinish hands control to that page. The page then calls the static importImage.
 * That method parses the buildfile into a model, rejects a result whose first image has no CPU
 * architecture, and warns about unresolved host locations. It then copies build paths from
 * same-named items of the project's existing model, adds the first imported image to that model
 * and writes its XML to the output file. Failures are reported in a message box and return false.
 */
package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.BootScriptExternalizer;
import com.alrarix.tools.ide.builder.core.utils.ImportXFS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;

/**
 * Wizard for importing mkXfs build files to OS project.
 */
public abstract class XfsImportWizard extends Wizard implements IImportWizard {
	
	protected IProject project = null;
	/**
	 * Assigned in the subclass's addPages; performFinish depends on it, so addPages must have run
	 * first.
	 */
	protected XfsImportWizardPage page;

	/**
	 * Set by subclass constructors; importImage takes its own type argument instead of reading
	 * this.
	 */
	protected String imageType;

	/**
	 * Left empty, so the dialog creates each page's controls when the page is first shown rather
	 * than all up front.
	 */
	public void createPageControls(Composite me) {
	}

	/* (non-Javadoc)
	 * Method declared on IWizard.
	 */
	public boolean performFinish() {
		return page.performFinish();
	}	
/**
 * Returns true only when the file parsed into an image with a CPU architecture and the project
 * file was written. Every error path shows a message and returns false, and the input stream is
 * closed in all cases.
 */
public static boolean importImage(File input, IFile output, IProject project, String imageName, String imageType, String imagePlatform, Shell shell) {
	FileInputStream istream = null;

	try {
		istream = new FileInputStream(input);
		// This model, fetched with no project, receives the parsed image; the project's own model
		// is fetched separately below.
		IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(null, false);
		IBuilderModel oldModel = null;
		//
		// Import
		ImportXFS importer = new ImportXFS();
		importer.setModel( model );
		importer.setName( imageName );
		importer.setStreamName( input.getAbsolutePath() );
		importer.setResource( project );
		// check imagetype
		if( "ifs".equals( imageType )) {
			importer.importIFS(istream);
		} else if( "efs".equals( imageType )) {
			importer.setPlatform(imagePlatform);
			importer.importEFS(istream);
		} else {
			return false;
		}

		IBuilderImage[] images = model.getImages();
		// Only images[0] is used later, so it alone must carry a CPU architecture for the file to
		// count as valid.
		if (images.length <= 0 || images[0].getCpuArch() == null || images[0].getCpuArch().equals("")) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			mb.setText("Correct file?");
			mb.setMessage("The build file to import appears to be invalid, nothing was found to import.");
			mb.open();		
			return false;   		
		}
		// Unresolved host locations only raise a warning; the import continues after the box is
		// closed.
		String[] suspiciousHostLocations = importer.getSuspiciousHostLocations();
		if( suspiciousHostLocations.length > 0 ) {
			MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
			mb.setText("Correct file?");
			StringBuffer message = new StringBuffer("The following host location(s) could not be resolved:");
			for (int i = 0; i < suspiciousHostLocations.length; i++) {
				message.append("\n\t");
				message.append(suspiciousHostLocations[i]);
			}
			message.append("\nWe recommend to check them.");
			mb.setMessage(message.toString());
			mb.open();		  
		}
				
		// Now copy data to provided output file
		IBuilderModel existingModel = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		// Boot scripts are externalized before build paths are merged and before the image is
		// added to the project model.
		BootScriptExternalizer.externalize( project, model );
		if( existingModel != null ) {
			// Copy build paths of items that already exist in the project
			IBuilderItem[] oldItems = existingModel.getItems();
			IBuilderItem[] items = model.getItems();			
			// Every imported item that matches an old item by both name and type takes the old
			// item's build path; if several old items match, the last one processed wins.
			for (int i = 0; i < oldItems.length; i++) {
				String oldName = oldItems[i].getName();
				String oldType = oldItems[i].getType();
				for (int j = 0; j < items.length; j++) {
					if( items[j].getName().equals(oldName) && items[j].getType().equals(oldType) ) {
						items[j].setBuildPath(oldItems[i].getBuildPath());
					}
				}
			}
		}
		// Only the first imported image is added, even if the parse produced more.
		existingModel.addImage( model.getImages()[0] );
		// Overwrites project.bld with the merged model; the true flags force the write and keep
		// local history.
		output.setContents( existingModel.toXML(), true, true, null );
	} catch (Exception e) {
		MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		mb.setText("Import failed");
		mb.setMessage("The build file could not be imported: " + e.toString());
		mb.open();
		return false;
	} finally {
		// Close failures are ignored so they cannot change the returned result.
		if( istream != null ) {
		 try {
			istream.close();
	  	 } catch( IOException ioe ) {
	  	 	// Suppress Exception
	  	 }
	  	}  	 
	}


	return true;
}

}
