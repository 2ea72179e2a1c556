/*
 * Provides the coverage preference page and static helpers that read and write the same keys in
 * the coverage UI plugin's preference store, so other code can query settings without opening the
 * page. createFieldEditors builds three groups of boolean field editors plus a checkbox list of
 * marker definitions with a read-only description box, where selecting or checking a definition
 * shows its description. On OK the field editors are stored first, then the marker IDs of the
 * checked definitions are joined with semicolons under DEFAULT_MARKERS_ON_OPEN, which
 * getMarkersOnOpen splits back into an array. initDefaults sets defaults for the four boolean keys
 * only, so the marker key has no default set here.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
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

public class CoveragePreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

    /**
     * Every key is the plugin identifier plus a suffix, e.g. the identifier followed by
     * ".reUseEditor", so keys are namespaced to this plugin.
     */
    private static final String PREFIX = CoverageUIPlugin.getUniqueIdentifier();
    
    public static final String REUSE_EDITOR = PREFIX + ".reUseEditor"; //$NON-NLS-1$
    public static final String DEFAULT_MARKERS_ON_OPEN = PREFIX + ".openMarkerList"; //$NON-NLS-1$
    public static final String SHOW_MISMATCH_ERROR_DLG = PREFIX + ".mismatchErrDlg"; //$NON-NLS-1$
    public static final String SHOW_EMBEDDED_FILES_IN_REPORT = PREFIX + ".showEmbeddedFiles"; //$NON-NLS-1$
    public static final String SHOW_COVERAGE_INFOR_FOR_MODIFIED_FILE = PREFIX + ".showForModifiedFiles"; //$NON-NLS-1$
  
    /**
     * Created in createMarkerArea and read again in performOk to collect the checked definitions.
     */
    protected CheckboxTableViewer checkboxViewer;
    /**
     * Stays null until createDescriptionArea runs, which is why showDescription and
     * clearDescription test it before use.
     */
    protected Text descriptionText;
    
	/**
	 * Setting the store here, before any field editor exists, lets every editor added later load
	 * from and save to the plugin's store.
	 */
	public CoveragePreferencePage() {
		super(FieldEditorPreferencePage.FLAT);
		setPreferenceStore(CoverageUIPlugin.getDefault().getPreferenceStore());
	}
	
	/* (non-javadoc)
	 * Method declared on IWorkbenchPreferencePage
	 */
	public void init(IWorkbench workbench){}
	
	/**
	 * Must run against the plugin's store before the getters below are relied on, or the boolean
	 * keys fall back to the store's own default instead of these values.
	 */
	public static void initDefaults(IPreferenceStore prefs){
        prefs.setDefault(REUSE_EDITOR, true);
        prefs.setDefault(SHOW_MISMATCH_ERROR_DLG, true);
        prefs.setDefault(SHOW_COVERAGE_INFOR_FOR_MODIFIED_FILE, true);
        prefs.setDefault(SHOW_EMBEDDED_FILES_IN_REPORT, false);
	}

	/**
	 * Each getter reads the live store on every call with no caching, so a change saved by the
	 * page shows up on the next call.
	 */
	public static boolean isEditorReused(){
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(REUSE_EDITOR);
	}
	
	public static boolean showMismatchErrorDialog(){
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(SHOW_MISMATCH_ERROR_DLG);
	}
	public static void setShowMismatchErrorDialog(boolean show){
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		store.setValue(SHOW_MISMATCH_ERROR_DLG, show);
	}

	public static boolean showMarkupForModifiedFileDialog(){
        IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
        return store.getBoolean(SHOW_COVERAGE_INFOR_FOR_MODIFIED_FILE);
    }
    public static void setShowMarkupForModifiedFileDialog(boolean show){
        IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
        store.setValue(SHOW_COVERAGE_INFOR_FOR_MODIFIED_FILE, show);
    }
    
    public static boolean showEmbeddedFilesInReport(){
        IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
        return store.getBoolean(SHOW_EMBEDDED_FILES_IN_REPORT);
    }    

    /**
     * StringTokenizer merges adjacent delimiters and drops empty tokens, so the trailing semicolon
     * written by setMarkerPrefs adds no entry: "a;b;" gives {"a", "b"}. A null or empty stored
     * value gives an empty array.
     */
    public static String [] getMarkersOnOpen(){
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		String markers = store.getString(DEFAULT_MARKERS_ON_OPEN);
		if(markers != null && markers.length() > 0){
			StringTokenizer tok = new StringTokenizer(markers, ";"); //$NON-NLS-1$
			List list = new ArrayList(tok.countTokens());
			while(tok.hasMoreElements()){
				list.add(tok.nextToken());
			}
			return (String[])list.toArray(new String[list.size()]);
		}
		return new String[0];
	}
	
	/**
	 * Writes each ID followed by a semicolon, so {"a", "b"} becomes "a;b;" and an empty array
	 * becomes an empty string; markers must not be null.
	 */
	protected void setMarkerPrefs(String[] markers){
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < markers.length; i++) {
			buf.append(markers[i]).append(';');
		}
		getPreferenceStore().setValue(DEFAULT_MARKERS_ON_OPEN, buf.toString());
	}
		
	/* (non-javadoc)
	 * Method declared on FieldEditorPreferencePage
	 */
	protected void createFieldEditors() {
	
    	// Each group has one column; resetting the parent's layout to a fresh GridLayout stacks
    	// the groups vertically, and the same reset is repeated for each later group.
    	Group group = ControlFactory.createGroup(getFieldEditorParent(), " Source File Opening ", 1);
    	group.getParent().setLayout(new GridLayout());
	    BooleanFieldEditor boolEditor = new BooleanFieldEditor(REUSE_EDITOR,
			        "Reuse Editor when opening files in Coverage Sessions view", group); //$NON-NLS-1$
		// addField registers the editor so the page loads, stores and restores defaults for it
		// without further code.
		addField(boolEditor);

		((GridLayout)group.getLayout()).marginHeight = 4;
		((GridLayout)group.getLayout()).marginWidth = 4;
		
		// The marker list is built before the description area, so the description appears below
		// the list inside the same group.
		createMarkerArea(group);

		createDescriptionArea(group);
		
		Group groupMismatch = ControlFactory.createGroup(getFieldEditorParent(), " Error Dialog ", 1);
		groupMismatch.getParent().setLayout(new GridLayout());
        BooleanFieldEditor boolEditorMisMatch = new BooleanFieldEditor(SHOW_MISMATCH_ERROR_DLG,
                        "Show error dialog when code coverage note file is invalid for collected data file", groupMismatch); //$NON-NLS-1$
	    addField(boolEditorMisMatch);
	   
		BooleanFieldEditor boolEditorForModFiles = new BooleanFieldEditor(SHOW_COVERAGE_INFOR_FOR_MODIFIED_FILE,
                        "Show session coverage markup for files modified after this session finished", groupMismatch); //$NON-NLS-1$
        addField(boolEditorForModFiles);			
		
        Group groupReport = ControlFactory.createGroup(getFieldEditorParent(), " Report Generation ", 1);        
        groupReport.getParent().setLayout(new GridLayout());
	    BooleanFieldEditor boolReportEmbeddedFilesShow = new BooleanFieldEditor(SHOW_EMBEDDED_FILES_IN_REPORT,
                "Show code coverage information from included files in the report", groupReport); //$NON-NLS-1$
	    addField(boolReportEmbeddedFilesShow);		
		
		populateMarkers();
	}

	/**
	 * Uses zero margins on the inner composite so the label and list line up with the group's
	 * other contents.
	 */
	private void createMarkerArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite markerComposite = new Composite(mainComposite, SWT.NONE);
		markerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout markerLayout = new GridLayout();
		markerLayout.marginHeight = 0;
		markerLayout.marginWidth = 0;
		markerComposite.setLayout(markerLayout);
		markerComposite.setFont(mainFont);
		
		Label markerLabel = new Label(markerComposite, SWT.NONE);
		markerLabel.setText("Coverage markup when file is opened."); //$NON-NLS-1$
		markerLabel.setFont(mainFont);

		// SWT.SINGLE allows only one selected row, which matches the listener reading only the
		// first selected element.
		checkboxViewer = CheckboxTableViewer.newCheckList(markerComposite, 
			    SWT.BORDER
				| SWT.SINGLE
				| SWT.TOP);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the list at a 40-pixel height hint while it fills the width.
		gridData.heightHint = 40;
		checkboxViewer.getTable().setLayoutData(gridData);
		checkboxViewer.getTable().setFont(markerComposite.getFont());
		// The cast assumes every element is a CoverageMarkerDefinition; any other element type
		// would throw ClassCastException.
		checkboxViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((CoverageMarkerDefinition) element).getLabel();
			}
			}
		);

		checkboxViewer.getTable().setFont(mainFont);
		checkboxViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			// The viewer's input is expected to be the array of definitions itself, returned
			// unchanged as the elements.
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
		});
		
		checkboxViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						// An emptied selection has a null first element, which clears the
						// description instead of showing stale text.
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection sel = (IStructuredSelection) event
									.getSelection();
							CoverageMarkerDefinition definition = (CoverageMarkerDefinition) sel.getFirstElement();
							if (definition == null) {
								clearDescription();
							} else {
								showDescription(definition.getDescription());
							}
						}
					}
				});
		
		// Checking an item also selects it, so its description is shown
		checkboxViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				checkboxViewer.setSelection(new StructuredSelection(event
						.getElement()));
			}
		});

        checkboxViewer.setInput(null);
	}
	
	/**
	 * Mirrors the marker area's composite layout so both areas share margins and font.
	 */
	private void createDescriptionArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite textComposite = new Composite(mainComposite, SWT.NONE);
		textComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout textLayout = new GridLayout();
		textLayout.marginHeight = 0;
		textLayout.marginWidth = 0;
		textComposite.setLayout(textLayout);
		textComposite.setFont(mainFont);
		
		Label descriptionLabel = new Label(textComposite, SWT.NONE);
		descriptionLabel.setText("Description"); //$NON-NLS-1$
		descriptionLabel.setFont(mainFont);
		
		// READ_ONLY means only showDescription and clearDescription change this text.
		descriptionText = new Text(textComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		descriptionText.setLayoutData(gridData);
		descriptionText.setFont(mainFont);
	}

	private void populateMarkers(){
	}
	
	/**
	 * The guard covers listener events that arrive before the text exists or after the page has
	 * been disposed.
	 */
	protected void showDescription(String definition) {
		if (descriptionText != null && !descriptionText.isDisposed()) {
			descriptionText.setText(definition);
		}
	}

	protected void clearDescription() {
		if (descriptionText != null && !descriptionText.isDisposed()) {
			descriptionText.setText(""); //$NON-NLS-1$
		}
	}
	
	/**
	 * Stores the IDs of the checked marker definitions.
	 */
	public boolean performOk() {
		// The field editors are stored by super.performOk first; if it fails, the marker list is
		// not saved and OK is refused. For example, checked definitions with IDs "x" and "y" are
		// stored as "x;y;".
		if (super.performOk()) {
			Object[] definitions = checkboxViewer.getCheckedElements();
			ArrayList markers = new ArrayList(definitions.length);
			for (int i = 0; i < definitions.length; i++) {
				markers.add(((CoverageMarkerDefinition) definitions[i]).getMarkerID());
			}
			setMarkerPrefs((String[]) markers.toArray(new String[markers.size()]));
			return true;
		}
		return false;
	}
	
	/**
	 * Only the field editors return to their defaults; the marker checkboxes keep their current
	 * state.
	 */
	protected void performDefaults() {
		super.performDefaults();
	}

}
