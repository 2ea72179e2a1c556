/*
 * Lets the user pick a build configuration for one project: a platform and a variant from two
 * read-only combos, plus an optional source file from a tree. Combo and tree selections both go
 * through setNewConfiguration. It builds a BuildConfig of ("*", platform, variant, file) and
 * notifies registered listeners when that differs from the current one. Combo changes also reset
 * the tree input. The root adapter's getChildren then lazily recomputes srcFiles, the workspace
 * files of the configuration's sources, and getResourceChildren builds every tree level from
 * srcFiles alone.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.QdeBuildInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.WorkbenchAdapter;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class MPConfigurator extends Composite implements SelectionListener, ISelectionChangedListener, IMakeConfigChangeProvider {
    protected static final String[] srcExtensions = new String [] {"c", "cpp", "C", "cc", "asm", "s"};
    /**
     * These localized labels are what the combos display; setNewConfiguration and
     * changeConfiguration map them to and from "*", "g" and "r".
     */
    private static final String all = Messages.getString("MPConfigurator.All");
    private static final String variantDebug = Messages.getString("MPConfigurator.Debug");
    private static final String variantRelease = Messages.getString("MPConfigurator.Release"); 
    private Combo cmbVariants;
    private Combo cmbPlatforms;   
    protected TreeViewer treeOutline;
    protected IProject thisProject;
    private IMakeInfo thisMkInfo;
    private List<IMakeConfigChangeListener> listeners = new ArrayList<IMakeConfigChangeListener>();
    /**
     * These three fields are read by the root element's deferred fetch, which
     * DeferredTreeContentManager runs in a background job, while the UI thread writes them.
     */
    private volatile BuildConfig currentConfiguration;
    /**
     * onChangeConfig sets this flag and the root's getChildren clears it, so srcFiles is
     * recomputed only once per configuration change.
     */
    private volatile boolean needUpdate = true;
    /**
     * Starts empty so getResourceChildren yields no children until the first fetch has resolved
     * the sources.
     */
    private volatile IFile [] srcFiles;     
    private DeferredTreeContentManager manager;
    private LocalDeferredWorkBenchAdapter rootElement;
    
    public MPConfigurator(Composite parent, int nStyle, IProject project, IMakeInfo mkInfo) {
        super(parent, nStyle);
        this.thisProject = project;
        this.thisMkInfo = mkInfo;
        srcFiles = new IFile [0];
        // A default BuildConfig keeps the equals check in setNewConfiguration away from a null
        // value.
        currentConfiguration = new BuildConfig(); 
        setLayout(new GridLayout());
        Group pane = ControlFactory.createGroup(this, "", 1);
        pane.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
        pane.setLayout(new GridLayout(2, false));
        Label lblPlatform = ControlFactory.createLabel(pane, Messages.getString("MPConfigurator.Platform"));
        ((GridData)lblPlatform.getLayoutData()).grabExcessHorizontalSpace = false;
        cmbPlatforms = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
        cmbPlatforms.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbPlatforms.addSelectionListener(this);
        
        Label lblConfig = ControlFactory.createLabel(pane, Messages.getString("MPConfigurator.Variant"));
        ((GridData)lblConfig.getLayoutData()).grabExcessHorizontalSpace = false;        
        cmbVariants = new Combo(pane, SWT.DROP_DOWN | SWT.READ_ONLY);
        cmbVariants.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cmbVariants.addSelectionListener(this);
        
        fillCmbPlatforms();
        
        ControlFactory.insertSpace(pane, 2, 10);
       
        treeOutline = new TreeViewer (pane, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd = new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        treeOutline.getControl().setLayoutData(gd);
        treeOutline.setUseHashlookup(true);
        treeOutline.addSelectionChangedListener(this);
        treeOutline.setLabelProvider(new WorkbenchLabelProvider());
        // The root wraps the project. Its constructor reads treeOutline's label provider, so this
        // must come after setLabelProvider.
        rootElement = new LocalDeferredWorkBenchAdapter(thisProject) {
            
            public synchronized Object[] getChildren(Object object) {
                // Snapshot currentConfiguration once so a concurrent combo change can't mix two
                // configurations into one source list.
                if(needUpdate) {
                    needUpdate = false;
                    BuildConfig config = currentConfiguration;
                    // The build info is narrowed to no CPUs when the platform is "*" (or the
                    // config is null), and otherwise to exactly the config's CPU.
                    IQdeBuildInfo buildInfo = new QdeBuildInfo(QdeCorePlugin.getDefault().getBuildInfo(thisProject)) {
                        protected Collection<String> getCPUs(BuildConfig config) {
                            final Set<String> result;
                            if (config == null || "*".equals(config.getPlatform())) {
                                result = Collections.emptySet();
                            } else {
                                result = Collections.singleton(config.getCPU());
                            }
                            return result;
                        }
                    };
                    String [] sources = buildInfo.getSources(config);
                    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                    List<IFile> resolvedSources = new ArrayList<IFile>(sources.length);
                    for(int i = 0; i < sources.length; i++) {        
                        // One file-system location can map to several workspace files. The loop
                        // keeps the one in this project, or else the last one found. Sources that
                        // have no workspace file are dropped.
                        IFile [] files = root.findFilesForLocationURI(new File(sources[i]).toURI());
                        IFile toAdd = null;                
                        for(IFile file : files) {                            
                            toAdd = file;                 
                            if(file.getProject() == thisProject) {
                                break;
                            }
                        }                
                        if(toAdd != null) {            
                            resolvedSources.add(toAdd);           
                        }     
                    }
                    // Publishing the finished array in a single volatile write means readers never
                    // see a partly filled list.
                    srcFiles = resolvedSources.toArray(new IFile [resolvedSources.size()]);  
                }
                return getResourceChildren(thisProject);
            }            
        };
        
        treeOutline.setContentProvider(new WorkbenchContentProvider() {
            // Resource changes are ignored once the tree control is disposed or when they don't
            // touch this project. A workspace-root delta is passed on only if it contains a member
            // at the project's path.
            protected void processDelta(IResourceDelta delta) {                
                Control ctrl = treeOutline.getControl();
			    if (ctrl == null || ctrl.isDisposed()) {
			        return;
			    }

			    IResource resource = delta.getResource();
			    if (resource == null) {
			        return;
			    }
			    IProject project = resource.getProject();
			    if (resource.getType() == IResource.ROOT) {
			        if (delta.findMember(thisProject.getFullPath()) == null) {
			            return;
			        }
			    } else if (project == null || !project.equals(thisProject)) {
			        return;
			    }
			    super.processDelta(delta); 
            }

            // The manager answers first. For the deferred root it returns a pending placeholder
            // and schedules fetchDeferredChildren; for other elements it gives null and the code
            // falls through. The root is unwrapped to the project so both paths use
            // getResourceChildren.
            public Object[] getChildren(Object element) {
                if (manager != null) {
                    Object[] children = manager.getChildren(element);
                    if (children != null) {
                        return children;
                    }
                }
                
                if(element == rootElement) {
                    element = rootElement.getElement();
                }
                if(element instanceof IResource) {
                    return getResourceChildren((IResource)element); 
                }                
                return super.getChildren(element);
            }
            
            public Object[] getElements(Object inputElement) {        
                return new Object[] {rootElement};
            }
            
            // Every element except the root itself reports the root as its parent, whatever its
            // real folder is.
            public Object getParent(Object element) {
                if(element instanceof IResource && ((IResource)element).getType() == IResource.PROJECT) { 
                    return rootElement;
                }
                if(rootElement == element) {
                    return null;
                }        
                return rootElement;
            }
            
            // Files are leaves, while the root and every other resource claim to have children
            // without computing them. An empty folder or project therefore still shows an
            // expander.
            public boolean hasChildren(Object element) {
                if(element instanceof IFile) {
                    return false;
                }
                if(element == rootElement) {
                    return true;
                }
                if(element instanceof IResource) {                    
                    return true;
                }
                return false;
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                // Each setInput, including the one in onChangeConfig, binds a fresh manager to the
                // viewer.
                manager = new DeferredTreeContentManager((AbstractTreeViewer)viewer);
                super.inputChanged(viewer, oldInput, newInput);
            }
            
            
        });        
        // Categories sort the root first, then projects, folders and other resources, and
        // non-resources last. Within a category the default sorter orders by label.
        treeOutline.setSorter(new ViewerSorter() {
             public int category(Object element) {
                 if(element == rootElement) {
                     return 0;
                 }
                 if(element instanceof IResource) {
                     if(((IResource)element).getType() == IResource.PROJECT) {
                         return 1;
                     }
                     if(((IResource)element).getType() == IResource.FOLDER) {
                         return 2;
                     }
                     return 3;
                 }
                 return 4;
             }
        }); 
        treeOutline.setInput(currentConfiguration);        
        
        onChangeConfig();        
        treeOutline.addSelectionChangedListener(this);   
        
        // Selecting the root fires selectionChanged. That runs setNewConfiguration(false), which
        // enables the sibling tabs for the project and reports the starting configuration.
        treeOutline.setSelection(new StructuredSelection(rootElement));
    }

    /**
     * Rebuilds the platform list with "All" at index 0 and keeps the previous choice by name. For
     * example, with platforms {x86, arm} and arm previously chosen, arm is reselected at index 2.
     * With one platform or none, only "All" is listed. The variants are then refilled for the
     * selected platform, or for "*".
     */
    private void fillCmbPlatforms() {        
        String [] platforms = thisMkInfo.getAllPlatforms();
        String selPlatform = "";
        if(cmbPlatforms.getItemCount() > 0) {
            selPlatform = cmbPlatforms.getItem(cmbPlatforms.getSelectionIndex());
        }
        cmbPlatforms.removeAll();
        cmbPlatforms.add(all);
        int selectIndex = 0;
        if (platforms.length > 1){
	        for(int i = 0; i < platforms.length; i++) {
	            cmbPlatforms.add(platforms[i]);
	            if(platforms[i].equals(selPlatform)) {
	                selectIndex = i + 1;
	            }
	        }
        }        
        cmbPlatforms.select(selectIndex);
        fillVariants(selectIndex == 0 ? "*" : cmbPlatforms.getItem(selectIndex));
    }
    
    /**
     * Refills the variants for a platform. "*" keeps only the configs whose variant exists for
     * every platform; a concrete platform takes its own configs. A CoreException leaves configs
     * null.
     */
    private void fillVariants(String platform) {        
        BuildConfig [] configs = null;        
        cmbVariants.removeAll();
        cmbVariants.add(all);           
        if ("*".equals(platform)){            
            try {                
                List<BuildConfig> lConfigs = new ArrayList<BuildConfig>(Arrays.asList(thisMkInfo.getBuildConfigs()));
                String [] platforms = thisMkInfo.getAllPlatforms();                
                for(Iterator<BuildConfig> i = lConfigs.iterator(); i.hasNext(); ) {
                    String variant = i.next().getVariant();                    
                    for(String plt : platforms) {                        
                       // A null result from configExists means this variant is missing for plt, so
                       // the config is dropped for "All platforms".
                       if(thisMkInfo.configExists("*", plt, variant) == null) {
                           i.remove();
                           break;
                       }
                    }
                }
                configs = lConfigs.toArray(new BuildConfig [lConfigs.size()]);                    
            } catch(CoreException e) {
                e.printStackTrace();                
            }
        } else {                        
            try {
                configs = thisMkInfo.getBuildConfigs("*", platform, "*");                
            } catch(CoreException e) {
                e.printStackTrace();
            }
        }
        // On a CoreException only "All" remains and is selected.
        if (configs == null){
            cmbVariants.select(0);
            return;
        }
        // Order kept: "All" at 0, Debug at 1, Release right after Debug (or at 1 if there is no
        // Debug), and other variants alphabetically after those. For example, variants r, g and o
        // give [All, Release], then [All, Debug, Release], then o appended at 3. A variant seen in
        // several configs is added once.
        for(int i=0;i<configs.length;i++) {
            int nPos = -1;          
            String variant = configs[i].getVariant();
            if ("g".equals(variant)){
                variant = variantDebug;
                nPos = 1;
            } else if ("r".equals(variant)){
                variant = variantRelease;
                nPos = cmbVariants.indexOf(variantDebug) == 1 ? 2 : 1;                     
            }
            if (cmbVariants.indexOf(variant) < 0){
                if (nPos < 0){                    
                    for(nPos = 1; nPos < cmbVariants.getItemCount(); nPos++){
                        String v = cmbVariants.getItem(nPos);
                        if (!v.equals(variantDebug) && !v.equals(variantRelease) &&
                            (v.compareTo(variant) > 0)){
                            break;
                        }
                    }
                }
                cmbVariants.add(variant, nPos);
            }
        }
        // If exactly one variant came in, it is removed, leaving "All" as the only entry.
        if (cmbVariants.getItemCount() == 2){
            cmbVariants.remove(1);          
        }
        cmbVariants.select(0);
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {        
    }

    /**
     * A platform change refills the variants, which resets them to "All". Any combo change then
     * recomputes the configuration and reloads the file tree.
     */
    public void widgetSelected(SelectionEvent e) {
        if(e.getSource() == cmbPlatforms) {
            int nSelection = cmbPlatforms.getSelectionIndex();
            if(nSelection > 0) {
                fillVariants(cmbPlatforms.getItem(nSelection));
            }
            else if (nSelection == 0) {
                fillVariants("*");
            }            
        }
        setNewConfiguration(true);       
    }

    /**
     * Tree selection updates the configuration without resetting the tree input, so the tree keeps
     * its state.
     */
    public void selectionChanged(SelectionChangedEvent event) {        
       setNewConfiguration(false);
    }

    /**
     * Drives the combos from cfg. indexOf starts at 1 so "All" never matches a platform name.
     * Variants are refilled only when the platform selection actually changed, so a matching
     * variant choice survives. A variant with no combo entry leaves the combo as it is. Selecting
     * the root at the end triggers setNewConfiguration.
     */
    public void changeConfiguration (BuildConfig cfg){
        String platform = cfg.getPlatform();
        cfg.getFile();
        int nIndex = 0;
        if (!platform.equals("*")){
            nIndex = cmbPlatforms.indexOf(platform, 1);
        }
        int nPrevious = cmbPlatforms.getSelectionIndex();
        cmbPlatforms.select(nIndex);
        int nSelection = cmbPlatforms.getSelectionIndex();
        if (nSelection != nPrevious) {
            fillVariants(nSelection > 0 ? cmbPlatforms.getItem(nSelection) : "*");
        }
        String variant = cfg.getVariant();
        if (variant.equals("g")){
            variant = variantDebug;
        } else if (variant.equals("r")){
            variant = variantRelease;
        } else if (variant.equals("*")){
            variant = all;            
        }
        nIndex = cmbVariants.indexOf(variant);
        if (nIndex >= 0){
            cmbVariants.select(nIndex);
        }
        treeOutline.setSelection(new StructuredSelection(rootElement));
    }
    
    /**
     * A selected file contributes its name without the last extension, so "main.cpp" becomes
     * "main". A name like ".project" has its dot at index 0 and is kept whole. A folder selection
     * disables the sibling tabs and leaves the file as "*". Listeners hear only about
     * configurations that differ by equals.
     */
    protected void setNewConfiguration(boolean updateFilesTree) {
        String file = "*";
        String variant = "*";
        String platform = "*";       
        if (treeOutline != null && treeOutline.getSelection() != null){
            Object resource = ((IStructuredSelection)treeOutline.getSelection()).getFirstElement();
            if(resource == rootElement) {
                resource = rootElement.getElement();
            }
            if (resource != null){
                if (resource instanceof IFile){
                    enableTabs(true);
                    file = ((IResource)resource).getName();     
                    int nPos = file.lastIndexOf('.');
                    if (nPos > 0){
                        file = file.substring(0,nPos);
                    }
                }
                else if (resource == thisProject){
                    enableTabs(true);                    
                }
                else {                    
                    enableTabs(false);                    
                }
            }
        }        
        if (cmbPlatforms != null){
            int nSelection = cmbPlatforms.getSelectionIndex();
            if(nSelection > 0) {
                platform = cmbPlatforms.getItem(nSelection);
            }
            // Labels are mapped back: Debug to "g", Release to "r", "All" to "*"; any other
            // variant text passes through unchanged.
            variant = cmbVariants.getText();
            if (variantDebug.equals(variant)){
                variant = "g";
            }
            else if (variantRelease.equals(variant)){
                variant = "r";
            }
            if (all.equals(variant)){
                variant = "*";
            }
        }       
        BuildConfig newConfiguration = new BuildConfig("*", platform, variant, file);        
        if (!currentConfiguration.equals(newConfiguration)){
            currentConfiguration = newConfiguration;
            fireConfigChanged(currentConfiguration);
        }
        if (updateFilesTree){
            onChangeConfig();
        }
    }
            
    /**
     * needUpdate must be set before setInput, so the fetch triggered by the new input recomputes
     * srcFiles.
     */
    private void onChangeConfig() {
        needUpdate = true;   
        treeOutline.setInput(currentConfiguration);
    }
    
//  IMakeConfigChangeProvider    
    public void addConfigChangedListener(IMakeConfigChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Only the first equal entry is removed, so a listener added twice stays registered once.
     */
    public void removeConfigChangeListener(IMakeConfigChangeListener listener) {
        for(Iterator<IMakeConfigChangeListener> i = listeners.iterator(); i.hasNext(); ) {
            if(i.next().equals(listener)) {
                i.remove();
                break;
            }
        }
    }

    public void fireConfigChanged(BuildConfig newKey) {
        for(IMakeConfigChangeListener listener : listeners) {
            listener.configChanged(newKey);
        }
    }
    
    /**
     * While hidden the composite reports a zero size, so the parent layout gives it no space.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        if(!getVisible()) {
            return new Point(0, 0); 
        }
        return super.computeSize(wHint, hHint, changed);
    }     
    
    /**
     * Re-reads the platforms and restores the previous variant by its label when the same platform
     * is still selected. If the variant vanished or the platform changed, the configuration is
     * rebuilt from what the combos now show, without reloading the tree.
     */
    public void refresh() {
        String selectedPlatform = cmbPlatforms.getItem(cmbPlatforms.getSelectionIndex());
        String selectedVariant = cmbVariants.getItem(cmbVariants.getSelectionIndex());
        fillCmbPlatforms();
        if (selectedPlatform.equals(cmbPlatforms.getItem(cmbPlatforms.getSelectionIndex()))){
            int nIndex = cmbVariants.indexOf(selectedVariant);
            if (nIndex >= 0){
                cmbVariants.select(nIndex);
            }
            else {
                setNewConfiguration(false);
            }
        }
        else {
            setNewConfiguration(false);
        }
    }
   
    /*
     * Enable or disable all tabs except this
     */
    private void enableTabs(boolean enable) {
        // Precondition: the parent must be a SashForm, otherwise the cast throws.
        Control [] parts = ((SashForm)getParent()).getChildren();
        for(Control control : parts) {
            if(control != this) {
                control.setEnabled(enable);
            }            
        }
    }

    /**
     * Builds the direct children of element from srcFiles only. The HashSet merges duplicates such
     * as a folder reached through several files. For example, with element /P (1 segment), /P/b.c
     * (2 segments) is added as a file, while /P/src/a.c (3 segments) adds the folder /P/src.
     */
    protected Object[] getResourceChildren(IResource element) {        
        IPath parentPath = element.getFullPath();
        Collection<IResource> children = new HashSet<IResource>();
        int nParentSegments = parentPath.segmentCount();       
        for(IFile file : srcFiles) {
            // At project level, files that live in other projects contribute their project node
            // instead of a path under this one.
            if(element == thisProject && file.getProject() != thisProject) {
                children.add(file.getProject());
            } else {
                IPath path = file.getFullPath();         
                int nChildSegments = path.segmentCount();
                if (parentPath.isPrefixOf(path)){                
                    // Equal segment counts with a prefix match mean the file path is the element's
                    // own path.
                    if (nChildSegments == nParentSegments){
                        children.add(file);
                    }        
                    else if (nChildSegments - 1 == nParentSegments){
                        children.add(file);
                    }
                    else {
                        children.add(((IContainer)element).getFolder(new Path(path.segment(nParentSegments))));
                    }
                }
            }
        }
        return children.toArray();        
    }
    
    /**
     * Wraps an element, here the project, as a deferred tree node. The icon and label are captured
     * once at construction from the tree's label provider.
     */
    public class LocalDeferredWorkBenchAdapter extends WorkbenchAdapter implements IDeferredWorkbenchAdapter {
        private final Object element;
        ImageDescriptor id;  
        String lbl;
   
        public LocalDeferredWorkBenchAdapter(Object element) {
            this.element = element;
            if(element instanceof IResource) {
                WorkbenchLabelProvider labelProvider = (WorkbenchLabelProvider) treeOutline.getLabelProvider();                
                this.id = ImageDescriptor.createFromImage(labelProvider.getImage(element));
                this.lbl = labelProvider.getText(element);
            }
        }
        
        /**
         * Called from the manager's background job. Children come from getChildren, which the root
         * overrides to recompute the sources, and they are discarded if the job was canceled.
         */
        public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
            Object [] children = getChildren(object);    
            if(monitor.isCanceled()){ 
                return;
            }
            collector.add(children, monitor);
            collector.done();
        }

        /**
         * A null rule means the fetch job takes no scheduling rule.
         */
        public ISchedulingRule getRule(Object object) {  
            return null;
        }

        public boolean isContainer() {
            return true;
        }
        
        public ImageDescriptor getImageDescriptor(Object object) {
           return id; 
        }
        
        public String getLabel(Object o) {            
            return lbl;
        }

        public Object getParent(Object o) {            
            return null;
        }
        
        public Object getElement() {
            return element;
        }
    }

}
