/*
 * Preference page for coverage options, backed by the coverage UI plugin's preference store. The
 * two boolean options use field editors, which load and save themselves. The list of markers to
 * show when a file is opened is kept under DEFAULT_MARKERS_ON_OPEN as marker IDs, each followed by
 * ';'. initDefaults builds that string from the enabled marker definitions, and getMarkersOnOpen
 * parses it back. The page shows the definitions in a checkbox table with a description box.
 * performOk writes the checked IDs through setMarkerPrefs, and performDefaults resets the checks
 * from each definition's isEnabled flag.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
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

public class CoveragePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Keys are the plugin's unique identifier plus a suffix, so they cannot collide with keys from
	 * other plugins sharing a store.
	 */
	private static final String PREFIX = CoverageUIPlugin.getUniqueIdentifier();
	public static final String REUSE_EDITOR = PREFIX + ".reUseEditor"; //$NON-NLS-1$
	public static final String USE_EXTERNAL_BROWSER = PREFIX + ".useEmbeddedBrowser"; //$NON-NLS-1$
	public static final String DEFAULT_MARKERS_ON_OPEN = PREFIX + ".openMarkerList"; //$NON-NLS-1$
	/**
	 * Holds CoverageMarkerDefinition elements; its checked elements become the saved marker list
	 * in performOk.
	 */
	protected CheckboxTableViewer checkboxViewer;
	protected Text descriptionText;

	/**
	 * GRID makes the field editors lay out in a grid. Setting the store here lets every added
	 * field editor load from and save to the plugin store.
	 */
	public CoveragePreferencePage() {
		super(GRID);
		setPreferenceStore(CoverageUIPlugin.getDefault().getPreferenceStore());
	}
	
	public void init(IWorkbench workbench) {
	}
	
	/**
	 * Example: definitions A (enabled), B (disabled) and C (enabled) give the default "A;C;". If
	 * none are enabled, no default is registered, and getMarkersOnOpen returns an empty array.
	 */
	public static void initDefaults( IPreferenceStore store) {
		store.setDefault( REUSE_EDITOR, true);
		store.setDefault( USE_EXTERNAL_BROWSER, false);
		CoverageMarkerDefinition[] definitions = CoverageMarkerManager.getDefault().getMarkerDefinitions();
		StringBuffer buf = new StringBuffer();
		for( int i=0; i<definitions.length; i++) {
			if( definitions[i].isEnabled()) {
				buf.append( definitions[i].getMarkerID()).append( ';');
			}
		}
		if( buf.length() > 0) {
			store.setDefault(DEFAULT_MARKERS_ON_OPEN, buf.toString());	
		}
	}
	
	public static boolean isEditorReused() {
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(REUSE_EDITOR);
	}
		
	public static boolean getUseExternalBrowser() {
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		return store.getBoolean(USE_EXTERNAL_BROWSER);
	}

	/**
	 * Get the set of markers that are enabled on opened source code.
	 */
	public static String[] getMarkersOnOpen() {
		IPreferenceStore store = CoverageUIPlugin.getDefault().getPreferenceStore();
		String markers = store.getString(DEFAULT_MARKERS_ON_OPEN);
		if( markers != null && markers.length() >0) {
			// StringTokenizer skips empty tokens, so the trailing ';' and any ";;" yield no empty
			// IDs; "A;C;" becomes ["A", "C"].
			StringTokenizer tok = new StringTokenizer( markers, ";"); //$NON-NLS-1$
			List list = new ArrayList( tok.countTokens());
			while( tok.hasMoreElements()) {
				list.add( tok.nextToken());
			}
			return (String[]) list.toArray(new String[list.size()]);
		}
		return new String[0];
	}
	
	/**
	 * Writes the same ID-plus-';' format that initDefaults and getMarkersOnOpen use; an empty
	 * array stores no IDs, which reads back as no markers.
	 */
	protected void setMarkerPrefs( String[] markers) {
		StringBuffer buf = new StringBuffer();
		for( int i=0; i<markers.length; i++) {
			buf.append( markers[i]).append( ';');
		}
		getPreferenceStore().setValue(DEFAULT_MARKERS_ON_OPEN, buf.toString());
	}

	/**
	 * createMarkerArea must run before populateMarkers, which fills and checks the table it
	 * creates. The table is not a field editor, so its state is saved only by performOk.
	 */
	protected void createFieldEditors() {

		Group group = ControlFactory.createGroup(	getFieldEditorParent(), " Source File Opening ", 1); //$NON-NLS-1$
        BooleanFieldEditor boolEditor = new BooleanFieldEditor(REUSE_EDITOR, "Reuse Editor when opening files in Coverage Sessions view", group);  //$NON-NLS-1$
		// The casts below assume the group built by ControlFactory has a GridLayout.
		addField( boolEditor);
		((GridLayout)group.getLayout()).marginHeight=4;
		((GridLayout)group.getLayout()).marginWidth=4;

		createMarkerArea(group);
		createDescriptionArea(group);
		populateMarkers();
		
		// The external browser option is only offered when the OS is win32.
		if(  Platform.getOS().equals( "win32")) { //$NON-NLS-1$
			group = ControlFactory.createGroup(	getFieldEditorParent(), " Coverage Reports ", 1); //$NON-NLS-1$
			boolEditor = new BooleanFieldEditor(USE_EXTERNAL_BROWSER, "View report using external browser", group);  //$NON-NLS-1$
			addField( boolEditor);
			((GridLayout)group.getLayout()).marginHeight=4;
			((GridLayout)group.getLayout()).marginWidth=4;
		}
	}

	/**
	 * Builds the label and the checkbox table of marker definitions, and wires selection and check
	 * events to the description box.
	 */
	private void createMarkerArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite markerComposite = new Composite(mainComposite, SWT.NULL);
		markerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout markerLayout = new GridLayout();
		markerLayout.marginHeight = 0;
		markerLayout.marginWidth = 0;
		markerComposite.setLayout(markerLayout);
		markerComposite.setFont(mainFont);

		Label markerLabel = new Label(markerComposite, SWT.NONE);
		markerLabel.setText("Coverage markup when file is opened."); //$NON-NLS-1$
		markerLabel.setFont(mainFont);
		// Checkable table of the marker definitions to enable when a file is opened.
		checkboxViewer = CheckboxTableViewer.newCheckList(markerComposite, SWT.SINGLE 
																			   | SWT.TOP 
																			   | SWT.BORDER);
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		checkboxViewer.getTable().setLayoutData(gridData);
		checkboxViewer.getTable().setFont(markerComposite.getFont());
		checkboxViewer.setLabelProvider(new LabelProvider() {
			public String getText( Object element) {
				return ((CoverageMarkerDefinition)element).getLabel();
			}
		});
		checkboxViewer.getTable().setFont(mainFont);
		// Treats the input as an Object[]; populateMarkers supplies the definitions array as that
		// input.
		checkboxViewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public void inputChanged( Viewer viewer,Object oldInput,Object newInput) {
			}
			
			public Object[] getElements(Object inputElement) {
				return (Object[])inputElement;
			}
		});
		// Shows the first selected definition's description, or clears the box when the selection
		// is empty.
		checkboxViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if( event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection)event.getSelection();
					CoverageMarkerDefinition definition = (CoverageMarkerDefinition)sel.getFirstElement();
					if( definition == null) {
						clearDescription();
					} else {
						showDescription(definition.getDescription());
					}
				}
			}
		});
		// Checking or unchecking a row also selects it, so its description shows up through the
		// selection listener.
		checkboxViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				checkboxViewer.setSelection( new StructuredSelection(event.getElement()));
			}
		});
		// The table starts with no input until populateMarkers sets the definitions.
		checkboxViewer.setInput( null);
	}

	private void createDescriptionArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite textComposite = new Composite(mainComposite, SWT.NULL);
		textComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout textLayout = new GridLayout();
		textLayout.marginHeight = 0;
		textLayout.marginWidth = 0;
		textComposite.setLayout(textLayout);
		textComposite.setFont(mainFont);

		Label descriptionLabel = new Label(textComposite,SWT.NONE);
		descriptionLabel.setText("Description"); //$NON-NLS-1$
		descriptionLabel.setFont(mainFont);
		// Read-only and wrapping, so it only displays descriptions pushed by the selection
		// listener.
		descriptionText = new Text(textComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.BORDER);
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 40;
		descriptionText.setLayoutData(gridData);
		descriptionText.setFont(mainFont);
	}

	/**
	 * Saved IDs that match no current definition are ignored; definitions whose IDs are not saved
	 * stay unchecked.
	 */
	private void populateMarkers() {
		CoverageMarkerDefinition[] definitions = CoverageMarkerManager.getDefault().getMarkerDefinitions();
		checkboxViewer.setInput( definitions);
		String[] enabled = getMarkersOnOpen();
		for( int i=0; i<definitions.length; i++) {
			if( Arrays.asList( enabled).contains(definitions[i].getMarkerID())) {
				checkboxViewer.setChecked( definitions[i], true);
			}
		}
	}
	
	/**
	 * The null and disposed checks cover events that arrive before the box exists or after the
	 * page's controls are gone.
	 */
	protected void showDescription(String definition) {
		if (descriptionText != null) {
			if (!descriptionText.isDisposed()) {
				descriptionText.setText(definition);
			}
		}
	}

	protected void clearDescription() {
		if (descriptionText != null) {
			if (!descriptionText.isDisposed()) {
				descriptionText.setText(""); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Field editors are stored first, and the marker list is written only if that succeeds. The
	 * IDs are saved in the order the table returns its checked elements.
	 */
	public boolean performOk() {
		if( super.performOk()) {
			Object[] definitions = checkboxViewer.getCheckedElements();
			ArrayList markers = new ArrayList( definitions.length);
			for( int i=0; i< definitions.length; i++) {
				markers.add( ((CoverageMarkerDefinition)definitions[i]).getMarkerID());
			}
			setMarkerPrefs((String[])markers.toArray(new String[markers.size()]));
			return true;
		}
		return false;
	}
	
	/**
	 * Resets the checks from each definition's isEnabled flag, the same source initDefaults uses.
	 * The store itself is only updated when performOk runs.
	 */
	protected void performDefaults() {
		CoverageMarkerDefinition[] definitions = CoverageMarkerManager.getDefault().getMarkerDefinitions();
		for( int i=0; i<definitions.length; i++) {
			checkboxViewer.setChecked( definitions[i], definitions[i].isEnabled());
		}
		super.performDefaults();
	}

}
