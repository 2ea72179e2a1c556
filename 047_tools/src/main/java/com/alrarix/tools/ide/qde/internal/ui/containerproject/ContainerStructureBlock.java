/*
 * Builds an editable tree of a container project's build configurations, backed by the
 * ContainerProjectManager singleton. The viewer input is the project name: the content provider
 * turns it into the workspace project, whose children are its configurations, whose children are
 * referenced projects, which in turn expand to their own configurations. Selecting a node enables
 * the Add, Remove and Edit buttons according to its type and depth, and those buttons route to
 * handleAdd, handleRemove and handleEdit, each of which sets isDirty. performOk validates and
 * saves, and performCancel reloads, but each acts only when isDirty is set. createControl must run
 * before initialize, because initialize sets input on the viewer and project that createControl
 * and the providers rely on.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Shows and edits the build configurations of a container project.
 */
public class ContainerStructureBlock {
    /**
     * Holds the parent passed to createControl; it is used only for its display when the greyed
     * images are made.
     */
    private Composite root;
    private Image iContainer;
    private Image iConfig;
    private Image iProject;
    /**
     * The two disabled images are created by this block from the enabled ones, so the tree's
     * dispose listener frees them; the other three come from registries and are not disposed here.
     */
    private Image iDisabledContainer;
    private Image iDisabledProject;
    /**
     * Set by initialize and null before it; it is the owner of new configurations and the target
     * of name lookup, validation, save and reload.
     */
    private IProject containerProject;
    TreeViewer treeContainer;
    private Button btnAddNew;
    private Button btnRemoveSelected;
    private Button btnEditSelected;  

    /**
     * Set to true by add, remove and edit; performOk and performCancel do nothing unless it is
     * true.
     */
    private boolean isDirty = false;  // to know does configuration changed since last save
       
    /**
     * Defines a tree of up to four levels: the root project, its configurations, their referenced
     * projects, and the configurations of those projects. getParent is not supported.
     */
    protected class ContainerContentProvider implements ITreeContentProvider {

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            // A referenced project and the root project expand the same way, so a referenced
            // container project shows its own configurations beneath it.
            IProject project = null;
            if (parentElement instanceof ReferencedProject) {
                project = ((ReferencedProject)parentElement).getProject();
            }
            else if (parentElement instanceof IProject) {
                project = (IProject) parentElement;
            }
            if (project != null) {
                try {
                    // If the manager throws, the trace is printed and control falls through to the
                    // null return below.
                    return ContainerProjectManager.getContainerProjectManager().getContainerConfigurations(project);
                }
                catch (Exception e) {
                    // shouldn't happen                      
                    e.printStackTrace();
                }
            }
            else if (parentElement instanceof ContainerProjectBuildConfiguration) {
                 return ((ContainerProjectBuildConfiguration)parentElement).getReferencedProjects();
            }
            // Reached for elements of any other type, and after a failed lookup.
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            IProject project = null;
            if (element instanceof ReferencedProject) {
                project = ((ReferencedProject)element).getProject();
            }
            else if (element instanceof IProject) {
                project = (IProject) element;
            }
            if (project != null) {
                ContainerProjectBuildConfiguration[] configurations = null;
                try {
                    // This is the same lookup as in getChildren; a failure leaves configurations
                    // null, so the node reports no children.
                    configurations = ContainerProjectManager.getContainerProjectManager().getContainerConfigurations(project);
                } catch (Exception e) {
                    // shouldn't happen                      
                    e.printStackTrace();
                }                
                if (configurations != null && configurations.length > 0) {
                    return true;
                }                
            }
            else if (element instanceof ContainerProjectBuildConfiguration) {
                // A configuration with a null or empty referenced-project array is shown as a
                // leaf.
                ReferencedProject[] refProjects = ((ContainerProjectBuildConfiguration)element).getReferencedProjects();
                if (refProjects != null && refProjects.length > 0) {
                    return true;
                }                
            }
         
            return false;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The input must be a String project name, or the cast throws; the workspace root
            // returns a project handle for that name, which becomes the single top element.
            return new Object[] {QdeUiPlugin.getWorkspace().getRoot().getProject((String) inputElement) };
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
        
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
           
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element) {
            return null;
        }      
    }
    
    /**
     * Static, so it takes the block explicitly and reads the images from it on each call; the
     * images are set in createControl, before any labels are requested.
     */
    static protected class ContainerLabelProvider extends LabelProvider {
        final ContainerStructureBlock block;
		protected ContainerLabelProvider(ContainerStructureBlock block) {
			this.block = block;
		}
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element) {
            if (element instanceof IProject) {
                return block.iContainer;
            } else if (element instanceof ReferencedProject) {
                // For example, a disabled referenced project that is not a container gets
                // iDisabledProject, and an enabled container project gets iContainer.
                boolean isEnabled = ((ReferencedProject)element).isFEnabled();
                if (((ReferencedProject)element).isContainerProject()) {
                    return isEnabled ? block.iContainer : block.iDisabledContainer;
                }
                else {
                    return isEnabled ? block.iProject : block.iDisabledProject;
                }                  
            }
            else if (element instanceof ContainerProjectBuildConfiguration) {
                return block.iConfig;
            }
            
            // Other element types get no image.
            return null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
            // Unknown element types get an empty label.
            String label = "";
            if (element instanceof IProject) {
                label = ((IProject)element).getName();
            } else if (element instanceof ReferencedProject) {
                label = ((ReferencedProject) element).getProjectName(); 
            }  
            
            // This check is a separate if rather than part of the chain above, so a configuration
            // label would override any earlier match.
            if (element instanceof ContainerProjectBuildConfiguration) {
               label = ((ContainerProjectBuildConfiguration) element).getConfigurationName();  
            }
            
            return label;
        }
    }

    /**
     * Loads the images, then builds a two-column composite with the single-selection tree on the
     * left and a button column on the right, and wires the hover tooltip and selection-to-button
     * logic. It returns that new composite, not the parent.
     */
    public Composite createControl(Composite parent) {
        root = parent;
        iContainer = QdeUiPlugin.getDefault().getImageRegistryEx().get(
                "IMAGE_CONTAINER_C");
        iConfig = QdeUiPlugin.getDefault().getImageRegistryEx().get(
                "IMAGE_CONFIG_C");
        iProject = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT");
        // disabled icons
        iDisabledContainer = new Image(root.getDisplay(), iContainer, SWT.IMAGE_DISABLE);
        // SWT.IMAGE_DISABLE makes new greyed copies; these are owned by this block, unlike the
        // registry images.
        iDisabledProject = new Image(root.getDisplay(), iProject, SWT.IMAGE_DISABLE);
        
        // composite- contains tree, buttons composite
        Composite composite = ControlFactory.createComposite(parent, 2);
        ((GridLayout)composite.getLayout()).makeColumnsEqualWidth = false;
        
        // tree for containers configurations
        treeContainer = new TreeViewer(composite, SWT.SINGLE);
        // FILL_BOTH lets the tree take the remaining space, while the button column below is set
        // not to grab extra width.
        treeContainer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
        treeContainer.getTree().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                iDisabledContainer.dispose();
                iDisabledProject.dispose();
            }
        });
        treeContainer.setContentProvider(new ContainerContentProvider());
        treeContainer.setLabelProvider(new ContainerLabelProvider(this));
        treeContainer.getTree().addMouseTrackListener(new MouseTrackAdapter() {
            /**
             * Show/hide ToolTip
             */
            public void mouseHover(MouseEvent e) {
                Object o = e.getSource();
                if( o instanceof Tree ) {
                    // If nothing is under the pointer, the item is null and the current tooltip is
                    // left as it is.
                    TreeItem item = ((Tree)o).getItem(new Point(e.x,e.y));
                    if( item != null ) {
                        o = item.getData();
                        StringBuffer text = new StringBuffer();
                        // Only referenced projects produce text. For example, an enabled
                        // non-container QNX project with an empty target and variant yields
                        // "Status: enabled", "Target: Default" and "Variant: " followed by the
                        // converted "All", on separate lines.
                        if (o instanceof ReferencedProject) {
                            ReferencedProject rp = (ReferencedProject)o;
                            boolean isContainerProject = rp.isContainerProject();                            
                            if (isContainerProject) {
                                text.append("Container project");
                                text.append('\n');
                            }
                            text.append("Status: ");
                            text.append(rp.isFEnabled() ? "enabled" : "disabled");
                            if (!isContainerProject) {                                
                                String target = rp.getProjectBuildTargetName();
                                text.append('\n');
                                text.append("Target: ");
                                // An empty build target is shown as "Default".
                                text.append( target.length() > 0 ? target : "Default");                                
                            }
                            if (rp.isQNXProject()) {
                                String variant = rp.getFVariantToBuild();
                                // An empty variant means all variants, and is mapped to "All"
                                // before conversion.
                                if (variant.length() == 0) {
                                    variant = "All";   
                                }
                                text.append('\n');
                                text.append("Variant: ");
                                text.append( ReferencedProject.convertToMeaningfulString(variant) );                                
                            }                            
                        }
                        // Hovering over a root project or a configuration leaves the text empty,
                        // which clears the tooltip.
                        if (text.length() > 0) {
                            treeContainer.getTree().setToolTipText(text.toString());
                            
                        } else {
                            treeContainer.getTree().setToolTipText(null);                            
                        }
                    }
                }
                super.mouseHover(e);
            }
        });       
        treeContainer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                TreeItem[] itemSelected = treeContainer.getTree().getSelection(); 
                // An empty selection leaves the button states unchanged.
                if (itemSelected.length > 0) {                    
                    IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                    TreeItem parent = itemSelected[0].getParentItem();
                    // Level counts the ancestors above the item's parent. The root project and its
                    // configurations both give 0, a referenced project under a configuration gives
                    // 1, and a configuration under that referenced project gives 2.
                    int level = 0;
                    if (parent != null) {
                        // check the level
                        level = 0;
                        while(parent.getParentItem() != null) {
                            parent = parent.getParentItem();
                            ++level;
                        }
                    }
                    
                    Object obj =selection.getFirstElement();
                    
                    // So configurations nested under referenced projects (level 2 and deeper) get
                    // all buttons disabled and cannot be edited from this tree.
                    if (level <= 1 && obj != null) {
                        // Referenced projects are read-only here; they are changed only through
                        // the configuration's Edit dialog.
                        if (obj instanceof ReferencedProject) {                            
                            btnAddNew.setEnabled(false);
                            btnRemoveSelected.setEnabled(false);
                            btnEditSelected.setEnabled(false);
                        } 
                        else if (obj instanceof IProject) {
                            btnAddNew.setEnabled(true);
                            btnRemoveSelected.setEnabled(false);
                            btnEditSelected.setEnabled(false);
                        }
                        else if (obj instanceof ContainerProjectBuildConfiguration){                           
                            btnAddNew.setEnabled(false);
                            btnRemoveSelected.setEnabled(true);
                            btnEditSelected.setEnabled(true);
                        }  
                    }
                    else {                        
                        btnAddNew.setEnabled(false);
                        btnRemoveSelected.setEnabled(false);
                        btnEditSelected.setEnabled(false);
                    }                      
                }                
            }            
        });
        
        // composite to add buttons on 
        Composite buttons = ControlFactory.createComposite(composite, 1);
        // Aligns the button column to the top and keeps it from taking horizontal space away from
        // the tree.
        GridData gd = (GridData) buttons.getLayoutData();
        gd.verticalAlignment = GridData.BEGINNING;
        gd.grabExcessHorizontalSpace = false;
        
        // Add new configuration button
        btnAddNew = ControlFactory.createPushButton(buttons, "Add New...");        
        btnAddNew.addSelectionListener(new SelectionAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                // The tree is SWT.SINGLE, so the first selected item is the only one.
                TreeItem[] items = treeContainer.getTree().getSelection();  
                if( items.length == 0 ) { 
                    return;
                }           
                handleAdd( items[0].getData() );
            }
        });
        
        // Remove selected button
        btnRemoveSelected = ControlFactory.createPushButton(buttons, "Remove");
        btnRemoveSelected.addSelectionListener(new SelectionAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {                              
                TreeItem[] items = treeContainer.getTree().getSelection();  
                if( items.length == 0 ) {
                    return;
                }               
                // Removal happens only after the user confirms the question dialog.
                if (MessageDialog.openQuestion(treeContainer.getTree().getShell(), 
                        "Container properties", 
                        "Do you really want to remove selected projects?")) {
                    handleRemove( items[0].getData() );                
                }
            }
        });
        // Edit selected button
        btnEditSelected = ControlFactory.createPushButton(buttons, "Edit...");
        btnEditSelected.addSelectionListener(new SelectionAdapter() {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                TreeItem[] items = treeContainer.getTree().getSelection();    
                if( items.length == 0 ) { 
                    return;
                }                
                handleEdit( items[0].getData() );
            }
        });
        // Insert empty
        ControlFactory.insertSpace(buttons, 1, 20);
        
        // Callers receive the inner composite holding the tree and buttons.
        return composite;
    }
    /**
     * Initializes the ContainerStructureBlock
     * 
     * @param qdeProject the associated QDE project
     */
    public void initialize(IProject qdeProject) {
        containerProject = qdeProject;    
        // Passes the name rather than the project, because getElements expects a String and
        // resolves it to the project.
        treeContainer.setInput(qdeProject.getName());
        
    }
    
    boolean isValid()
    {
        // No validation is done; the block always reports itself valid.
        return true;
    }
    
    /**
     * Add a new configuration to the current container project.
     */
    final void handleAdd(Object selectedElement) {               
        // The new configuration gets a free name before the dialog opens. If the dialog is
        // cancelled, it is discarded without ever reaching the manager.
        ContainerProjectBuildConfiguration config = new ContainerProjectBuildConfiguration(containerProject, getTempName());
        ConfigurationDialog confDialog = new ConfigurationDialog(treeContainer.getTree().getShell(), config);
        if (confDialog.open() == IDialogConstants.OK_ID) {            
            try {
                // The configuration is registered with the manager before the tree is touched, so
                // a failure here shows the error, leaves the tree unchanged and does not set
                // isDirty.
                ContainerProjectManager.getContainerProjectManager().addConfiguration(config);
                treeContainer.refresh(selectedElement);
                treeContainer.add(selectedElement, config);
                // Selecting the new node fires the selection listener, which enables Remove and
                // Edit for it.
                treeContainer.setSelection(new StructuredSelection(config));
                
                isDirty = true;
            }
            catch (Exception e) {
                // The exception message is appended directly after the colon, with no space.
                MessageDialog.openError(treeContainer.getTree().getShell(), "Container project management", new StringBuffer("Error adding new configuration:").append(e.getMessage()).toString());
                e.printStackTrace();
            }            
        }    
    }
    
    /**
     * Removes the selected configuration from the tree and from the container project.
     */
    final void handleRemove(Object selectedElement) {        
        // The node is removed from the tree first, then from the manager. The cast throws for
        // anything but a configuration, which the button state prevents.
        treeContainer.remove(selectedElement);        
        ContainerProjectManager.getContainerProjectManager().removeConfiguration(
                (ContainerProjectBuildConfiguration) selectedElement);
        isDirty = true;
    }
    
    /**
     * Edits associated to button 'Edit...' Container project configuration.
     */
    final void handleEdit(Object selectedElement) {
        Shell shell = treeContainer.getTree().getShell();            
        ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration)selectedElement;                        
        // The dialog works on a copy, so cancelling leaves the original untouched. Only the name
        // and referenced projects are copied back on OK.
        ContainerProjectBuildConfiguration tmpConfig = new ContainerProjectBuildConfiguration(config,
                config.getConfigurationName());            
        ConfigurationDialog confDialog = new ConfigurationDialog(shell, tmpConfig);
        if (confDialog.open() == IDialogConstants.OK_ID) {
            config.setFConfigurationName(tmpConfig.getConfigurationName());
            config.setReferencedProjects( tmpConfig.getReferencedProjects() );
            isDirty = true;  
            // update display
            treeContainer.refresh(config);            
            treeContainer.setSelection(new StructuredSelection(config));            
        }        
    }

    /**
     * Return configuration unique name 
     * @return the String
     */
    private String getTempName() {        
        // Tries BuildConfiguration1, BuildConfiguration2 and so on, returning the first name the
        // manager does not know for this project. For example, if 1 and 2 exist, it returns
        // BuildConfiguration3. The loop has no upper bound and ends only on a free name or an
        // exception.
        for (int i = 0; ; ++i) {
            String result =  new StringBuffer("BuildConfiguration").append(i + 1).toString();
            try {
                if (ContainerProjectManager.getContainerProjectManager().getConfiguration(containerProject, result) == null) {
                    return result;
                }
            }
            catch (Exception e) {
                // On any lookup failure, an empty name is returned instead of looping further.
                e.printStackTrace();
                // shouldn't happen                
                return "";
            }
        }        
    }

    /**
     * Method called whenever OK pressed in the parent page.
     * It checks if this block is dirty to re-save configuration and validate whole container
     */
    public void performOk() {
        // Changes are saved only if the container validates with OK severity. Any other severity
        // skips the save without a message here, and exceptions are shown in an error dialog.
        if (isDirty) {
            ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();            
            Shell shell = treeContainer.getTree().getShell();
            try {                
                // validate container
                IStatus status = new ValidateContainerStatus(shell).validateContainer(containerProject, true);
                if (status.getSeverity() == IStatus.OK) {
                    // save container if valid                    
                    manager.saveProjectConfigurations(containerProject,shell);	                
                }
            } catch (Exception e) {
                MessageDialog.openError(shell,
                        "Container project management",
                        new StringBuffer("Error saving updated project configurations:").append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Method called whenever Cancel pressed in the parent page.
     * Reloads the project configurations if the block is dirty.
     */
    public void performCancel() {
        // When isDirty is set, asks the manager to reload this project's configurations. Failures
        // are shown in a dialog and printed.
        if (isDirty) {            
            ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();            
            Shell shell = treeContainer.getTree().getShell();
            try {                
                manager.reloadProjectConfigurations(containerProject);	                            
            } catch (Exception e) {
                MessageDialog.openError(shell, "Container project management", new StringBuffer("Error restoring of updated project configurations:").append(e.getMessage()).toString());
                e.printStackTrace();
            }
        }
    }    
}
