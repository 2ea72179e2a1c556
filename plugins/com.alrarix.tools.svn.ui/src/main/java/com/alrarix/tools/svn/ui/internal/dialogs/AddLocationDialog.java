/*
 * Shows a dialog with a repository tree rooted at `root` in which the user picks a folder to add.
 * The OK button is enabled only when the picked folder's parent URL ends with `container`'s
 * repository-relative path. Call `open()` first and then read the choice with `getSelectedNode()`.
 */
package com.alrarix.tools.svn.ui.internal.dialogs;

import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.dialog.DefaultDialog;
import org.eclipse.team.svn.ui.panel.common.RepositoryTreePanel;
import org.eclipse.team.svn.ui.repository.model.IResourceTreeNode;

public class AddLocationDialog {
    private static String DIALOG_MESSAGE = "Select a repository location you wish to add";

    /**
     * Supplies the single top node of the tree, via `getContainer()`.
     */
    private final EnhancedRepositoryContainer	root;
	/**
	 * Gives the path suffix that a valid choice's parent URL must end with.
	 */
	private final EnhancedRepositoryContainer	container;
    private final Shell					   		shell;
       
    private RepositoryTreePanel panel;

    public AddLocationDialog(Shell shell, 
    						 EnhancedRepositoryContainer root,
    						 EnhancedRepositoryContainer container) {
		this.shell = shell;
		this.root = root;
		this.container = container;
	}

	/**
	 * Each call builds a new panel, so a choice made in an earlier `open()` is lost; blocks until
	 * the dialog closes and returns its result code.
	 */
	public int open() {
		this.panel = new AddLocationDialogPanel();
		DefaultDialog dialog = new DefaultDialog(shell, panel);
		return dialog.open();
    }
    
    /**
     * Returns null when `open()` has not yet been called; otherwise it returns whatever the panel
     * currently reports as selected.
     */
    public IRepositoryResource getSelectedNode() {
        if (panel != null) {
            return panel.getSelectedResource();
        }
        return null;
    }
    
    public class AddLocationDialogPanel extends RepositoryTreePanel {

		public AddLocationDialogPanel() {
			// The two true flags and the one-element root array are passed through unchanged to
			// the tree panel.
			super("Add location", "Add folder to a different repository location", DIALOG_MESSAGE, new IRepositoryResource[]{root.getContainer()}, true, true);
		}
		
		@Override
		public void createControlsImpl(Composite parent) {
			super.createControlsImpl(parent);
			repositoryTree.getRepositoryTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					// Skips the check until the panel has its dialog manager, since both the
					// message and the button go through `manager`.
					if (manager != null) {
						IStructuredSelection selection = (IStructuredSelection) repositoryTree.getRepositoryTreeViewer().getSelection();
						// Only the first element of the selection is checked, and only when it is
						// a resource tree node.
						if (!selection.isEmpty() && selection.getFirstElement() instanceof IResourceTreeNode) {
							updateButtonsAndMessage((IResourceTreeNode) selection.getFirstElement());
						}
					}
				}

				private void updateButtonsAndMessage(IResourceTreeNode node) {
					IRepositoryResource resource = node.getRepositoryResource();
					
					// Cuts "/" plus the name off the end of the URL: for example,
					// ".../repo/trunk/a" with name "a" (length 1) keeps `length - 2` characters,
					// giving ".../repo/trunk".
					String parentUrl = resource.getUrl().substring(0, resource.getUrl().length() - resource.getName().length() - 1); 
					
					// A plain string suffix test on the parent URL, not a check against the
					// repository.
					if (!parentUrl.endsWith(container.getRepositoryRelativePath())) {
						manager.setMessage(4, "Location " + resource.getUrl() + " does not have parent " + container.getRepositoryRelativePath());
						manager.setButtonEnabled(IDialogConstants.OK_ID, false);
					} else {
						manager.setMessage(0, DIALOG_MESSAGE);
						manager.setButtonEnabled(IDialogConstants.OK_ID, true);
					}
				}
			
			});
		}
		
	}

}
