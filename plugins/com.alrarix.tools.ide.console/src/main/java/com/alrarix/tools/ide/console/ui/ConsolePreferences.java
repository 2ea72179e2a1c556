/*
 * Preference page and static accessors for console settings kept in the console plugin's
 * preference store: the host telnet command and port, plus, on Windows hosts only, a remote
 * display program path, its port and an attach flag. initDefaults registers the fallback values
 * that the getters return until the user saves something. createContents builds the widgets and
 * fills them from the store. performApply writes the widget values back and performOk calls it.
 * performDefaults resets the widgets to the store defaults without saving. Other classes, such as
 * PhotonAction, read the settings through the public static getters.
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

public class ConsolePreferences extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * A default port of 0 makes PhotonAction leave the port out of its host argument.
     */
    private static final int phPort = 0;
    private static final String defShell = "esh";
    
    /**
     * Keys in the preference store; renaming one leaves values already saved under the old key
     * behind.
     */
    private static final String HOST_TELNET_COMMAND = "QNX_HOST_TELNET_CMD";
    private static final String HOST_TELNET_PORT = "QNX_HOST_TELNET_PORT";
    private static final String PHINDOWS_PATH = "QNX_CONSOLE_PHINDOWS_PATH";
    private static final String PHINDOWS_PORT = "QNX_CONSOLE_PHINDOWS_PORT";
    private static final String PHOTON_ATTACH = "QNX_CONSOLE_PHOTON_ATTACH";
    private static final String DEFAULT_SHELL = "QNX_CONSOLE_SHELL"; 
    
    private Composite myComp;
    private Text	myTelnetCommand, myTelnetPort;
	private Text    myPhindowsPath,	myPhindowsPort;
	private Text	myShell;
	private Button  myPhotonAttach;
	
    public void init(IWorkbench aWorkbench) 
    {
    }

    protected Control createContents(Composite aParent) {
    	setTitle(ConsolePlugin.getResourceString("ConsolePreferences.title")); //$NON-NLS-1$
    	myComp = new Composite(aParent,SWT.NULL);
    	GridLayout gl  = new GridLayout(); 
    	gl.numColumns = 2;
    	myComp.setLayout(gl);
    	
      	Group grpPh = new Group(myComp, SWT.NONE);
      	grpPh.setText(ConsolePlugin.getResourceString("ConsolePreferences.grpTitle")); //$NON-NLS-1$
      	gl = new GridLayout();
      	gl.numColumns = 3;
      	grpPh.setLayout(gl);
	    GridData grpGd = new GridData(GridData.FILL_HORIZONTAL);
	    grpGd.horizontalSpan = 2;               
	    grpPh.setLayoutData(grpGd);       
	    GridData gdata;
		// Windows test: the lowercased os.name must contain "windows " (with the trailing space)
		// or "nt"; for example "Windows 10" becomes "windows 10" and passes the first check.
		String os = System.getProperty("os.name");
		os = os.toLowerCase();		

		// These widgets exist only on Windows. On other hosts myPhindowsPath, myPhindowsPort and
		// myPhotonAttach stay null, which performApply and performDefaults guard against by
		// checking myPhindowsPath.
		if (os.indexOf("windows ")>= 0 || os.indexOf("nt")>=0)	// only for windows
		{
			Label title = new Label(grpPh,SWT.NONE);
			title.setText(ConsolePlugin.getResourceString("ConsolePreferences.pathTitle")); //$NON-NLS-1$
			myPhindowsPath = new Text(grpPh,SWT.SINGLE | SWT.BORDER);
			myPhindowsPath.setText(getPhindowsPath());
			gdata = new GridData();
			gdata.grabExcessHorizontalSpace = true;
			gdata.horizontalAlignment = GridData.FILL;
			myPhindowsPath.setLayoutData(gdata);
			
			Button browse = new Button (grpPh, SWT.NONE);
			browse.setText("Browse...");
			browse.addSelectionListener(new SelectionAdapter()
			{
			  public void widgetSelected(SelectionEvent ev) 
			  {
			      String currentCommand = myPhindowsPath.getText();
			      FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			      // Preselects the current text so the file dialog opens on it.
			      if (currentCommand!=null) dialog.setFileName(currentCommand);
			      String newFilename = dialog.open();
			      if (newFilename!=null) myPhindowsPath.setText(newFilename);
	      		}
			});
			
			title = new Label(grpPh,SWT.NONE);
			title.setText(ConsolePlugin.getResourceString("ConsolePreferences.remoteTitle")); //$NON-NLS-1$
			myPhindowsPort = new Text(grpPh,SWT.SINGLE | SWT.BORDER);
			myPhindowsPort.setText(getPhindowsPort());
			gdata = new GridData();
			gdata.grabExcessHorizontalSpace = true;
			gdata.horizontalAlignment = GridData.FILL;
			myPhindowsPort.setLayoutData(gdata);

			myPhotonAttach = new Button(grpPh, SWT.CHECK | SWT.LEFT);
			myPhotonAttach.setText(ConsolePlugin.getResourceString("ConsolePreferences.attachTitle"));
			gdata = new GridData();
			gdata.horizontalSpan = 3;
			myPhotonAttach.setLayoutData(gdata);
			myPhotonAttach.setSelection(getPhotonAttach());
		}

	    Group grpTelnet = new Group(myComp,SWT.NONE);
	    grpTelnet.setText(ConsolePlugin.getResourceString("TelnetConsolePreferences.grpTitle")); //$NON-NLS-1$	    
	    // Three columns: caption, field and Browse button; the port row uses only the first two.
	    grpTelnet.setLayout(new GridLayout(3,false));
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 2;	    
	    grpTelnet.setLayoutData(gd);      
	    
	    Label title = new Label(grpTelnet,SWT.NONE);
	    title.setText(ConsolePlugin.getResourceString("TelnetConsolePreferences.cmdTitle")); //$NON-NLS-1$	    
	    myTelnetCommand = new Text(grpTelnet,SWT.SINGLE | SWT.BORDER);
	    myTelnetCommand.setText(getTelnetCommand());
	    myTelnetCommand.setLayoutData(new GridData(GridData.FILL_HORIZONTAL) );

	    Button browse = new Button(grpTelnet, SWT.NONE);
	    browse.setText("Browse...");
	    browse.addSelectionListener(new SelectionAdapter()
		{
		  public void widgetSelected(SelectionEvent ev) 
		  {
		      // Same browse behaviour as the display path button, but it fills the telnet command
		      // field.
		      String currentCommand = myTelnetCommand.getText();
		      FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		      if (currentCommand!=null) dialog.setFileName(currentCommand);
		      String newFilename = dialog.open();
		      if (newFilename!=null) myTelnetCommand.setText(newFilename);
      		}
		});
	    
	    title = new Label(grpTelnet,SWT.NONE);
	    title.setText(ConsolePlugin.getResourceString("TelnetConsolePreferences.portTitle")); //$NON-NLS-1$	    
	    myTelnetPort = new Text(grpTelnet,SWT.SINGLE | SWT.BORDER);
	    // The int from the store is turned into text for the field.
	    myTelnetPort.setText("" + getTelnetPort());
	    myTelnetPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL) );

	    // Applied after every widget exists, so the dialog font reaches the whole tree.
	    Dialog.applyDialogFont(myComp);
	    return myComp;
	    
    }

    public boolean performOk() {
    	// Saves the values and returns true so the page may close.
    	performApply();
        return true;
    }
    
    public static void initDefaults()
    {
    	IPreferenceStore store = ConsolePlugin.getDefault().getPreferenceStore();
    	// setDefault only sets fallback values; anything the user has saved stays in place.
    	store.setDefault(PHINDOWS_PATH, ConsolePreferences.getDefaultPhindowsPath());
    	store.setDefault(PHINDOWS_PORT, ConsolePreferences.getDefaultPhindowsPort());
    	store.setDefault(PHOTON_ATTACH, ConsolePreferences.getDefaultPhotonAttach());
    	store.setDefault(DEFAULT_SHELL, ConsolePreferences.getDefaultShell());  
    	store.setDefault(HOST_TELNET_COMMAND, ConsolePreferences.getDefaultHostTelnetCommand());
    	store.setDefault(HOST_TELNET_PORT, ConsolePreferences.getDefaultHostTelnetPort());
    }

	private static String getDefaultPhindowsPath()
	{
	    try {
	    // The binary is looked up through the IDE plugin; if it is not found the default is empty,
	    // which PhotonAction treats as no path set.
	    return QNXIdePlugin.getBinaryFullpath(null, "phindows");
	    } catch (FileNotFoundException e) { return ""; }
	}
	
	private static int getDefaultPhindowsPort()
	{
		return phPort;
	}
	private static String getDefaultShell()
	{
		return defShell;
	}
	
	private static boolean getDefaultPhotonAttach()
	{
		return false;
	}
	
	private static String getDefaultHostTelnetCommand()
	{
		// Picks a telnet command, often wrapped in a terminal program, by checking the host OS in
		// order; for example "Linux" gives "xterm -e telnet ", and a host that matches none of the
		// checks gets plain "telnet ".
		String os = System.getProperty("os.name");
		os = os.toLowerCase();
		if(os.indexOf("qnx")>-1)
		{
			return "pterm telnet ";
		} else if(os.indexOf("linux")>-1 || os.indexOf("solaris")>-1)
		{
			return "xterm -e telnet ";
		} else if (os.indexOf("windows ")>= 0 || os.indexOf("nt")>=0)	// only for windows
		{
			return "cmd /C start telnet";
		}
		return "telnet ";
	}
	
	private static int getDefaultHostTelnetPort()
	{
		// The standard telnet port.
		return 23;
	}
	

	public static boolean getPhotonAttach()
	{
		return ConsolePlugin.getDefault().getPreferenceStore().getBoolean(PHOTON_ATTACH);
	}
	
	public static String getTelnetCommand()
	{
		return ConsolePlugin.getDefault().getPreferenceStore().getString(HOST_TELNET_COMMAND);
	}
	
	public static int getTelnetPort()
	{
		// performApply saves this key as a string; getInt reads it back as an int.
		return ConsolePlugin.getDefault().getPreferenceStore().getInt(HOST_TELNET_PORT);
	}
	
	public static String getPhindowsPath()
	{
		return ConsolePlugin.getDefault().getPreferenceStore().getString(PHINDOWS_PATH);
	}
	
	public static String getPhindowsPort()
	{
		return ConsolePlugin.getDefault().getPreferenceStore().getString(PHINDOWS_PORT);
	}
	
	protected void performApply()
	{
		IPreferenceStore prefs = ConsolePlugin.getDefault().getPreferenceStore();
		if (myShell!=null) prefs.setValue(DEFAULT_SHELL,myShell.getText());
		if (myPhindowsPath!=null)
		{
			prefs.setValue(PHINDOWS_PATH, myPhindowsPath.getText());
			// The port is saved as raw text; PhotonAction parses it later and uses 0 when it is
			// not a number.
			prefs.setValue(PHINDOWS_PORT, myPhindowsPort.getText());
			prefs.setValue(PHOTON_ATTACH, myPhotonAttach.getSelection());
		}
		prefs.setValue(HOST_TELNET_COMMAND, myTelnetCommand.getText());
		// Stored as the text typed, with the String form of setValue.
		prefs.setValue(HOST_TELNET_PORT, myTelnetPort.getText());
	}
	
	protected void performDefaults()
	{
		IPreferenceStore prefs = ConsolePlugin.getDefault().getPreferenceStore();
		if (myShell!=null) myShell.setText(prefs.getDefaultString(DEFAULT_SHELL));
		if (myPhindowsPath!=null)
		{
			myPhindowsPath.setText(prefs.getDefaultString(PHINDOWS_PATH));
			myPhindowsPort.setText(prefs.getDefaultString(PHINDOWS_PORT));
			myPhotonAttach.setSelection(prefs.getDefaultBoolean(PHOTON_ATTACH));
		}
		myTelnetCommand.setText(prefs.getDefaultString(HOST_TELNET_COMMAND));
		// The default int is turned into text for the port field.
		myTelnetPort.setText(Integer.toString(prefs.getDefaultInt(HOST_TELNET_PORT)));
	}

}
