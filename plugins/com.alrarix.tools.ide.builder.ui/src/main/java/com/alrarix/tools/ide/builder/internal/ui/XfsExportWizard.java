/*
 * Exports a System Builder project's images as build scripts that mkifs/mkefs can read, through a
 * one-page export wizard. The page supplies the project, the output folder and two flags. On
 * Finish the wizard warns if the project has problem markers and then runs itself as the runnable
 * on the UI thread. run() parses project.bld into a model and writes one script file per image,
 * asking before it overwrites a file. Any failure comes back as an InvocationTargetException, and
 * performFinish reports it in an error dialog.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;
import com.alrarix.tools.ide.builder.core.utils.EclipseProgressMonitor;
import com.alrarix.tools.ide.builder.core.utils.ExportXFS;
import com.alrarix.tools.ide.builder.internal.core.BuilderModel;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class XfsExportWizard extends Wizard implements IExportWizard, IRunnableWithProgress {
	
	IWorkbench 				workbench;
	IStructuredSelection	selection;
	XfsExportPage			page;

	public XfsExportWizard() {
	}

	/**
	 * Returning true makes the container show a progress area, and the monitor passed to run()
	 * reports to it.
	 */
	public boolean needsProgressMonitor() {
		return true;
	} 

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle("Export System Builder Project");
	}
	
	public void addPages() {
	    page = new XfsExportPage("XfsExportPage", selection);		
		page.setDescription("Export the selected System Builder Project to a form useable by mkifs/mkefs.");//$NON-NLS-1$
		page.setTitle("Export System Builder Project");//$NON-NLS-1$
		addPage(page);
	}
	
	public IDialogSettings getDialogSettings() {
		return SystemBuilderUIPlugin.getDefault().getDialogSettings();
	}	

	/**
	 * Delegates to the page, so addPages must have run first or page is still null.
	 */
	public boolean canFinish() { 
		return page.isPageComplete();
	}
	
	
	/**
	 * Reads every option from the page before any work starts. A file name is built as
	 * outputFolder/name.mk plus the type: an image named boot whose getType returns ifs goes to
	 * outputFolder/boot.mkifs.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		 String 				outputFolder;
		 IProject				project;
		 IBuilderModel			model;
		 IBuilderProgressMonitor bmonitor;
		 boolean 				exportSearchPaths;	
		 boolean 				useFullPaths;	
		 
		 outputFolder = page.getOutputFolder();
		 project = page.getSelectedProject();
		 exportSearchPaths = page.exportSearchPaths();
		 useFullPaths = page.useFullPaths();
		 //build the model
		 model = new BuilderModel(project);
		 bmonitor = new EclipseProgressMonitor(monitor);
		 try {
			// project.bld must exist at the project root. If getContents fails, the CoreException
			// becomes an InvocationTargetException below.
			model.parseXML(project.getFile("project.bld").getContents());
			project.getLocation().toString();
			ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
			QNXIdePlugin.getQnxTarget(project);
			ExportXFS exportXFS = new ExportXFS(project);
			exportXFS.setUseFullPaths(useFullPaths);
			exportXFS.setExportSearchPaths(exportSearchPaths);
			IBuilderImage[] images = model.getImages();
			for(int i = 0; i< images.length; i++) {
				try {
					String filename = outputFolder + "/" +images[i].getName() + ".mk" +images[i].getType();
					File file = new File(filename);
					// Answering anything but Yes skips only this image, and the loop goes on with
					// the next one.
					if (file.exists()) {
						// A dialog can be opened here only because performFinish runs this method
						// on the UI thread (fork is false).
						MessageBox mb =new MessageBox(getShell(), SWT.PRIMARY_MODAL | SWT.YES | SWT.NO);                 
						mb.setText("Overwrite File?");
						mb.setMessage("The output file " + file.getName() + " already exists, overwrite?");
						int ret = mb.open();
						if (ret != SWT.YES) {
							continue;
						}
					}
					// The script for each image is copied in 4096-byte chunks. The nested finally
					// blocks close the output file and then the script stream, even if a write
					// throws.
					InputStream buildScript = exportXFS.toBuildScript(images[i],bmonitor); 
					try {
						FileOutputStream out=new FileOutputStream(filename);
						try {
							byte    data[] = new byte[4096];
							int    cnt;
							 while(buildScript.available() > 0) {
								 cnt = buildScript.read(data);
								 out.write(data,0,cnt);
							 }
						} finally {
							out.close();
						}
					} finally {
						buildScript.close();
					}
				}catch (BuilderException e) {
					throw new InvocationTargetException(e);
				}catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
	}
	
	/*
	 * @see IWizard#performFinish()
	 */
	public boolean performFinish() { 
		try {
			IProject project = page.getSelectedProject();
			// Counts problem markers on the project and every resource below it. A single marker
			// of any severity is enough to trigger the prompt.
			IMarker markers[] = project.findMarkers(IMarker.PROBLEM, true, IProject.DEPTH_INFINITE);
			if(markers.length > 0) {
				MessageBox mb =new MessageBox(getShell(), SWT.PRIMARY_MODAL | SWT.YES | SWT.NO);                 
				mb.setText("Project Has Problems");
				mb.setMessage("The selected project, " + project.getName() + ", has errors/warnings.  Continue anway?");
				int ret = mb.open();
				if (ret != SWT.YES) {
					return false;
				}
			}
		}catch (CoreException e) {
			//ignored
		}
		try {
			// fork=false runs run() on the UI thread so its overwrite prompts can open.
			// cancelable=false gives the user no Cancel button.
			getContainer().run(false, false, this);
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e2) {
			// Shows the cause's message. Returning false keeps the wizard open so the user can
			// change the options.
			MessageBox mb =new MessageBox(getShell(), SWT.PRIMARY_MODAL | SWT.ICON_ERROR | SWT.OK);
			mb.setText("Export Failed");
			mb.setMessage("The export failed: " + e2.getTargetException().getMessage());
			mb.open();
			return false;
		}
		
		// Reached unless the export failed, and finish then reports success.
		page.finish();
		return true;	
	}
}
