/*
 * Edits the builder model of the project that owns the opened file. init checks the licence,
 * accepts only file inputs, loads the project model and may migrate it, then listens to the model
 * and the workspace. createPartControl builds a toolbar, an images tree and a stacked pane that
 * holds one filesystem tree per image; each filesystem tree is created on first selection and
 * cached by image name. Each images-tree selection picks the filesystem tree to show, mirrors the
 * selection into it and pushes the image name, target location and selection into the toolbar
 * actions. Model events mark the editor dirty and refresh the trees. Workspace deltas follow a
 * move of the file or close the editor on its deletion.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.IBuilderModelEventListener;
import com.alrarix.tools.ide.builder.core.events.BuilderModelAddEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelChangeEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelImageNameEvent;
import com.alrarix.tools.ide.builder.core.events.BuilderModelRemoveEvent;
import com.alrarix.tools.ide.builder.internal.core.MigrateBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.internal.core.items.BaseItem;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionBuildProject;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionCombine;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionFactory;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionNewImage;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionRunDietician;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.ActionRunSystemOptimizer;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.DeleteAction;
import com.alrarix.tools.ide.builder.internal.ui.editor.actions.IEditorAction;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class SystemBuilderEditor extends EditorPart
    implements IBuilderModelEventListener, IResourceChangeListener, IResourceDeltaVisitor, ISelectionChangedListener, KeyListener {
	
    IEditorSite site;
    IFileEditorInput input;
    IBuilderModel model;
    TreeViewer images;
    /**
     * Keys are image names and values are filesystem TreeViewers; selectionChanged adds entries,
     * and handleEvent removes and disposes an entry once its image leaves the model.
     */
    Map mFileSystems;
    Composite fileSystem;
    /**
     * Shows one filesystem tree at a time through topControl; a null topControl leaves the pane
     * empty.
     */
    StackLayout fsLayout;
    ToolBarManager toolbar;
    /**
     * itemActions comes from ActionFactory; actions holds those plus four more at fixed slots, and
     * updateActions updates every entry of actions.
     */
    IEditorAction[] itemActions;
    IEditorAction[] actions;
    ActionNewImage actionNewImage;    
    /**
     * Created and enabled in createToolbar but neither added to the toolbar nor stored in actions,
     * so updateActions never sets its image name or location.
     */
    ActionRunDietician actionRunDietician;
    ActionRunSystemOptimizer actionRunSystemOptimizer;
    ActionBuildProject buildProject;
    ActionCombine combineImage;    
    /**
     * Changed only through setDirty, which also fires the dirty property change the workbench
     * listens for.
     */
    boolean dirty = false;
    
    /**
     * selectionChanged compares against this to avoid re-laying out the pane for the same image,
     * and refresh uses it to pick which filesystem tree to refresh.
     */
    String currentImageName; // last selected image/top-level node

    /**
     * Used for the images tree and for every filesystem tree; SWT.MULTI allows several selected
     * items, which updateActions and keyPressed read.
     */
    protected TreeViewer createTreeViewer (Composite parent, ITreeContentProvider provider) {
        Tree tree = new Tree (parent, SWT.MULTI | SWT.BORDER);
        tree.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Create viewer
        TreeViewer viewer = new TreeViewer(tree);
        // Hash lookup makes the viewer find items by element through equals and hashCode, so model
        // elements must keep both stable while shown.
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(provider);
        // Wrapping the label provider in the workbench label decorator lets registered decorators
        // alter the labels and icons of both trees.
        viewer.setLabelProvider(new DecoratingLabelProvider(new BuilderTreeLabeler(this), SystemBuilderUIPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator()));
        
        // Listen for key presses (delete)
        viewer.getControl().addKeyListener(this);
        
        // Every viewer built here sends its key events to keyPressed, which is how DEL works in
        // both panes.
        return viewer;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {

        // Read from getEditorInput rather than the field so that, after visit moves the input, the
        // save goes to the new file.
        IFileEditorInput input = (IFileEditorInput) getEditorInput();
        IFile file = input.getFile();
        
        // Three cases: a writable file is saved; a read-only file gets a notice and dirty stays
        // set; a null file skips straight to clearing dirty.
        if (file != null && file.isReadOnly() == false) {
            IStatus status = model.saveAs(file, monitor);
            // Returning before setDirty(false) keeps the editor dirty, so the user can retry the
            // save.
            if (status.isOK() == false) {
                MessageBox mb = ControlFactory.createDialog("Error Saving File", status.getMessage(), SWT.OK | SWT.ICON_ERROR);
                mb.open();
                return;
            }
        } else if (file != null && file.isReadOnly()) {
            MessageBox mb = ControlFactory.createDialog("Read Only File: " + file.getName(), "Changes will not be saved.", SWT.OK | SWT.ICON_ERROR);
            mb.open();
            return;
        }
        
        // Reached only after a successful save or when there is no file.
        this.setDirty(false);    
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    public void doSaveAs() {

    }
    
    /**
     * @param item
     */
    protected void gotoItem(IBuilderItem item) {
        // reveal is true, so the tree expands and scrolls to the item; the selection then reaches
        // selectionChanged, which syncs the filesystem pane and the actions.
        images.setSelection(new StructuredSelection (item), true);
    }

    /**
     * @param marker
     */
    public void gotoMarker(IMarker marker) {
        // A missing attribute defaults to an empty string, so it fails the length check below and
        // the marker is ignored.
        String imageName = marker.getAttribute ("imageName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String itemName = marker.getAttribute ("itemName", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String itemLocation = marker.getAttribute ("itemLocation", ""); //$NON-NLS-1$ //$NON-NLS-2$

        // All three attributes must be non-empty, but only the image and item names are used to
        // find the item.
        if (itemName.length() >= 1 && itemLocation.length() >= 1 && imageName.length() >= 1) {
            // The image is looked up before the item; if either is missing, the marker leaves the
            // selection unchanged.
            IBuilderImage image = model.getImage (imageName);
            if (image != null) {
	            IBuilderItem item = model.getItem (itemName, imageName);
	            if (item != null) {
	                gotoItem (item);
	            } 
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input)
        throws PartInitException {

        // Validate License
        if (QNXLicenseCheck.isValid(site.getShell(), SystemBuilderUIPlugin.getDefault().getBundle()) == false) {
            // Failing here aborts before any field is set, so model stays null for this editor.
            throw new PartInitException (QNXLicenseCheck.getStandardDiagnosticMessage());
        }

        // getProject, doSave and visit all cast the input to IFileEditorInput, so other input
        // kinds are refused up front.
        if ((input instanceof IFileEditorInput) == false) {
            throw new PartInitException("Editor Only Supports File Inputs.");//$NON-NLS-1$
        }
        
		// The fields keep their own copies of site and input; setInput also sets the part name
		// from the project, which needs the input already stored.
		this.site = site;
        this.input = (IFileEditorInput) input;
        setSite(site);
        setInput(input);
        
        // The model comes from the core plugin for this project; this editor keeps a reference and
        // registers on it only at the end of init.
        model = BuilderCorePlugin.getDefault().getBuilderModel(getProject(), true); 
        
        // Do any migration that may be necessary
        MigrateBuilderModel migration = new MigrateBuilderModel();
        // Migration runs before model.addListener, so changes it makes never reach handleEvent and
        // never mark the editor dirty.
        if (migration.needsMigration(model)) {
            // ask 
            IWorkbenchWindow workbench = SystemBuilderUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
            // Button index 0 is Yes and is also the default button.
            MessageDialog dialog = new MessageDialog(workbench.getShell(),
                "Migrate Project?",
                null,
                "This is an old project and needs to be migrated.  Proceed?",
                MessageDialog.QUESTION,
                new String[] {"Yes", "No"},
                0);
            dialog.setBlockOnOpen(true);
            // Any result but index 0, such as No or closing the dialog, refuses to open the
            // editor.
            if (dialog.open() != 0) {
                throw new PartInitException ("Project must be migrated to be opened.");
            }
            
            try {
                // User is okay with migration, so do it.
                migration.migrate(model);
                // if successful, save the file, and continue with opening
                IFile ifile = ((IFileEditorInput)input).getFile();
                // The migrated XML is written straight into the file, with force and keep-history
                // both true, so the editor opens clean.
                ifile.setContents(model.toXML(), true, true, new NullProgressMonitor());
                
            } catch (CoreException e) {
                // Both failure kinds become PartInitException; neither listener is registered yet,
                // so nothing has to be removed.
                throw new PartInitException (e.getMessage());
            } catch (BuilderException e) {
                throw new PartInitException (e.getMessage());                
            }
        }
        
        // Registering last means only a fully set-up editor gets model and workspace events;
        // dispose removes both.
        model.addListener(this);
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#isDirty()
     */
    public boolean isDirty() {
        return dirty;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        // Returning false stops the workbench from offering Save As, so doSaveAs is not called
        // from it.
        return false;
    }

    /**
     * Each group gets FILL_BOTH and its own GridLayout; createPartControl copies that layout's
     * margins onto the stack layout.
     */
    protected Group createGroup (Composite parent, String title) {
        Group group = new Group (parent, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        group.setText (title);
        group.setLayout(new GridLayout());
        return group;
    }

    /**
     * @param action
     */
    void addToolbarAction (IAction action) {
        // The tooltip puts "Add New" before the action's own text, so this helper only suits the
        // add-item actions; the other actions set their tooltip directly.
        action.setToolTipText ("Add New " + action.getText()); //$NON-NLS-1$
        toolbar.add (action);
    }

    /**
     * @param parent
     */
    protected void createToolbar(Composite parent) {

        // Item actions must exist first because the size of the actions array depends on their
        // count.
        itemActions = ActionFactory.createItemActionSet (this);
        ToolBar tb = new ToolBar (parent, SWT.FLAT | SWT.HORIZONTAL);
        tb.setLayoutData (new GridData(GridData.FILL_HORIZONTAL));
        toolbar = new ToolBarManager(tb);

        // Add new item button menu items.
        for (int i = 0; i < itemActions.length; ++i) {
            addToolbarAction ((IAction)itemActions[i]);
        }

        // Template Actions
        actions = new IEditorAction[itemActions.length + 4];
        // With five item actions, indices 0–4 hold them, 5 new image, 6 optimizer, 7 build and 8
        // combine.
        System.arraycopy (itemActions, 0, actions, 0, itemActions.length);
        actionNewImage = new ActionNewImage();
        actionNewImage.setActiveEditor(this);
        actionNewImage.setToolTipText("Add New Image");
        toolbar.add(actionNewImage);
        actions [itemActions.length] = actionNewImage;        
        
        // Dietician Action (TreeMenuManager offers it for a selected shared library)
        actionRunDietician = new ActionRunDietician ("Dietician");
        // This action is configured but not placed on the toolbar or in actions.
        actionRunDietician.setActiveEditor(this);
        actionRunDietician.setEnabled(true);
        
        // Separates the add actions from the optimize, build and combine buttons.
        toolbar.add (new Separator());
        
        // Optimizer Actions
        actionRunSystemOptimizer = new ActionRunSystemOptimizer ("Optimize System");
        actionRunSystemOptimizer.setActiveEditor(this);
        actionRunSystemOptimizer.setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("optimize")); //$NON-NLS-1$
        actionRunSystemOptimizer.setToolTipText("Optimize System");
        toolbar.add (actionRunSystemOptimizer);
        actions [itemActions.length + 1] = actionRunSystemOptimizer;        
        
        // Build Actions
        buildProject = new ActionBuildProject ("Build Project");
        buildProject.setActiveEditor(this);
        buildProject.setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("build")); //$NON-NLS-1$
        buildProject.setToolTipText("Build Project");
        toolbar.add (buildProject);
        actions [itemActions.length + 2] = buildProject;

		// Combine Image Actions
        combineImage = new ActionCombine ("Combine image(s)");
        combineImage.setActiveEditor(this);
        combineImage.setImageDescriptor(SystemBuilderUIPlugin.getDefault().getImageDescriptor("combine")); //$NON-NLS-1$
        combineImage.setToolTipText("Combine image(s)");
        toolbar.add (combineImage);
        actions [itemActions.length + 3] = combineImage;        

        // Passing true forces the manager to rebuild the toolbar widgets after all the adds.
        toolbar.update (true);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {

        // Create GridLayout manager for parent
        parent.setLayout(new GridLayout());
        
        // Create Toolbar
        createToolbar (parent);
        
        // Create sash for filesystem views
        SashForm sashform = new SashForm (parent, SWT.NULL);
        // Horizontal orientation puts the images group and the filesystem group side by side.
        sashform.setOrientation (SWT.HORIZONTAL);
        GridLayout layout = new GridLayout();
        sashform.setLayout(layout);
        sashform.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Images Area
        Composite imagesArea = createGroup(sashform, "Images");
        // The images tree takes the whole model as input, and ImageViewTreeProvider turns it into
        // image, folder and item nodes.
        images = createTreeViewer(imagesArea, new ImageViewTreeProvider (this));
        images.setInput (model);
        
        // Filesystem Area
        fileSystem = createGroup(sashform, "Filesystem"); //$NON-NLS-1$
        // Starts empty; no filesystem tree exists until an image node or one of its children is
        // selected.
        mFileSystems = new HashMap(); // maps image name to fsViewer
        fsLayout = new StackLayout();
        // createGroup gave imagesArea a GridLayout, so the cast holds; copying its margins lines
        // the stacked tree up with the images tree.
        fsLayout.marginHeight = ((GridLayout)imagesArea.getLayout()).marginHeight;
        fsLayout.marginWidth = ((GridLayout)imagesArea.getLayout()).marginWidth;
        fileSystem.setLayout(fsLayout);

        // After layout, the images tree gets a context menu manager, becomes the site's selection
        // provider so other views see its selection, and reports changes to selectionChanged.
        parent.pack (true);
        
        // Create Menu 
        images.setData ("menuManager", new TreeMenuManager(images, this));
        
        // Add as a selection provider
        getEditorSite().setSelectionProvider(images);
        
        // Register for Images/Filesystem Selection Changes
        images.addSelectionChangedListener (this);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        // Focus always goes to the images tree, never to the filesystem pane.
        images.getControl().setFocus();
    }

    public IBuilderModel getModel() {
        return model;
    }

    /**
     * Derived from the current input on each call, so it follows a moved file.
     */
    public IProject getProject() {
        IFileEditorInput input = (IFileEditorInput)getEditorInput();
        return input.getFile().getProject();        
    }

    /**
     * Looks only at the images tree and its first selected item: returns its data if that is an
     * IBuilderItem, and null when nothing is selected or the item is an image or folder node.
     */
    public IBuilderItem getSelectedItem() {
        IBuilderItem skip = null;
        TreeItem[] selection = ((Tree) images.getControl()).getSelection();
        if (selection.length <= 0) {
            return skip;
        }
        Object o = selection[0].getData();
        if (o instanceof IBuilderItem) {
        	return (IBuilderItem) o;
        }
        return skip;
    }

    /**
     * The property change makes the workbench update the dirty marker in the tab and whether save
     * is enabled.
     */
    protected void setDirty (boolean b) {
    	this.dirty = b;
    	firePropertyChange (IEditorPart.PROP_DIRTY);
    }
    
    /**
     * Only the current image's filesystem tree is refreshed; the other cached trees are refreshed
     * when selectionChanged brings them to the top.
     */
    protected void refresh() {
        // Refresh associated fsView for this image too
        TreeViewer fsViewer = (TreeViewer)mFileSystems.get(this.currentImageName);
        if (fsViewer != null) {
            fsViewer.refresh();
        }
        // Now refresh image view
        images.refresh();        
    }
    
    /**
     * Every event kind marks the editor dirty and refreshes it; image change events also handle an
     * image that has been removed.
     */
    public void handleEvent(BuilderModelEvent event) {
        Object source = event.getSource();
        if (event instanceof BuilderModelAddEvent) {
            setDirty(true);
            refresh();
        } else if (event instanceof BuilderModelRemoveEvent) {
            setDirty(true);
            refresh();
        } else if (event instanceof BuilderModelChangeEvent) {

            if (source instanceof IBuilderImage) {
	            String imageName = ((IBuilderImage)source).getName();
	            // A change event for an image that can no longer be found by name means the image
	            // was deleted.
	            if (model.getImage(imageName) == null) {
	                // Image Deleted.  Remove Filesystem pane
	                String newImageNameToSelect = null;
	                // A replacement is chosen only if the deleted image was the one shown: the
	                // first remaining image, or none if the model has no images left.
	                if (imageName.equals(this.currentImageName)) {
	                    IBuilderImage[] builderImages = model.getImages();
	                    if (builderImages.length > 0) {
	                        newImageNameToSelect = builderImages[0].getName();
	                    }
	                }
	                // Removing the cache entry first means later lookups never return the viewer
	                // about to be disposed.
	                TreeViewer viewer = (TreeViewer)mFileSystems.remove(imageName);
	                if (newImageNameToSelect != null) { // force Fs View of the first remaining image to be displayed since the current one is about to be disposed of.  
	                    // This selection goes through selectionChanged; currentImageName still
	                    // holds the deleted name, so the name comparison fails and the new image's
	                    // tree becomes topControl before the old control is disposed.
	                    images.setSelection (new StructuredSelection (model.getImage(newImageNameToSelect)));
	                }
	                if (viewer != null) {
	                    // The control is disposed only after it is no longer cached and, when a
	                    // replacement exists, no longer on top.
	                    viewer.getControl().dispose();
	                }
	            }
            }
            
            // Reached for every change event, whether or not an image was removed.
            setDirty(true);
            refresh();
        } else if (event instanceof BuilderModelImageNameEvent) {
            // Image name changed, update image name everywhere else
            setDirty(true);
            // Like the other event kinds, this only marks dirty and refreshes; both trees get new
            // image names by being redrawn from the model.
            refresh();
        }
    }

    // IResourceDeltaVisitor
    public boolean visit (IResourceDelta delta)
        throws CoreException {

        // Handle only affected resources.  Ignore any others should they exist.
        if (delta == null || ((IFileEditorInput) getEditorInput()).getFile().equals(delta.getResource()) == false) {
            // Returning true for non-matching resources keeps the walk going into children, which
            // is how it reaches the file deep in the tree.
            return true;
        }
        
        // Get affected resource's state and flags.
        int kind = delta.getKind();
        // A move arrives as a REMOVED delta carrying the MOVED_TO flag; a REMOVED delta without
        // that flag is a deletion and closes the editor without saving.
        int flags = delta.getFlags();

        // handle removed resources.
        if ((kind & IResourceDelta.REMOVED) != 0) {
            // handle editor input resource being moved.
            if ((flags & IResourceDelta.MOVED_TO) != 0) {
				// The moved-to path is workspace-relative, so the workspace root can turn it into
				// an IFile.
				IPath path = delta.getMovedToPath();
				if (path != null) {
					final IFile file = (IFile) delta.getResource();
					// Update the editor input to reflect the new file name.
					final IPath newPath = delta.getMovedToPath();
					final IFile newFile = file.getWorkspace().getRoot().getFile(newPath);
					IEditorInput newInput = new FileEditorInput(newFile);
					// The overridden setInput also renames the part, and getProject and doSave
					// then use the new file.
					setInput(newInput);
				}
            } else {
                // handle editor input resource being deleted. (i.e. no longer available to the workspace).
                closeEditor(false);                       
            }
        }
        // Always true, so the walk covers the whole delta tree even after a match.
        return true;        
    }
    
    // IResourceChangeListener
    public void resourceChanged(IResourceChangeEvent event) {
        // Handle any changes that affect resource(s) from editor input
        IResourceDelta delta = event.getDelta();
        // Some resource change events carry no delta, and those are ignored.
        if (delta != null) {
            // The whole delta tree, from the workspace root down, is passed to visit to look for
            // this editor's file.
            try {
            	// Iterate over the affected resources while searching for a match 
            	// with the current editor input.
                delta.accept(this);
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Close editor.
     * 
     * @param save Save modifications when <code>true</code>.
     */
    private void closeEditor (boolean save) {
        // Display.getDefault is used because resource change notifications may arrive outside the
        // UI thread.
        final Display display = Display.getDefault();
        
        // Asynchronously close the editor
        Runnable runner = null;
        
        // The two runnables differ only in the save flag passed to closeEditor.
        if (save) {
            runner = new Runnable() {
                public void run() {
                    getSite().getPage().closeEditor(SystemBuilderEditor.this, true);
                }
            };
        } else {
            runner = new Runnable() {
                public void run() {
                    getSite().getPage().closeEditor(SystemBuilderEditor.this, false);
                }
            };
        }
        
        // asyncExec runs the close later on the UI thread, after the current resource change
        // notification has returned.
        display.asyncExec(runner);
    }

    
    /**
     * Update this actions array with new selection, location and image name information 
     * 
     * @param selected
     * @param actions
     */
    public static void updateActions(TreeItem[] selected, IEditorAction[] actions) {
    	// 	Selected items from both ImagesView and FsView have the items TreeEntry
        // (IBuilderItem would not work in FsView since folders are not IBuilderitems)
            
        // parent
        TreeItem parent = selected[0].getParentItem();        
        // Climbs to the top-level tree item; when the top-level item is an image, the image and
        // its default location apply even for a deeply selected item.
        if (parent!= null) {            
            while (parent.getParentItem() != null) {
                parent = parent.getParentItem();
            }
        } else {
            // A selected top-level item is its own root; callers make sure selected is non-empty
            // before calling.
            parent = selected[0];
        }
              
        // set defaults
        String imageName = ""; //$NON-NLS-1$
        // These defaults remain when the data matches none of the cases below.
        String imageLocation = "/proc/boot"; //$NON-NLS-1$
        
        // root/top-level node
        Object o = parent.getData();
        // In the images view the top-level data is an IBuilderImage, so the image settings win
        // over the selected child's own location.
        if (o instanceof  IBuilderImage) {
            IBuilderImage image = (IBuilderImage)o;
            imageName = image.getName();
            imageLocation = image.getDefaultFileLocation ();
                
        } else {
            // might be in fsView 
            o = selected[0].getData();
            // Reached when the top-level item is not an image, as in the filesystem view: the
            // entry's full path becomes the location and the image's toString becomes the name.
            if (o instanceof FilesystemViewTreeProvider.FsTreeEntry) {
                FilesystemViewTreeProvider.FsTreeEntry entry = (FilesystemViewTreeProvider.FsTreeEntry) o;
                imageLocation = entry.fullPath();
                imageName = entry.getImage().toString();
                
            } else if (o instanceof IBuilderItem) {
                // in ImagesView, has IBuilderItem as data
                IBuilderItem item = (IBuilderItem) o;
                // For a directory item, the name is appended to the target location: "/usr" with
                // "lib" gives "/usr/lib", and "/" with "lib" gives "/lib".
                imageLocation = item.getTargetLocation();
                
                if (item.getType().equals("directory")) { //$NON-NLS-1$
                    if (imageLocation.endsWith("/") == false) { //$NON-NLS-1$
                        imageLocation = imageLocation + "/"; //$NON-NLS-1$
                    }
                    imageLocation = imageLocation + item.getName();
                }
                imageName = item.getImage();
            }            
        }
        
        // Update all 
        for (int i = 0; i < actions.length; ++i) {
        	// Every action gets the same location, name and raw selection, so any of them can act
        	// on the current context.
        	actions[i].setImageLocation(imageLocation);
            actions[i].setImageName(imageName);
            actions[i].setCurrentSelection(selected);
        }        
    }
    
    /**
     * Prefers the viewer that fired; if its selection is empty, the images tree selection is used,
     * and if both are empty the actions stay unchanged.
     */
    protected void updateActions(TreeViewer viewer) {
        
        // Detect selection source and update actions array with new image & location
        TreeItem[] selected = ((Tree) viewer.getControl()).getSelection();
        if (selected.length <= 0) {
            selected = ((Tree) images.getControl()).getSelection();
            if (selected.length <=0 ) {
                return;
            }
        }
        updateActions (selected, actions);
    }
    
    // ISelectionChangedListener
    public void selectionChanged(SelectionChangedEvent event) {
        
        // Only the images tree and the filesystem trees register this listener, so the source is
        // always a TreeViewer.
        TreeViewer viewer = (TreeViewer)event.getSelectionProvider();
        // When a filesystem tree fires, the images tree is the slave and receives the mirrored
        // selection.
        TreeViewer slave = images;
                
        // Handle slave synchronization
        if (viewer == images) {
            slave = null;
            
            // Check image selection
            IStructuredSelection selection = (IStructuredSelection)event.getSelection();
            // Only the first selected element decides which image's filesystem tree is shown.
            Object o = selection.getFirstElement();
            // Stays null for an empty selection or an element of another type, which empties the
            // filesystem pane.
            String selectedImageName = null;
            
            // Scenario 1. Top-level node selected
            if (o instanceof IBuilderImage) {
                
                // in ImageView, has IBuilderImage as data
            	selectedImageName = ((IBuilderImage)o).getName();
                
            // Scenario 2. ItemType (folder) node selected
            } else if (o instanceof ImageViewTreeProvider.ItemType) {
                // in ImageView, has ItemType as data
                selectedImageName = ((ImageViewTreeProvider.ItemType)o).getImageName();
                
            // Scenario 3. Image/base item selected 
            } else if (o instanceof BaseItem) {
                // in ImageView, has BaseItem as data
            	selectedImageName = ((BaseItem)o).getImage();
            }
              
            // Check File System Viewer/Tree
            slave = (TreeViewer)mFileSystems.get(selectedImageName);
            // A missing tree is created under the filesystem group with the whole model, takes the
            // image name as input, gets its own menu manager and is cached.
            if (slave == null && selectedImageName != null) {
            	// Create corresponding Fs tree 
                slave = createTreeViewer (fileSystem,new FilesystemViewTreeProvider (model));
                // cache it
                mFileSystems.put (selectedImageName, slave);
                slave.setInput (selectedImageName);
                slave.setData ("menuManager", new TreeMenuManager (slave, this));
            } 
            
            // When there is no tree, the stack shows nothing; on the other branch a tree is shown,
            // refreshed and laid out only when the image differs from the last one seen.
            if (slave == null) {
                // clear topControl instead of top's Control 
                fsLayout.topControl = null;
                
            } else if (selectedImageName.equals(currentImageName) == false) {
                // Reselecting within the same image keeps the current pane as it is; this also
                // relies on selectedImageName being non-null whenever slave is.
                fsLayout.topControl = slave.getControl();                
                fileSystem.layout();
                slave.refresh();
            }
            
            // Update last seen current image
            currentImageName = selectedImageName;
        }
        
        // Sync selection in slave to match selection in primary
        if (slave != null && viewer != null) {
            // Removing the listener stops the mirrored selection from calling back here and
            // bouncing between the two viewers; adding it back also registers a newly created
            // filesystem tree for the first time.
            slave.removeSelectionChangedListener (this);
            ISelection selection = event.getSelection();
            slave.setSelection (selection, true);
            slave.addSelectionChangedListener (this);
        }
        
        // Update toolbar actions for this selection occurrence
        if (viewer != null) {
            // The actions are updated whichever tree fired.
            updateActions (viewer);
        }
    }
    
    public void keyPressed(KeyEvent e) {
    	Widget source = e.widget;
        // DEL is handled from the images tree or from the filesystem tree shown on top, but in
        // both cases the images tree selection is what gets deleted.
        if (e.character == SWT.DEL && (  source == images.getControl() || source == fsLayout.topControl)) {
            Item selected[] = ((Tree) images.getControl()).getSelection();
            boolean enableDelete = true;
            // Images with a boot script cannot be deleted
            for( int i=0; i<selected.length; i++ ) {
                // Any selected IfsImage with a non-empty boot script blocks the delete for the
                // whole selection.
                Object data = selected[i].getData();
                if( data instanceof IfsImage ) {
                    IfsImage image = (IfsImage)data;               
                    if( !image.getBootScript().equals("")) enableDelete = false; //$NON-NLS-1$                     
                } 
            }                
            if( enableDelete ) {
                // A fresh DeleteAction is made for each key press and works on the images viewer's
                // selection.
                DeleteAction deleteAction = new DeleteAction(); 
                deleteAction.setViewer (images);                     
                deleteAction.run();         
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    
    /**
     * Called from init and from visit; super.setInput must run first because getProject reads the
     * input it stores.
     */
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        setPartName("QNX System Builder - " + getProject().getName());//$NON-NLS-1$        
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {
        // remove us as a listener (an editor refused by its licence check has no model)
        if (model != null)
            model.removeListener(this);
        // Removed on every dispose, matching the registration at the end of init.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        
        // When the editor closes with unsaved edits, the model is told to refresh; a clean model
        // is left as it is.
        if (isDirty()) {
            // There are unsaved changes, so the model is refreshed.
            model.refresh();
        }

        // Invoke super method
        super.dispose();
    }
}
