/*
 * Shows a dialog with a repository tree rooted at `root` in which the user picks a location to
 * switch to. Each time the selection changes, it asks the repository whether the chosen node
 * contains `container`'s relative path. It enables OK only when that path exists, and it shows an
 * error when the lookup fails. Call `open()` first and then read the choice with
 * `getSelectedNode()`.
 */
package com.alrarix.tools.svn.ui.internal.dialogs;

import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.dialog.DefaultDialog;
import org.eclipse.team.svn.ui.panel.common.RepositoryTreePanel;
import org.eclipse.team.svn.ui.repository.model.IResourceTreeNode;

public class SwitchToLocationDialog {
    private static String DIALOG_MESSAGE = "Select a repository location";

    /**
     * Supplies the single top node shown in the tree.
     */
    private final EnhancedRepositoryContainer	root;
	/**
	 * Gives the relative path that must exist under the chosen location.
	 */
	private final EnhancedRepositoryContainer	container;
    private final Shell					   		shell;
       
    private RepositoryTreePanel panel;

    public SwitchToLocationDialog(Shell shell, 
    						 EnhancedRepositoryContainer root,
    						 EnhancedRepositoryContainer container) {
		this.shell = shell;
		this.root = root;
		this.container = container;
	}

	/**
	 * Builds a new panel on every call, so only the latest dialog's selection can be read
	 * afterwards.
	 */
	public int open() {
		this.panel = new LocationSelectionDialogPanel();
		DefaultDialog dialog = new DefaultDialog(shell, panel);
		return dialog.open();
    }
    
    /**
     * Null until `open()` has run at least once.
     */
    public IRepositoryResource getSelectedNode() {
        if (panel != null) {
            return panel.getSelectedResource();
        }
        return null;
    }
    
    public class LocationSelectionDialogPanel extends RepositoryTreePanel {

		public LocationSelectionDialogPanel() {
			super("Switch to", "Switch folder to a different repository location", DIALOG_MESSAGE, new IRepositoryResource[]{root.getContainer()}, true, true);
		}
		
		@Override
		public void createControlsImpl(Composite parent) {
			super.createControlsImpl(parent);
			repositoryTree.getRepositoryTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
					// No message or button updates are possible before the dialog manager is
					// attached.
					if (manager != null) {
						IStructuredSelection selection = (IStructuredSelection) repositoryTree.getRepositoryTreeViewer().getSelection();
						if (!selection.isEmpty() && selection.getFirstElement() instanceof IResourceTreeNode) {
							updateButtonsAndMessage((IResourceTreeNode) selection.getFirstElement());
						}
					}
				}

				private void updateButtonsAndMessage(IResourceTreeNode node) {
					// Appends the relative path to the selected URL: for example,
					// ".../branches/b1" with "src/x" gives ".../branches/b1/src/x", which is then
					// treated as a container.
					IRepositoryContainer asRepositoryContainer = node.getRepositoryResource().asRepositoryContainer(node.getRepositoryResource().getUrl() + "/" + container.getRepositoryRelativePath(), true);
					try { 
						// Null means no container could be formed; `exists()` asks the repository
						// and may throw a connector exception.
						if (asRepositoryContainer != null && asRepositoryContainer.exists()) {
							manager.setMessage(0, DIALOG_MESSAGE);
							manager.setButtonEnabled(IDialogConstants.OK_ID, true);
						} else {
							manager.setMessage(4, "Location " + node.getRepositoryResource().getUrl() + " does not contain " + container.getRepositoryRelativePath());
							manager.setButtonEnabled(IDialogConstants.OK_ID, false);
						}
					} catch (SVNConnectorException s) {
						manager.setMessage(4, "Error connecting with SVN");
						manager.setButtonEnabled(IDialogConstants.OK_ID, false);
					}
				}
			
			});
		}
		
	}

}
