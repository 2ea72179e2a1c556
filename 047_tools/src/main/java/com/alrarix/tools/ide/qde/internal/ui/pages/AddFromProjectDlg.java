/*
 * Abstract JFace dialog that shows workspace projects in a tree and lets the user pick a
 * container, optionally with a name typed or taken from a chosen file. Subclasses decide which
 * projects appear, whether a container has children and what those children are, and may give
 * labels and images for nodes that are not resources. The project list is computed lazily once,
 * cached, and passed as tree input when the dialog area is built. Tree selection and text edits
 * both update the selection state and re-run validate to enable OK, so okButton must exist before
 * the user interacts.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AddFromProjectDlg extends Dialog {
	private String txtLabel = ""; //$NON-NLS-1$

	private TreeViewer treeViewer;

	protected Object selectedObject = null;

	private String sName = ""; //$NON-NLS-1$

    /**
     * Cached result of selectProjects; null until getSelectedProjects first runs, then reused for
     * every later call.
     */
    private Object[] selectedProjects;

    protected static final Image iProject = 
    	QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_PROJECT_C"); //$NON-NLS-1$
    protected static final Image iFolder =
    	QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_FOLDER_C"); //$NON-NLS-1$
	
	protected static final String MAKE_FILE = "common.mk";

	protected Button okButton;
	
	protected IProject thisProject;
	
	protected IMakeInfo mkInfo;
	
	private boolean bDisplayErrorMessage = true;
	
	protected String sTxtLabel;
	
	protected Text txtName;
	
    /**
     * Shared by all instances and loaded by name only once, then used as the adapter key for
     * projects.
     */
    static Class makeInfoClass;

    protected AddFromProjectDlg(Shell parentShell, IMakeInfo mkInfo, String sTxtLabel) {
		super(parentShell);
		this.mkInfo = mkInfo;
		this.thisProject = mkInfo.getProject();
		this.sTxtLabel = sTxtLabel;
	}    
	
    protected AddFromProjectDlg(Shell parentShell, IProject project, String sTxtLabel) {
        super(parentShell);
        this.thisProject = project;
        if (makeInfoClass == null) {
            try {
                makeInfoClass = Class.forName("com.alrarix.tools.ide.qde.core.IMakeInfo");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an error, so construction fails instead of
                // continuing without an adapter key.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // getAdapter returns null when the project does not adapt, which leaves mkInfo null.
        this.mkInfo = (IMakeInfo)project.getAdapter(makeInfoClass);
        this.sTxtLabel = sTxtLabel;
    }    
	
	// determine the selected projects last since it can take a while for large workspaces
	protected Object[] getSelectedProjects(){	    
	    // An empty array from selectProjects is cached like any other, but a null result makes the
	    // next call compute again.
	    if (selectedProjects == null) {
    		final IProject[] projects = QdeUiPlugin.getWorkspace().getRoot().getProjects();
    		// BusyIndicator runs the runnable on the calling thread, so selectedProjects is
    		// already set when showWhile returns.
    		BusyIndicator.showWhile(getParentShell().getDisplay(), new Runnable() {
    			public void run() {
        		    selectedProjects = selectProjects(projects);
    			}
    		});
	    }
	    return selectedProjects;
	}

	protected String getTextField() {
		return sName == null ? "": sName; //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent , 1);
		
		treeViewer = new TreeViewer(composite);
		treeViewer.setLabelProvider (getLabelProvider());
		treeViewer.setContentProvider(getContentProvider());
		// The input is the Object[] of projects, which getElements casts back to give the root
		// nodes.
		treeViewer.setInput(getSelectedProjects());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object newSelected = selection.getFirstElement();

				// Containers are resources too, so they must be tested first. Selecting folder src
				// selects src and clears the name; selecting src/a.c selects src and fills the
				// name with "a.c".
				if (newSelected instanceof IContainer) {
					selectedObject = newSelected;
					if (txtName != null)
						txtName.setText(""); //$NON-NLS-1$
				} else if (newSelected instanceof IResource) {
					selectedObject = ((IResource) newSelected).getParent();
					if (txtName != null)
						txtName.setText(((IResource) newSelected).getName());
				} else {
					// Covers subclass nodes that are not resources, and an empty selection, which
					// sets selectedObject to null.
					selectedObject = newSelected;
					if (txtName != null)
						txtName.setText(""); //$NON-NLS-1$
				}
				// Runs after selectedObject is updated, so validate sees the new choice.
				okButton.setEnabled(validate());
			}
		});

		GridData gd = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.FILL_BOTH);
		gd.heightHint = 200;
		gd.widthHint = 200;
		treeViewer.getTree().setLayoutData(gd);
		// Without a label no text field is made and txtName stays null, which is why the selection
		// listener checks it.
		if (sTxtLabel != null) {
			Composite fileNameArea = ControlFactory.createComposite(composite, 1);
			ControlFactory.createWrappedLabel(fileNameArea,sTxtLabel,200,-1);
			txtName = ControlFactory.createTextField(fileNameArea);
			txtName.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
				    // validate runs before sName takes the new text, so getTextField still returns
				    // the old value during that call.
				    okButton.setEnabled(validate());
					sName = txtName.getText();
				}
			});
		}
		return parent;
	}

	protected LabelProvider getLabelProvider(){
		return new ProjectLabelProvider(this);
	}
	
	/**
	 * Static nested class, so it holds the dialog explicitly to reach getObjLabel and getObjImage.
	 */
	static class ProjectLabelProvider extends LabelProvider {
		
	    final AddFromProjectDlg dialog;
		
		ProjectLabelProvider(AddFromProjectDlg dialog) {
		    this.dialog = dialog;
		}

		public String getText(Object obj) {
			if (obj instanceof IResource)
				return ((IResource) obj).getName();
			return dialog.getObjLabel(obj);
		}

		public Image getImage(Object obj) {
			if (obj instanceof IProject)
				return iProject;
			else if (obj instanceof IFolder)
				return iFolder;
			else
				return dialog.getObjImage(obj);
		}
	}
	
	protected ITreeContentProvider getContentProvider(){
		return new ProjectContentProvider();
	}
	
	class ProjectContentProvider implements ITreeContentProvider {
		public boolean hasChildren(Object parent) {
			// Anything that is not a container is a leaf without asking the subclass.
			if (!(parent instanceof IContainer))
				return false;
			IContainer container = (IContainer)parent;
			return checkHasChildren(container);
		}

		public Object[] getChildren(Object parent) {
			return getDirChildren(parent);
		}
		
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}

		public Object getParent(Object element) {
			// Elements are treated as resources here; the parent is the resource's enclosing
			// container.
			return ((IResource) element).getParent();
		}

		public Object[] getElements(Object element) {
			return (Object[]) element;
		}
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("AddFromProjectDlg.Title")); //$NON-NLS-1$
	}

	public Object getSelectedObject() {
		return selectedObject;
	}	
	/**
	 * Hooks subclasses fill in: which projects to show, and how to test for and list a container's
	 * children.
	 */
	protected abstract Object[] selectProjects(IProject[] projects);
	protected abstract boolean checkHasChildren(IContainer container); 
	protected abstract Object[] getDirChildren(Object parent);
	
	/**
	 * Default used by the label provider for nodes that are neither projects nor folders; null
	 * shows no image.
	 */
	protected Image getObjImage(Object obj) {
		return null;
	}

	protected String getObjLabel(Object obj) {
		return ""; //$NON-NLS-1$
	}
	
	public void setLabel(String text) {
		txtLabel = text;
	}

	public boolean isContentsEmpty() {
		// Triggers the lazy project computation if it has not run yet, so it may show the busy
		// cursor.
		if (getSelectedProjects().length == 0)
			return true;
		return false;
	}
	
	protected boolean validate(){
		// Any non-null selection is accepted, including a bare project.
		if(selectedObject != null)
			return true;
		return false;
	}
	
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

	public boolean isDisplayErrorMessage() {
		return bDisplayErrorMessage;
	}
	/**
	 * Only stored and returned here.
	 */
	public void setDisplayErrorMessage(boolean bDisplayErrorMessage) {
		this.bDisplayErrorMessage = bDisplayErrorMessage;
	}
}
