/*
 * Builds a workbench preference page for launching phindows and a host telnet client, plus static
 * getters that PhotonAction and ShellAction use to read those settings. initDefaults registers
 * fallback values in the ConsolePlugin preference store. createContents fills the widgets from the
 * store's current values, performApply writes the widget contents back, and performDefaults
 * refills the widgets from the registered defaults. The phindows path, port and attach widgets are
 * created only when the os.name check passes, so apply and defaults test myPhindowsPath before
 * touching them. The telnet widgets are always created.
 */
package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.io.FileNotFoundException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This preference page allows you to configure how to launch phindows and
 * photon
 */
public class ConsolePreferences extends PreferencePage implements
		IWorkbenchPreferencePage {

    //default port
	private static final int phPort =	0;
    /**
     * Registered by initDefaults as the default for DEFAULT_SHELL.
     */
    private static final String defShell = "esh";

    // preference keys 
	private static final String HOST_TELNET_COMMAND = "QNX_HOST_TELNET_CMD"; //$NON-NLS-1$
	/**
	 * These keys into the ConsolePlugin preference store are shared by initDefaults, the getters,
	 * performApply and performDefaults, so one key must stay the same string in all of them.
	 */
	private static final String HOST_TELNET_PORT = "QNX_HOST_TELNET_PORT"; //$NON-NLS-1$
	private static final String PHINDOWS_PATH = "QNX_CONSOLE_PHINDOWS_PATH"; //$NON-NLS-1$
	private static final String PHINDOWS_PORT = "QNX_CONSOLE_PHINDOWS_PORT"; //$NON-NLS-1$
	private static final String PHOTON_ATTACH = "QNX_CONSOLE_PHOTON_ATTACH"; //$NON-NLS-1$
	private static final String DEFAULT_SHELL = "QNX_CONSOLE_SHELL"; //$NON-NLS-1$

    
    // Controls
	private Composite myComp;
	/**
	 * Always created by createContents, so performApply and performDefaults use it without a null
	 * check and assume createContents has already run.
	 */
	Text myTelnetCommand;
    private Text myTelnetPort;
	/**
	 * Null unless createContents took the phindows branch. When it is non-null, myPhindowsPort and
	 * myPhotonAttach exist too, so callers test only this field.
	 */
	Text myPhindowsPath;
    private Text myPhindowsPort;
    private Text myShell;
	private Button myPhotonAttach;


	public void init(IWorkbench workbench) {
	}

	/* Create the actual page, using two columns */
	protected Control createContents(Composite parent) {
		setTitle(ConsolePlugin.getResourceString("ConsolePreferences.title")); //$NON-NLS-1$
		myComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		myComp.setLayout(layout);
			
		/* Create the widgets for phindows */
		// Create a group for the UI Stuff
		Group grpPh = new Group(myComp, SWT.NONE);
		grpPh.setText(ConsolePlugin.getResourceString("ConsolePreferences.grpTitle")); //$NON-NLS-1$
		layout = new GridLayout();
		// Each row holds a label, a text field and a Browse button. The attach check box spans all
		// three columns, so it wraps onto its own row.
		layout.numColumns = 3;
		grpPh.setLayout(layout);
		// The outer grid has two columns, so spanning both lets the group take the full page
		// width.
		GridData grpGd = new GridData(GridData.FILL_HORIZONTAL);
		grpGd.horizontalSpan = 2;
		grpPh.setLayoutData(grpGd);
			
		// The lowercased name is matched by substring: for example "windows 10" contains "windows
		// ", and any name containing "nt" also takes this branch.
		String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		if ((os.indexOf("windows ") >= 0) || (os.indexOf("nt") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
			// Setup the widgets for the group box
			Label title = new Label(grpPh, SWT.NONE);
			title.setText(ConsolePlugin.getResourceString("ConsolePreferences.pathTitle")); //$NON-NLS-1$
			myPhindowsPath = new Text(grpPh, SWT.BORDER | SWT.SINGLE);
			// Shows the stored value, which is the initDefaults default until the user applies a
			// change.
			myPhindowsPath.setText(getPhindowsPath());
			GridData gdata = new GridData();
			gdata.grabExcessHorizontalSpace = true;
			gdata.horizontalAlignment = GridData.FILL;
			myPhindowsPath.setLayoutData(gdata);
			Button browse = new Button(grpPh, SWT.NONE);
			browse.setText("Browse..."); //$NON-NLS-1$
			browse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					String currentCommand = myPhindowsPath.getText();
					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					if (currentCommand != null)
						dialog.setFileName(currentCommand);
					// The dialog opens on the current text and returns null when cancelled, which
					// leaves the field unchanged.
					String newFilename = dialog.open();
					if (newFilename != null) {
						myPhindowsPath.setText(newFilename);
					}
				}
			});
	
			title = new Label(grpPh, SWT.NONE);
			title
					.setText(ConsolePlugin.getResourceString("ConsolePreferences.remoteTitle")); //$NON-NLS-1$
			myPhindowsPort = new Text(grpPh, SWT.BORDER | SWT.SINGLE);
			// The port default is an int but is read back as a string, so a default of 0 shows as
			// "0".
			myPhindowsPort.setText(getPhindowsPort());
			gdata = new GridData();
			gdata.grabExcessHorizontalSpace = true;
			gdata.horizontalAlignment = GridData.FILL;
			myPhindowsPort.setLayoutData(gdata);
	
			myPhotonAttach = new Button(grpPh, SWT.CHECK | SWT.LEFT);
			myPhotonAttach.setText(ConsolePlugin
					.getResourceString("ConsolePreferences.attachTitle")); //$NON-NLS-1$
			gdata = new GridData();
			gdata.horizontalSpan = 3;
			myPhotonAttach.setLayoutData(gdata);
			// The check box starts from the stored flag, which defaults to false.
			myPhotonAttach.setSelection(getPhotonAttach());
		}
			
		/* Create the widgets for telnet */
		// Create a group for the UI Stuff
		Group grpTelnet = new Group(myComp, SWT.NONE);
		grpTelnet.setText(ConsolePlugin
				.getResourceString("TelnetConsolePreferences.grpTitle")); //$NON-NLS-1$
		grpTelnet.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		grpTelnet.setLayoutData(gd);
			
		Label title = new Label(grpTelnet, SWT.NONE);
		title
				.setText(ConsolePlugin
						.getResourceString("TelnetConsolePreferences.cmdTitle")); //$NON-NLS-1$
		myTelnetCommand = new Text(grpTelnet, SWT.BORDER | SWT.SINGLE);
		myTelnetCommand.setText(getTelnetCommand());
		// The telnet group uses the same three-column layout, so the command row gets a Browse
		// button and the port row leaves its third cell empty.
		myTelnetCommand.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(grpTelnet, SWT.NONE);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				String currentCommand = myTelnetCommand.getText();
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				if (currentCommand != null)
					dialog.setFileName(currentCommand);
				String newFilename = dialog.open();
				if (newFilename != null) {
					myTelnetCommand.setText(newFilename);
				}
			}
		});
	
		title = new Label(grpTelnet, SWT.NONE);
		title
				.setText(ConsolePlugin
						.getResourceString("TelnetConsolePreferences.portTitle")); //$NON-NLS-1$
		myTelnetPort = new Text(grpTelnet, SWT.BORDER | SWT.SINGLE);
		// The stored port is read as an int and shown as decimal text, for example 23 becomes
		// "23".
		myTelnetPort.setText(Integer.toString(getTelnetPort()));
		myTelnetPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					
		// Applies the dialog font to the whole subtree after all widgets exist, so every label and
		// field gets it.
		Dialog.applyDialogFont(myComp);
		return myComp;
	}

	/*
	 * @see org.eclipse.ui.preferences.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Saves through performApply and always returns true, so the page accepts whatever text
		// the fields hold, including a non-numeric port.
		performApply();
		return true;
	}

	/**
	 * Without this call, the getters read the store's empty values ("", 0, false) for any key the
	 * user never saved.
	 */
	public static void initDefaults() {
		IPreferenceStore store = ConsolePlugin.getDefault()
				.getPreferenceStore();

		store.setDefault(PHINDOWS_PATH, getDefaultPhindowsPath());
		store.setDefault(PHINDOWS_PORT, getDefaultPhindowsPort());
		store.setDefault(PHOTON_ATTACH, getDefaultPhotonAttach());

		store.setDefault(DEFAULT_SHELL, getDefaultShell());

		store.setDefault(HOST_TELNET_COMMAND, getDefaultHostTelnetCommand());
		store.setDefault(HOST_TELNET_PORT, getDefaultHostTelnetPort());
	}

	private static String getDefaultPhindowsPath() {
		// default string is full qnx rtos path to the binary
		try {
			// If the binary can't be found, the default path is empty. PhotonAction then keeps its
			// own built-in command name.
			return QNXIdePlugin.getBinaryFullpath(null, "phindows");
		} catch (FileNotFoundException e) {
			return "";
		}
	}

	/**
	 * A port of 0 means no explicit port: PhotonAction adds the ":port" suffix only when the
	 * parsed port is not 0.
	 */
	private static int getDefaultPhindowsPort() {
		return phPort;
	}

    private static String getDefaultShell() {
        return defShell;
    }

	private static boolean getDefaultPhotonAttach() {
		return false;
	}

	/**
	 * The launcher depends on the OS: "qnx" is checked first, linux and solaris get an xterm
	 * wrapper, and anything else gets the bare command. ShellAction appends " host port", so the
	 * Linux default becomes "xterm -e telnet  board1 23".
	 */
	private static String getDefaultHostTelnetCommand() {
		String OS = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		if (OS.indexOf("qnx") > -1) {
			return "pterm telnet "; //$NON-NLS-1$
		} else if ((OS.indexOf("linux") > -1)
				|| (OS.indexOf("solaris") > -1)) {
			return "xterm -e telnet "; //$NON-NLS-1$
		} else {
			return "telnet "; //$NON-NLS-1$
		}
	}

	private static int getDefaultHostTelnetPort() {
		// 23 is the standard telnet port.
		return 23;
	}

	/**
	 * Get the current preference for launching Phindows on PhotonAttach
	 */
	public static boolean getPhotonAttach() {
	    return ConsolePlugin.getDefault().getPreferenceStore().getBoolean(PHOTON_ATTACH);
	}

	/**
	 * Get the current preference for launching a telnet client
	 */
	public static String getTelnetCommand() {
	    return ConsolePlugin.getDefault().getPreferenceStore().getString(HOST_TELNET_COMMAND);
	}

	/**
	 * Get the tcp port for connecting Telnet to the QNX RTOS
	 */
	public static int getTelnetPort() {
	    // The store parses the saved text as an int. performApply saves the raw field text under
	    // this key.
	    return ConsolePlugin.getDefault().getPreferenceStore().getInt(HOST_TELNET_PORT);
	}

	public static String getPhindowsPath() {
	    return ConsolePlugin.getDefault().getPreferenceStore().getString(PHINDOWS_PATH);
	}
	
	public static String getPhindowsPort() {
	    // Returns the port as text. PhotonAction parses it and treats a failed parse as 0.
	    return ConsolePlugin.getDefault().getPreferenceStore().getString(PHINDOWS_PORT);
	}
	
	protected void performApply() {
		// find out who to save
		IPreferenceStore prefs = ConsolePlugin.getDefault()
				.getPreferenceStore();

		if (myShell != null)
			prefs.setValue(DEFAULT_SHELL, myShell.getText());

		if (myPhindowsPath != null) {
			// The three phindows widgets are created together, so testing the path field alone
			// covers the port and the check box.
			prefs.setValue(PHINDOWS_PATH, myPhindowsPath.getText());
			prefs.setValue(PHINDOWS_PORT, myPhindowsPort.getText());
			prefs.setValue(PHOTON_ATTACH, myPhotonAttach.getSelection());
		}
			
		prefs.setValue(HOST_TELNET_COMMAND, myTelnetCommand.getText());
		// The port is saved exactly as typed, with no validation here.
		prefs.setValue(HOST_TELNET_PORT, myTelnetPort.getText());
	}

	/**
	 * Only the widgets are reset; the store keeps its values until performApply or performOk runs.
	 */
	protected void performDefaults() {
		IPreferenceStore prefs = ConsolePlugin.getDefault()
				.getPreferenceStore();

		if (myShell != null)
			myShell.setText(prefs.getDefaultString(DEFAULT_SHELL));

		if (myPhindowsPath != null) {
			myPhindowsPath.setText(prefs.getDefaultString(PHINDOWS_PATH));
			myPhindowsPort.setText(prefs.getDefaultString(PHINDOWS_PORT));
			myPhotonAttach
					.setSelection(prefs.getDefaultBoolean(PHOTON_ATTACH));
		}
			
		myTelnetCommand.setText(prefs.getDefaultString(HOST_TELNET_COMMAND));
		// The default is stored as an int, so it is converted back to text for the field.
		myTelnetPort.setText(Integer.toString(prefs
				.getDefaultInt(HOST_TELNET_PORT)));
	}

}
