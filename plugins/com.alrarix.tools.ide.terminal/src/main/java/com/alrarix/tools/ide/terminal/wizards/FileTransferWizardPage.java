/*
 * Lets the user choose a file, a transfer protocol contributed through the transferProtocols
 * extension point, and whether the transfer runs asynchronously. The constructor loads the
 * protocols from the extension registry and refuses to build the page with a CoreException if
 * there are none. createControl builds the widgets, restores the last values from the plugin's
 * dialog settings and validates them. Each text edit re-validates, which requires the file to
 * exist after variable substitution and toggles page completion. The wizard then reads
 * getExpandedLocation, getSelectedProtocol and isRunAsynch, and calls saveState to write back the
 * same three setting keys that createControl reads.
 */
package com.alrarix.tools.ide.terminal.wizards;

import com.alrarix.tools.ide.terminal.Activator;
import com.alrarix.tools.ide.terminal.transfer.ITransferProtocol;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;
import com.alrarix.tools.utils.ui.preferences.MultiBrowseFieldEditor;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Allows to specify input file and transfer protocol.
 *
 */
public class FileTransferWizardPage extends WizardPage {
	/**
	 * Preference name handed to the MultiBrowseFieldEditor for the file field.
	 */
	private static final String FILE_SELECT = "fileSelect";

	static final String PAGE_ID = "file_transfer_page";

	private MultiBrowseFieldEditor fMultiBrowseFieldEditor;
	private RadioButtonsArea fProtocolSelector;
	private Button fChkRunAsynch;
	/**
	 * Fixed at construction, in extension-registry order; the radio buttons follow this same
	 * order.
	 */
	private ITransferProtocol[] fProtocols;

	public FileTransferWizardPage(String title, ImageDescriptor titleImage) throws CoreException {
		super(PAGE_ID, title, titleImage);
		setDescription("Select image file to upload to target and transfer protocol");
		fProtocols = getTransferProtocols();
		// An empty list aborts construction, so later code can assume at least one protocol
		// exists.
		if (fProtocols.length == 0)
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.terminal", "No transfer protocols specified"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {

		Composite control = ControlFactory.createComposite(parent, 1);
		Composite fileLocationArea = ControlFactory.createComposite(control, 1);
		fMultiBrowseFieldEditor = new MultiBrowseFieldEditor(FILE_SELECT, "File to transfer", false, fileLocationArea);
		fMultiBrowseFieldEditor.getTextControl(fileLocationArea).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String errorMessage = validateInput();
				setErrorMessage(errorMessage);
			}
		});

		Composite protocolsArea = ControlFactory.createComposite(control, 1);
		// One row per protocol, holding its description and its name; getSelectedProtocol later
		// matches the selector's value against getName.
		String[][] radioSettings = new String[fProtocols.length][2];
		for (int i = 0; i < fProtocols.length; i++) {
			radioSettings[i][0] = fProtocols[i].getDescription();
			radioSettings[i][1] = fProtocols[i].getName();
		}

		fProtocolSelector = new RadioButtonsArea(protocolsArea, "Select transfer protocol", 1, radioSettings);

		fChkRunAsynch = ControlFactory.createCheckBox(control, "Run asynchronously");

		IDialogSettings settings = Activator.getDefault().getDialogSettings();

		// Restores values written by saveState under the same keys; getBoolean yields false when
		// the key has never been stored.
		fProtocolSelector.setSelectValue(settings.get("FileTransferWizardPage.protocol"));
		fMultiBrowseFieldEditor.setStringValue(settings.get("FileTransferWizardPage.file"));
		fChkRunAsynch.setSelection(settings.getBoolean("FileTransferWizardPage.runAsynch"));
		// The returned message is ignored here, so the initial check only sets page completion and
		// shows no error text until the user edits the field.
		validateInput();

		setControl(control);
	}

	private ITransferProtocol[] getTransferProtocols() {
		// A null extension point yields an empty array, which the constructor then rejects.
		IExtensionPoint expnt = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.terminal", "transferProtocols");
		List availableProtocols = new ArrayList();
		if (expnt != null) {
			IExtension[] extensions = expnt.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					try {
						// Instantiates the class named by each element's "class" attribute; a
						// failing contribution is logged and skipped, so the other protocols are
						// still offered.
						ITransferProtocol proto = (ITransferProtocol) elements[j].createExecutableExtension("class");
						availableProtocols.add(proto);
					} catch (CoreException e) {
						e.printStackTrace();
					}

				}
			}
		}
		return (ITransferProtocol[]) availableProtocols.toArray(new ITransferProtocol[0]);
	}

	private String validateInput() {
		String msg = null;
		// The field editor's own check runs first, and existence is tested only if it passes; e.g.
		// "${workspace_loc}/img.bin" is expanded before File.exists is called.
		msg = fMultiBrowseFieldEditor.validate();
		if (msg == null) {
			String name = getExpandedLocation();
			File file = new File(name);
			if (!file.exists())
				msg = MessageFormat.format("File {0} does not exist.", name);
		}
		// Ties the wizard's Finish button to a null message, i.e. a passing check.
		setPageComplete(msg == null);
		return msg;
	}

	/**
	 * Path to the file to be sent. Expands path variables; returns the raw
	 * location if the substitution fails.
	 */
	String getExpandedLocation() {
		String location = fMultiBrowseFieldEditor.getStringValue();
		IStringVariableManager variableManager = VariablesPlugin.getDefault().getStringVariableManager();
		try {
			// Resolves ${...} variable references; an undefined variable throws CoreException,
			// which falls through to returning the raw text.
			return variableManager.performStringSubstitution(location);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return location;
	}

	String getSelectedProtocolID() {
		return fProtocolSelector.getSelectedValue();
	}

	ITransferProtocol getSelectedProtocol() {
		String selectedProtocolID = getSelectedProtocolID();
		for (int i = 0; i < fProtocols.length; i++) {
			// Linear search by protocol name; null is returned when nothing matches.
			if (selectedProtocolID.equals(fProtocols[i].getName()))
				return fProtocols[i];
		}
		return null;
	}

	/**
	 * Called by the wizard's performFinish before the transfer, while the controls still exist.
	 */
	public void saveState() {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		settings.put("FileTransferWizardPage.protocol", getSelectedProtocolID());
		settings.put("FileTransferWizardPage.file", fMultiBrowseFieldEditor.getStringValue());
		settings.put("FileTransferWizardPage.runAsynch", fChkRunAsynch.getSelection());

	}

	/**
	 * Read live from the checkbox, so it is only valid while the page's controls exist.
	 */
	public boolean isRunAsynch() {
		return fChkRunAsynch.getSelection();
	}
}
