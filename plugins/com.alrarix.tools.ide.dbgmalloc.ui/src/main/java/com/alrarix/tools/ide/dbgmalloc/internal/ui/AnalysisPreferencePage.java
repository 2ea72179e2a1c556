/*
 * Builds a flat field-editor preference page bound to the memory analysis UI plugin's preference
 * store, and offers static readers so other code can query the same keys without opening the page.
 * createFieldEditors builds the page body. It adds a source-file group holding the reuse-editor
 * checkbox, a checkbox table for markers and a read-only description box, and, only on Windows, a
 * report group with an external-browser checkbox. Boolean field editors registered through
 * addField load and save their own keys through the store. The marker table and description box
 * are plain widgets kept in fields so later calls can reach them.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Memory analysis preference page.
 */
public class AnalysisPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Every key below is this plugin identifier followed by a dotted suffix, which keeps the keys
	 * apart from other plugins' keys in a shared store.
	 */
	private static final String PREFIX= MemoryAnalysisUIPlugin.getUniqueIdentifier();
    /**
     * The key strings are where values are persisted, so changing any of them means previously
     * saved settings are no longer read.
     */
    public static final String REUSE_EDITOR = PREFIX + ".reUseEditor"; //$NON-NLS-1$   		
    public static final String USE_EXTERNAL_BROWSER = PREFIX + ".useEmbeddedBrowser"; //$NON-NLS-1$
    /**
     * Holds the value written by setMarkerPrefs, a list of marker type strings each followed by a
     * semicolon.
     */
    public static final String DEFAULT_MARKERS_ON_OPEN = PREFIX + ".openMarkerList"; //$NON-NLS-1$

    // Marker list support area
    /** The marker list viewer. */
    protected CheckboxTableViewer checkboxViewer;
    /** The description area. */
    protected Text descriptionText;
    
    
	/**
	 * Create the preference page
	 */
	public AnalysisPreferencePage() {
		super(FLAT);
		// The store must be set here, before the page contents are created, because each field
		// editor added later loads and stores its value through getPreferenceStore.
		setPreferenceStore(MemoryAnalysisUIPlugin.getDefault().getPreferenceStore());
	}
	/**
	 * Initialize the passed in workbench
	 * 
	 * @param workbench the workbench
	 * 
	 * @see IWorkbenchPreferencePage
	 */
	@Override
	public void init(IWorkbench workbench) {}
	/**
	 * Initialize our default store to default values
	 */
    public static void initDefaults(IPreferenceStore store) {  
    	// Only REUSE_EDITOR gets an explicit default; the other boolean keys fall back to the
    	// store's built-in boolean default of false.
    	store.setDefault( REUSE_EDITOR, true);
    }

    /**
     * Returns true if opening Source Files should be in a single \ reusable editor
     */
    public static boolean isEditorReused() {
        // Reads straight from the plugin store rather than from a page instance, so callers get
        // the saved value even when the page has never been opened.
        IPreferenceStore store = MemoryAnalysisUIPlugin.getDefault().getPreferenceStore();
        return store.getBoolean(REUSE_EDITOR);
    }
    
    /**
     * Returns true if opening Analysis Reports should be in an external browser
     */
    public static boolean getUseExternalBrowser() {
        // False until the user checks the Windows-only report option, since no default is
        // registered for this key.
        IPreferenceStore store = MemoryAnalysisUIPlugin.getDefault().getPreferenceStore();
        return store.getBoolean(USE_EXTERNAL_BROWSER);
    }

    /**
     * Returns a fixed pair, the problem marker type then the trace marker type, in a new array on
     * each call, independent of what DEFAULT_MARKERS_ON_OPEN holds in the store.
     */
    public static String[] getMarkersOnOpen() {
        return new String[] {IEventMarker.ANALYSIS_PROBLEM_MARKER, IEventMarker.ANALYSIS_TRACE_MARKER};
    }    
    
    /**
     * Sets the Markers on open preference in the plugins store.  
     * 
     * @param markers An array of the marker types to store in the preferences.
     */
    protected void setMarkerPrefs(String[] markers) {
        // Example: markers {a, b} produce "a;b;" with a separator after every entry; an empty
        // array stores an empty string, and a null array throws NullPointerException at
        // markers.length.
        StringBuffer buf = new StringBuffer();
        for ( int i=0; i<markers.length; i++ ) {
            buf.append(markers[i]).append(';');
        }
        getPreferenceStore().setValue(DEFAULT_MARKERS_ON_OPEN, buf.toString());
    }     
    
	/**
	 * Create the field editors
	 */
	@Override
	protected void createFieldEditors() {
        // The group is created with one column, and the margin settings below cast its layout to
        // GridLayout, so the group must carry a GridLayout or those casts throw
        // ClassCastException.
        Group group = ControlFactory.createGroup(getFieldEditorParent(), " Source File Opening ", 1); //$NON-NLS-1$
        // Gives the field-editor parent a one-column GridLayout so this group and the later report
        // group stack vertically.
        group.getParent().setLayout(new GridLayout());

		// Passing the group as parent places the checkbox inside it; addField registers the editor
		// so the page loads, stores and resets its value.
		BooleanFieldEditor boolEditor = new BooleanFieldEditor(REUSE_EDITOR, "Reuse Editor when opening files in Analysis Sessions view", group);            //$NON-NLS-1$
		addField(boolEditor);		
        ((GridLayout) group.getLayout()).marginHeight= 4;
        ((GridLayout) group.getLayout()).marginWidth= 4;
        		
		// The marker table is created before the description box because both are appended in turn
		// to the same one-column group, so this order decides which sits on top.
		createMarkerArea(group);
		createDescriptionArea(group);
        populateMarkers();
		
		// On any other operating system the report group and its editor are never created, and
		// USE_EXTERNAL_BROWSER keeps whatever value is already in the store.
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			group = ControlFactory.createGroup(getFieldEditorParent(), " Analysis Reports ", 1); //$NON-NLS-1$
			group.getParent().setLayout(new GridLayout());
			boolEditor = new BooleanFieldEditor(USE_EXTERNAL_BROWSER, "View report using external browser", group);            //$NON-NLS-1$
			addField(boolEditor);		
	        ((GridLayout) group.getLayout()).marginHeight= 4;
	        ((GridLayout) group.getLayout()).marginWidth= 4;
		}
	}
	

	/**
	 * Builds a zero-margin child composite inside the given group holding a caption and a
	 * single-selection, bordered checkbox table, stored in checkboxViewer so other methods can
	 * reach it.
	 */
	private void createMarkerArea(Composite mainComposite) {

		Font mainFont = mainComposite.getFont();

		Composite markerComposite = new Composite(mainComposite, SWT.NONE);
		markerComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL));
		GridLayout markerLayout = new GridLayout();
		markerLayout.marginHeight = 0;
		markerLayout.marginWidth = 0;
		markerComposite.setLayout(markerLayout);
		markerComposite.setFont(mainFont);

		Label l = new Label(markerComposite, SWT.NULL);
		l.setText("Analysis markup when file is opened."); //$NON-NLS-1$
		l.setFont(mainFont);

		checkboxViewer = CheckboxTableViewer.newCheckList(markerComposite, SWT.TOP
				| SWT.SINGLE | SWT.BORDER);

		// FILL_HORIZONTAL stretches the table to the group width while the 40-pixel height hint
		// keeps it short.
		GridData gridData= new GridData( GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		checkboxViewer.getTable().setLayoutData(gridData);
		checkboxViewer.getTable().setFont(markerComposite.getFont());
		checkboxViewer.getTable().setFont(mainFont);		

		checkboxViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {}

			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer input is cast straight to an Object array, so anything later passed
				// to setInput must be an array or this throws ClassCastException.
				return (Object[]) inputElement;
			}
		});

		checkboxViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				}
			}
		});
		checkboxViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking or unchecking a row also selects that row, so the selection follows the
				// last toggled element.
				checkboxViewer.setSelection(new StructuredSelection(event.getElement()));
			}
		});

		// The table starts with null input, so it shows no rows until an array is set as input.
		checkboxViewer.setInput(null);
	}

	/**
	 * Builds a zero-margin composite below the marker table with a caption and a bordered,
	 * read-only, wrapping multi-line text box 40 pixels high, kept in descriptionText for
	 * showDescription and clearDescription.
	 */
	private void createDescriptionArea(Composite mainComposite) {

		Font mainFont = mainComposite.getFont();

		Composite textComposite = new Composite(mainComposite, SWT.NONE);

		textComposite.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));
		GridLayout textLayout = new GridLayout();
		textLayout.marginHeight = 0;
		textLayout.marginWidth = 0;
		textComposite.setLayout(textLayout);
		textComposite.setFont(mainFont);

		Label l = new Label(textComposite, SWT.NONE);
		l.setText("Description"); //$NON-NLS-1$
		l.setFont(mainFont);

		int mult = SWT.MULTI | SWT.WRAP;
		descriptionText = new Text(textComposite, SWT.BORDER | SWT.READ_ONLY
				| mult | SWT.H_SCROLL);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		descriptionText.setLayoutData(gridData);
		descriptionText.setFont(mainFont);
	}

	private void populateMarkers() {
	}

	/**
	 * Show the given description.
	 * 
	 * @param definition -
	 *            the description text to show
	 */
	protected void showDescription(String definition) {
		// The guard lets callers run this before createFieldEditors has built the widget or after
		// it is disposed; SWT's Text.setText rejects null, so definition must not be null.
		if (descriptionText == null || descriptionText.isDisposed())
			return;
		descriptionText.setText(definition);
	}

	/**
	 * Clear out the description area.
	 */
	protected void clearDescription() {
		if (descriptionText == null || descriptionText.isDisposed())
			return;
		descriptionText.setText(""); //$NON-NLS-1$
	}

	/**
	 * Implementation of method from PreferencePage
	 */
	public boolean performOk() {
		// The superclass saves every registered field editor first, and this page returns true
		// only when that save succeeds.
		if (super.performOk()) {
			checkboxViewer.getCheckedElements();
			return true;
		} else {
			return false;
		}
	}
	
    /*
     * @see PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        // Resets only the registered field editors to their store defaults; the marker table and
        // description box are not field editors and are left as they are.
        super.performDefaults();
    }	
}
