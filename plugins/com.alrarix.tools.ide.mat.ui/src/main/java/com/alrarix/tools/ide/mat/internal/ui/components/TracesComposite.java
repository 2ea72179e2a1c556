/*
 * Hosts a single-selection virtual table of memory trace events with sortable columns, a context
 * menu and editor navigation. The input must be an IMemoryTraceEvent array; any other input shows
 * no rows, and setInput supplies the row count separately. Clicking a row calls processSelection,
 * and double-clicking opens the event's first backtrace frame in an editor. The context action
 * searches the current input for the event whose id equals the selected event's matching id.
 * Column clicks track sort column and direction on the table and pass the actual sorting to
 * doSort, which subclasses must override.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.ui.MatEditorUtility;
import com.alrarix.tools.utils.ui.editors.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;

public class TracesComposite extends Composite {
	
	private TableViewer tableViewer;	
	private IMSession session;
	private Action findMatching;

	public TracesComposite(Composite parent, IMSession session)  {
		super(parent, SWT.NONE);
		this.session = session;
		setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;		
		setLayout(layout);
		// SWT.VIRTUAL lets the table create items lazily, which is why the row count is set
		// explicitly in setInput; hash lookup speeds mapping elements back to their items.
		final Table table = new  Table(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
		GridData data = new GridData(GridData.FILL_BOTH);		
		table.setLayoutData(data);
		table.setFont(parent.getFont());
		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.setLabelProvider(new TraceLabelProvider());
		tableViewer.setContentProvider(new IStructuredContentProvider () {

			public void dispose() {				
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			public Object[] getElements(Object inputElement) {
				// The event array is returned as is, so row order follows the order of the array
				// passed to setInput.
				if (inputElement instanceof IMemoryTraceEvent[]) {
					return (Object[])inputElement;
				} else {
					return new Object []{};
				}
			}
		});		
		table.addSelectionListener(new SelectionAdapter() {
			// A single click routes to processSelection; a double-click or Enter arrives as
			// default selection and routes to processDoubleClick.
			public void widgetSelected(SelectionEvent e)  {
				Object mem = e.item.getData();				
				if (mem instanceof IMemoryEvent) {
					processSelection((IMemoryEvent)mem);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				Object mem = e.item.getData();
				if (mem instanceof IMemoryEvent) {
					processDoubleClick((IMemoryEvent)mem);
				} 
			}
		});					
		table.setHeaderVisible(true);
		table.setToolTipText("Select a region from an overview chart to display details");
	
		// The last argument is a sort type forwarded unchanged to doSort when that header is
		// clicked; the label provider leaves this first column blank.
		makeColumn(table,  "", 			20, "",  				2);
		makeColumn(table,  "Kind", 		70, "Type of allocation",2);
		makeColumn(table,  "Requested", 70, "Size of allocation or deallocation requested by user",3);
		makeColumn(table,  "Actual", 	70, "Size of allocation or deallocation chunk returned. It is size of Band (<=128) or size of Area.", 4);
		makeColumn(table,  "Pointer",	70, "Address of the allocated memory region", 5);
		makeColumn(table,  "Time Stamp",70, "Timestamp of the memory event", 		1);
		makeColumn(table,  "PID", 		60, "Process Id",		0);
		makeColumn(table,  "TID",		60, "Thread Id",		6);
		makeColumn(table,  "CPU",		60, "CPU Number",		7);
		makeColumn(table,  "Event Id",	60, "Event Id (Internal Counter)",		18);
		// makeActions runs before hookContextMenu so findMatching already exists when the menu is
		// first filled.
		makeActions();
		hookContextMenu();		
	}
	private TableColumn makeColumn(Table table, String name, int width, String tooltip, int sortType) {
		TableColumn col = new TableColumn(table, SWT.LEFT);
		col.setText(name);
		col.setWidth(width);
		col.setToolTipText(tooltip);		
		col.setMoveable(true);
		setSorter(col, sortType);
		return col;
	}
	public void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all set, the menu is emptied and refilled through fillContextMenu each time
		// it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				TracesComposite.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
	}
	
	protected void makeActions() {
		findMatching = new Action("Find matching event") {
			public void run() {
				runFindMatchingEvent();
			}
		};
	}
	
	protected void runFindMatchingEvent() {
		ISelection selection = tableViewer.getSelection();
		// Empty or non-structured selections and non-trace elements are ignored without a message.
		if(selection.isEmpty() || !(selection instanceof IStructuredSelection)){
			return;
		}						
		IStructuredSelection ss = (IStructuredSelection)selection;
		Object o = ss.getFirstElement();
		if (!(o instanceof IMemoryTraceEvent)) {
			return;
		}
		IMemoryTraceEvent event = (IMemoryTraceEvent) o;
		// Unmatched events get an information message instead of a search.
		if (!event.isMatched()) {
			MessageDialog.openInformation(getShell(), "Info", "This event does not have matching allocation/deallocation");
			return;
		}
		IMemoryTraceEvent res = findMatchingEvent(event); 

		if (res == null) {
			MessageDialog.openInformation(getShell(), "Info", "Cannot find matching allocation/deallocation in the selected scope");
		} else {
			// The reveal flag scrolls the found row into view. SWT sends no selection event for a
			// programmatic selection, so processSelection is called directly to keep subclass
			// behaviour the same as for a click.
			StructuredSelection nss = new StructuredSelection(res);
			tableViewer.setSelection(nss, true);
			processSelection(res);
		}					
	}	
	
	/**
	 * A linear scan of the current input that returns the first event whose id equals the matching
	 * id, so a counterpart outside the displayed array is reported as not found.
	 */
	protected IMemoryTraceEvent findMatchingEvent(IMemoryTraceEvent event) {
		if (tableViewer.getInput() instanceof IMemoryTraceEvent[]) {
			IMemoryTraceEvent[] events = (IMemoryTraceEvent[])tableViewer.getInput();
			for (int i = 0; i < events.length; i++) {
				IMemoryTraceEvent ev = events[i];
				if (ev.getEventID() == event.getMatchingEventID()) {
					return ev;
				}			
			}
			return null;
		} else {
			return null;
		}		
	}
	
	protected void fillContextMenu(IMenuManager manager) {
		manager.add(findMatching);
	}
	
	private void setSorter(TableColumn colType, final int type) {
		colType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Table table = TracesComposite.this.getViewer().getTable();
				TableColumn sortColumn = table.getSortColumn();
				TableColumn currentColumn = (TableColumn) event.widget;
				int dir = table.getSortDirection();
				// Clicking the sorted column flips the direction, and a new column starts
				// ascending: a first click on "Kind" sets UP and calls doSort(2, 1), and a second
				// click sets DOWN and calls doSort(2, 0).
				if (sortColumn == currentColumn) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					table.setSortColumn(currentColumn);
					dir = SWT.UP;
				}
				table.setSortDirection(dir);
				TracesComposite.this.doSort(type, dir == SWT.DOWN ? 0 : 1);
			}
		});
	}
	
	/**
	 * An empty hook for subclasses, called on a row click and after a found matching event is
	 * selected.
	 */
	protected void processSelection(IMemoryEvent memoryEvent) {

	}
	protected void doSort(int type, int dir) {
		// The base class has no sorting, so any header click throws unless a subclass overrides
		// this.
		throw new UnsupportedOperationException("Override for sorting support");
	}

	public Control getControl() {
		return tableViewer.getControl();
	}
	protected void processDoubleClick(IMemoryEvent mem) {
		
		// openInEditor needs a session, so without one a double-click does nothing.
		if (getSession() == null) {
			return;
		}

		Object data = mem;
		IBacktrace bt = null;
		if (data instanceof IMemoryLocatable) {
			IBacktraceLocator loc = ((IMemoryLocatable)data).getEventLocator();
			// Only the first frame is opened; events with no locator or no frames do nothing.
			if (loc != null && loc.getBacktraces() != null && loc.getBacktraces().length > 0) {
				bt = loc.getBacktraces()[0];
			}
		}

		if (bt != null) {
			try {
				// Each of the three failures is shown in an error dialog with the exception
				// message instead of propagating.
				MatEditorUtility.openInEditor(getSession(), bt, true);			
			} catch (PartInitException e) {
				MessageDialog.openError(getShell(), "Open Editor Error", e.getMessage());
			} catch (EditorUtility.NoSourceLocationException e) {
				MessageDialog.openError(getShell(), "Open Editor Error", e.getMessage());
			} catch (EditorUtility.CannotLocateResourceException e) {
				MessageDialog.openError(getShell(), "Open Editor Error", e.getMessage());
			}
		}

	}
	protected IMSession getSession() {
		return session;
	}
	public void setInput(Object input, int count) {
		// The table is virtual, so the number of rows comes from count rather than from the input
		// length; setting it after setInput applies it to the new input.
		tableViewer.setInput(input);
		tableViewer.setItemCount(count);
	}
	public TableViewer getViewer() {
		return tableViewer;
	}
	
}
