/*
 * Opens a trace log file in an Eclipse editor, loads it into an event provider under a progress
 * dialog and shows it in a container of split pane stacks. The workbench calls init first, which
 * builds a context menu manager whose contents are rebuilt each time the menu opens. It then calls
 * createPartControl, which checks the license, loads the trace, checks the stored initial state
 * against the trace's cycle range, registers key actions and builds the container. Menu building,
 * marker navigation and focus reach the trace through the active stack's pane info. On dispose the
 * active pane's view settings are written back to the file's properties before the container and
 * provider are released.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ActionsManager;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.SaveAsAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPresets;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesAction;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * One editor instance holds one trace file. splitedContainer, ctrl and menu stay null when the
 * license check fails, the input is not a file, loading fails or the container cannot be built.
 */
public class SystemProfilerEditor extends EditorPart implements IGotoMarker{
	
	/**
	 * Null whenever creation stops early. setMenu, createView, splitView and zoom use it directly,
	 * so they only have an effect after createPartControl has succeeded.
	 */
	SplitedPanesContainer 				splitedContainer 	= null;
	ITraceEventProvider					eventProvider 		= null;
	/**
	 * The workspace file behind the input. It keys the properties lookups in the context menu, in
	 * validateResourceInitialState and in dispose.
	 */
	IFile 								eventFile 			= null;
	Composite							ctrl 				= null;
	
	/**
	 * menuMgr is created in init and lives for the whole editor. menu is the SWT widget built from
	 * it in setMenu, and the same widget is handed to the container.
	 */
	MenuManager							menuMgr 			= null;
	MenuManager							submenuMgr 			= null;
	Menu								menu 				= null;
	
	public SystemProfilerEditor(){
	}
	
	/**
	 * The steps run in a fixed order. The trace must be loaded before its initial state can be
	 * checked against its cycle range, and the key actions, composite and container are created
	 * only once a provider exists.
	 */
	public void createPartControl(Composite parent){
		// Without a valid license only a placeholder block is shown and nothing is loaded, so
		// every field set below stays null.
		if ( !QNXLicenseCheck.isValid(parent.getShell()) ) {
			QNXLicenseCheck.createNoLicensingBlock(parent);
			return;
		}

		initEventProvider();
		validateResourceInitialState();
		
		// Stops here when the input is not a file or loading failed or was cancelled. The part
		// then has no controls of its own.
		if ( eventProvider == null )
            return;

        createActions();
		ctrl = new Composite(parent, SWT.NO_BACKGROUND);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A horizontal FillLayout sizes each child of ctrl to fill the area, placing the children
		// side by side.
		FillLayout layout = new FillLayout();
		layout.type = SWT.HORIZONTAL;
		ctrl.setLayout(layout);
		try{
			// Each of these failures is only printed and leaves the container null, so no menu is
			// set up below.
			splitedContainer = new SplitedPanesContainer(ctrl, eventProvider, eventFile);
			//set as a selection provider
			getEditorSite().setSelectionProvider(splitedContainer);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// setMenu needs both ctrl and the container, so it runs only after the container was
		// built.
		if ( splitedContainer != null )
			setMenu();
	}
	
	/**
	 * Focuses the active stack of whichever profiler editor the workbench reports as active, found
	 * through the static getActiveEditor rather than through this instance's container. Nothing
	 * happens when there is no such editor or stack.
	 */
	public void setFocus(){
		if (getActiveEditor()!=null && getActiveEditor().getActiveStack()!=null)
			getActiveEditor().getActiveStack().setFocus(true);
	}

    public boolean isSaveAsAllowed() {
        return true;
    }

    public void doSaveAs() {
    	ITimelineEditor timelineEditor;
    	// getAdapter returns the cached timeline adapter that wraps this editor. The SaveAsAction
    	// is built from that adapter and its current trace filter, then run at once.
    	timelineEditor = (ITimelineEditor) getAdapter(getTimelineEditorClass());

        if (timelineEditor != null) {
            SaveAsAction saveAsAction = new SaveAsAction(timelineEditor,
                    timelineEditor.getTraceFilter());
            saveAsAction.run();
        }
    }

    /**
     * The editor never reports unsaved changes and doSave does nothing, so Save As is the only way
     * to save.
     */
    public boolean isDirty() {
        return false;
    }

    public void doSave(IProgressMonitor monitor) {
    }

	/**
	 * Handles two marker types; any other type is ignored. Cycle attributes are stored as hex
	 * strings, so "3e8" parses to 1000. A CoreException from reading the marker is only printed.
	 */
	public void gotoMarker(IMarker marker) {
		// Starts at zero and is replaced by the parsed cycle. It is unboxed for the comparisons
		// below.
		Long 							traceEventCycle = new Long(0);
		try {
			if (marker.isSubtypeOf("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers")) {
				long starttime = Long.parseLong((String)marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"), 16);
				long endtime = Long.parseLong((String)marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"), 16);
				// A range marker with distinct ends sets the accessor to that span. When both ends
				// are equal, for example both 1000, the accessor just moves to that cycle.
				if ( starttime != endtime )
					getActiveStack().getPaneInfo().getEventAccessor().setCycles(starttime, endtime);
				else
					getActiveStack().getPaneInfo().getEventAccessor().gotoCycle(starttime);
			}
			else if (marker.isSubtypeOf("com.alrarix.tools.ide.SystemProfiler.ui.tracesearch")) {
				traceEventCycle = Long.parseLong((String)marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle"), 16);
				// The accessor moves only when the event lies outside the pane's range with its
				// start excluded. For a pane showing 1000 to 2000, events at 1000 or 2500 trigger
				// gotoCycle while 1500 does not. The selection is then set to the single event
				// cycle either way.
				if (traceEventCycle <= getActiveStack().getPaneInfo().getStartCycle() || traceEventCycle > getActiveStack().getPaneInfo().getEndCycle()) 
					getActiveStack().getPaneInfo().getEventAccessor().gotoCycle(traceEventCycle);
				getActiveStack().getPaneInfo().getTimeRangeSelection().setSelection(traceEventCycle, traceEventCycle);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the site and input and creates the context menu manager before any control exists.
	 * setMenu later turns this manager into a widget, so init must run before createPartControl,
	 * which is the order the workbench uses.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.setInput(input);
		super.setSite(site);
		setTitle(input.getName());
		
		menuMgr = new MenuManager();
		// Because remove-all-when-shown is set, the listener rebuilds the whole menu each time it
		// opens, so the entries follow the active stack's current preset.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				IMenuManager	manager;
				// Contributions made through registerContextMenu are placed in this additions
				// group.
				mgr.add(new GroupMarker("additions")); //$NON-NLS-1$
				IExtensionPoint extensionPoint = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("Presets"); //$NON-NLS-1$
				IConfigurationElement elements [] = extensionPoint.getConfigurationElements();
				// Preset entries appear only when more than one preset is registered. The active
				// stack's current preset is shown checked and disabled so it cannot be picked
				// again.
				if ( elements.length > 1 ) {
					for ( int cnt = 0; cnt < elements.length; cnt++ ) {
						// Each entry is nested under the submenus named by its menuPath attribute.
						// A missing attribute places it at the top level.
						manager = createMenuPath(mgr, elements[cnt].getAttribute("menuPath")); //$NON-NLS-1$
						Action action = null;
						action = new PresetsAction(elements[cnt].getAttribute("name")); //$NON-NLS-1$
						if ( getActiveEditor().getActiveStack().getPaneInfo().getPresets().getName().equals(elements[cnt].getAttribute("name"))) { //$NON-NLS-1$
							action.setChecked(true);
							action.setEnabled(false);
						}
						manager.add(action);
					}
				}
				
				extensionPoint = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("PropertiesUI"); //$NON-NLS-1$
				elements = extensionPoint.getConfigurationElements();
				// A properties UI entry is shown only if properties with its propertiesId exist
				// for this trace file. A CoreException in the lookup just leaves the entry out.
				if ( elements.length > 0 ) {
					for ( int cnt = 0; cnt < elements.length; cnt++ ) {
						SystemProfilerProperties propertiesInterface = null;
						
						try{
							propertiesInterface = (SystemProfilerProperties) SystemProfilerProperties.getProperties(elements[cnt].getAttribute("propertiesId"), eventFile); //$NON-NLS-1$
						}catch(CoreException e){
						}

						if ( propertiesInterface != null ) {
							manager = createMenuPath(mgr, elements[cnt].getAttribute("menuPath")); //$NON-NLS-1$
							// Elements named interface get a PropertiesUIAction built from the
							// element itself. Other elements name their own action class, which is
							// instantiated, given the entry name and the properties, then added.
							// If instantiation fails, only that entry is skipped.
							if ( elements[cnt].getName().equals("interface") ) { //$NON-NLS-1$
								Action action = new PropertiesUIAction(elements[cnt].getAttribute("name"), elements[cnt], propertiesInterface); //$NON-NLS-1$
								manager.add(action);
							} else {
								Action action;
								try {
									action = (SystemProfilerPropertiesAction) elements[cnt].createExecutableExtension("class"); //$NON-NLS-1$
									((SystemProfilerPropertiesAction)action).init(elements[cnt].getAttribute("name"), propertiesInterface); //$NON-NLS-1$
									manager.add(action);
								} catch (CoreException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				// The container adds its entries last. The menu widget exists only when the
				// container was built, so the container is non-null here.
				splitedContainer.fillMenu(mgr);
			}
		});

		getSite().registerContextMenu(menuMgr,null);
	}
	
	/**
	 * Walks a slash-separated path such as "Display/Presets" one segment at a time. It descends
	 * into an existing submenu whose text equals the segment, or creates one whose text and id are
	 * the segment. A null or empty path returns the given manager unchanged. For example, on a
	 * menu whose first item has id "additions", a separator is appended, "Display" is inserted
	 * before that item, and "Presets" is then added inside "Display".
	 */
	public static IMenuManager createMenuPath(IMenuManager menuMgr,String menuPath){
		if (menuPath==null)
			return menuMgr;
			
		IMenuManager	ret = menuMgr;
		Path 			path = new Path(menuPath);
		boolean 		found = false;
		IMenuManager	my_menu = null;

		for (int cnt = 0; cnt < path.segmentCount(); cnt++ ) {
			IContributionItem[] menus = ret.getItems();
			for (int i = 0; i < menus.length; i++){
				// Only MenuManager items are matched, by their menu text, so an action with the
				// same label is never reused as a submenu.
				if (menus[i] instanceof MenuManager && ((MenuManager)menus[i]).getMenuText().equals(path.segment(cnt))){
					ret = (MenuManager)menus[i];
					found = true;
					break;
				}
			}

			if ( !found ) {
				// A separator is added whenever the current level already has items, before the
				// new submenu is placed.
				if ( menus.length > 0 ) {
					ret.add(new Separator());
				}
				my_menu = new MenuManager(path.segment(cnt), path.segment(cnt));
				// The new submenu goes before the first existing item when that item has an id,
				// and at the end otherwise. An empty level always gets it appended.
				if ( menus != null && menus.length > 0 && menus[0].getId() != null ) {
					ret.insertBefore(menus[0].getId(), my_menu);
				} else {
					ret.add(my_menu);
				}
				ret = my_menu;
			}
			// found is reset so that each segment starts its own search.
			found = false;
		}
		return ret;
	}
		
	/**
	 * Loads the trace of a file input through the core plug-in's provider manager inside a forked,
	 * cancelable progress dialog. For any other input, both eventFile and eventProvider stay null.
	 * After cancellation or any failure eventProvider is null, which createPartControl checks.
	 */
	protected void initEventProvider(){
		if(!(getEditorInput() instanceof IFileEditorInput))
			return;
		
		eventFile = ((IFileEditorInput)getEditorInput()).getFile();
		// the parsing of the trace log file may take a while, so we run it with a progress dialog
		final String 	errmsg[]              = new String[1];
		
		try {
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						TraceEventProviderManager manager = SystemProfilerCorePlugin.getDefault().getTraceEventProviderManager();
						// The dialog's monitor is passed to the provider manager. Any exception
						// here clears the provider and shows its message.
						eventProvider = manager.getTraceEventProvider(eventFile, monitor);
					} catch (Exception e) {
						errmsg[0] = e.getMessage();
						eventProvider = null;
						MessageDialog.openError(getSite().getShell(), "SystemProfilerLogFileError", errmsg[0]);
					}
				}
			};
			// run(true, true, op) forks the work off the UI thread and offers a cancel button.
			new ProgressMonitorDialog(getSite().getShell()).run(true, true, op);
		} catch (InterruptedException e) {
			// An InterruptedException from the dialog is treated as cancellation: it clears the
			// provider and shows no message.
			eventProvider = null;
		} catch (Exception e) {
			// For other failures the message comes from the runnable if it set one, then from the
			// exception itself, then from a fixed fallback text.
			if (errmsg[0] == null) {
				errmsg[0] = e.getMessage();
				if (errmsg[0] == null) errmsg[0] = "Mystery parse error"; //$NON-NLS-1$
			}
			MessageDialog.openError(getSite().getShell(), "SystemProfilerLogFileError", errmsg[0]);
			eventProvider = null;
		}
	}
	
	/**
	 * Builds the SWT menu from menuMgr on ctrl and gives the same menu to the container. It needs
	 * init to have created menuMgr and createPartControl to have created ctrl and the container.
	 */
	public void setMenu(){
		this.menu = menuMgr.createContextMenu(this.ctrl);
		this.ctrl.setMenu(menu);
		this.splitedContainer.setMenu(this.menu);
		
		menu.addMenuListener(new MenuListener(){
			public void menuHidden(MenuEvent e) {
				// Clearing the manager when the menu hides drops the entries built for that
				// showing. The next showing rebuilds them through the listener set in init.
				menuMgr.removeAll();
			}
			public void menuShown(MenuEvent e) {
			}
		});
	}
	
	public void createView(String view){
		try{
			// Asks the container to create the named view, then registers the container again as
			// the site's selection provider. Class-loading and extension failures are only
			// printed.
			this.splitedContainer.createView(view);
			getSite().setSelectionProvider(this.splitedContainer);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the current View in two
	 * @param view The new paned view
	 */
	public void splitView(String view){
		// Class-loading and extension failures from the split are printed and otherwise ignored.
		try{
			this.splitedContainer.splitView(view);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Zoom into every view
	 */
	public void zoom(float zoom_value){
		// zoom_value is forwarded unchanged. The call needs a built container.
		this.splitedContainer.zoom(zoom_value);
	}
	
	/**
	 * Returns null when no container was built. dispose uses this to decide whether there is any
	 * state to save.
	 */
	public StackedPanesContainer getActiveStack(){
		if (splitedContainer!=null)
			return this.splitedContainer.getActiveStack();
		return null;
	}
	
	public SplitedPanesContainer getSplitedContainer(){
		return this.splitedContainer;
	}
	
	/**
	 * Checks each link from the UI plug-in through the workbench, active window and active page
	 * for null. The page's active editor is returned only when it is a profiler editor; in every
	 * other case, including another kind of editor being active, the result is null.
	 */
	public static SystemProfilerEditor getActiveEditor(){
		IEditorPart	part = null;
		if(SystemProfilerUIPlugin.getDefault()!=null && SystemProfilerUIPlugin.getDefault().getWorkbench()!=null && 
    			SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow()!=null &&
    			SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()!=null &&
    			(part = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()) instanceof SystemProfilerEditor ){
			if (part instanceof SystemProfilerEditor){
				return (SystemProfilerEditor)part;
			}
		} 
		return null;
	}

	/**
	 * Each adapter is created on the first request and reused for the life of this editor.
	 * getAdapter is synchronized, so concurrent first requests build only one instance.
	 */
	ITimelineEditor fCachedTimelineEditor = null;
	IPropertySheetPage fCachedPropertySheetPage = null;
	/**
	 * These Class objects are filled lazily by the matching static getters below and are shared by
	 * every editor instance.
	 */
	static Class timelineEditorClass, propertySheetPageClass,
             zoomInActionClass,
			 zoomOutActionClass,
			 togglePaneTypeActionClass,
			 labelToggleActionClass,
			 ipcToggleActionClass,
			 collapseAllActionClass,
			 expandAllActionClass,
			 bookmarkActionClass,
			 splitDisplayActionClass,
			 closeStackActionClass,
			 toggleLockActionClass,
			 toggleAllLocksActionClass,
			 scrollUpActionClass,
			 scrollDownActionClass,
			 scrollRightActionClass,
			 scrollLeftActionClass,
			 scrollPageUpActionClass,
			 scrollPageDownActionClass,
			 scrollPageRightActionClass,
			 scrollPageLeftActionClass,
			 scrollTopActionClass,
			 scrollBottomActionClass,
			 scrollHomeActionClass,
			 scrollEndActionClass;

	public synchronized Object getAdapter(Class adapter) {
        // The timeline test uses isAssignableFrom, so it matches a request for ITimelineEditor or
        // any of its supertypes. The property sheet test below needs exactly the
        // IPropertySheetPage class. All other requests go to EditorPart.
        if (adapter.isAssignableFrom(getTimelineEditorClass())) {
        	if (fCachedTimelineEditor == null) {
        		fCachedTimelineEditor = new SystemProfilerITimelineEditorAdapter(this);
        	}
            return fCachedTimelineEditor;
        } else if ( adapter.equals(getPropertySheetPageClass()) ) {
			if (fCachedPropertySheetPage == null) {
				fCachedPropertySheetPage = new SystemProfilerPropertySheetPage(this);
			}
			return fCachedPropertySheetPage;
		}
        
        return super.getAdapter(adapter);
	}

	/**
	 * Scans the core plug-in's EventAccessor extensions in registry order. A null name takes the
	 * first extension; otherwise the first whose name attribute matches is used. A new accessor is
	 * created on every call, and null is returned when there are no extensions or no match.
	 */
	public static AbstractEventAccessor getEventAccessor(String name) throws CoreException {
		AbstractEventAccessor eventAcessor = null;
		IExtensionPoint extensionPoint = SystemProfilerCorePlugin.getDefault().getDescriptor().getExtensionPoint("EventAccessor"); //$NON-NLS-1$
		IConfigurationElement elements[] = extensionPoint.getConfigurationElements();
		for ( int cnt = 0; cnt < elements.length; cnt++ ) {
			if ( name == null ) {
				eventAcessor = (AbstractEventAccessor)elements[cnt].createExecutableExtension("class"); //$NON-NLS-1$
				break;
			} else if ( name.equals(elements[cnt].getAttribute("name")) ) { //$NON-NLS-1$
				eventAcessor = (AbstractEventAccessor)elements[cnt].createExecutableExtension("class"); //$NON-NLS-1$
				break;
			}
		}
		return eventAcessor;
	}

	/**
	 * Uses the same lookup as getEventAccessor over the UI plug-in's Presets extensions. A null
	 * name gives the first registered preset class and a name gives the first match. The result is
	 * a fresh instance, or null when nothing is found.
	 */
	public static SystemProfilerPresets getPresets(String name) throws CoreException {
		SystemProfilerPresets presets = null;
		IExtensionPoint extensionPoint = SystemProfilerUIPlugin.getDefault().getDescriptor().getExtensionPoint("Presets"); //$NON-NLS-1$
		IConfigurationElement elements[] = extensionPoint.getConfigurationElements();
		for ( int cnt = 0; cnt < elements.length; cnt++ ) {
			if ( name == null ) {
				presets = (SystemProfilerPresets)elements[cnt].createExecutableExtension("class"); //$NON-NLS-1$
				break;
			} else if ( name.equals(elements[cnt].getAttribute("name")) ) { //$NON-NLS-1$
				presets = (SystemProfilerPresets)elements[cnt].createExecutableExtension("class"); //$NON-NLS-1$
				break;
			}
		}
		return presets;
	}
	
	public void dispose(){
		// The active stack is still read after super.dispose. The state saves below must therefore
		// stay ahead of the container and provider disposal at the end, whose objects they read.
		super.dispose();
		SystemProfilerProperties initialState;
		// No active stack exists when no container was created (e.g. the load failed or was
		// cancelled), so there is no state to save then.
		if ( getActiveStack() != null ) {
			try {
				// Eight view settings of the active pane are stored under fixed keys in the file's
				// initial-state properties and then saved. Any failure in the lookup or the save
				// is swallowed, so it does not stop the editor from closing.
				initialState = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", eventFile); //$NON-NLS-1$
				initialState.setPropertyData("Presets name", getActiveStack().getPaneInfo().getPresets().getName()); //$NON-NLS-1$
				initialState.setPropertyData("Pane Name", getActiveStack().getPaneInfo().getPaneName()); //$NON-NLS-1$
				initialState.setPropertyData("IPC Visible", getActiveStack().getPaneInfo().isIPCVisible()); //$NON-NLS-1$
				initialState.setPropertyData("Event Labels Visible", getActiveStack().getPaneInfo().isEventLabelVisible()); //$NON-NLS-1$
				initialState.setPropertyData("Accessor Start", getActiveStack().getPaneInfo().getEventAccessor().getStartCycle()); //$NON-NLS-1$
				initialState.setPropertyData("Accessor End", getActiveStack().getPaneInfo().getEventAccessor().getEndCycle()); //$NON-NLS-1$
				initialState.setPropertyData("Selection Start", getActiveStack().getPaneInfo().getTimeRangeSelection().getStartCycle()); //$NON-NLS-1$
				initialState.setPropertyData("Selection End", getActiveStack().getPaneInfo().getTimeRangeSelection().getEndCycle()); //$NON-NLS-1$
				initialState.save(true);
			} catch (NoSuchElementException e) {
			} catch (CoreException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} catch (ParserConfigurationException e) {
			} catch (FactoryConfigurationError e) {
			}
		
			try {
				// Element states are saved separately, to the pane's resource. They are still
				// written when the properties save above has failed.
				getActiveStack().getPaneInfo().getElementsStates().save(getActiveStack().getPaneInfo().getResource(), true);
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} catch (ParserConfigurationException e) {
			} catch (FactoryConfigurationError e) {
			}
		}
		
		// Both are null when the license check, loading or container creation stopped early, hence
		// the checks.
		if ( splitedContainer != null )
			splitedContainer.dispose();
		if ( eventProvider != null )
			eventProvider.dispose();
	}
	
	/**
	 * Reads the file's stored initial state and passes it, with the trace's start and end cycles,
	 * to ResourceInitialState.validate. If the properties lookup throws a CoreException,
	 * validation is skipped.
	 */
	private void validateResourceInitialState() {
		SystemProfilerProperties initialState;
		
		// nothing to validate against when the trace could not be loaded
		if ( eventProvider == null )
			return;
		
		try {
			initialState = SystemProfilerProperties.getProperties( "com.alrarix.tools.ide.SystemProfiler.ui.properties.ResourceInitialState", eventFile );
		} catch (CoreException e) {
			return;
		}
		
		ResourceInitialState.validate( initialState, eventProvider.getStartCycle(), eventProvider.getEndCycle() );
	}

	/**
	 * Registers twenty-four actions with the site's key binding service. Each is obtained from
	 * ActionsManager using an action class and a command id. When the site has no such service,
	 * none are registered.
	 */
	private void createActions() {
		IKeyBindingService keyManager = getEditorSite().getKeyBindingService();
		
		if ( keyManager == null )
			return;

		// Each class comes from a lazy getter below. If a class cannot be loaded, the getter
		// throws NoClassDefFoundError, which propagates out of createPartControl.
		keyManager.registerAction( ActionsManager.getAction( getZoomInActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ZoomIn" ));
		keyManager.registerAction( ActionsManager.getAction( getZoomOutActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ZoomOut" ));
		keyManager.registerAction( ActionsManager.getAction( getTogglePaneTypeActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleDisplay" ));
		keyManager.registerAction( ActionsManager.getAction( getLabelToggleActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleLabel" ));
		keyManager.registerAction( ActionsManager.getAction( getIpcToggleActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleIPC" ));
		keyManager.registerAction( ActionsManager.getAction( getCollapseAllActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.CollapseAll" ));
		keyManager.registerAction( ActionsManager.getAction( getExpandAllActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ExpandAll" ));
		keyManager.registerAction( ActionsManager.getAction( getBookmarkActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.Bookmark" ));
		keyManager.registerAction( ActionsManager.getAction( getSplitDisplayActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.SplitDisplay" ));
		keyManager.registerAction( ActionsManager.getAction( getCloseStackActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.CloseDisplay" ));
		keyManager.registerAction( ActionsManager.getAction( getToggleLockActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleLock" ));
		keyManager.registerAction( ActionsManager.getAction( getToggleAllLocksActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ToggleAllLocks" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollUpActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollUp" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollDownActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollDown" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollRightActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollRight" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollLeftActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollLeft" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollPageUpActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageUp" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollPageDownActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageDown" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollPageRightActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageRight" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollPageLeftActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollPageLeft" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollTopActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollTop" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollBottomActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollBottom" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollHomeActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollHome" ));
		keyManager.registerAction( ActionsManager.getAction( getScrollEndActionClass(), "com.alrarix.tools.ide.SystemProfiler.ui.action.ScrollEnd" ));
	}

	/**
	 * Each getter below loads its class by name on first use and caches it in its static field. A
	 * ClassNotFoundException is rethrown as NoClassDefFoundError, an Error, so callers need no
	 * checked-exception handling.
	 */
	protected static Class getTimelineEditorClass() {
		if (timelineEditorClass==null)
			try{
				timelineEditorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return timelineEditorClass;
	}

	/**
	 * Used by getAdapter, which compares the requested class with this one by equality.
	 */
	protected static Class getPropertySheetPageClass() {
		if (propertySheetPageClass==null)
			try{
				propertySheetPageClass = Class.forName("org.eclipse.ui.views.properties.IPropertySheetPage");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return propertySheetPageClass;
	}

	/**
	 * From here on, each getter supplies the class for one command registered in createActions.
	 */
	protected static Class getZoomInActionClass() {
		if (zoomInActionClass==null)
			try{
				zoomInActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ZoomInAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return zoomInActionClass;
	}

	protected static Class getZoomOutActionClass() {
		if (zoomOutActionClass==null)
			try{
				zoomOutActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ZoomOutAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return zoomOutActionClass;
	}

	protected static Class getTogglePaneTypeActionClass() {
		if (togglePaneTypeActionClass==null)
			try{
				togglePaneTypeActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.TogglePaneTypeAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return togglePaneTypeActionClass;
	}

	protected static Class getLabelToggleActionClass() {
		if (labelToggleActionClass==null)
			try{
				labelToggleActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.LabelToggleAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return labelToggleActionClass;
	}

	protected static Class getIpcToggleActionClass() {
		if (ipcToggleActionClass==null)
			try{
				ipcToggleActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.IPCToggleAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return ipcToggleActionClass;
	}

	protected static Class getCollapseAllActionClass() {
		if (collapseAllActionClass==null)
			try{
				collapseAllActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ColapseAllAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return collapseAllActionClass;
	}

	protected static Class getExpandAllActionClass() {
		if (expandAllActionClass==null)
			try{
				expandAllActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ExpandAllAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return expandAllActionClass;
	}

	protected static Class getBookmarkActionClass() {
		if (bookmarkActionClass==null)
			try{
				bookmarkActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.BookmarkAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return bookmarkActionClass;
	}

	protected static Class getSplitDisplayActionClass() {
		if (splitDisplayActionClass==null)
			try{
				splitDisplayActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.SplitDisplayAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return splitDisplayActionClass;
	}

	/**
	 * Unlike the toolbar actions, this class is loaded from the StackedPanesContainer package.
	 */
	protected static Class getCloseStackActionClass() {
		if (closeStackActionClass==null)
			try{
				closeStackActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.CloseStackAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return closeStackActionClass;
	}

	protected static Class getToggleLockActionClass() {
		if (toggleLockActionClass==null)
			try{
				toggleLockActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ToggleLockAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return toggleLockActionClass;
	}

	protected static Class getToggleAllLocksActionClass() {
		if (toggleAllLocksActionClass==null)
			try{
				toggleAllLocksActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ToggleAllLocksAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return toggleAllLocksActionClass;
	}

	/**
	 * The scroll getters from here to the end back the scroll commands registered in
	 * createActions.
	 */
	protected static Class getScrollUpActionClass() {
		if (scrollUpActionClass==null)
			try{
				scrollUpActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollUpAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollUpActionClass;
	}

	protected static Class getScrollDownActionClass() {
		if (scrollDownActionClass==null)
			try{
				scrollDownActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollDownAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollDownActionClass;
	}

	protected static Class getScrollRightActionClass() {
		if (scrollRightActionClass==null)
			try{
				scrollRightActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollRightAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollRightActionClass;
	}

	protected static Class getScrollLeftActionClass() {
		if (scrollLeftActionClass==null)
			try{
				scrollLeftActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollLeftAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollLeftActionClass;
	}

	protected static Class getScrollPageUpActionClass() {
		if (scrollPageUpActionClass==null)
			try{
				scrollPageUpActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageUpAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollPageUpActionClass;
	}

	protected static Class getScrollPageDownActionClass() {
		if (scrollPageDownActionClass==null)
			try{
				scrollPageDownActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageDownAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollPageDownActionClass;
	}

	protected static Class getScrollPageRightActionClass() {
		if (scrollPageRightActionClass==null)
			try{
				scrollPageRightActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageRightAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollPageRightActionClass;
	}

	protected static Class getScrollPageLeftActionClass() {
		if (scrollPageLeftActionClass==null)
			try{
				scrollPageLeftActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollPageLeftAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollPageLeftActionClass;
	}

	protected static Class getScrollTopActionClass() {
		if (scrollTopActionClass==null)
			try{
				scrollTopActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollTopAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollTopActionClass;
	}

	protected static Class getScrollBottomActionClass() {
		if (scrollBottomActionClass==null)
			try{
				scrollBottomActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollBottomAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollBottomActionClass;
	}

	protected static Class getScrollHomeActionClass() {
		if (scrollHomeActionClass==null)
			try{
				scrollHomeActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollHomeAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollHomeActionClass;
	}

	/**
	 * The last action class registered in createActions, used for the ScrollEnd command.
	 */
	protected static Class getScrollEndActionClass() {
		if (scrollEndActionClass==null)
			try{
				scrollEndActionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ScrollEndAction");
			}catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		return scrollEndActionClass;
	}
}
