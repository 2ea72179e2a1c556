/*
 * Implements a modeless find dialog bound to the active timeline editor, with an Events tab and an
 * Owners tab. On the Events tab, the class and code combos, owner scope and direction are turned
 * into a condition. execute then walks the editor's event provider by index from the current
 * selection until an event passes the active trace filter and the condition, and asks the editor
 * to show it. On the Owners tab, the provider's elements are filtered and bold-highlighted by a
 * typed substring, and Find selects the chosen element in the editor. A part listener calls
 * updatePart whenever a part activates; on an editor change it rebinds the dialog, resets the
 * owner table and rebuilds the cached class/code list via fillEventCombo. The chosen tab is stored
 * in the plugin's dialog settings and restored on the next open.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeViewerFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ElementLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class FindDialog extends Dialog {

	/**
	 * Dialog-settings key and its two values record which tab was last selected; any other or
	 * missing value opens the Events tab.
	 */
	public static final String SELECTED_TAB_DIALOG_SETTINGS_KEY = "FindDialogSelectedTab";
	public static final String SELECTED_TAB_DIALOG_SETTINGS_VALUE_EVENTS = "events";
	public static final String SELECTED_TAB_DIALOG_SETTINGS_VALUE_OWNERS = "owners";
	
	/**
	 * Draws owner labels with the first case-insensitive match of the filter text in bold, using a
	 * bold copy of the dialog area font created on first use.
	 */
	private class HighlightedPatternElementLabelProvider extends ElementLabelProvider implements IStyledLabelProvider {

		private Font bold;
		private String toHighlight;
		/**
		 * The styler only asks for the bold font when a label is actually styled, so the dialog
		 * area already exists by the time getBoldFont reads its font.
		 */
		private Styler styler = createStyler();

		public HighlightedPatternElementLabelProvider(int displayMode) {
			super(displayMode);
		}
		
		public void setHighlightString(String highlightString) {
			toHighlight = highlightString;
		}

		@Override
		public void dispose() {
			if (bold != null) {
				bold.dispose();
				bold = null;
			}
			super.dispose();
		}

		@Override
		public StyledString getStyledText(Object element) {
			// The match is searched in the lowercased label but styled on the original text, using
			// the pattern's length; for label "MainThread" and pattern "thr", index is 4 and "Thr"
			// becomes bold.
			String text = getText(element);
			StyledString string = new StyledString(text);
			if (toHighlight != null && toHighlight.length() > 0) {
				int index = text.toLowerCase().indexOf(toHighlight.toLowerCase());
				if (index != -1) {
					string.setStyle(index, toHighlight.length(), styler);
				}
			}
			return string;
		}

		private Font getBoldFont() {
			// Built once from the dialog area's font with every FontData entry switched to bold;
			// dispose releases it, and a later call would create it again.
			if (bold == null) {
				Font font = FindDialog.this.getDialogArea().getFont();
				FontData[] data = font.getFontData();
				for (FontData fontData : data) {
					fontData.setStyle(SWT.BOLD);
				}
				bold = new Font(font.getDevice(), data);
			}
			return bold;
		}

		private Styler createStyler() {
			return new Styler() {
				public void applyStyles(TextStyle textStyle) {
					textStyle.font = getBoldFont();
				}
			};
		}
	}

	String title;
	ComboViewer fComboEventClass;
	ComboViewer fComboEventCode;
	Button fButAllElements;
	Button fButSelElements;
	Button fButSpecificElements;
	Button fButFindReverse;
	Button fButFindForward;
	Button fButScopeAll;
	Button fButScopeVisible;
	Button fButWrap;
	IPartListener fPartListener;
	IWorkbenchPage fPage;
	ITimelineEditor fTimelineEditor;
	/**
	 * Holds the condition built by the last Find on the Events tab.
	 */
	ITraceEventCondition fCondition;
	/**
	 * Cached class and code entries for the bound editor; null means they must be rebuilt, which
	 * updatePart forces on an editor change.
	 */
	ClassCodeContainer[] fEventHeaders;
	TableViewer ownerViewer;
	private Text pattern;
	private TabFolder tabFolder;
	private TabItem eventsFolder;
	private TabItem ownersFolder;

	/**
	 * Registers the part listener on the page of the given part, so that part must have a site.
	 * The listener stays registered until cancelPressed or handleShellCloseEvent removes it.
	 * Because the dialog is modeless and open does not block, the user can keep working in the
	 * editor between searches.
	 */
	public FindDialog(final Shell parent, final String title, IWorkbenchPart activePart) {
		super( parent );
		this.title = title;
		fPartListener = new IPartListener() {

			@Override
			public void partActivated( IWorkbenchPart part ) {
				// Only activation matters: it rebinds to a newly active timeline editor, with
				// autoselect off so the user's combo choices are not replaced.
				updatePart( part, false );
			}

			@Override
			public void partBroughtToTop( IWorkbenchPart part ) {
			}

			@Override
			public void partClosed( IWorkbenchPart part ) {
			}

			@Override
			public void partDeactivated( IWorkbenchPart part ) {
			}

			@Override
			public void partOpened( IWorkbenchPart part ) {
			}

		};
		fPage = activePart.getSite()
				.getPage();
		fPage.addPartListener( fPartListener );
		setShellStyle(SWT.MODELESS | SWT.CLOSE | SWT.BORDER | SWT.TITLE);
		setBlockOnOpen( false );
	}

	/**
	 * Builds the Owners tab before the Events tab because updatePart, called near the end, sets
	 * the owner table's input and the tab restore may focus the pattern field. The combos must
	 * exist before updatePart so fillEventCombo can fill them.
	 */
	protected Control createDialogArea( Composite parent ) {
		parent = (Composite) super.createDialogArea( parent );
		tabFolder = new TabFolder( parent, SWT.NONE );
		eventsFolder = new TabItem(tabFolder, SWT.NONE);
		eventsFolder.setText("Events");
		ownersFolder = new TabItem(tabFolder, SWT.NONE);
		ownersFolder.setControl( createOwnersTab(tabFolder) );
		ownersFolder.setText("Owners");

		Composite group = new Composite(tabFolder, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		Group eventGroup = new Group( group, SWT.NONE);
		eventGroup.setLayout( new GridLayout(2, false) );
		eventGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		eventGroup.setText( "Event Selection" );

		Label lbl = new Label( eventGroup, SWT.NONE );
		lbl.setLayoutData( new GridData( SWT.BEGINNING ) );
		lbl.setText( "Class:" );

		fComboEventClass = new ComboViewer( eventGroup, SWT.READ_ONLY );
		Combo combo = fComboEventClass.getCombo();
		combo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// Choosing a class narrows the code combo to that class and selects its first entry.
		combo.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent ev ) {
				updateEventCodeCombo();
			}

		} );

		fComboEventClass.setLabelProvider( new ClassCodeLabelProvider() );
		// Both combos later receive the same header array as input; their ClassCodeViewerFilter
		// instances decide which entries each combo shows.
		fComboEventClass.setSorter( new ViewerSorter() );
		fComboEventClass.addFilter( new ClassCodeViewerFilter() );
		fComboEventClass.setContentProvider( new ClassCodeContentProvider() );

		// select event code
		lbl = new Label( eventGroup, SWT.NONE );
		lbl.setLayoutData( new GridData( SWT.BEGINNING ) );
		lbl.setText( "Code:" );
		fComboEventCode = new ComboViewer( eventGroup, SWT.READ_ONLY );
		combo = fComboEventCode.getCombo();
		combo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		fComboEventCode.setLabelProvider( new ClassCodeLabelProvider() );
		fComboEventCode.setSorter( new ViewerSorter() );
		fComboEventCode.addFilter( new ClassCodeViewerFilter() );
		fComboEventCode.setContentProvider( new ClassCodeContentProvider() );

		// On the first build no editor is bound yet, so this returns at once; the real fill
		// happens when updatePart binds the editor below.
		fillEventCombo();

		// Scope selection
		Group elementGroup = new Group( group, SWT.NONE );
		elementGroup.setLayout( new GridLayout(2, false) );
		elementGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		elementGroup.setText( "Event Owner Selection" );

		fButAllElements = new Button( elementGroup, SWT.RADIO );
		fButAllElements.setText( "All owners" );
		fButAllElements.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fButSelElements = new Button( elementGroup, SWT.RADIO );
		fButSelElements.setText( "Selected owners" );
		fButSelElements.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fButSpecificElements = new Button( elementGroup, SWT.RADIO );
		fButSpecificElements.setText( "Specific owners" );
		fButSpecificElements.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// This option stays disabled, and extractCondition passes no element array for it, the
		// same as for All owners.
		fButSpecificElements.setEnabled(false);

		// Search direction
		Group directionGroup = new Group( group, SWT.NONE );
		directionGroup.setLayout( new GridLayout(2, false) );
		directionGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		directionGroup.setText( "Direction");

		fButFindForward = new Button( directionGroup, SWT.RADIO );
		fButFindForward.setText( "Forward" );
		fButFindForward.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fButFindReverse = new Button( directionGroup, SWT.RADIO );
		fButFindReverse.setText( "Backward" );
		fButFindReverse.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Options
		Group optionsGroup = new Group( group, SWT.NONE );
		optionsGroup.setLayout( new GridLayout(1, false) );
		optionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		optionsGroup.setText( "Options");

		fButWrap = new Button( optionsGroup, SWT.CHECK );
		fButWrap.setText( "Wrap Search" );
		fButWrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fButAllElements.setSelection( true );
		fButFindForward.setSelection( true );

		// autoselect is true here, so a single-cycle selection in the editor preselects the class
		// and code of the event at that cycle.
		updatePart( fPage.getActiveEditor(), true );	
		
		eventsFolder.setControl(group);
		final String selectedTab = SystemProfilerUIPlugin.getDefault().getDialogSettings().get(SELECTED_TAB_DIALOG_SETTINGS_KEY);
		if(SELECTED_TAB_DIALOG_SETTINGS_VALUE_OWNERS.equals(selectedTab)) {
			tabFolder.setSelection(ownersFolder);
			pattern.setFocus();
		} else {
			tabFolder.setSelection(eventsFolder);
		}
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final TabItem[] selection = tabFolder.getSelection();
				// Stores the tab on every switch and moves focus into the pattern field when the
				// Owners tab is shown.
				if(selection.length == 1) {
					// remember the selected tab in the settings
					final String settingValue = (selection[0] == ownersFolder) ? SELECTED_TAB_DIALOG_SETTINGS_VALUE_OWNERS : SELECTED_TAB_DIALOG_SETTINGS_VALUE_EVENTS;
					SystemProfilerUIPlugin.getDefault().getDialogSettings().put(SELECTED_TAB_DIALOG_SETTINGS_KEY, settingValue);
					if(selection[0] == ownersFolder) {
						pattern.setFocus();
					}
				}
			}
		});

		return parent;
	}

	/**
	 * Builds the owner list. A viewer filter keeps elements whose label contains the pattern text,
	 * ignoring case. An empty pattern, a null element or a null label keeps the row. Each edit of
	 * the pattern updates the highlight and refreshes the table, which runs the filter again.
	 */
	private Composite createOwnersTab(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, true));		
        pattern = new Text(group, SWT.BORDER);
		pattern.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ownerViewer = new TableViewer(group, SWT.BORDER);
		final HighlightedPatternElementLabelProvider labelProvider = new HighlightedPatternElementLabelProvider( 1 );
		ownerViewer.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		ownerViewer.setComparator(new ViewerComparator());
		ElementContentProvider contentProvider = new ElementContentProvider(6);
		ownerViewer.setContentProvider(contentProvider);
		ownerViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(pattern.getText() == null || pattern.getText().length() == 0) {
					return true;
				}
				if(element != null) {
					final String label = labelProvider.getText(element);
					if(label != null) {						
						return label.toLowerCase().contains(pattern.getText().toLowerCase());
					}
				}
				return true;
			}
		});
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Sizes the table to ten rows of the current item height.
		gd.heightHint = ownerViewer.getTable().getItemHeight() * 10;
		ownerViewer.getTable().setLayoutData(gd);
		
		Composite sortGroup = new Composite(group,SWT.NONE);
		sortGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sortGroup.setLayout(new GridLayout(2, true));
		
		pattern.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				labelProvider.setHighlightString(pattern.getText());
				// refresh reapplies the filter with the new text; the highlight is set first so
				// the redrawn rows use it.
				ownerViewer.refresh();
			}
		});
		
		pattern.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Down arrow moves focus from the pattern field into the table, but only when the
				// table has rows to select.
				if(e.keyCode == SWT.ARROW_DOWN && ownerViewer.getTable().getItemCount() > 0) {
					ownerViewer.getTable().setFocus();
				}
			}
		});
		
		ownerViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click acts like the Find button.
				okPressed();
			}
		});
		
		return group;
	}

	/**
	 * The standard OK and Cancel buttons are relabeled Find and Close; their behaviour comes from
	 * okPressed and cancelPressed.
	 */
	protected void createButtonsForButtonBar( Composite parent ) {
		super.createButtonsForButtonBar( parent );
		Button but = getButton( IDialogConstants.OK_ID );
		if ( but != null ) {
			but.setText( "Find" );
		}
		but = getButton( IDialogConstants.CANCEL_ID );
		if ( but != null ) {
			but.setText( "Close" );
		}
	}

	/**
	 * On the Owners tab, the first selected element is passed to the editor, which is asked to
	 * select and show it. The dialog then closes through cancelPressed so the part listener is
	 * removed. On the Events tab, a fresh condition is built and searched, and the dialog stays
	 * open for further Find presses.
	 */
	protected void okPressed() {
		if(tabFolder.getSelection().length == 1 && tabFolder.getSelection()[0] == ownersFolder) {
			StructuredSelection selection = (StructuredSelection) ownerViewer.getSelection();
			ITraceElement element = (ITraceElement) selection.getFirstElement();
			fTimelineEditor.selectElement(element, true);
			cancelPressed();
		} else {
			fCondition = extractCondition();
			execute(fCondition);
		}
	}

	/**
	 * Both close paths remove the part listener before the shell goes away, so the page stops
	 * calling updatePart on a disposed dialog.
	 */
	protected void cancelPressed() {
		fPage.removePartListener( fPartListener );
		super.cancelPressed();
	}

	protected void handleShellCloseEvent() {
		fPage.removePartListener( fPartListener );
		super.handleShellCloseEvent();
	}

	protected void configureShell( Shell newShell ) {
		super.configureShell( newShell );
		newShell.setText( title );
	}

	/**
	 * Returns -1 when nothing is selected or the selected entry has no valid class; otherwise
	 * returns its class id.
	 */
	protected int getEventClassSelection() {
		IStructuredSelection selection = (IStructuredSelection) fComboEventClass.getSelection();
		if ( selection.isEmpty() ) {
			return -1;
		}
		ClassCodeContainer container = (ClassCodeContainer) selection.getFirstElement();
		return container.isClassValid() ? container.getClassID() : -1;
	}

	/**
	 * A code is only meaningful under a class, so -1 from the class combo also yields -1 here, as
	 * does an empty selection or an entry without a valid code.
	 */
	protected int getEventCodeSelection() {
		int eventClass = getEventClassSelection();
		if ( eventClass == -1 ) {
			return -1;
		}
		IStructuredSelection selection = (IStructuredSelection) fComboEventCode.getSelection();
		if ( selection.isEmpty() ) {
			return -1;
		}
		ClassCodeContainer container = (ClassCodeContainer) selection.getFirstElement();
		return container.isCodeValid() ? container.getCodeID() : -1;
	}

	/**
	 * Only the Selected owners option passes an element array, taken from the editor's current
	 * selection; every other option passes null. Class and code go in as read, including -1.
	 */
	ITraceEventCondition extractCondition() {
		ITraceElement[] elements = (ITraceElement[]) null;
		int eventClass = getEventClassSelection();
		int eventCode = getEventCodeSelection();

		if ( fButAllElements.getSelection() ) {
			elements = (ITraceElement[]) null;
		}
		else if ( fButSelElements.getSelection() ) {
			elements = fTimelineEditor.getSelectedElements();
		}
		else if ( fButSpecificElements.getSelection() ) {
			elements = (ITraceElement[]) null;
		}
		else {
			elements = (ITraceElement[]) null;
		}
		return new TraceEventCondition( "findCondition", elements, eventClass, eventCode, null );
	}

	/**
	 * Searches from the current selection, or the visible range if nothing is selected, stepping
	 * one event index at a time in the chosen direction. The first event that passes the active
	 * trace filter, the owner filter and the condition is made visible. Progress and cancellation
	 * go through the editor's status line.
	 */
	protected void execute( ITraceEventCondition condition ) {

		long endcycle = Long.MAX_VALUE;
		long startcycle = Long.MIN_VALUE;

		long index = 0;
		boolean wrapped = false;

		// Assumes the active editor's action bar contributor is an EditorActionBarContributor,
		// since its status line carries the progress monitor.
		EditorActionBarContributor contrib = (EditorActionBarContributor) fPage.getActiveEditor().getEditorSite()
				.getActionBarContributor();
		IStatusLineManager manager = contrib.getActionBars().getStatusLineManager();
		IProgressMonitor monitor = manager.getProgressMonitor();

		ITraceEventProvider eventProvider = fTimelineEditor.getEventProvider();

		ITraceFilter traceFilters = ITraceFilterUIManager.INSTANCE
				.getActiveTraceFilter( fPage.getWorkbenchWindow() )
				.getFilter();

		int direction = fButFindForward.getSelection() ? 1 : -1;

		// get current index of selection
		ITimeRangeSelection range = fTimelineEditor.getSelectedRange();
		if ( range == null ) {
			range = fTimelineEditor.getVisibleRange();
		}
		if ( range != null ) {
			// If an event sits exactly at the start of the selection, step
			// past it so the next/previous event is found instead of the
			// same one.
			TraceEvent ev = eventProvider.getEventByCycle( range.getStartCycle() );
			// With no event at that cycle, the search starts at index 0; with no range at all,
			// index also stays 0.
			index = ( ev == null ) ? 0 : ev.getIndex();
			
			// Example: the selection starts at cycle 500, where the event with index 42 sits;
			// searching forward starts at 43 and backward at 41, so the same event is not found
			// again.
			if(ev != null && ev.getCycle() == range.getStartCycle()) {
				index = index + direction;
			}
		}

		// search the whole trace
		startcycle = eventProvider.getStartCycle();
		endcycle = eventProvider.getEndCycle();

		long moncycle = startcycle;
		// Total work is the cycle span scaled down to fit an int, so progress is measured in
		// cycles rather than in events.
		long scale = ( endcycle - startcycle ) / Integer.MAX_VALUE + 1;
		monitor.beginTask( "Searching for event", (int) ( ( endcycle - startcycle ) / scale ) );
		manager.setMessage( "Searching for matching event ..." );
		manager.update( true );
		for ( wrapped = false ;; ) {
			TraceEvent ev = eventProvider.getEventByIndex( index );
			// The index moves before any check, so each continue below already points at the next
			// event.
			index = index + direction;
			// Cancellation and progress are only checked when the index reaches a multiple of 100,
			// which keeps monitor calls rare; in Java this also holds for negative multiples such
			// as -100.
			if ( ( ( index % 100 ) == 0 ) ) {
				if ( monitor.isCanceled() ) {
					break;
				}
				if ( ev != null ) {
					// The monitor total is the trace's scaled cycle span, so work is reported in
					// scaled cycles: the distance from the last reported event to this one.
					long work = ( ev.getCycle() - moncycle ) / scale;
					monitor.worked( (int) work );
					// The marker moves only by whole scaled units, so the remainder of the
					// division carries into the next report instead of being lost.
					moncycle += work * scale;
				}
			}
			
			// Leaving the event list or the cycle bounds ends the search unless wrapping is on and
			// has not happened yet, so at most one wrap is made per Find.
			if ( ev == null || ev.getCycle() < startcycle || ev.getCycle() > endcycle) {
				if(wrapped || !fButWrap.getSelection()) {
					//Done if the request is invalid wrapped already
					break;
				} else {
					//Wrap the search if invalid..
					wrapped = true;
					// A negative index or an event before the start means the search ran off the
					// front, so it continues from the event at the end cycle, or the last index.
					// Otherwise it continues from the event at the start cycle, or index 0.
					if((index < 0 ) || (ev != null && ev.getCycle() < startcycle)) {
						ev = eventProvider.getEventByCycle( endcycle );
						index = ( ev == null ) ? eventProvider.getEventCount()-1 : ev.getIndex();
					}else {
						ev = eventProvider.getEventByCycle( startcycle );
						index = ( ev == null ) ? 0 : ev.getIndex();
					}
				}
			} else {
				// Events hidden by the active trace filter are skipped, so Find never lands on
				// something the filter removes.
				if ( !traceFilters.select( ev )) {
					continue;
				}

				// check owner, event might not have one
				if ( ev.getOwner() != null && !traceFilters.select( ev.getOwner() ) ) {
					continue;
				}

				// The third argument to select is null here.
				if ( condition.select( eventProvider, ev, null ) ) {
					if ( fTimelineEditor != null ) {
						fTimelineEditor.makeEventVisible( ev );
					}
					break;
				}
				//else step to next event
			}
		}
		// Runs after both a match and a stop without one, clearing the progress and the status
		// message.
		monitor.done();
		manager.setMessage( "" );
		manager.update( true );
		contrib.getActionBars().updateActionBars();
	}

	/**
	 * Resolves the part to a timeline editor, directly or through its adapter. Without one, Find
	 * is disabled and the previous binding is kept. The same editor re-enables Find and stops
	 * there. A new editor resets the owner table input, drops the cached headers and refills the
	 * combos.
	 */
	protected void updatePart( IWorkbenchPart part, boolean autoselect ) {
		ITimelineEditor editor = null;
		if ( part instanceof ITimelineEditor ) {
			editor = (ITimelineEditor) part;
		}
		else {
			editor = part.getAdapter( ITimelineEditor.class );
		}

		if ( editor == null ) {
			Button but = getButton( IDialogConstants.OK_ID );
			if ( but != null ) {
				but.setEnabled( false );
			}
			return;
		}
		Button but = getButton( IDialogConstants.OK_ID );
		if ( but != null ) {
			but.setEnabled( true );
		}

		if ( fTimelineEditor != null && fTimelineEditor.equals( editor ) ) {
			return;
		}
		ownerViewer.setInput(editor.getEventProvider());
		fTimelineEditor = editor;
		fEventHeaders = null;
		fillEventCombo();

		if ( !autoselect ) {
			return;
		}
		// does some autoselection here

		// first, check if there is a selection
		ITimeRangeSelection range = fTimelineEditor.getSelectedRange();
		// Only a zero-width selection is treated as one chosen event; wider ranges leave the
		// combos unchanged.
		if ( range != null && range.getStartCycle() == range.getEndCycle() ) {
			// a single event is selected, try to retrieve this event to determine the filter properties
			TraceEvent event = fTimelineEditor.getEventProvider().getEventByCycle( range.getStartCycle() );
			if ( event != null ) {
				setEventCombos( event.getClassId(), event.getEventId() );
			}
		}
	}

	/**
	 * The class must be selected first because updateEventCodeCombo filters the code combo by it
	 * and selects the first entry, which the code selection then overrides.
	 */
	protected void setEventCombos( int eventClass, int eventCode ) {
		fComboEventClass.setSelection( new StructuredSelection( new ClassCodeContainer( eventClass ) ) );
		updateEventCodeCombo();
		fComboEventCode.setSelection( new StructuredSelection( new ClassCodeContainer( eventClass, eventCode ) ) );
	}

	/**
	 * Depends on the code combo's only filter sitting at index 0, as set up in createDialogArea.
	 * With no valid class, the combo is disabled and its filter is reset to a no-argument
	 * container. Otherwise it is enabled, restricted to the class, and set to its first entry.
	 */
	protected void updateEventCodeCombo() {
		int eventClass = getEventClassSelection();
		if ( eventClass == -1 ) {
			fComboEventCode.getCombo().setEnabled( false );
			ClassCodeViewerFilter filter = (ClassCodeViewerFilter) fComboEventCode.getFilters()[0];
			filter.setEventFilter( new ClassCodeContainer(), false );
			fComboEventCode.refresh();
		}
		else {
			if ( !fComboEventCode.getCombo().isEnabled() ) {
				fComboEventCode.getCombo().setEnabled( true );
			}
			ClassCodeViewerFilter filter = (ClassCodeViewerFilter) fComboEventCode.getFilters()[0];
			filter.setEventFilter( new ClassCodeContainer( eventClass ), true );
			fComboEventCode.refresh();
			fComboEventCode.getCombo().select( 0 );
		}
	}

	/**
	 * Does nothing until both combos exist, an editor is bound and it has an event provider. The
	 * header list is built at most once per bound editor. If that fails, the cache stays null and
	 * the combos keep their previous input.
	 */
	protected void fillEventCombo() {
		if ( fComboEventClass == null || fComboEventCode == null ) {
			return;
		}
		if ( fTimelineEditor == null ) {
			return;
		}
		final ITraceEventProvider eventProvider = fTimelineEditor.getEventProvider();

		if ( eventProvider == null ) {
			return;
		}

		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			public void run( IProgressMonitor monitor ) {
				eventProvider.getTraceEventProcessorManager();
				UniqueEventProcessor processor = ITraceLoadParticipantRegistry.INSTANCE
						.getTraceLoadParticipant(
								UniqueEventProcessor.class, eventProvider );
				// The unique headers come from the provider's UniqueEventProcessor; each one
				// splits into a class and a code through TraceCodes.
				int[] eventHeaders = processor.getUniqueHeaders();
				final java.util.List<ClassCodeContainer> classCodeContainerList = new ArrayList<ClassCodeContainer>(
						eventHeaders.length );

				java.util.TreeSet<Integer> observedClasses = new TreeSet<Integer>();

				// The list starts with a no-argument container. Each class entry is added the
				// first time its class appears, followed by every class/code pair. Headers with
				// classes A, A, B give: empty, A, A/code, A/code, B, B/code.
				classCodeContainerList.add( new ClassCodeContainer() );
				for ( int i = 0; i < eventHeaders.length; i++ ) {
					int eventClass = TraceCodes.getEventClass( eventHeaders[i] );
					int eventCode = TraceCodes.getEventCode( eventHeaders[i] );
					Integer eventClassInteger = new Integer( eventClass );
					if ( !observedClasses.contains( eventClassInteger ) ) {
						observedClasses.add( eventClassInteger );
						classCodeContainerList.add( new ClassCodeContainer( eventClass ) );
					}
					classCodeContainerList
							.add( new ClassCodeContainer( eventClass, eventCode ) );
				}

				fEventHeaders = classCodeContainerList
						.toArray( new ClassCodeContainer[classCodeContainerList.size()] );
			}
		};

			
		// The headers are computed once per editor and reused on later calls; updatePart clears
		// them when the editor changes.
		if ( fEventHeaders == null ) {
			// run the analysis only in case it's not cached!
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(fPage.getActivePart().getSite().getShell());
			try {
				// Runs in the UI thread without forking and allows cancel. Any exception,
				// including a cancel, clears the cache so the method returns before touching the
				// combos.
				dialog.run( false, true, runnable );
			} catch (Exception ex) {
				fEventHeaders = null;
			}
		}
			
		if (fEventHeaders == null) {
			return;
		}
			
		ClassCodeLabelProvider labelProvider = (ClassCodeLabelProvider) fComboEventClass.getLabelProvider();
		// Both label providers need the event provider to render their entries.
		labelProvider.setEventProvider( eventProvider );
		labelProvider = (ClassCodeLabelProvider) fComboEventCode.getLabelProvider();
		labelProvider.setEventProvider( eventProvider );

		ClassCodeViewerFilter viewerFilter = (ClassCodeViewerFilter) fComboEventClass.getFilters()[0];
		// The class combo's filter shows class entries only; both combos share the same array, and
		// the code combo's filter selects per class.
		viewerFilter.setClassOnlyFilter( true, true );
		fComboEventClass.setInput( fEventHeaders );
		fComboEventCode.setInput( fEventHeaders );
	}

}
