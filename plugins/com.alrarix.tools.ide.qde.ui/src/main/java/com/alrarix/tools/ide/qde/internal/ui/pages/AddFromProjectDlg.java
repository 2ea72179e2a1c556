/*
 * Abstract resizable dialog that shows a tree of projects and their contents and records the
 * user's tree selection plus an optional name typed below it. Subclasses choose the root nodes in
 * selectProjects, which runs once under a busy cursor and is cached, and supply children through
 * checkHasChildren and getDirChildren. The tree and text listeners keep selectedObject and sName
 * current and call validate to enable or disable the OK button. Callers read the result through
 * the selection getters and getTextField.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.cdt.core.model.ICElement;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AddFromProjectDlg extends Dialog {

	/**
	 * Title used by configureShell, where null falls back to the localized default; setLabel only
	 * takes effect if it is called before the shell is configured.
	 */
	private String sDlgTitle= ""; //$NON-NLS-1$
	private TreeViewer treeViewer;	
	/**
	 * Last selection reported by the tree; validate and the getters read it.
	 */
	protected IStructuredSelection selectedObject= null;
	/**
	 * Mirrors the name field; it is cleared whenever the tree selection changes.
	 */
	private String sName = ""; //$NON-NLS-1$
	/**
	 * Cache of the roots from selectProjects; it is filled on first request and reused as the tree
	 * input and by isContentsEmpty.
	 */
	private Object[] selectedProjects;

	/**
	 * Looked up once, when the class loads, from the plug-in's image registry; the label provider
	 * returns them for projects and folders.
	 */
	protected static final Image iProject = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_PROJECT_C"); //$NON-NLS-1$
	protected static final Image iFolder = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_FOLDER_C"); //$NON-NLS-1$

	protected final static String MAKE_FILE= "common.mk"; //$NON-NLS-1$
	protected Button okButton;
	protected IProject thisProject; // current project being looked at

	protected IMakeInfo mkInfo;
	private boolean bDisplayErrorMessage= true;
	
	protected String sTxtLabel;
	protected Text txtName;

	/**
	 * The project is read from the make info, so info must not be null; SWT.RESIZE is added to the
	 * default shell style.
	 */
	protected AddFromProjectDlg(Shell shell, String dlgTitle, IMakeInfo info, String txtLabel) {
		super(shell);
		sDlgTitle = dlgTitle;
		mkInfo = info;
		thisProject = info.getProject();
		sTxtLabel = txtLabel;
		setShellStyle(getShellStyle() | SWT.RESIZE);  // Make this a resizeable window
	}

	protected AddFromProjectDlg(Shell shell, String dlgTitle, IProject project, String txtLabel) {
		// The project must adapt to IMakeInfo, because the other constructor reads the project
		// back from that adapter.
		this(shell, dlgTitle, project.getAdapter(IMakeInfo.class), txtLabel);

	}
	
	
	protected Object[] getSelectedProjects() {
	    // Computed once; later calls return the cached array even if the workspace projects
	    // change.
	    if (selectedProjects == null) {
	        final IProject[] projects = QdeUiPlugin.getWorkspace().getRoot().getProjects();
	        // BusyIndicator runs the runnable on the calling thread before returning, so
	        // selectedProjects is set by the return below.
	        BusyIndicator.showWhile(getParentShell().getDisplay(), new Runnable() {
	            public void run() {
	                selectedProjects = selectProjects(projects);
	            }});
	    }
	    return selectedProjects;
	}

	protected String getTextField(){
	    return sName == null ? "" : sName; //$NON-NLS-1$
	}

	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		composite.setLayout(new GridLayout());

		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL |
				GridData.FILL_VERTICAL));
		
		treeViewer = new TreeViewer(composite);
		treeViewer.setLabelProvider( getLabelProvider() );
		treeViewer.setContentProvider( getContentProvider() );

		// The cached root array is the input, and getElements hands it back as-is as the top-level
		// nodes.
		treeViewer.setInput(getSelectedProjects());
		
		treeViewer.addSelectionChangedListener(
			new ISelectionChangedListener(){
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					selectedObject = selection;
					// Clearing the name on every selection change means a typed name never carries
					// over to a newly picked node.
					if(txtName != null)
						txtName.setText( "" ); //$NON-NLS-1$
					sName = ""; //$NON-NLS-1$
					// okButton exists by this point, because the button bar is built right after
					// the dialog area and before the user can interact.
					okButton.setEnabled( validate() );
				}
			});
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The 200-pixel hints give the tree a starting size, while FILL_BOTH lets it grow with the
		// resizable shell.
		gd.heightHint = 200;
		gd.widthHint = 200;
		treeViewer.getTree().setLayoutData(gd);
		
		// The name field is built only when a label text was given; otherwise txtName stays null
		// and sName stays empty.
		if(sTxtLabel != null){
			Composite fileNameArea = ControlFactory.createComposite(composite, 1);
			ControlFactory.createWrappedLabel(fileNameArea, sTxtLabel, 200, -1); 
	
			txtName = ControlFactory.createTextField(fileNameArea);
			txtName.addModifyListener(	
				new ModifyListener(){
					public void modifyText(ModifyEvent e) {
						// validate runs before sName is updated, so an override that reads
						// getTextField sees the text as it was before this edit.
						okButton.setEnabled( validate() );
						sName = txtName.getText();
					}
				});
		}
		
		return parent;
	}
	
	/**
	 * Factory hooks that subclasses may override to use their own providers instead of the inner
	 * classes below.
	 */
	protected LabelProvider getLabelProvider(){
		return new ProjectLabelProvider();
	}
	
	protected ITreeContentProvider getContentProvider(){
		return new ProjectContentProvider();
	}
	
    /**
     * Resources show their own name, and projects and folders get the stock images; any other node
     * is labelled and drawn by the getObjLabel and getObjImage hooks.
     */
    class ProjectLabelProvider extends LabelProvider {

		public String getText(Object obj) {
			if(obj instanceof IResource){
				return ((IResource)obj).getName();
			}
			return getObjLabel(obj);
        }

		public Image getImage(Object obj) {
			if(obj instanceof IProject){
				return iProject;
			}
			else if (obj instanceof IFolder){
				return iFolder;
			}
			return getObjImage(obj);
		}

	}
    

    class ProjectContentProvider implements ITreeContentProvider {

		public boolean hasChildren(Object parent) {
			// Only containers can expand, and the subclass decides whether a given container has
			// children.
			if( !(parent instanceof IContainer) )
				return false;

			IContainer container = (IContainer)parent;
			return checkHasChildren(container);


		}


		public Object [ ] getChildren(Object parent) {
			return getDirChildren(parent);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		public Object getParent(Object child) {
			// Every node passed here must be an IResource.
			return ((IResource)child).getParent();
		}


		public Object [ ] getElements(Object input) {
			return (Object[])input;
		}

	}

   @Override
protected void configureShell(Shell newShell){
        super.configureShell(newShell);
        newShell.setText(sDlgTitle == null  ? Messages.getString("AddFromProjectDlg.Title") : sDlgTitle); //$NON-NLS-1$
   }

	public void setLabel(String text) {
		sDlgTitle = text;
	}

    public Object getSelectedObject() {
    	// selectedObject stays null until the tree selection first changes; until then these
    	// getters return null.
    	if(selectedObject == null || selectedObject.isEmpty()) {
    		return null;
    	}
       // Only the first element is returned, even when several nodes are selected.
       return selectedObject.getFirstElement();
    }

    public IStructuredSelection getSelection(){
    	return selectedObject;
    }
    
    public IContainer getSelectedContainer() {
        // Maps the first selected node to a container. A container is returned as is, and the
        // parent is taken for a resource or for a C element's resource, so a selected file src/a.c
        // gives the folder src.
        Object firstElement = selectedObject == null ? null : selectedObject.getFirstElement();
        if (firstElement instanceof IContainer) {
            return (IContainer) firstElement;
        }
        
        if (firstElement instanceof IResource) {
            return ((IResource) firstElement).getParent();
        }
        
        if (firstElement instanceof ICElement) {
            return ((ICElement) firstElement).getResource().getParent();
        }
        
        return null;
    }
		
	
	
	/**
	 * selectProjects picks the tree roots from all workspace projects; any node it returns that is
	 * not a resource is labelled by the hooks below.
	 */
	protected abstract Object [ ] selectProjects(IProject[] projects);
	protected abstract boolean checkHasChildren(IContainer container);
	protected abstract Object [ ] getDirChildren(Object parent);

    /**
     * Default hooks for nodes that are not resources: no image and an empty label.
     */
    protected Image getObjImage(Object obj){
        return null;
    }
       
    protected String getObjLabel(Object obj){
        return ""; //$NON-NLS-1$
    }
    

   
	public boolean isContentsEmpty(){
		// This triggers project selection if it has not run yet, so it can be called before the
		// dialog opens.
		if(getSelectedProjects().length == 0){
			return true;
		}
		return false;
	}
	
	protected boolean validate(){
		// Passes once the tree has reported any selection; subclasses can override it to add
		// checks, such as one on the typed name.
		if(selectedObject != null) {
			return true;
		}
		return false;
	}
	
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, and its reference is kept so the listeners can enable or
        // disable it.
        okButton = createButton(parent, IDialogConstants.OK_ID, 
        		IDialogConstants.OK_LABEL, true);

        createButton(parent, IDialogConstants.CANCEL_ID, 
        		IDialogConstants.CANCEL_LABEL, false);

    }
		
    public boolean isDisplayErrorMessage() {
        return bDisplayErrorMessage;
    }
    public void setDisplayErrorMessage(boolean displayErrorMessage) {
        bDisplayErrorMessage = displayErrorMessage;
    }
}
