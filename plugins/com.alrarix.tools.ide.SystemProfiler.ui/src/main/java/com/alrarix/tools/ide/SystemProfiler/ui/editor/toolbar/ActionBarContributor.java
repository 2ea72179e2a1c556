/*
 * Builds the profiler editor's menu, toolbar and global Find handler, and keeps the Find, IPC
 * toggle and label toggle actions enabled only when the active pane can use them. setActiveEditor
 * moves this contributor's split-pane listener from the previous editor's container to the new
 * one. It does so right away when the UI model exists, or later through a model-available
 * callback. Each registration fires splitedPanesChanged, which reads the active pane info and the
 * trace event UI manager for its event provider to decide enablement. The three action fields are
 * the same instances placed on the toolbar and in the Find handler, so enablement set here shows
 * everywhere, and dispose detaches the listener.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManagerRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SplitStackAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SwitchPaneAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.MenuUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.PropertiesUIAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.ISplitedPanesListener;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesAction;
import com.alrarix.tools.ide.SystemProfiler.ui.search.FindAction;
import com.alrarix.tools.utils.collect.Iterables2;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

public class ActionBarContributor extends EditorActionBarContributor implements ISplitedPanesListener {

    /**
     * One instance each is shared by the toolbar, the global Find handler and the enablement logic
     * in splitedPanesChanged; replacing a field would leave the contributed item stale.
     */
    FindAction                      fFindAction       = new FindAction("Find");
    IPCToggleAction                 ipcToggleAction   = new IPCToggleAction();
    ToggleLabelAction               toggleLabelAction = new ToggleLabelAction();
 
    /** editor which current actions is working with */
    protected SystemProfilerEditor  editor            = null;

	@Override
	public void setActiveEditor(IEditorPart targetEditor) {
		super.setActiveEditor(targetEditor);

		// skip if same editor
		if (targetEditor != null && targetEditor == editor) {
			// Returning early stops the listener from being added twice to the same container; a
			// null target never matches, so it always falls through and clears editor.
			return;
		}

        // The previous editor is detached before the field is overwritten; on first activation
        // editor is still null here.
        final SystemProfilerEditorUIModel lOldModel =    SystemProfilerEditorUIModel.getUIModel(editor);
        if (lOldModel != null && lOldModel.getSplitedPanesContainer() != null) {
			lOldModel.getSplitedPanesContainer().removeListener(this);
		}

		// Clearing first means that a target which is not a SystemProfilerEditor leaves no stale
		// editor for splitedPanesChanged to read.
		editor = null;
		if (targetEditor instanceof SystemProfilerEditor) {
			editor = (SystemProfilerEditor) targetEditor;
			// The Find action is told about the activation only for profiler editors.
			fFindAction.partActivated(targetEditor);
		}

		// The listener handles a model that becomes available later; when a model is returned now,
		// it is wired up just below.
		SystemProfilerEditorUIModel lNewModel = SystemProfilerEditorUIModel.getUIModel(targetEditor,
		        new SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener() {

		            @Override
		            public void modelAvailable(final IWorkbenchPart anEditor, final SystemProfilerEditorUIModel aModel) {
		                // verify the editor is stil active
		                try {
		                    // The callback can arrive after the user has moved to another part, so
		                    // the listener is attached only if anEditor is still the active part;
		                    // any exception while walking site, window, page and part drops the
		                    // registration silently.
		                    final IWorkbenchPart lActiveEditor = anEditor
		                            .getSite().getWorkbenchWindow()
		                            .getActivePage().getActivePart();
		                    if (!lActiveEditor.equals(anEditor)) {
		                        return;
		                    }
		                } catch (Exception ex) {
		                    // something bad happen ??? 
		                    return;
		                }

		                SplitedPanesContainer lContainer = aModel.getSplitedPanesContainer();
		                if (lContainer != null) {
		                    lContainer.addListener(ActionBarContributor.this);
		                    // Right after attaching, an event with value 3 and no payload forces
		                    // an immediate enablement refresh, the same as the synchronous path
		                    // does.
		                    splitedPanesChanged(new SplitedPanesEvent(3, null));
		                }           
		            }

		        });
		// This is the synchronous path, for a model that already exists when the editor is
		// activated.
		if (lNewModel != null && lNewModel.getSplitedPanesContainer() != null) {
		    lNewModel.getSplitedPanesContainer().addListener(this);
			splitedPanesChanged(new SplitedPanesEvent(3, null));
		}
	}

    
 
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.ISplitedPanesListener#splitedPanesChanged(com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent)
     */
	@Override
	public void splitedPanesChanged(final SplitedPanesEvent e) {
	    
	    // Enablement is recomputed from the tracked editor's active pane info, not from the event,
	    // so every event leads to the same evaluation.
	    SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel.getUIModel(editor); 
	    PaneInfo lPaneInfo = (lModel == null)?null:lModel.getActivePaneInfo();
	    
	    // Without pane info or an event provider there is nothing to search or toggle, so all
	    // three actions are disabled.
	    if (lPaneInfo == null || lPaneInfo.getEventProvider() == null) {
	        fFindAction.setEnabled(false);
	        ipcToggleAction.setEnabled(false);
	        toggleLabelAction.setEnabled(false);
	        return;
	    }
	    // The manager looked up for the pane's event provider is captured by the predicates below.
	    final ITraceEventUIManager lTmpManager =  ITraceEventUIManagerRegistry.INSTANCE.getManager(lPaneInfo.getEventProvider());
	    
		// Find needs only an event provider, whatever pane is current.
		fFindAction.setEnabled(true);
           
			ISystemProfilerPane lPane = lPaneInfo.getCurrentPane();
			// When the current pane is null, the IPC and label toggles keep the enabled state left
			// by the previous evaluation.
			if (lPane != null) {
			    
			  //only show if 1 or more filters are supported for a given manager
                boolean isFilterSupported = Iterables2.exists(IPCToggleAction.getActions(), 
                        new Predicate<String>() {
                            @Override public boolean apply(String t) {
                                return lTmpManager.isActionSupported(t);
                            }
                        });   
                
                //only show if 1 or more label actions are supported for a given manager
                boolean isToggleLabelActionSupported = Iterables2.exists(ToggleLabelAction.getActions(), 
                        new Predicate<String>() {
                            @Override public boolean apply(String t) {
                                return lTmpManager.isActionSupported(t);
                            }
                        });   
                
                // Each toggle needs two things: the pane must report support for a capability
                // value (32 for IPC, 64 for labels), and the manager check over that action's
                // choice names must pass. For example, a pane supporting 32 whose manager supports
                // neither "All" nor "Selection" leaves the IPC toggle disabled.
                ipcToggleAction.setEnabled(lPane.isSupported(32) && isFilterSupported);
                toggleLabelAction.setEnabled(lPane.isSupported(64) && isToggleLabelActionSupported);
			} 
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
     */
	@Override
	public void contributeToMenu(IMenuManager menu) {
		super.contributeToMenu(menu);
		// The top-level menu is inserted before the parent's "window" entry.
		MenuManager spMainMenu = new MenuManager("System Profiler", "com.alrarix.tools.ide.SystemProfiler.ui.systemprofiler");
		menu.insertBefore("window", spMainMenu);
		// Group markers bracket the built-in items, giving extensions a fixed order:
		// additions-start, the properties items, the Display submenu, then additions and
		// additions-end.
		spMainMenu.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.additions-start"));
        addPropertiesMenuItems(spMainMenu);
        addDisplayItemsToMenu(spMainMenu);
		spMainMenu.add(new GroupMarker("additions"));
		spMainMenu.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.additions-end"));
		
		IActionBars actionBars = getActionBars();
		// Registering fFindAction as the global FIND handler makes the workbench's standard Find
		// command run it while this contributor's editor is active.
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), fFindAction);
		
	}
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
     */
    @Override
    public void contributeToToolBar(IToolBarManager tbm) {
    	super.contributeToToolBar(tbm);
    	
    	// The toolbar order is: extension group markers, Find, a separator, then the IPC and label
    	// toggles.
    	tbm.add(new GroupMarker("additions-start"));
        tbm.add(new GroupMarker("additions-end"));
        tbm.add(fFindAction);
        tbm.add(new Separator());
        tbm.add(ipcToggleAction);
        tbm.add(toggleLabelAction);
    }
	
    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToStatusLine(org.eclipse.jface.action.IStatusLineManager)
     */
    @Override
    public void contributeToStatusLine(IStatusLineManager statusLineManager) {
        super.contributeToStatusLine(statusLineManager);
    }
    
	@Override
	public void dispose() {
		// Only the current editor needs detaching here, because earlier editors were detached in
		// setActiveEditor.
		if (editor != null) { 
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(editor); 
			if(model != null && model.getSplitedPanesContainer() != null){            
				model.getSplitedPanesContainer().removeListener(this);
			}
			editor = null;
		}

		super.dispose();
	}

    protected void addDisplayItemsToMenu(IMenuManager menuManager){
        IMenuManager lDisplayMenu = new MenuManager("Display", "com.alrarix.tools.ide.SystemProfiler.ui.display");
        lDisplayMenu.add(new GroupMarker("additions-start"));
        // New SwitchPaneAction and SplitStackAction instances are made each time the menu is
        // built.
        lDisplayMenu.add(new SwitchPaneAction());
        lDisplayMenu.add(new SplitStackAction());
        lDisplayMenu.add(new GroupMarker("additions"));
        lDisplayMenu.add(new GroupMarker("additions-end"));
        menuManager.add(lDisplayMenu);
    }

   
    
    /** Adds the properties menu items in the editors UI menu.*/
    protected void addPropertiesMenuItems(IMenuManager menuManager){
        
        IExtensionRegistry lExtensionRegistry = Platform.getExtensionRegistry();
        // Every contribution to the PropertiesUI extension point becomes one menu action.
        IExtensionPoint ep = lExtensionRegistry.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.ui.PropertiesUI");
        IConfigurationElement[] lConfig = ep.getConfigurationElements();

        // With no contributions, nothing is added to the menu.
        if(lConfig.length <= 0){
            return;
        }

        for(int i=0;i<lConfig.length;i++){
            // An element whose propertiesId resolves to no properties object is skipped.
            SystemProfilerProperties lSysProperties = SystemProfilerProperties.getProperties(lConfig[i].getAttribute("propertiesId"));
            if (lSysProperties == null) {
                continue;
            }
            
            // The target menu is found under menuManager from the element's menuPath attribute,
            // which is passed as both path arguments.
            IMenuManager lMenu = MenuUtil.findMenuUsingPath(menuManager,
                    lConfig[i].getAttribute("menuPath"),
                    lConfig[i].getAttribute("menuPath"),
                    true);
            IAction lAction = null;
            // An element named "interface" gets a generic PropertiesUIAction built from the
            // element itself; any other element instantiates its "class" attribute as a
            // SystemProfilerPropertiesAction and initialises it with the name and properties.
            if(lConfig[i].getName().equals("interface")){
                lAction = new PropertiesUIAction(lConfig[i].getAttribute("name"), lConfig[i], lSysProperties);
            }else{
                try{
                    lAction = (SystemProfilerPropertiesAction)lConfig[i].createExecutableExtension("class");
                    ((SystemProfilerPropertiesAction)lAction).init(lConfig[i].getAttribute("name"),lSysProperties);
                }catch(Exception e){
                    // A failure in creation, the cast or init is logged, and only that element is
                    // skipped, so the remaining contributions are still added.
                    SystemProfilerCorePlugin.log(e);
                    lAction = null;
                    continue;
                }
            }
            lMenu.add(lAction);
        }
    }
}
