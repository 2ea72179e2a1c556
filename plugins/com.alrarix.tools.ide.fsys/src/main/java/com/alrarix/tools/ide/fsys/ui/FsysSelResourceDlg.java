/*
 * Presents a modal dialog in which the user picks a remote file-system resource from a tree, with
 * a text field that mirrors the chosen path. Tree selections write the path and its project into
 * fPath and fTarget. The "..." button goes the other way and selects the tree node for fPath, and
 * OK takes the final path from the text field. The dialog also receives resource change events and
 * refreshes the affected tree nodes on the display thread. Callers set an initial path with
 * setPath before the dialog area is built, then read getResult and getTarget after it closes.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FsysSelResourceDlg extends Dialog implements IFsysResourceChangeListener {
    private String message;
    private String title;
    /**
     * Holds the current path; starts empty, is set by setPath and by tree selection, is finally
     * taken from the text field in okPressed, and is returned by getResult.
     */
    protected String fPath = ""; //$NON-NLS-1$
    protected IProject fTarget;

  	private boolean bShowFiles;
    protected TreeViewer treeViewer;
    protected Text text;
	private Button expandButton;
    /**
     * When non-null, the tree is rooted at this project instead of the workspace root.
     */
    private IProject limitTarget;
	
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	private static final int SIZING_TEXT_FIELD_HEIGHT = 200;

    /**
     * Constructor.
     *
     * @param shell
     * @param message
     * @param title
     * @param bShowFiles Show files in the dialog if true.
     * @param limitTarget
     */
  	public FsysSelResourceDlg(Shell shell, String message, String title, boolean bShowFiles, 
      		IProject limitTarget) {
        super(shell);
        this.message = message;
        this.title = title;
        this.bShowFiles = bShowFiles;
        this.limitTarget = limitTarget;
    }

    /**
     * Builds a three-column grid: the message label, path text field and "..." button share one
     * row, and the tree spans all three columns below them.
     */
    protected Control createDialogArea(Composite parent) {
        Composite composite = ControlFactory.createComposite(parent, 3);
        ((GridLayout)composite.getLayout()).makeColumnsEqualWidth = false;
        Label lblDir = ControlFactory.createLabel(composite, message);
        GridData gd = (GridData) lblDir.getLayoutData();
        gd.grabExcessHorizontalSpace = false;
        
        text = ControlFactory.createTextField(composite);
        gd = (GridData) text.getLayoutData();
        gd.widthHint = SIZING_TEXT_FIELD_WIDTH;

        expandButton = ControlFactory.createPushButton(composite, "..."); //$NON-NLS-1$
		expandButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Looks up the node for the current fPath and fTarget, not for the text field's
				// contents, and selects and reveals it only when the lookup returns non-null; a
				// busy cursor shows while this runs.
				BusyIndicator.showWhile(e.display, new Runnable() {
					public void run() {
		                IFsysResource targetResource = 
		                    FsysWFolderResource.createResourceForRemoteObject(fTarget, fPath);
		                if(targetResource != null) {
		                    treeViewer.setSelection(new StructuredSelection(targetResource), true);
		                }
					}
				});
			}
		});
        
        treeViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = SIZING_TEXT_FIELD_HEIGHT;
        treeViewer.getControl().setLayoutData(gd);
        ((GridData)treeViewer.getControl().getLayoutData()).horizontalSpan = 3;
        treeViewer.setUseHashlookup(true);

        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first selected element counts, and the tree is created with SWT.SINGLE.
                IFsysResource resource = (IFsysResource)((IStructuredSelection)event.getSelection()).getFirstElement();
                try {
                    // An empty selection or a resource without a connection leaves the path, the
                    // text and the target unchanged.
                    if (resource == null || resource.getConnection() == null) {
                        return;
                    }
                    fPath = resource.getFullPath().toString();
                    // Folders get a trailing slash, e.g. a folder whose full path is /tmp yields
                    // "/tmp/", while "/" stays as it is.
                    if (resource instanceof FsysFolderResource && !fPath.endsWith("/")) { //$NON-NLS-1$
                        fPath += "/"; //$NON-NLS-1$
                    }
                    text.setText(fPath);
                    fTarget = resource.getTarget();
                } catch(IOException e) {
                }
            }
        });

      	// connect the viewer to the model elements provider.
        FsysTreeContentProvider treeContentProvider = new FsysTreeContentProvider(this);
        treeViewer.setContentProvider(treeContentProvider);
        treeViewer.setLabelProvider(new FsysTreeLabelProvider(treeViewer));
        treeViewer.addTreeListener(treeContentProvider);
		treeViewer.setSorter(new FsysResourceSorter(1));

        FsysViewerFilter treeFilter = new FsysViewerFilter();
        // Registers patterns for names that begin with ".." and with ".".
        treeFilter.addFilterItem("^\\.\\.", SWT.NONE, true);
        treeFilter.addFilterItem("^\\.", SWT.NONE, true); //$NON-NLS-1$
        treeViewer.addFilter(treeFilter);
        
        if(!bShowFiles) {
        	FsysClassFilter classFilter = new FsysClassFilter();
            // The file resource class is loaded by name once and cached in the static
            // wFileResourceClass; a failed lookup surfaces as NoClassDefFoundError.
            Class fileClass = wFileResourceClass;
        	if(fileClass == null) {
    	        try {
    	        	fileClass = Class.forName("com.alrarix.tools.ide.fsys.ui.FsysWFileResource");
    	        } catch (ClassNotFoundException e) {
    	        	throw new java.lang.NoClassDefFoundError(e.getMessage());
    	        }
    	        wFileResourceClass = fileClass;
            }
        	classFilter.addClass(fileClass);
        	treeViewer.addFilter(classFilter);
        }
        
        // Shows the path given to setPath, so setPath must be called before the dialog area is
        // created for that path to appear.
        text.setText(fPath);
		// Without limitTarget the tree starts at the workspace root; with it, the tree starts at
		// that project and its "/" folder is expanded at once.
		treeViewer.setInput(limitTarget == null ? FsysPlugin.getWorkspace().getRoot() : limitTarget);
		if(limitTarget != null) {
			treeViewer.setExpandedState(
				FsysWFolderResource.createResourceForRemoteObject(limitTarget, "/"), true);
		}
        return composite;
    }

    /**
     * After the dialog area exists, this changes only the fields, not the text field or the tree
     * selection.
     */
    public void setPath(IProject target, String remotePath) {
        this.fTarget = target;
        this.fPath = remotePath;
    }
    
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    public String getResult() {
        return fPath;
    }

    public IProject getTarget() {
        return fTarget;
    }
    
    protected void okPressed() {
        // Text typed by the user overrides the path from the last tree selection; fTarget is not
        // changed here.
        fPath = text.getText();
        super.okPressed();
    }

    /**
     * Returns early when the dialog has no live shell. Otherwise syncExec runs the refresh on the
     * display thread and makes the caller wait until the tree is updated.
     */
    public void resourceChanged(final FsysResourceChangeEvent event) {
        final IFsysResource resources[] = event.getResources();
    	Shell shell = getShell();
    	if(shell == null || shell.isDisposed()) {
    		return;
    	}
        final Display display = getShell().getDisplay();
        display.syncExec(new Runnable() {
    		public void run() {
    	        switch (event.getCode()) {
    	            // Code 1 refreshes the parent of the first resource, code 3 refreshes each
    	            // listed resource, and any other code is ignored.
    	            case 1:
    	                IFsysResource parent = resources[0].getParent();
    	                treeViewer.refresh(parent);
    	                break;
    	                
    	            case 3:
    	                for(int i = 0; i < resources.length; i++) {
    	                    treeViewer.refresh(resources[i]);
    	                }
    	                break;
    	                
    	            default:
    	        }
    		}
        });
    }
    /**
     * Cache for the class used in the file filter, shared by all instances; it stays null until a
     * dialog is first built without files.
     */
    static Class wFileResourceClass;
}
