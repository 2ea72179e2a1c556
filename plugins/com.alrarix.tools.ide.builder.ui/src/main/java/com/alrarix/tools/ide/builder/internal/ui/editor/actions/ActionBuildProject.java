/*
 * Menu action that runs a full build of the editor's project with the project builder, optionally
 * limited to the selected images. setCurrentSelection must be called first: it enables the action
 * only when every selected row holds an image, and it records those images. run turns the recorded
 * images into a builder argument and schedules the build in a background job, so the UI thread is
 * not held during the build.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.internal.core.ProjectBuilder;
import com.alrarix.tools.ide.builder.internal.ui.editor.additems.BaseAddDialog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TreeItem;

public class ActionBuildProject extends BaseEditorAction {
	/**
	 * Set by setCurrentSelection. When it is null, no images argument is passed to the builder.
	 */
	IBuilderImage selectedImages[];
	
	public ActionBuildProject() {
		super();
	}
	public ActionBuildProject(String text) {
		super(text);
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.NewItemActions#createDialog()
	 */
	public BaseAddDialog createDialog() {
		return null;
	}

	public void run() {
		if(editor == null) return;
		final IProject project = editor.getProject();
		final Map args = new HashMap();
		if(selectedImages != null) {
			// Each name is followed by a comma. Example: images "a" and "b" give "a,b,".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < selectedImages.length; i++) {
				sb.append(selectedImages[i].getName());
				sb.append(',');
			}
			args.put(ProjectBuilder.IMAGES_TO_BUILD, sb.toString());			
		}

		boolean bContinue = true;
		// If the editor is dirty, the user is asked whether to save. On yes, the editor is saved
		// with no progress monitor before the job is created.
		if(editor.isDirty()) {
			String edMessage = "Project has been modified. Would you like to save it?";
			bContinue = MessageDialog.openQuestion(editor.getEditorSite().getShell(), "Resource not saved", edMessage);
			if(bContinue) 
				this.editor.doSave(null);
		}
	
		Job buildImages = new Job("Build Image(s)") {
			
			protected IStatus run(IProgressMonitor monitor) {			
				try {
					// FULL_BUILD with the builder's ID runs that builder with args. A
					// CoreException becomes the job's result, so the job framework reports the
					// failure.
					project.build(IncrementalProjectBuilder.FULL_BUILD, ProjectBuilder.ID, args, monitor);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
			
		};
		
		buildImages.setPriority(Job.BUILD);
		// Marking the job as user-initiated lets the platform show its progress to the user.
		buildImages.setUser(true);
		buildImages.schedule();

	}

	public boolean setCurrentSelection(TreeItem[] selection){
		boolean bEnable = true;
		// Any row that is not an image disables the action and clears selectedImages. An empty
		// selection leaves the action enabled with an empty array.
		for(int i = 0; i < selection.length; i++) {
			Object selItem = selection[i].getData();
			if (! (selItem instanceof IBuilderImage)) {
				bEnable = false;
				break;
			}
		}
		// update selectedImages
		if(bEnable) {
			selectedImages = new IBuilderImage[selection.length];
			for(int i = 0; i < selection.length; i++) {
				selectedImages[i] = (IBuilderImage)selection[i].getData();
			}
		} else {
			selectedImages= null;
		}
		setEnabled(bEnable);
		return bEnable;
	}

}
