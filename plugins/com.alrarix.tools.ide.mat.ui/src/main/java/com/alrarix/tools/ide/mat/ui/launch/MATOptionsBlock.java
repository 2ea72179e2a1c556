/*
 * Builds an SWT options panel for memory data collection with three collapsible sections (error
 * detection, allocation tracing and snapshots) and a hook where subclasses add more widgets.
 * createControl must run first, because initializeFrom and every update method touch the widgets
 * it creates. initializeFrom takes a working copy of the given options, pushes its values into the
 * widgets and sets each section's enable state, then sets fInitialized. From then on, any widget
 * edit rereads its whole section into the working copy, recomputes the status and hands the same
 * working copy to every registered change listener. copyTo and getDataCollectionOptions expose
 * that working copy to callers.
 */
package com.alrarix.tools.ide.mat.ui.launch;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.ui.launch.AbstractOptionsBlock;
import org.eclipse.jface.layout.PixelConverter;
import com.alrarix.tools.ide.mat.internal.ui.launch.ScrolledPageContent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Each section has one master checkbox that enables or disables the widgets under it. Each section
 * also has a pair of methods: an update…UI method copies options into widgets, and an
 * update…Options method copies widgets back into options.
 */
public class MATOptionsBlock extends AbstractOptionsBlock {
	// field widgets
	// Error Detection widgets
	private Button fEnableErrorDetection;
	private Button fBoundsChecking;
	private Button fAllocParamChecking;
	private Button fVerifyStrParam;
	private Button fHeapChecking;
	private Combo fErrorAction;
	private Label fErrorActionLabel;
	private Text fErrorBTDepth;
	private Label fErrorBTDepthLabel;
	private Button fDumpLeaksOnExit;
	private Text fLeakPollingInterval;
	private Label fLeakPollingIntervalLabel;
	
	// Allocation Tracing widgets
	private Button fEnableTracing;
	private Text fAllocBTDepth;
	private Label fAllocBTDepthLabel;
	private Label fMinAllocLabel;
	private Text fMinAlloc;
	private Label fMaxAllocLabel;
	private Text fMaxAlloc;
	private Label fTracingPollingLabel;
	private Text fTracingPolling;

	// Snapshot widgets
	private Button fEnableSnapshot;
	private Label fSnapshotPollingLabel;
	private Text fSnapshotPolling;
	private Label fSnapshotBinsLabel;
	private Text fSnapshotBins;

	/**
	 * Created in createControl and read by the create…Area methods to turn character counts into
	 * pixel indents, so those methods can only run after it is set.
	 */
	private PixelConverter fPixelConverter;
	/** Whether the target lets the user run the collection as root. */
	protected boolean isRootAccessPossible = true;

	/**
	 * Null until initializeFrom runs; after that it is the single object that edits write into,
	 * that listeners receive and that callers read.
	 */
	private IDataCollectionOptionsWorkingCopy fConfigOptions;
	/**
	 * Raw list of IDataCollectionOptionsBlockChangeListener, guarded by synchronizing on the list
	 * itself; addChangeListener keeps it free of duplicates.
	 */
	private List fListeners;
	/**
	 * Starts as OK_STATUS and is reassigned from computeStatus after every write-back and at the
	 * end of initializeFrom.
	 */
	private IStatus fCurrStatus;
	/**
	 * False while initializeFrom fills the widgets. Text.setText fires the modify listeners, and
	 * without this guard they would write half-filled widget values back into the options and
	 * notify listeners mid-load.
	 */
	private boolean fInitialized;
	
	
	// listener
	private final VerifyListener fNumberVerifyListener= new VerifyListener() {
		// Checks only the inserted chunk, not the resulting text. Empty chunks, as from deletions,
		// always pass. A chunk that Integer.decode rejects is vetoed: typing "7" is kept, typing
		// "a" is dropped. Hex can be pasted whole as "0x10", but not typed one key at a time,
		// because "x" alone fails to decode.
		public void verifyText(VerifyEvent e) {
			if (e.text.length() > 0) {
				try {
					Integer.decode(e.text).intValue();
				} catch (NumberFormatException ex) {
					e.doit= false;
				}
			}
		}
	};
	
	// constants
	private static final int INDEX_ACTION_LOG = 0;
	private static final int INDEX_ACTION_DEBUG = 1;
	private static final int INDEX_ACTION_TERMINATE = 2;
	private final String[] ERROR_ACTIONS = new String[] {
		Messages.getString("MATOptionsBlock.actions.reportError"),		//$NON-NLS-1$
		Messages.getString("MATOptionsBlock.actions.launchDebugger"),	//$NON-NLS-1$
		Messages.getString("MATOptionsBlock.actions.terminateProcess")	//$NON-NLS-1$
	};
		
	/**
	 * Listeners get the live working copy, not a snapshot of it, so later edits are visible
	 * through the same reference.
	 */
	public interface IDataCollectionOptionsBlockChangeListener {
		public void optionsChanged(IDataCollectionOptions options);
	}
	
	// error action values: 0 = log, 2 = terminate, 4 = launch debugger
	private static int getIndexForAction( int action ) {
		switch( action ) {
		case IDataCollectionConstants.ACTION_LOG_AND_CONTINUE:
			return INDEX_ACTION_LOG;
		case IDataCollectionConstants.ACTION_TERMINATE_PROCESS:
			return INDEX_ACTION_TERMINATE;
		case IDataCollectionConstants.ACTION_START_DEBUGGER:
			return INDEX_ACTION_DEBUG;
		}
		return -1;
	}

	/**
	 * The inverse of getIndexForAction. An index of -1 (no combo item selected) or any unknown
	 * index gives -1, which callers store as the error action unchanged.
	 */
	private static int getActionForIndex( int index ) {
		switch( index ) {
		case INDEX_ACTION_LOG:
			return IDataCollectionConstants.ACTION_LOG_AND_CONTINUE;
		case INDEX_ACTION_TERMINATE:
			return IDataCollectionConstants.ACTION_TERMINATE_PROCESS;
		case INDEX_ACTION_DEBUG:
			return IDataCollectionConstants.ACTION_START_DEBUGGER;
		}
		return -1;
	}
	
	/**
	 * Builds no widgets. A caller must next call createControl and then initializeFrom.
	 */
	public MATOptionsBlock() {
		fCurrStatus = Status.OK_STATUS;
		fListeners = new ArrayList(2);
	}

	/**
	 * contains uses equals, so a listener registered twice is kept and notified only once.
	 */
	public void addChangeListener( IDataCollectionOptionsBlockChangeListener listener ) {
		synchronized( fListeners ) {
			if( ! fListeners.contains(listener) ) {
				fListeners.add( listener );
			}
		}
	}
	
	public void removeChangeListener( IDataCollectionOptionsBlockChangeListener listener ) {
		synchronized( fListeners ) {
			fListeners.remove( listener );
		}
	}

	/**
	 * Copies the listeners to an array under the lock and calls them outside it. A listener can
	 * therefore add or remove listeners during the callback without a
	 * ConcurrentModificationException or holding the lock.
	 */
	protected void notifyOptionsChanged() {
		IDataCollectionOptionsBlockChangeListener[] listeners = null;
		synchronized( fListeners ) {
			if( ! fListeners.isEmpty() ) {
				listeners = (IDataCollectionOptionsBlockChangeListener[]) fListeners.toArray( new IDataCollectionOptionsBlockChangeListener[fListeners.size()] );
			}
		}
		if( listeners != null ) {
			for( int i = 0; i < listeners.length; ++i ) {
				listeners[i].optionsChanged( fConfigOptions );
			}
		}
	}

	private Composite mainComp;

	/**
	 * The sections go into the scrolled body's three-column grid in call order, which is their
	 * on-screen order. The scroller's height hint of 20 character heights bounds the panel's
	 * preferred height.
	 */
	public Composite createControl(Composite parent) {
		
		fPixelConverter = new PixelConverter(parent);

		mainComp = new Composite(parent, SWT.NONE);
		mainComp.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		mainComp.setLayout(layout);
		GridData gridData= new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComp.setLayoutData(gridData);

		ScrolledPageContent sc1 = new ScrolledPageContent(mainComp);
		
		Composite body = sc1.getBody();

		GridLayout blayout = new GridLayout(3, false);
		blayout.marginHeight = 0;
		blayout.marginWidth = 0;
		body.setLayout(blayout);

		// -- create widget sections
		createErrorArea(body);
		createTraceArea(body);
		createSnapshotArea(body);

		// extra widgets supplied by subclasses
		createAdvancedArea(body);
		
		gridData= new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint= fPixelConverter.convertHeightInCharsToPixels(20);
		sc1.setLayoutData(gridData);

		return mainComp;
	}

	// hooks for subclasses; empty by default
	protected void createAdvancedArea(Composite body) {
		
	}

	/**
	 * Runs last in updateUI, so it sees the working copy already loaded by initializeFrom while
	 * fInitialized is still false.
	 */
	protected void updateAdvancedUI() {
		
	}

	/**
	 * The master checkbox gets a zero indent and the dependent widgets get two character widths;
	 * with a 7-pixel character that is 14 pixels. The action combo and backtrace depth share one
	 * two-column grid, and the leak controls share a second one.
	 */
	protected void createErrorArea(Composite body) {
		
		ExpandableComposite exComposite= createStyleSection(body, Messages.getString("MATOptionsBlock.memoryErrorGroup.label"), 3); //$NON-NLS-1$
			
		Composite optionsGroup = new Group(exComposite, SWT.NONE);
		GridLayout errorLayout = new GridLayout();		
		optionsGroup.setLayout(errorLayout);
		optionsGroup.setFont(body.getFont());
		exComposite.setClient(optionsGroup);
		
		int indentStep = fPixelConverter.convertWidthInCharsToPixels(1);
		int defaultIndent = indentStep * 0;
		int extraIndent = indentStep * 2;
		
		// enable error checking
		fEnableErrorDetection = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.enableErrorDetection.label"), false, defaultIndent); //$NON-NLS-1$
		fEnableErrorDetection.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableErrorDetectionChanged();
			}
		});
		
		// verify 'str' parameters
		fVerifyStrParam = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.verifyAccess.label"), false, extraIndent);  //$NON-NLS-1$
		fVerifyStrParam.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});

		// heap checking
		fHeapChecking = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.fullHeapChecking.label"), false, extraIndent);  //$NON-NLS-1$
		fHeapChecking.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});
				
		// bounds checking
		fBoundsChecking = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.boundsChecking.label"), false, extraIndent); //$NON-NLS-1$
		fBoundsChecking.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});
		
		// verify allocation parameters
		fAllocParamChecking = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.allocParamChecking.label"), false, extraIndent);  //$NON-NLS-1$
		fAllocParamChecking.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});
		
		// error action combo
		Composite colGroup= new Composite(optionsGroup, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns = 2;
		colGroup.setLayout(layout);
		
		fErrorActionLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.actionsCombo.label"), extraIndent);  //$NON-NLS-1$
		fErrorAction = createCombo(colGroup, ERROR_ACTIONS, -1);
		fErrorAction.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});
		
		// error backtrace depth
		fErrorBTDepthLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.errorBacktraceDepth.label"), extraIndent);  //$NON-NLS-1$
		fErrorBTDepth = createText(colGroup, 50, null, 0);
		fErrorBTDepth.addVerifyListener(fNumberVerifyListener);
		fErrorBTDepth.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateErrorOptions();
			}
		});

		// The leak polling interval and the dump-on-exit checkbox share their own two-column grid
		// below the action and depth grid.
		Composite leakGroup= new Composite(optionsGroup, SWT.NONE);
		layout= new GridLayout();
		layout.numColumns = 2;
		leakGroup.setLayout(layout);
		
		// leak check polling interval
		fLeakPollingIntervalLabel = createLabel(leakGroup, Messages.getString("MATOptionsBlock.leakCheckInterval.label.1"), extraIndent);  //$NON-NLS-1$
		fLeakPollingInterval = createText(leakGroup, 50, null, 0);
		fLeakPollingInterval.addVerifyListener(fNumberVerifyListener);
		fLeakPollingInterval.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateErrorOptions();
			}
		});
		
		// dump leaks on exit
		fDumpLeaksOnExit = createCheckbox(leakGroup, Messages.getString("MATOptionsBlock.leakCheckOnExit.label"), false, extraIndent); //$NON-NLS-1$
		fDumpLeaksOnExit.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateErrorOptions();
			}
		});
		
	}
	
	/**
	 * Ignored before initialization. Enable states are refreshed first, and then the section is
	 * written back so the stored flag follows the checkbox.
	 */
	private void enableErrorDetectionChanged() {
		if( ! fInitialized ) return;
		updateErrorDetectionEnableState();
		updateErrorOptions();
	}
	
	private boolean isErrorDetectionEnabled() {
		return fEnableErrorDetection.getSelection();
	}
	
	/**
	 * Runs only inside initializeFrom while fInitialized is false. Button.setSelection does not
	 * fire selection events, and the setText calls do fire modify listeners, which the guard then
	 * ignores.
	 */
	private void updateErrorUI() {
		fEnableErrorDetection.setSelection( fConfigOptions.isErrorDetectionEnabled() );
		fVerifyStrParam.setSelection( fConfigOptions.isVerifyStrParamEnabled() );
		fHeapChecking.setSelection( fConfigOptions.isHeapCheckingEnabled() );
		fBoundsChecking.setSelection( fConfigOptions.isBoundsCheckingEnabled() );
		fAllocParamChecking.setSelection( fConfigOptions.isVerifyAllocParamEnabled() );
		fErrorAction.select( getIndexForAction( fConfigOptions.getErrorAction()) );
		// backtrace depth
		fErrorBTDepth.setText( Integer.toString( fConfigOptions.getErrorBacktraceDepth() ) );
		// leak checking
		fDumpLeaksOnExit.setSelection( fConfigOptions.isDumpLeaksOnExitEnabled() );
		fLeakPollingInterval.setText( Integer.toString( fConfigOptions.getLeakPollingInterval() ) );
	}
	
	/**
	 * Rereads every widget in the section on any single change rather than only the one that
	 * changed. Empty or unparsable text is stored as 0: a cleared depth field becomes 0, and "
	 * 0x10 " trims and decodes to 16.
	 */
	private void updateErrorOptions() {
		if( ! fInitialized ) return;
		fConfigOptions.enableErrorDetection( fEnableErrorDetection.getSelection() );
		fConfigOptions.enableVerifyStrParam( fVerifyStrParam.getSelection() );
		fConfigOptions.enableHeapChecking( fHeapChecking.getSelection() );
		fConfigOptions.enableBoundsChecking( fBoundsChecking.getSelection() );
		fConfigOptions.enableVerifyAllocParam( fAllocParamChecking.getSelection() );
		// With no combo item selected, getSelectionIndex is -1, so -1 is stored as the action.
		fConfigOptions.setErrorAction( getActionForIndex( fErrorAction.getSelectionIndex() ) );
		// backtrace depth
		try {
			int depth = Integer.decode( fErrorBTDepth.getText().trim() ).intValue();
			fConfigOptions.setErrorBacktraceDepth( depth );
		} catch (NumberFormatException ex) {
			fConfigOptions.setErrorBacktraceDepth( 0 );
		}
		// leak checking options
		fConfigOptions.enableDumpLeaksOnExit( fDumpLeaksOnExit.getSelection() );
		try {
			int polling = Integer.decode( fLeakPollingInterval.getText().trim() ).intValue();
			fConfigOptions.setLeakPollingInterval( polling );
		} catch (NumberFormatException ex) {
			fConfigOptions.setLeakPollingInterval( 0 );
		}
		fCurrStatus = computeStatus();
		notifyOptionsChanged();
	}
	
	/**
	 * The master checkbox itself stays enabled; only the widgets below it follow its state.
	 * Disabling them does not clear their values in the options.
	 */
	private void updateErrorDetectionEnableState() {
		boolean enabled = isErrorDetectionEnabled();
		fVerifyStrParam.setEnabled( enabled );
		fHeapChecking.setEnabled( enabled );
		fBoundsChecking.setEnabled( enabled );
		fAllocParamChecking.setEnabled( enabled );
		fErrorActionLabel.setEnabled( enabled );
		fErrorAction.setEnabled( enabled );
		fErrorBTDepthLabel.setEnabled( enabled );
		fErrorBTDepth.setEnabled( enabled );
		fLeakPollingInterval.setEnabled( enabled );
		fLeakPollingIntervalLabel.setEnabled( enabled );
		fDumpLeaksOnExit.setEnabled( enabled );
	}
	
	/**
	 * Follows the same layout and listener pattern as the error section. Every text field here
	 * shares the number verify listener and writes back through updateTraceOptions.
	 */
	protected void createTraceArea(Composite body) {
		ExpandableComposite excomposite = createStyleSection(body, Messages.getString("MATOptionsBlock.memoryTraceGroup.label"), 3);  //$NON-NLS-1$

		Composite optionsGroup = new Group(excomposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		optionsGroup.setLayout(layout);
		excomposite.setClient(optionsGroup);
		
		int indentStep = fPixelConverter.convertWidthInCharsToPixels(1);
		int defaultIndent = indentStep * 0;
		int extraIndent = indentStep * 2;
		
		// tracing enablement
		fEnableTracing = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.enableTracing.label"), false, defaultIndent);  //$NON-NLS-1$
		fEnableTracing.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableTracingChanged();
			}
		});
		
		// grid for other widgets
		Composite colGroup= new Composite(optionsGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		colGroup.setLayout(layout);
		
		// allocation backtrace depth
		fAllocBTDepthLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.allocationBacktraceDepth.label"), extraIndent);  //$NON-NLS-1$
		fAllocBTDepth = createText(colGroup, 50, null, extraIndent);
		fAllocBTDepth.addVerifyListener(fNumberVerifyListener);
		fAllocBTDepth.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTraceOptions();
			}
		});
	
		// minimum allocation size for tracing
		fMinAllocLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.minAllocation.label"), extraIndent);  //$NON-NLS-1$
		fMinAlloc = createText(colGroup, 50, null, extraIndent);
		fMinAlloc.addVerifyListener(fNumberVerifyListener);
		fMinAlloc.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTraceOptions();
			}
		});
		
		// maximum allocation size for tracing
		fMaxAllocLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.maxAllocation.label"), extraIndent);  //$NON-NLS-1$
		fMaxAlloc = createText(colGroup, 50, null, 0);
		fMaxAlloc.addVerifyListener(fNumberVerifyListener);
		fMaxAlloc.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTraceOptions();
			}
		});
		
		// trace display polling interval
		fTracingPollingLabel = createLabel(colGroup, Messages.getString("MATOptionsBlock.traceCheckInterval.label.1"), extraIndent);  //$NON-NLS-1$
		fTracingPolling = createText(colGroup, 50, null, 0);
		fTracingPolling.addVerifyListener(fNumberVerifyListener);
		fTracingPolling.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateTraceOptions();
			}
		});
	}
	
	/**
	 * Follows the same order as enableErrorDetectionChanged: enable states first, then write-back,
	 * and nothing at all before initialization.
	 */
	private void enableTracingChanged() {
		if( ! fInitialized ) return;
		updateTracingEnableState();
		updateTraceOptions();
	}
	
	/**
	 * Called from updateUI during initialization, so the modify events caused by these setText
	 * calls are ignored.
	 */
	private void updateTraceUI() {
		fEnableTracing.setSelection( fConfigOptions.isTracingEnabled() );
		fAllocBTDepth.setText( Integer.toString( fConfigOptions.getAllocationBacktraceDepth() ) );
		fMinAlloc.setText( Integer.toString( fConfigOptions.getMinAllocationTracingSize() ) );
		fMaxAlloc.setText( Integer.toString( fConfigOptions.getMaxAllocationTracingSize() ) );
		fTracingPolling.setText( Integer.toString( fConfigOptions.getTracingPollingInterval() ) );
	}
	
	private boolean isTracingEnabled() {
		return fEnableTracing.getSelection();
	}

	/**
	 * Each field is parsed on its own, with 0 for empty or unparsable text. The minimum and
	 * maximum sizes are stored independently and are not compared here.
	 */
	private void updateTraceOptions() {
		if( ! fInitialized ) return;
		fConfigOptions.enableTracing( isTracingEnabled() );
		try {
			int depth = Integer.decode( fAllocBTDepth.getText().trim() ).intValue();
			fConfigOptions.setAllocationBacktraceDepth( depth );
		} catch (NumberFormatException ex) {
			fConfigOptions.setAllocationBacktraceDepth( 0 );
		}
		try {
			int min = Integer.decode( fMinAlloc.getText().trim() ).intValue();
			fConfigOptions.setMinAllocationTrace( min );
		} catch (NumberFormatException ex) {
			fConfigOptions.setMinAllocationTrace( 0 );
		}
		try {
			int max = Integer.decode( fMaxAlloc.getText().trim() ).intValue();
			fConfigOptions.setMaxAllocationTrace( max );
		} catch (NumberFormatException ex) {
			fConfigOptions.setMaxAllocationTrace( 0 );
		}
		try {
			int polling = Integer.decode( fTracingPolling.getText().trim() ).intValue();
			fConfigOptions.setTracingPollingInterval( polling );
		} catch (NumberFormatException ex) {
			fConfigOptions.setTracingPollingInterval( 0 );
		}
		fCurrStatus = computeStatus();
		notifyOptionsChanged();
	}
	
	/**
	 * Touches only the dependent labels and fields; the tracing checkbox stays enabled.
	 */
	private void updateTracingEnableState() {
		boolean btEnabled = isTracingEnabled();
		fAllocBTDepthLabel.setEnabled( btEnabled );
		fAllocBTDepth.setEnabled( btEnabled );
		fMinAllocLabel.setEnabled( btEnabled );
		fMinAlloc.setEnabled( btEnabled );
		fMaxAllocLabel.setEnabled( btEnabled );
		fMaxAlloc.setEnabled( btEnabled );
		fTracingPollingLabel.setEnabled( btEnabled );
		fTracingPolling.setEnabled( btEnabled );
	}
	
	/**
	 * The polling field sits in a margin-free two-column grid, and the bins field sits below a
	 * separator directly in the group.
	 */
	protected void createSnapshotArea(Composite body) {
		ExpandableComposite excomposite = createStyleSection(body, Messages.getString("MATOptionsBlock.snapshotGroup.label"), 3);  //$NON-NLS-1$

		Composite optionsGroup = new Group(excomposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		optionsGroup.setLayout(layout);
		excomposite.setClient(optionsGroup);

		int indentStep = fPixelConverter.convertWidthInCharsToPixels(1);
		int defaultIndent = indentStep * 0;
		int extraIndent = indentStep * 2;


		// The checkbox uses the same message key as the section title, so both show the same text.
		fEnableSnapshot = createCheckbox(optionsGroup, Messages.getString("MATOptionsBlock.snapshotGroup.label"), false, defaultIndent);  //$NON-NLS-1$
		fEnableSnapshot.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				enableSnapshotChanged();
			}
		});

		// grid for other widgets
		Composite snapGroup= new Composite(optionsGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		snapGroup.setLayout(layout);
		
		// snapshot display polling interval
		fSnapshotPollingLabel = createLabel(snapGroup, Messages.getString("MATOptionsBlock.snapshotCheckInterval.label.1"), extraIndent);  //$NON-NLS-1$
		fSnapshotPolling = createText(snapGroup, 50, null, 0);
		fSnapshotPolling.addVerifyListener(fNumberVerifyListener);
		fSnapshotPolling.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateSnapshotOptions();
			}
		});
		
		createSeparator(optionsGroup);
		
		// snapshot bins counters text widget
		fSnapshotBinsLabel = createLabel(optionsGroup, "Bins counters (comma-separated) e.g. 8, 16, 32, 1024", extraIndent);  //$NON-NLS-1$
		// Has no number verify listener, because commas and spaces must be typable;
		// updateSnapshotOptions parses the list on each modification.
		fSnapshotBins = createText(optionsGroup, -1, null, extraIndent);
		fSnapshotBins.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateSnapshotOptions();
			}
		});
	}
	
	private void enableSnapshotChanged() {
		if( ! fInitialized ) return;
		updateSnapshotEnableState();
		updateSnapshotOptions();
	}

	private void updateSnapshotUI() {
		int[] bins = fConfigOptions.getBinsCounters();
		fEnableSnapshot.setSelection( fConfigOptions.isSnapshotEnabled() );
		fSnapshotPolling.setText( Integer.toString( fConfigOptions.getSnapshotPollingInterval() ) );
		// Bins are joined with bare commas, e.g. {8, 16, 32} becomes "8,16,32". A null or empty
		// array clears the field.
		if( bins != null && bins.length > 0 ) {
			StringBuffer sb = new StringBuffer();
			for( int i = 0; i < bins.length; ++i ) {
				if( i != 0 ) {
					sb.append( ',' );
				}
				sb.append( bins[i] );
			}
			fSnapshotBins.setText( sb.toString() );
		} else {
			fSnapshotBins.setText( "" ); //$NON-NLS-1$
		}
	}
	
	private void updateSnapshotOptions() {
		if( ! fInitialized ) return;
		fConfigOptions.enableSnapshot( fEnableSnapshot.getSelection() );
		try {
			int polling = Integer.decode( fSnapshotPolling.getText().trim() ).intValue();
			fConfigOptions.setSnapshotPollingInterval( polling );
		} catch (NumberFormatException ex) {
			fConfigOptions.setSnapshotPollingInterval( 0 );
		}
		// Splits on commas, trims each piece and silently drops blank or unparsable pieces. For
		// example, "8, 16,x,,32" yields 8, 16 and 32. A whitespace-only piece passes the length
		// test but then fails to decode, so it is dropped too.
		String binsList = fSnapshotBins.getText().trim();
		String[] binsArray = binsList.split(",");
		ArrayList list = new ArrayList( binsArray.length );
		for( int i = 0; i < binsArray.length; ++i ) {
			if( binsArray[i] != null && binsArray[i].length() > 0 ) {
				try {
					Integer b = Integer.decode( binsArray[i].trim() );
					list.add(b);
				} catch (NumberFormatException ex) {
					// ignore
				}
			}
		}
		// When nothing parses, including an empty field (where split gives a single empty string),
		// an empty array is stored rather than null.
		if( list.size() > 0 ) {
			int[] bins = new int[list.size()];
			for( int i = 0; i < list.size(); ++i ) {
				Integer b = (Integer)list.get(i);
				bins[i] = b.intValue();
			}
			fConfigOptions.setBinsCounters( bins );
		} else {
			fConfigOptions.setBinsCounters( new int[0] );
		}
		fCurrStatus = computeStatus();
		notifyOptionsChanged();
	}
	
	/**
	 * Touches only the dependent widgets; the snapshot checkbox stays enabled.
	 */
	private void updateSnapshotEnableState() {
		boolean enabled = isSnapshotEnabled();
		fSnapshotPolling.setEnabled( enabled );
		fSnapshotPollingLabel.setEnabled( enabled );
		fSnapshotBinsLabel.setEnabled( enabled );
		fSnapshotBins.setEnabled( enabled );
	}
	
	private boolean isSnapshotEnabled() {
		return fEnableSnapshot.getSelection();
	}

	private IStatus computeStatus() {
		return Status.OK_STATUS;
	}

	/**
	 * Loads the widgets of every section from the working copy in the same order the sections were
	 * built, with subclass widgets last.
	 */
	protected void updateUI() {
		updateErrorUI();
		updateTraceUI();
		updateSnapshotUI();
		updateAdvancedUI();
	}
	
	/**
	 * Reads the master checkbox selections, so it must follow updateUI to match the loaded
	 * options.
	 */
	protected void updateEnableStates()
	{
		updateErrorDetectionEnableState();
		updateTracingEnableState();
		updateSnapshotEnableState();
	}

	/**
	 * Returns the live working copy, or null before initializeFrom. Changes a caller makes through
	 * it are not shown in the widgets until updateUI runs again.
	 */
	public IDataCollectionOptionsWorkingCopy getDataCollectionOptions() {
		return fConfigOptions;
	}

	/**
	 * Clears fInitialized first so that the widget loading which follows cannot write back or
	 * notify listeners. If getWorkingCopy throws, the flag stays false and later edits are
	 * ignored.
	 */
	public void initializeFrom(IDataCollectionOptions options) throws DataCollectionException {	
		fInitialized = false;
		fConfigOptions = options.getWorkingCopy();
		updateUI();
		updateEnableStates();
		fCurrStatus = computeStatus();
		fInitialized = true;
	}

	/**
	 * The platform of the launch does not change what the block shows: root access on the target
	 * is taken as possible.
	 */
	public void initializeFrom(IDataCollectionOptions options, String platform) throws DataCollectionException {
		initializeFrom(options);
	}

	/**
	 * Copies the current working copy into the given object. This needs initializeFrom to have
	 * run, because fConfigOptions is null before that.
	 */
	public void copyTo(IDataCollectionOptionsWorkingCopy defaults) {
		defaults.copyFrom(fConfigOptions);
	}

	public IStatus getCurrentStatus() {   
		return fCurrStatus;
	}

	/**
	 * Maps the current combo selection to an action value, or to -1 when nothing is selected.
	 */
	protected int getSelectedErrorAction()
	{
		return getActionForIndex( fErrorAction.getSelectionIndex() );		
	}

	/**
	 * Needs createControl to have run. SWT blocks input to the children of a disabled composite
	 * without changing their own enabled flags, so the per-section enable states survive
	 * re-enabling.
	 */
	public void setEnabled(boolean enabled) {
		mainComp.setEnabled(enabled);
	}
}
