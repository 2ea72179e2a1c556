/*
 * Lets a property page edit the include-directory list stored under the EXTRA_INCVPATH macro,
 * building on DirectoryBlock. Directories come from two dialogs: a plain directory chooser that
 * opens at the target directory, and a project browser that shows only open C/C++ projects. The
 * browser lists folders for which neither isOSDir nor isCPUDir is true, plus files ending in .h or
 * .hpp. Applying the page runs doRun, which does the inherited work first and then handles
 * directories outside the workspace.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

public class IncDirectoryBlock extends DirectoryBlock {

	/**
	 * Header icon fetched once from the plugin registry; used both as the block's image and for
	 * every file node in the project browser.
	 */
	protected final Image iHeader = QdeUiPlugin.getDefault().getImageRegistry()
			.get("IMAGE_HEADER_C");

	public IncDirectoryBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("IncDirectoryBlock.Label"), propertyPage,
				mkInfo);

	}
	
	/**
	 * Apply just delegates to doRun, so both entry points share the same two-step sequence.
	 */
	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

        @Override
        public Image getImage() {
                 return iHeader;
        }

	public boolean isValid(){
	 	return true;
	}

	/**
	 * The chosen path goes through generalizePath before the null check, so a null result (for
	 * example a cancelled dialog) gives an empty array rather than a one-element array.
	 */
	protected String [] getFromQNXTarget()
	{
		String targetDir = getQNXTargetDir();
		DirectoryDialog dialog = new DirectoryDialog( getControl().getShell());
		dialog.setMessage( Messages.getString("IncDirectoryBlock.SelDlgTitle") );
		dialog.setFilterPath(targetDir);
		String dir = dialog.open();
		dir = generalizePath(dir);
		if (dir != null){
			return new String[]{dir};
		}
		return new String[]{};
	}

	/**
	 * Returns null when there are no eligible projects or the user does not press OK; otherwise
	 * returns the container the dialog reports as selected.
	 */
	protected Object getSelectedObject(){
		AddFromProjectDlg addFromProjDlg = new AddFromProjectDlg(getControl().getShell(),null,mkInfo, null){

			// only open C/C++ projects are offered
			protected Object[] selectProjects(IProject[] allProjects){

				ArrayList qnxProjects = new ArrayList();
				for(int i=0; i<allProjects.length; i++){
					// A project whose nature cannot be read is left out instead of aborting the
					// whole list.
					try{
						if(	allProjects[i].hasNature("org.eclipse.cdt.core.cnature") 
							&& allProjects[i].isOpen()){
							qnxProjects.add(allProjects[i]);
					       	}
					}
					catch(CoreException e){
						continue;
					}
				}
				return qnxProjects.toArray();
			}

			// Returns true at the first folder or header file that getDirChildren would show, so a
			// tree node gets an expand arrow only when expanding it yields something; read errors
			// count as no children.
			protected boolean checkHasChildren(IContainer container){
				IResource[] children;
				try{
					children = container.members();
					for(int i=0; i<children.length; i++){
						IResource child = children[i];
						if(child instanceof IFolder){
							String name = child.getName();
							if(!isOSDir(name) && !isCPUDir(name))
								return true;
						}
						else if(child instanceof IFile){
							String extension = child.getFileExtension();
							if("h".equals(extension)
								|| "hpp".equals(extension)){
								return true;
							}
						}
					}
				}
				catch(CoreException e){
				}
				return false;
			}

			protected Object[] getDirChildren(Object parent){
				IResource[] children;
				ArrayList realChildren = new ArrayList();
				IContainer container = (IContainer)parent;
				try{
					children = container.members();
					for(int i=0; i<children.length; i++){
						IResource child = children[i];
						if(child instanceof IFolder){
							String name = child.getName();
							if(!isOSDir(name) && !isCPUDir(name))
								realChildren.add(child);
						}
						else if(child instanceof IFile){
							String extension = child.getFileExtension();
							if("h".equals(extension) || "hpp".equals(extension))
								realChildren.add(child);
						}
					}
				}
				catch(CoreException e){
					// Only the first failure opens an error box; clearing the flag stops later
					// folders from showing the same dialog again, and whatever children were read
					// before the failure are still returned.
					if(isDisplayErrorMessage()){
						MessageDialog.openError(getShell(),
									Messages.getString("IncDirectoryBlock.Error"), 
									e.getMessage());
						setDisplayErrorMessage(false);
					}
				}
				return realChildren.toArray();
			}

			protected Image getObjImage(Object obj){
				if(obj instanceof IFile){
					return iHeader;
				}
				return null;
			}
		};
		// Checked before opening so the user gets an explanatory message instead of an empty tree.
		if(addFromProjDlg.isContentsEmpty()){
			MessageDialog.openInformation(getControl().getShell(),
						Messages.getString("IncDirectoryBlock.DlgTitle"), 
						Messages.getString("IncDirectoryBlock.NoProjFound"));
			return null;
		}
		if(addFromProjDlg.open() == IDialogConstants.OK_ID){
			return addFromProjDlg.getSelectedContainer();
		}
		return null;
	}

	protected String getMacroName(){
		return "EXTRA_INCVPATH";
	}
	
	protected String getTableHeader(){
		return Messages.getString("IncDirectoryBlock.tableHeader");
	}

        public void createControl(Composite parent) {
                super.createControl(parent);
                listHandler.setDependOn(7);
        }
        public void configChanged(BuildConfig newKey) {
                super.configChanged(newKey);
        }

        @Override
        public String getSingleValuesList(String key) {
        	  return super.getSingleValuesList(key);
        }

        public void performDefaults() {
        	
        }

		/**
		 * The order matters: inherited processing runs first, and only then are directories
		 * outside the workspace handled.
		 */
		public void doRun(IProgressMonitor monitor) {
			super.doRun(monitor);
			processOutOfWorkSpaceDirectories(monitor);
		}
}
