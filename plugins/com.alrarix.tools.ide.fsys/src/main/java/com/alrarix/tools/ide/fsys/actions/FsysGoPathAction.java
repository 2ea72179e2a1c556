package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.fsys.core.ITargetPath;
import com.alrarix.tools.ide.fsys.core.TargetPath;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Go to specific path. Path is entered as input directly.
 * This expands tree nodes as it drills down path.
 */
public class FsysGoPathAction extends FsysSelectionListenerAction {
	/**
	 * Set by gotoFullPath() before run() reads it.
	 */
	private String fullPath;
	private TableViewer tableViewer;

	public FsysGoPathAction(StructuredViewer viewer, TableViewer table) {
		super(viewer, 19);
		this.tableViewer = table;
	}

	public void gotoFullPath(String input) {
		this.fullPath = input;
		run();
	}

	/**
	 * Splits the input into a target name and a path on that target, returned under the keys
	 * targetName and fullPath. Example: "t1:/usr/bin" gives t1 and /usr/bin, and "t1/usr" gives t1
	 * and /usr. With no target prefix, the name comes from the only target, else from the first
	 * selected resource's root, else from the first target. It stays empty when there are no
	 * targets and no selection.
	 */
	public Map<String,String> findTargetPath(String path) {
		// Search for target, if target is not specified as part of path
		// but there is only one target
		ITargetRegistry reg = TargetCorePlugin.getDefault().getTargetRegistry();
		ITargetConnection[] conns = reg.getTargets();
		String targetName = ""; //$NON-NLS-1$
		Map<String, String> targetPath = new HashMap<String, String>();

		// A leading slash gives position 0 and counts as having no target prefix. Input with no
		// slash at all also takes the fallback branch, and the path is kept whole.
		int tokenPos = path.indexOf("/"); //$NON-NLS-1$
		if ( tokenPos > 0 ) {
			// need to look for target, pos > 0 in case user start at the root
			targetName = path.substring(0, tokenPos);
			if (targetName.indexOf(":")!=-1) { //$NON-NLS-1$
				targetName = targetName.substring(0, targetName.indexOf(":")); //$NON-NLS-1$
				// look for targetName:/..../

			}
			// The remainder keeps its leading slash.
			path = path.substring(tokenPos);
		} else {
			if ((conns != null) && (conns.length == 1)){
				// Only 1 target
				targetName = conns[0].getAdapter(IProject.class).getName();
			} else {
				// Use selection's target if possible.
				IFsysResource[] selections = getSelection();
				if ((selections != null) && (selections.length > 0)) {
					targetName = selections[0].getRoot().getName();
				} else if ((conns != null) && (conns.length > 0)) {
					targetName = conns[0].getAdapter(IProject.class).getName();
				}
			}
		}

		targetPath.put("targetName", targetName); //$NON-NLS-1$
		targetPath.put("fullPath", path); //$NON-NLS-1$
		return targetPath;
	}

	/**
	 * The name must match a registered connection, whose project becomes the root folder.
	 */
	public static FsysFolderResource getRootFolder(String targetName) throws IOException{
		ITargetRegistry reg = TargetCorePlugin.getDefault().getTargetRegistry();
		IProject targetProject = reg.getConnectionByName(targetName).getAdapter(IProject.class);
		return new FsysTargetResource(targetProject);
	}
	public void run() {
		// Search for target, if target is not specified as part of path
		// but there is only one target
		Map<String, String> targetPath = findTargetPath(fullPath);
		String targetName = targetPath.get("targetName"); //$NON-NLS-1$
		// An empty name means no target could be chosen, so nothing is navigated.
		if (targetName.length() == 0) {
			errorMsg("Can't not determinte target", //$NON-NLS-1$
				"Select a target from the tree or enter target name" //$NON-NLS-1$
						+ "in the format of <targetname>:/<path>"); //$NON-NLS-1$
			return;
		}

		FsysFolderResource folder = null;
		try {
			folder = getRootFolder(targetName);
		} catch (IOException ex) {
			FsysPlugin.log(ex);
			errorMsg("Failed to create target", "Failed to create target"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (folder == null)
			return;

		IFsysResource selectedFile = null;
		// Got target root, now find the rest of the subfolder
		ITargetPath tPath = new TargetPath(targetPath.get("fullPath")); //$NON-NLS-1$
		TreeViewer viewer = (TreeViewer) getViewer();
		// Walks one segment at a time and expands each folder first, so its children exist as tree
		// items before the next lookup.
		for (int i = 0; i < tPath.segmentCount(); i++) {
			if (!viewer.getExpandedState(folder))
				viewer.expandToLevel(folder, 1);
			String name = tPath.segment(i);
			IFsysResource nextFolder = null;
			try {
				nextFolder = folder.getMember(name);
				// A member the folder does not know yet but which exists on the target is fetched
				// again and added to the tree by hand. Refresh is blocked during the add and
				// released in finally, so a failing add cannot leave it blocked.
				if ((nextFolder == null) && folder.existsEx(name)) {
					nextFolder = folder.getMember(name);
					// Simulate element removal/addition. This
					// force tree to relment.
					if (nextFolder != null) {
						try {
							folder.blockRefresh(true);
							viewer.add(folder, nextFolder );
						} finally {
							folder.blockRefresh(false);
						}
					}
				}
			} catch (IOException e) {
				FsysPlugin.log(e);
				errorMsg("I/O error", "Cannot go to remote folder " + name + ": " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ e.getMessage());
				return;
			}
			// A file segment selects its entry in the table. The folder stays at the file's
			// parent, and any later segments are still looked up in that parent.
			if (nextFolder instanceof FsysFileResource) {
				IFsysResource[] folderResources = null;
				try {
					folderResources = folder.getContent();
				} catch (IOException ex) {
					FsysPlugin.log(ex);
					return;
				}
				if (folderResources != null && folderResources.length > 0) {
					for (int j = 0; j < folderResources.length; j++) {
						selectedFile = folderResources[j];
						if (selectedFile.getName().equals(nextFolder.getName()))
							break;
					}
				}
			} else if (nextFolder instanceof FsysFolderResource) {
				folder = (FsysFolderResource) nextFolder;
			}
		}

		// The tree shows the deepest folder reached, and a matching file is selected in the table
		// separately.
		if (folder != null) {
			viewer.setSelection(new StructuredSelection(folder), true);
		}
		if (selectedFile != null) {
			tableViewer.setSelection(new StructuredSelection(selectedFile), true);
		}
	}

	private void errorMsg(String title, String message) {
		MessageDialog.openError(viewer.getControl().getShell(), title, message);
	}
}
