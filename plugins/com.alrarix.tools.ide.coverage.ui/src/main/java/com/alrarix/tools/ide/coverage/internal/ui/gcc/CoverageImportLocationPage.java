/*
 * Builds a wizard page where the user picks a GCC coverage protocol, if enabled, and where to read
 * coverage data from: the project default, a workspace or filesystem path, or a directory on a
 * remote target. The nested editor adds a remote-target button whose dialog result is written into
 * the text field as a URI. Each text edit runs validateInput, which expands string variables and,
 * for qconn URIs, checks the remote directory for .gcda files. The last location is restored from
 * dialog settings when the controls are built and is saved again by storeCurrentState.
 */
package com.alrarix.tools.ide.coverage.internal.ui.gcc;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.fsys.core.ITargetPath;
import com.alrarix.tools.ide.fsys.core.TargetPath;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class CoverageImportLocationPage extends WizardPage {

	/**
	 * Browse field editor with an extra remote-target button; fTarget and fTargetLocation keep the
	 * last remote choice so the dialog reopens there.
	 */
	public class MultiBrowseFieldEditorEx extends MultiBrowseFieldEditor {

		private Button fRemoteTargetButton;
		IProject fTarget;
		ITargetPath fTargetLocation;

		public MultiBrowseFieldEditorEx(String propertyName, String label, boolean directoryOnly, Composite parent) {
			super(propertyName, label, directoryOnly, parent);
		}

		/**
		 * The remote button is created first, so it sits ahead of the inherited workspace and
		 * filesystem buttons in the bar.
		 */
		protected void createButtonBar(Composite parent) {
			// Create a right-justified button bar to hold the buttons
			buttons = ControlFactory.createCompositeEx(parent, 3, true, 128);
			fRemoteTargetButton = getRemoteTargetButton(buttons, "Remote target...");
			createButtons(buttons, new String[] { workspaceButtonLabel, filesystemButtonLabel });
		}

		/**
		 * Every button, the remote one included, shares fListener, so each click reaches
		 * editorWidgetSelected, which tells them apart by source.
		 */
		protected Button createButton(Composite parent, String label) {
			Button button = ControlFactory.createPushButton(parent, label, 768);
			button.addSelectionListener(fListener);
			return button;
		}

		protected Button getRemoteTargetButton(Composite parent, String label) {
			return createButton(parent, label);
		}

		@Override
		public String validate() {
			return super.validate();
		}

		/**
		 * Left empty; the page adds its own modify listener to the text control, which validates
		 * and sets the error message.
		 */
		protected void editorTextModified(ModifyEvent e) {
			
		}

		@Override
		protected void editorWidgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			if (source == fRemoteTargetButton) {
				FsysSelResourceDlg dlg = new FsysSelResourceDlg(CoverageImportLocationPage.this.getShell(), 
						"Select directory on target to import from",
						Messages.getString("QDEUploadParmsTab.upload_dir_title"), //$NON-NLS-1$ 
						false,
						null);
				// Starts the dialog at the previously chosen target and path, with an empty path
				// before any choice.
				dlg.setPath(fTarget, (fTargetLocation == null)? "": fTargetLocation.toString()); //$NON-NLS-1$
				if (dlg.open() == Window.OK) {
					fTarget = dlg.getTarget();
					fTargetLocation = new TargetPath(dlg.getResult());
					// Setting the text fires the page's modify listener, so the new remote
					// location is validated at once.
					getTextControl().setText(QConnCorePlugin.getQfsURI(fTarget, fTargetLocation).toString());
				}
			} else  {
				super.editorWidgetSelected(e);
			}
		}

		public IProject getTarget() {
			return fTarget;
		}

		public void setTarget(IProject target) {
			fTarget = target;
		}

		public ITargetPath getTargetLocation() {
			return fTargetLocation;
		}

		public void setTargetLocation(ITargetPath targetLocation) {
			fTargetLocation = targetLocation;
		}

		/**
		 * Reads the text control because setEnabled toggles it together with the buttons.
		 */
		public boolean getEnabled() {
			return getTextControl().getEnabled();
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The remote button belongs to this subclass, so it is toggled here alongside the
			// inherited controls.
			fRemoteTargetButton.setEnabled(enabled);
		}

	}

	public static final String PAGE_ID = "gccCoverageImportLocationPage"; //$NON-NLS-1$
	private static final String FILE_SELECT = "fileSelect"; //$NON-NLS-1$
	private static final String FILE_LOCATION = "fileLocation"; //$NON-NLS-1$

	private static final String DIALOG_ID = CoverageImportLocationPage.class.getName();
	
	private RadioButtonsArea fProtocolTypes;
	/**
	 * Each pair is a radio label and its value; getSelectedValue returns the value, which
	 * getCoverageProtocol maps to a protocol ID.
	 */
	private final String[][] radios = {{"GCC version 3.4 or above", "3.4"}, {"GCC versions 3.3.x", "3.3"}, {"GCC versions before 3.3", "2.95"}};
	private boolean fProvideProtocolSelection;
	private CoverageImportMainPage mainPage;

	private Button chkLookInProject;
	private MultiBrowseFieldEditorEx fMultiBrowseFieldEditor;

	/**
	 * When provideProtocolSelection is false no radio group is built and fProtocolTypes stays
	 * null, which getCompilerID guards against.
	 */
	CoverageImportLocationPage(CoverageImportMainPage mainPage, boolean provideProtocolSelection) {
		super(PAGE_ID, "Data file location", CoverageImages.getImageDescriptor("IMG_WIZBAN_GCC_IMPORT_WIZ"));
		setDescription("Select protocol type and coverage data location");
		this.mainPage = mainPage;
		fProvideProtocolSelection = provideProtocolSelection;
	}

	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		composite.setFont(parent.getFont());
		if (fProvideProtocolSelection) {
			createCompilerTypeSelectionGroup(composite);
		}
		createDataLocationGroup(composite);
		
		// Must run after both groups exist, since it sets the checkbox and the editor.
		initialSettings();

		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
	}

	private void createCompilerTypeSelectionGroup(Composite parent) {
		fProtocolTypes = new RadioButtonsArea(parent, "Select Code Coverage Protocol Type", 1, radios);
		fProtocolTypes.setSelectedButton(0);
	}

	private void createDataLocationGroup(Composite parent) {
		Group group = ControlFactory.createGroup(parent, "Coverage Data Location:", 1);
		
		chkLookInProject = ControlFactory.createCheckBoxEx(group, "Look up in the project", 131072, 32);
		chkLookInProject.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ticking the checkbox disables the path editor; clearing it enables the editor
				// again.
				fMultiBrowseFieldEditor.setEnabled(!chkLookInProject.getSelection());
			}
		});
		fMultiBrowseFieldEditor = new MultiBrowseFieldEditorEx(FILE_SELECT, "", true, group);
		fMultiBrowseFieldEditor.getTextControl(group).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A null result clears any previous error message.
				String errorMessage = validateInput();
				setErrorMessage(errorMessage);			
			}
		});
	}

	/**
	 * Null means "use the project default"; getExpandedLocation and storeCurrentState both rely on
	 * that.
	 */
	public String getLocation() {
		if (chkLookInProject.getSelection()) {
			return null;
		}
		return fMultiBrowseFieldEditor.getStringValue();
	}

	/**
	 * With the checkbox ticked, returns the wizard's default data location; otherwise substitutes
	 * string variables in the entered text. If substitution fails, the trace is printed and the
	 * raw text returned.
	 */
	String getExpandedLocation() {
		String location = getLocation();
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			if (location == null) {
				return ((CoverageImportWizard)getWizard()).getDefaultDataLocation().toString();
			}
			return variableManager.performStringSubstitution(location);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return location;
	}
	
	String getCoverageProtocol() {
		String compilerID = getCompilerID();
		// Both older versions share one protocol ID: selecting "3.3" yields the gcc.295 ID. No
		// selection, or selection disabled, yields null.
		if ("2.95".equals(compilerID) || "3.3".equals(compilerID) ) {
			return "com.alrarix.tools.ide.coverage.core.gcc.295"; 
		}
		if ("3.4".equals(compilerID)) {
			return "com.alrarix.tools.ide.coverage.core.gcc.34";
		}
		return null;
	}

	String getCompilerID() {
		if (!fProvideProtocolSelection) {
			return null;
		}
		return fProtocolTypes.getSelectedValue();
	}

	public boolean isGetFromProject() {
		return chkLookInProject.getSelection();
	}

	/**
	 * Returns the first error found, or null. The editor's own check runs only while it is
	 * enabled, and the remote check only when the checkbox is clear.
	 */
	private String validateInput() {
		String msg = null;
		if (fMultiBrowseFieldEditor.getEnabled()) {
			msg = fMultiBrowseFieldEditor.validate();
		}
		if (msg == null && !chkLookInProject.getSelection()) {
			String name = getExpandedLocation();
			URI remoteDir;
			try {
				remoteDir = new URI(name);
			} catch (URISyntaxException e) {
				// Text that does not parse as a URI gets no further check here and produces no
				// error.
				return null;
			}
			// Only qconn URIs are inspected; other locations rely on the editor's own validation.
			if ("qconn".equals(remoteDir.getScheme())) {
				try {
					IFileStore dir = EFS.getStore(QConnCorePlugin.getQfsURI(remoteDir.getAuthority(), new TargetPath(remoteDir.getPath())));
					IFileInfo info = dir.fetchInfo();
					if (!info.exists()) {
						msg = MessageFormat.format("Directory {0} does not exist", new String[] {name});
					} else if (!info.isDirectory()) {
						msg = MessageFormat.format("{0} should be a directory", new String[] {name});
					} else {
						IFileInfo[] childInfos = dir.childInfos(EFS.NONE, null);
						// find coverage data files
						boolean found = false;
						// Stops at the first match: for children a.o and b.gcda, found becomes
						// true on the second entry.
						for (int i = 0; !found && i < childInfos.length; i++) {
							String resourceName = childInfos[i].getName();
							if (resourceName.endsWith(".gcda")) {
								found = true;
							}
						}
						if (!found) {
							msg = MessageFormat.format("{0} should contain data coverage files (*.gcda)", new String[] {name});
						}
					}
				} catch (CoreException e) {
					// Any store failure becomes a message that names the location and includes the
					// exception text.
					msg = MessageFormat.format("Error access to {0} ({1})", new String[] {name, e.getMessage()});
					e.printStackTrace();
				}
			}
		}
		return msg;
	}

	/**
	 * Without settings nothing is restored. A missing or empty saved location ticks the checkbox
	 * and disables the editor with empty text; otherwise the saved path is shown and editable.
	 */
	private void initialSettings() {
		IDialogSettings settings = CoverageUIPlugin.getDefault().getDialogSettings(DIALOG_ID);
		if (settings != null) {
			String location = settings.get(FILE_LOCATION);
			if (location == null || location.length() == 0) { 
				chkLookInProject.setSelection(true);
				location = ""; //$NON-NLS-1$
				fMultiBrowseFieldEditor.setEnabled(false);
			} else {
				chkLookInProject.setSelection(false);
				fMultiBrowseFieldEditor.setEnabled(true);
			}
			fMultiBrowseFieldEditor.setStringValue(location);
		}
	}
	
	/**
	 * Saves the editor text only when the checkbox is clear and null otherwise, which
	 * initialSettings reads back as "look up in the project".
	 */
	void storeCurrentState() {
		IDialogSettings settings = CoverageUIPlugin.getDefault().getDialogSettings(DIALOG_ID);
		if (settings != null) {
			if (getLocation() != null) {
				settings.put(FILE_LOCATION, fMultiBrowseFieldEditor.getStringValue());
			} else {
				settings.put(FILE_LOCATION, (String)null);
			}
		}
	}
}
