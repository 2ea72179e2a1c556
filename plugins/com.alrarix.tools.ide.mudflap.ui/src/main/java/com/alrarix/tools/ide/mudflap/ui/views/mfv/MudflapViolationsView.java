/*
 * Shows Mudflap violations from a log in a sortable, multi-column tree inside an Eclipse view, and
 * keeps the tree in step with a MudflapUpdator that feeds the model. Opening a log goes through
 * these steps: it optionally builds an address resolver from a binary, replaces and terminates any
 * earlier updator, makes the updator's model root the viewer input, and records the session in the
 * history drop-down. Model change events schedule tree refreshes on the display thread. Scroll
 * lock suspends or resumes the updator, and preference changes update columns, backtrace hiding or
 * the duplicate limit. createPartControl must run before any openLog, because opening a log uses
 * the viewer, the label and the history action that it creates.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapEvent;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapListener;
import com.alrarix.tools.ide.mudflap.core.model.ISourceLocation;
import com.alrarix.tools.ide.mudflap.core.parser.MudflapUpdator;
import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;
import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.ide.mudflap.ui.IColumnDescriptor;
import com.alrarix.tools.ide.mudflap.ui.actions.DropDownAction;
import com.alrarix.tools.ide.mudflap.ui.actions.OpenPreferencesAction;
import com.alrarix.tools.ide.mudflap.ui.importWizards.ImportWizardAction;
import com.alrarix.tools.ide.mudflap.ui.preferences.MudflapViewPreferencePage;
import com.alrarix.tools.utils.ui.controls.SearchControl;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.editors.EditorUtility;
import com.alrarix.tools.utils.ui.editors.StorageEditorInput;
import com.alrarix.tools.utils.ui.editors.StorageFile;
import com.alrarix.tools.utils.ui.views.TableComparator;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupParticipant;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class MudflapViolationsView extends ViewPart {

	public static final String ID = "com.alrarix.tools.ide.mudflap.ui.views.MudflapViolationsView";

	private TreeViewer viewer;
	private Action doubleClickAction;

	private Action actionFindText;

	private Action actionRefresh;

	private Action actionScrollLock;

	private SearchControl searchControl;

	/**
	 * True while the updator runs freely; false means scroll lock is on. The Scroll Lock checkbox
	 * always shows the inverse of this flag.
	 */
	private boolean autoUpdated = true;
	private Action actionOpenLog;
	private OpenPreferencesAction actionOpenPreferences;
	/**
	 * Null until the first log is opened. Each openLog terminates the previous instance and
	 * replaces it, and dispose terminates the last one.
	 */
	private MudflapUpdator updator;

	private TableComparator comparator;

	protected HeaderListener headerListener = new HeaderListener();

	/**
	 * Taken from the most recently opened session and passed to openInEditor on each double click;
	 * it may be null.
	 */
	private ISourceLookupDirector sourceLocator;
	private Label fileSelector;
	/**
	 * Holds the sessions opened so far; its item names fill the Open drop-down, and a chosen name
	 * is looked up here again.
	 */
	private SessionHistory history;
	private DropDownAction actionOpenFromHistory;
	

	public MudflapViolationsView() {
		history = new SessionHistory(); 
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		
		// The path label stays hidden until updateFilePathCombo shows the first opened log path.
		fileSelector = new Label(parent, SWT.NONE);
		fileSelector.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		fileSelector.setVisible(false);
		
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		viewer.setContentProvider(new MudflapViolationContentProvider(this));
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The search bar stays hidden until the Find action makes it visible.
		searchControl = new SearchControl(parent, new SearchRunnable(viewer));		
		searchControl.setVisible(false);
		ColumnViewerToolTipSupport.enableFor(viewer);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		Collection<TableComparator.ISortableColumn> cols = makeColumns();
		comparator = new TableComparator(cols);
		// Sets the starting direction of the top sort priority; updateDirectionIndicator treats
		// any value other than 1 as a downward sort.
		comparator.setTopPriorityDirection(0);
		viewer.setComparator(comparator);		
		// makeActions must come before contributeToActionBars, which adds the action fields to the
		// bars and would otherwise add nulls.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();
		// Runs last because it reads back the columns from makeColumns and the content provider
		// set above.
		updateFromPreferences();
	}

	@Override
	public void init(final IViewSite site) throws PartInitException {
		super.init(site);
		// The listener is registered here and removed in dispose, so preference changes reach the
		// view only while it lives.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener );
	}

	@Override
	public void dispose() {
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener );
		// The updator is null when no log was ever opened; a failing terminate is logged so that
		// disposal still completes.
		if (updator != null) {
			try {
				updator.terminate();
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
		}
		super.dispose();
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator());
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionOpenLog);
		manager.add(actionFindText);
		manager.add(actionOpenPreferences);
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionOpenFromHistory);
		manager.add(actionScrollLock);
		manager.add(actionRefresh);
		manager.add(new Separator());
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is cleared before each display and refilled by fillContextMenu, so
		// contributions never pile up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MudflapViolationsView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins add entries at the "additions" separator.
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void makeActions() {
		actionScrollLock = new Action("Scroll Lock", IAction.AS_CHECK_BOX) {
			public void run() {
				scrollLock();
			}
		};
		actionScrollLock.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/lock_co.gif"));
		actionScrollLock.setChecked(!autoUpdated);
		actionRefresh = new Action("Refresh") {
			public void run() {
				refreshAction(true);
			}

		};
		actionRefresh.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/refresh_tab.gif"));
		actionFindText = new Action("Find...") {
			public void run() {
				searchControl.setVisible(true);
			}
		};
		// Binding to the find/replace command and to the global FIND handler makes both route to
		// this action while the view is active.
		actionFindText.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler(actionFindText.getActionDefinitionId(), new ActionHandler(actionFindText));		
		IActionBars actionBars= getViewSite().getActionBars();	
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(),
				actionFindText);		

		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				// With an empty selection, getFirstElement gives null. openInEditor then finds no
				// ISourceLocation and throws NoSourceLocationException, which ends in the error
				// dialog below.
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				try {
					openInEditor(obj, sourceLocator);
				} catch (PartInitException e) {
					openError("Cannot open file", e);
				} catch (EditorUtility.NoSourceLocationException e) {
					openError("Cannot open file", e);
				} catch (EditorUtility.CannotLocateResourceException e) {
					openError("Cannot open file", e);
				}
			}
		};
		actionOpenLog = new Action("Open Mudflap Log...") {
			public void run() {
				openLog();
			}
		};
		actionOpenPreferences = new OpenPreferencesAction(getSite().getShell(), MudflapViewPreferencePage.class.getName());
		// A menu item looks up the session by its displayed name; a plain click on the button runs
		// the import wizard instead.
		actionOpenFromHistory = new DropDownAction("Open...") {

			@Override
			protected void runMenuAction(String name) {
				// A name missing from history gives null here, and openLog(session) returns early
				// on null.
				MudflapSessionInfo session = history.getSession(name);
				openLog(session);
			}

			@Override
			public void run() {
				openLog();
			}
			
		};
		actionOpenFromHistory.setImageDescriptor(UtilsUIPlugin
				.getImageDescriptor("icons/clcl16/import.gif"));
		
	}

	/**
	 * Resolves a tree element to a source file and opens it at its line. The first choice is a
	 * workspace IFile from the source lookup director. The next is an existing file on disk opened
	 * as storage. The last is a bare path handed to EditorUtility.
	 */
	public static IEditorPart openInEditor(Object obj, ISourceLookupDirector sourceLocator) throws PartInitException,
			EditorUtility.NoSourceLocationException, EditorUtility.CannotLocateResourceException {
		String name=null;
		int line=0;
		if (obj instanceof ISourceLocation) {
			name = ((ISourceLocation) obj).getSourceFile();
			line = ((ISourceLocation) obj).getSourceLine();
		}
		
	    // Elements that are not source locations, and ones whose file name is null or empty, end
	    // here.
	    if (name==null || name.length()==0) {
			throw new EditorUtility.NoSourceLocationException("This trace item does not contain source code location information");
		}
	    IPath path = new Path(name);
		IResource res = null;
		if (sourceLocator!=null) {
			// A director with no participants cannot resolve anything, so a C source lookup
			// participant is added once, on first use.
			if (sourceLocator.getParticipants().length==0) {
				sourceLocator.addParticipants(new ISourceLookupParticipant[] {new CSourceLookupParticipant()});
			}
			Object sourceElement = sourceLocator.getSourceElement(name);
			if (sourceElement instanceof IResource) {
				res = (IResource)sourceElement;
			}
		}
		// res stays null when there is no locator or the element is not a resource, and instanceof
		// is false for null, so the disk fallback runs.
		if (res instanceof IFile) {
			return EditorUtility.openInEditor((IFile)res, line, true);
		} else {
			// A relative name is resolved against the process working directory, not the
			// workspace.
			File file = new File(name).getAbsoluteFile();
			if (file.exists()) {
				IStorage storage = new StorageFile(file);
				StorageEditorInput editorInput = new StorageEditorInput(storage, file);
				return EditorUtility.openInEditor(editorInput, line, EditorUtility.getEditorID(editorInput), true);
			} else {
				// Reached when the file does not exist on disk; EditorUtility decides how to
				// handle the path, or throws CannotLocateResourceException.
				return EditorUtility.openInEditor(path, line, true);
			}
		}
	}

	/**
	 * Builds four columns. Each TreeColumn stores its descriptor as widget data, which the header
	 * listener and updateFromPreferences read back. Each descriptor must also be a
	 * CellLabelProvider because of the cast below. The list goes to TableComparator as its
	 * sortable columns.
	 */
	protected Collection makeColumns() {
		ArrayList<IColumnDescriptor> v = new ArrayList<IColumnDescriptor>();
		v.add(new NameColumn());
		v.add(new ResourceColumn());
		v.add(new ThreadColumn());
		v.add(new TimeColumn());

		for (Iterator<IColumnDescriptor> iter = v.iterator(); iter.hasNext();) {
			IColumnDescriptor field = iter.next();
			final TreeColumn column = new TreeColumn(viewer.getTree(), field
					.getSwtFlags());
			column.setText(field.getColumnHeaderText());
			column.setWidth(field.getPreferredWidth());
			column.setToolTipText(field.getToolTipText());
			column.setData(field);
			column.setMoveable(true);
			column.addSelectionListener(headerListener);
			column.addControlListener(headerListener);
			field.addColumnsListeners(column);
			TreeViewerColumn treeViewerColumn = new TreeViewerColumn(viewer, column);
			treeViewerColumn.setLabelProvider((CellLabelProvider) field);
		}
		return v;
	}

	/**
	 * Opens the import wizard, which gathers the log and binary details itself.
	 */
	public void openLog() {
		new ImportWizardAction().run();		
	}
	
	public void openLog(MudflapSessionInfo session) {
		if (session==null) return;
		openLog(session.getFilePath(), session.getBinary(), session.getLibraries(), session.getLocator(), session.getLaunch());
	}
	
	/**
	 * Opens a Mudflap log and makes it the view's input. A bad path aborts before any state
	 * changes, while a binary load failure only warns and continues without symbols.
	 */
	public void openLog(String filePath, IPath binary, IPath[] libraries,
			ISourceLookupDirector locator, ILaunch launch) {
		URL resourceURL = null;
		try {
			// On failure the method returns before touching the current updator, so the previous
			// log stays on screen.
			resourceURL = new File(filePath).toURL();
		} catch (MalformedURLException e) {
			openError("Bad file path", e);
			return;
		}
		IAddressResolver res = null;
		// Symbols are resolved only when a binary is given. In that case libraries must be
		// non-null, because Arrays.asList throws on a null array.
		if (binary != null) {
			try {
				res = new BinaryLoader(binary, null, Arrays.asList(libraries))
						.getSymbolResolver();
			} catch (IOException e) {
				// The resolver stays null after this error, and loading goes on without symbol
				// information.
				openError(
						"Error during loading binary, symbol information may be missing",
						e);
			}
		}
		sourceLocator = locator;
		// The old updator is stopped before being replaced, so it no longer drives a model the
		// viewer has dropped.
		if (updator != null) {
			try {
				updator.terminate();
			} catch (Exception e) {
				Activator.getDefault().log(e);
			}
		}
		updator = new MudflapUpdator(resourceURL, res, launch);
		updator.getModelRoot().addChangeListener(new IMudflapListener() {
			public void processMudflapEvent(IMudflapEvent event) {
				// asyncExec queues the refresh on the widget's display thread, which SWT requires
				// whatever thread fires the model event.
				viewer.getControl().getDisplay().asyncExec(new Runnable(){
					public void run() {
						viewer.refresh(true);
					}
				});
			}
		});

		// The duplicate limit is applied to the model before the viewer shows it and before the
		// updator starts.
		updateMaxDupCount();
		viewer.setInput(updator.getModelRoot());
		updateFilePathCombo(new MudflapSessionInfo(filePath, binary, libraries, locator, launch));
		try {
			updator.start(new NullProgressMonitor());
			// Starting and then suspending at once keeps a scroll-locked view frozen even for a
			// newly opened log.
			if (!autoUpdated) {
				updator.suspend();
			}
		} catch (CoreException e) {
			openError("Cannot start error reading", e);
		}
	}

	/**
	 * Records the session in history, refreshes the drop-down items, and shows the log path in the
	 * label above the tree.
	 */
	private void updateFilePathCombo(MudflapSessionInfo mudflapSessionInfo) {
		history.addSession(mudflapSessionInfo);
		actionOpenFromHistory.setItems(history.getItems());
		fileSelector.setVisible(true);
		fileSelector.setText(mudflapSessionInfo.getFilePath());
	}

	protected void updateMaxDupCount() {
		// getInt returns the store's default when the key is unset.
		int maxDuplicateCount = Activator.getDefault().getPreferenceStore().getInt("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.dupnumber");
		updator.getModelRoot().setMaxDuplicateCount(maxDuplicateCount);
	}

	private void openError(String message, Throwable e) {
		MessageDialog.openError(this.getSite().getShell(), "Error", message
				+ ": " + e.getMessage());

		Activator.getDefault().log(e);
	}

	public void refreshAction(boolean force) {
		// Setting the same input again makes the viewer rebuild its content from the current model
		// root.
		viewer.setInput(viewer.getInput());
	}

	public void scrollLock() {
		// Toggles: when updates are running, the view locks; when locked, updates resume.
		boolean newState = !autoUpdated;
		setAutoUpdate(newState);
	}

	/**
	 * The flag and checkbox change even with no updator, so a lock chosen before any log applies
	 * once openLog starts one.
	 */
	protected void setAutoUpdate(boolean newState) {
		autoUpdated = newState;
		actionScrollLock.setChecked(!newState);
		if (updator == null) {
			return;
		}
		if (autoUpdated) {
			updator.resume();
		} else {
			updator.suspend();
		}
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(),
				"Mudflap Violations", message);
	}

	/**
	 * Created with the view, before init registers it. Full-path and trace changes reapply display
	 * settings, and a duplicate-limit change restarts the updator with the new limit. Any other
	 * property only refreshes the tree.
	 */
	IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.showfullpath")) {
				updateFromPreferences();
			}
			else if (event.getProperty().equals("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.showmudtrace"))
			{
				updateFromPreferences();
			}
			else if (event.getProperty().equals("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.dupnumber"))
			{
				if (updator!=null) {
					try {
						updateMaxDupCount();
						// After the restart, scroll lock is applied again by suspending when
						// locked, just as openLog does after start.
						updator.restart(new NullProgressMonitor());
						if (!autoUpdated) {
							updator.suspend();
						}
					} catch (CoreException e) {
						Activator.getDefault().log(e);
					}
				}				
			}
			else {
				// Repaints labels for preferences that need no model change.
				getViewer().refresh(true);
			}
		}
	};

	/**
	 * Pushes the full-path preference into the resource column and the backtrace preference into
	 * the content provider, then repaints. The cast assumes every column carries descriptor data
	 * set by makeColumns.
	 */
	void updateFromPreferences() {
		boolean showFullPath = Activator.getDefault().getPreferenceStore().getBoolean("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.showfullpath");
		TreeColumn[] columns = getViewer().getTree().getColumns();
		for (int i = 0; i < columns.length; i++) {
			TreeColumn treeColumn = columns[i];
			AbstractColumnDescriptior x = (AbstractColumnDescriptior)treeColumn.getData();
			if (x instanceof ResourceColumn) {
				((ResourceColumn)x).setShowFullPath(showFullPath);		
			}
		}	
		boolean trace = Activator.getDefault().getPreferenceStore().getBoolean("com.alrarix.tools.ide.mudflap.ui.mudflapprefs.showmudtrace");
		MudflapViolationContentProvider pr = (MudflapViolationContentProvider)getViewer().getContentProvider();
		// Inverted: showing the Mudflap trace means not hiding the backtrace.
		pr.setHideMudflapBackrtace(!trace);
		getViewer().refresh(true);
	}
	
	public TreeViewer getViewer() {
		return viewer;
	}

	/**
	 * Clicking the current top sort column reverses its direction; any other column becomes the
	 * top priority. The viewer refresh and the header arrow are posted to the display thread,
	 * since this may run under the progress service.
	 */
	void resortTable(final TreeColumn column, IColumnDescriptor field,
			IProgressMonitor monitor) {
		TableComparator sorter = comparator;
		// Progress amounts are nominal: 10 and 15 of 100 are reported, then done ends the task.
		monitor.beginTask("Sorting", 100);
		monitor.worked(10);
		if (field.equals(sorter.getTopField())) {
			sorter.reverseTopPriority();
		} else {
			sorter.setTopPriority(field);
		}
		monitor.worked(15);
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				viewer.refresh();
				updateDirectionIndicator(column);
			}
		});
		monitor.done();

	}

	void updateDirectionIndicator(final TreeColumn column) {
		getTree().setSortColumn(column);
		// A direction of 1 shows an upward arrow; every other value shows a downward one.
		if (comparator.getTopPriorityDirection() == 1) {
			getTree().setSortDirection(SWT.UP);
		} else {
			getTree().setSortDirection(SWT.DOWN);
		}
	}

	private Tree getTree() {
		return getViewer().getTree();
	}

	/**
	 * Listens on each column header; only clicks (selection) do anything, by re-sorting the tree.
	 */
	class HeaderListener implements SelectionListener, ControlListener {

		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			// The descriptor comes back from the widget data stored in makeColumns.
			final TreeColumn column = (TreeColumn) e.widget;
			final IColumnDescriptor field = (IColumnDescriptor) column
					.getData();
			try {
				IWorkbenchSiteProgressService progressService = getProgressService();
				// Without a site progress service, the sort runs under a plain busy cursor with a
				// null monitor.
				if (progressService == null) {
					BusyIndicator.showWhile(getSite().getShell().getDisplay(),
							new Runnable() {
								public void run() {
									resortTable(column, field,
											new NullProgressMonitor());
								}
							});
				} else {
					progressService.busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							resortTable(column, field, monitor);
						}
					});
				}
			} catch (InvocationTargetException e1) {
				Activator.getDefault().log(e1);
			} catch (InterruptedException e1) {
				// A cancelled sort is dropped silently.
				return;
			}
		}

		public void controlMoved(ControlEvent e) {
		}

		boolean disableMove = false;

		public void controlResized(ControlEvent e) {

		}
	}


	/**
	 * Returns null when the site does not adapt to a progress service, which makes the header
	 * listener fall back to BusyIndicator.
	 */
	protected IWorkbenchSiteProgressService getProgressService() {
		IWorkbenchSiteProgressService service = null;
		Object siteService = getSite().getAdapter(
				IWorkbenchSiteProgressService.class);
		if (siteService != null) {
			service = (IWorkbenchSiteProgressService) siteService;
		}
		return service;
	}

}
