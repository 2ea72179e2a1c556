/*
 * Menu action that combines the selected images through a dialog and a background job.
 * setCurrentSelection enables it only when every selected row is an image and exactly one of them
 * has type "ifs", and in that case it stores the image names. run hands those names to
 * CombineNewImageDlg, then runs ImageCombine with the dialog's properties and sends its output to
 * the CDT console for the project. The job result reports cancellation or errors as recorded by
 * the builder progress monitor.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderProgressMonitor;
import com.alrarix.tools.ide.builder.core.utils.EclipseProgressMonitor;
import com.alrarix.tools.ide.builder.internal.core.build.ImageCombine;
import com.alrarix.tools.ide.builder.internal.ui.CombineNewImageDlg;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.TreeItem;

public class ActionCombine extends BaseEditorAction {
	/**
	 * Names of the selected images, assigned only when a selection qualifies.
	 */
	private String[] selectedImages;

	public ActionCombine() {
		super();
	}

	public ActionCombine(String text) {
		super(text);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.builder.internal.ui.NewItemActions#createDialog()
	 */
	protected BaseAddDialog createDialog() {
		return null;
	}

	public void run() {
		
		if (editor == null)
			return;

		final IBuilderModel model = editor.getModel();
		if (model == null)
			return;

		final CombineNewImageDlg dlg = new CombineNewImageDlg(model, selectedImages, this.editor.getSite().getShell());
		int res = dlg.open();
		// If the dialog is closed with anything other than OK, no job is created.
		if (res != Dialog.OK)
			return;
		
        Job combineJob = new Job("Combining image") {
            protected IStatus run(final IProgressMonitor monitor) {

    	        ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
    	        ActionCombine.this.getProject().getLocation().toString();
    	        QNXIdePlugin.getQnxTarget(ActionCombine.this.getProject());

    	        // Wraps the job monitor so ImageCombine can report progress, cancellation and
    	        // errors; these are read after combine.run returns.
    	        IBuilderProgressMonitor builderMonitor = new EclipseProgressMonitor(monitor);
				ImageCombine combine = new ImageCombine(model, dlg.getProperties(), builderMonitor);
				
				// The console is started for the project before its output stream is requested,
				// and that stream then receives the combine output.
				IConsole console = CCorePlugin.getDefault().getConsole();
				console.start(ActionCombine.this.getProject());
				ConsoleOutputStream cos = null;
				try {
					cos = console.getOutputStream();
					combine.setOutputStream(cos);
					combine.run();
				} catch (CoreException e) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.builder.ui", -1, "Error console output", e);//$NON-NLS-1$
				} finally {
					// The stream is closed in finally, so it is released even when a CoreException
					// returns early. A failure to close is only printed.
					if(cos != null) {
						try {
							cos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Cancellation is checked before errors, so a cancelled run reports CANCEL_STATUS
				// even if errors were recorded.
				if (builderMonitor.isCanceled())
					return Status.CANCEL_STATUS;
				
				if (!builderMonitor.hasErrors()) 
					return Status.OK_STATUS;
				
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.builder.ui", -1, "Error build combined image", null);

            }
        };
        
        combineJob.setPriority(Job.BUILD);
        combineJob.schedule();

	}
	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.builder.internal.ui.NewItemActions#setCurrentSelection(org.eclipse.swt.widgets.TreeItem[])
	 */
	public boolean setCurrentSelection(TreeItem[] selection) {
		boolean bEnable = true;
		int nIFSs = 0;
		int nEFSs = 0;
		List aSelectedImages = new ArrayList();
		for (int i = 0; i < selection.length; i++) { 
			if (!(selection[i].getData() instanceof IBuilderImage)) {
				bEnable = false;
				break;
			}
			IBuilderImage image = (IBuilderImage)selection[i].getData();
			// Any image type other than "ifs" is counted in the second counter.
			if (image.getType().equals("ifs")) 
				nIFSs++;
			else
				nEFSs++;
			aSelectedImages.add(image.getName());
		}
		
		if (bEnable) {
			// Example: one "ifs" image plus two others qualifies. Two "ifs" images, or none,
			// disables the action. An empty selection has no "ifs" image and is therefore
			// disabled.
			if (nIFSs != 1) 
				bEnable = false;
			else {
				selectedImages = (String[])aSelectedImages.toArray(new String[aSelectedImages.size()]);				
			}
		}
		setEnabled(bEnable);
		return bEnable;
	}

}
