/*
 * Tree dialog for picking one or more workspace projects or folders, rooted at the workspace and
 * sorted by name. The caller supplies the label and content providers. The constructor adds a
 * filter that hides files and closed projects, and a validator that keeps OK disabled until
 * something is selected.
 */
package com.alrarix.tools.ide.mat.internal.ui.preferences;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class WorkspaceFolderSelectionDialog extends ElementTreeSelectionDialog {

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite)super.createDialogArea(parent);

        return comp;
    }

    public WorkspaceFolderSelectionDialog(Shell parent,
            ILabelProvider labelProvider,
            ITreeContentProvider contentProvider) {
        super(parent, labelProvider, contentProvider);
        setTitle("Folder");    //$NON-NLS-1$

        setInput(ResourcesPlugin.getWorkspace().getRoot());
        setComparator(new ResourceComparator(ResourceComparator.NAME));

        // only accessible projects and folders are shown
        addFilter(new ViewerFilter() {
			// A closed project is rejected here, so none of its folders can appear. Under
			// accessible projects every folder passes, while files and any other element are
			// dropped.
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof IProject) {
					return ((IProject) element).isAccessible();
				}
				if (element instanceof IFolder) {
					return true;
				}
				return false;
			}
        });

        ISelectionStatusValidator validator = new ISelectionStatusValidator() {
            // An ERROR status disables OK even though its message is empty. The check only counts
            // elements, so a project is as valid a choice as a folder.
            public IStatus validate(Object[] selection) {
                if (selection == null || selection.length == 0) {
                    return new Status(IStatus.ERROR,
                            MATUIPlugin.getUniqueIdentifier(), -1, "", null);    //$NON-NLS-1$
                } 

                return new Status(IStatus.OK,
                        MATUIPlugin.getUniqueIdentifier(), IStatus.OK, "",    //$NON-NLS-1$
                        null); 
            }
        };
        
        setValidator(validator);
        // Double-click both selects and closes. With multiple selection allowed, the result may
        // hold several projects or folders.
        setDoubleClickSelects(true);
        setAllowMultiple(true);
        setMessage("Recursive search");
    }

    @Override
    protected void okPressed() {          
        super.okPressed();
    }
}
