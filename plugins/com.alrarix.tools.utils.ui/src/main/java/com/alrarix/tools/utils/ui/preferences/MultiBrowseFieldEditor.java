package com.alrarix.tools.utils.ui.preferences;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A string field editor for a path, with Workspace and File System buttons that browse through a
 * PathSelector.
 */
public class MultiBrowseFieldEditor extends StringFieldEditor {
	/**
	 * One listener serves both the button presses and the text edits.
	 */
	class Listener extends SelectionAdapter implements ModifyListener {
		
		public void widgetSelected(SelectionEvent e) {
			editorWidgetSelected(e);
		}
		
		public void modifyText(ModifyEvent e) {
			editorTextModified(e);
		}
	}

	
	private Button fFileSystemButton;

	private Button fWorkspaceButton;
	
	/**
	 * Attribute storing the listener of this class.
	 */
	protected Listener fListener = new Listener();

	private boolean directoryOnly;

	protected String selectionDialogTitle;

	protected String selectionDialogText;

	protected String emptyLocationError;

	protected Composite buttons;
	
	private int indent;
	protected String filesystemButtonLabel = "File System...";

	protected String workspaceButtonLabel = "Workspace...";

	private PathSelector pathSelector;

	private Composite parent;
	
	/**
	 * Constructs a browse field editor.
	 * 
	 * @param propertyName
	 *            the name of the preference this field editor works on
	 * @param label
	 *            the label text of the field editor
	 * @param directoryOnly
	 *            whether only directories can be selected
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public MultiBrowseFieldEditor(String propertyName, String label,
			boolean directoryOnly, Composite parent) {
		this(propertyName, label, directoryOnly, false, parent);
	}
	
	public MultiBrowseFieldEditor(String propertyName, String label,
			boolean directoryOnly, boolean fileOnly, Composite parent) {
		init(propertyName, label);
		this.directoryOnly = directoryOnly;
		// Runs after directoryOnly is set, since the dialog title and text depend on it, and
		// before PathSelector is built, which takes them.
		initOther();
		pathSelector = new PathSelector("", directoryOnly, fileOnly, selectionDialogTitle,
						selectionDialogText);
		// Comes last, so the labels and the selector set above are ready when overridable hooks
		// build the controls.
		createControl(parent);
	}
	
	/**
	 * Initialisation of constructor attributes that are common for both constructors.
	 */
	protected void initOther() {
		indent = 0;
		emptyLocationError = "Select non empty location";
		if(directoryOnly) {
			selectionDialogTitle = "Folder Selection";
			selectionDialogText = "Select a directory";
		} else {
			selectionDialogTitle = "File Selection";
			selectionDialogText = "Select a file";		
		}
	}
	
	/**
	 * Create the location label control.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param text
	 *            the text value to display
	 * @param indent
	 *            the indentation value
	 */
	protected void createText(Composite parent, String text, int indent) {
		Label fLocationLabel = getLabelControl(parent);
		fLocationLabel.setText(text);

		if (indent > 0) {
			GridData gd = new GridData();
			gd.horizontalIndent = indent;
			fLocationLabel.setLayoutData(gd);
		}

		// text field for for file location
		Text fLocationText = getTextControl(parent);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A fixed preferred width of 400 pixels for the location text.
		gd.widthHint = 400;
		fLocationText.setLayoutData(gd);
		fLocationText.addModifyListener(fListener);

	}
	
	/**
	 * Create the filesystem and workspace buttons in the specified parent
	 * composite.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createButtons(Composite parent, String[] buttonLabels) {
		// Index 0 is the workspace label and index 1 the file system label, matching
		// createButtonBar.
		fWorkspaceButton = getWorkspaceButton(parent, buttonLabels[0]);
		fFileSystemButton = getFileSystemButton(parent, buttonLabels[1]);
	}

	protected Button getFileSystemButton(Composite parent, String buttonLabel) {
		return createButton(parent, buttonLabel);
	}
	
	/**
	 * Both buttons are built alike by default; editorWidgetSelected tells them apart only by
	 * identity.
	 */
	protected Button getWorkspaceButton(Composite parent, String buttonLabel) {
		return getFileSystemButton(parent, buttonLabel);
	}

	/**
	 * Helper method to create a push button.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param text
	 *            the text for the button
	 * @return returns the push button control
	 */
	protected Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData());
		button.addSelectionListener(fListener);
		return button;
	}
	
	protected String getLocation() {
		return getStringValue();
	}

	/**
	 * Validates the location widget contents.
	 * 
	 * @return the error message of <code>null</code>
	 */
	public String validate() {
		// An empty location is an error only while the text is enabled.
		if (getTextControl().isEnabled() && getLocation().length() == 0) {
			return emptyLocationError;
		}
		return null;
	}

	/**
	 * Enables/disables the location, its label and the button bar widgets.
	 * 
	 * @param enabled
	 *            enable the location widgets controls if <code>true</code>,
	 *            disable otherwise
	 */
	protected void enableBrowseSection(boolean enabled) {
		getLabelControl().setEnabled(enabled);
		getTextControl().setEnabled(enabled);
		fFileSystemButton.setEnabled(enabled);
		fWorkspaceButton.setEnabled(enabled);
	}

	/* (non-Javadoc)
	 * Method declared on FieldEditor.
	 */
	protected void adjustForNumColumns(int numColumns) {
		// The button bar takes a full row below the label and text.
		super.adjustForNumColumns(numColumns);
		GridData gd = (GridData)buttons.getLayoutData();
		gd.horizontalSpan = numColumns;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.StringFieldEditor#doFillIntoGrid(org.eclipse.swt.widgets.Composite, int)
	 */
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		createText(parent, getLabelText(), indent);
		createButtonBar(parent);
		// Must follow createButtonBar, since it reads the layout data of buttons.
		adjustForNumColumns(numColumns);
	}


	protected void createButtonBar(Composite parent) {
		buttons = getButtonsBar(parent);
		createButtons(buttons, new String[]{ workspaceButtonLabel, filesystemButtonLabel});
	}
	
	/**
	 * Returns the composite that holds the buttons, creating it if needed.
	 * 
	 * @param parent the parent composite
	 * @return the button composite
	 */
	public Composite getButtonsBar(Composite parent) {
		if(buttons != null)
			return buttons;
		
		Composite  buttonsArea= new Composite(parent, SWT.NONE);
		// Three columns: a grabbing spacer first, which pushes the two buttons to the right.
		GridLayout layout= new GridLayout(3, false);
		layout.marginWidth= 0;
		layout.marginHeight= 0;
		buttonsArea.setLayout(layout);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		buttonsArea.setLayoutData(gd);
		Label spacer= new Label(buttonsArea, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return buttonsArea;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.StringFieldEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void createControl(Composite parent) {
		this.parent=parent; 
		GridLayout layout = (GridLayout)parent.getLayout();
		// A parent without a layout gets a GridLayout with one column per control; a non-Grid
		// layout fails the cast.
		if( layout == null){
			layout= new GridLayout();
			layout.numColumns = getNumberOfControls();
			layout.marginWidth = 0;
			layout.marginHeight= 0;
			layout.horizontalSpacing= HORIZONTAL_GAP;
			parent.setLayout( layout);
		}
		doFillIntoGrid(parent, layout.numColumns);
	}

	public void setFileExtensions(String[] exts) {
		pathSelector.setFileExtensions(exts);
	}

	public void setAllowMultiSelection(boolean allowMultiSelection) {
		pathSelector.setAllowMultiSelection(allowMultiSelection);
	}
	
	public boolean isAllowMultiSelection() {
	    return pathSelector.isAllowMultiSelection();
	}

	public File getFile() {
		return PathSelector.getFile(getLocation()); 
	}
	
	protected void editorWidgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		String path;
		if (source == fFileSystemButton) {
			// The file system dialog needs a real path, so ${workspace_loc:...} is expanded first;
			// the workspace dialog gets the raw text.
			pathSelector.setPath(performSubstitute(getLocation()));
			path = pathSelector.handleBrowseFileSystem();
			// null means the dialog was cancelled, so the text is left unchanged.
			if (path != null) {
				getTextControl().setText(path);
				valueChanged();
			}
		} else if (source == fWorkspaceButton) {
			pathSelector.setPath(getLocation());
			path = pathSelector.handleBrowseWorkspace();
			if (path != null) {
				getTextControl().setText(path);
				valueChanged();
			}
		}
	}

	public static String performSubstitute(String path) {
		// Only paths that start with ${workspace_loc: are expanded; on a substitution error the
		// path is returned unchanged.
		if( path.startsWith("${workspace_loc:") ){
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			try {
				path = manager.performStringSubstitution(path, false);
			} catch( CoreException e) {} // ignore any substitution errors
		}
		return path;
	}
	

	protected void editorTextModified(ModifyEvent e) {
	}
	
	/**
	 * Enables or disables the field editor.
	 *
	 * @param enabled <code>true</code> if the field editor should be enabled,
	 *   and <code>false</code> if it should be disabled
	 */
	public void setEnabled(boolean enabled) {
		// parent is set in createControl, so this must not run before the controls exist.
		super.setEnabled( enabled, parent);
		getTextControl( parent).setEnabled( enabled);
		fFileSystemButton.setEnabled(enabled);
		fWorkspaceButton.setEnabled(enabled);
	}

}
