/*
 * Provides the main launch tab for serial-port launches: it adds a stop-in-main checkbox, a serial
 * port field and a baud rate combo below the controls the CDT main tab builds. Values read from a
 * configuration go first into the fDefault fields and are pushed into the widgets only once they
 * exist, so setDefaults or initializeFrom may run before or after createControl. initializeFrom
 * re-reads these values only when the project or program name changes. performApply writes the
 * trimmed widget values back, and isValid refuses empty port or baud text.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class QNXSerialMainTab extends CMainTab implements ILaunchConfigurationTab {
	
	/**
	 * Compared against the port and baud values so an empty stored value does not overwrite
	 * whatever the widget already shows.
	 */
	final String EMPTY_STRING = "";
	
	private Text fSerialPort;
	private Combo fBaudRate;
	private Button fStopInMain;
	
	/**
	 * Offered as choices in the baud combo, which is not read-only, so a rate outside this list
	 * can still be typed.
	 */
	private String[] rates = {"110","300","1200","2400","4800","9600","19200","38400","57600","115200","230400","460800","921600"};
	
	/**
	 * Remembers the last project and program seen by initializeFrom so target settings are
	 * reloaded only when either one changes.
	 */
	private String fProjectName;
	private String fProgramName;
	/**
	 * Holds values loaded before the widgets exist; createControl seeds the widgets from them.
	 */
	private String fDefaultSerialPortName = EMPTY_STRING;
	private String fDefaultSerialPortBaud = EMPTY_STRING;
	private boolean fDefaultStopInMain = true;

	public QNXSerialMainTab() {
	}

	public void createControl(Composite parent) {
		// The parent builds and registers the base composite first, and the new groups are
		// appended to it below the parent's controls.
		super.createControl(parent);
		Composite comp = (Composite)getControl();
		
		// Create the options group
		{
			Group optionsGroup = new Group( comp, SWT.NONE );
			optionsGroup.setLayout( new GridLayout( 2, false ) );
			optionsGroup.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ));
			optionsGroup.setText( Messages.getString("QNXSerialMainTab.options") );
			
			fStopInMain = new Button(optionsGroup, SWT.CHECK);
			fStopInMain.setText(Messages.getString("QNXSerialMainTab.stopinmain"));
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			fStopInMain.setLayoutData(gd);
			// Starts from the cached value, which is true unless a configuration was read before
			// the widgets were built.
			fStopInMain.setSelection(fDefaultStopInMain);
			fStopInMain.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
						updateLaunchConfigurationDialog();
				}
			});
		}
		
		// Create the serial target group
		{
			Group serialGroup = new Group( comp, SWT.NONE );
			serialGroup.setLayout( new GridLayout( 2, false ) );
			serialGroup.setLayoutData( new GridData( GridData.FILL_BOTH ));
			serialGroup.setText( Messages.getString("QNXSerialMainTab.target") );
	
			Label label = new Label( serialGroup, SWT.NONE );
			label.setText(Messages.getString("QNXSerialMainTab.serialport"));
			label.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
	
			fSerialPort = new Text( serialGroup, SWT.BORDER );
			fSerialPort.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
			fSerialPort.setText(fDefaultSerialPortName);
			fSerialPort.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent evt) {
					updateLaunchConfigurationDialog();
				}
			});
	
			label = new Label(serialGroup, SWT.NONE);
			label.setText(Messages.getString("QNXSerialMainTab.baudrate"));
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			fBaudRate = new Combo( serialGroup, SWT.BORDER );
			fBaudRate.setLayoutData(new GridData( GridData.FILL_HORIZONTAL ));
			// Sets the initial text before the list items are added, so a stored rate that is not
			// in the list still shows.
			fBaudRate.setText(fDefaultSerialPortBaud);
			// Picking an item from the list or typing a rate refreshes the dialog.
			fBaudRate.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent evt) {
					updateLaunchConfigurationDialog();
				}
			});
			fBaudRate.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					updateLaunchConfigurationDialog();
				}
			});
			
			// Adding items does not change the combo's current text, so the value set above is
			// kept.
			for (int i = 0; i < rates.length; i++) {
			    fBaudRate.add(rates[i]);
            }
	
		}
	}
	
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);
		// Loads the port, baud and stop-in-main values from the configuration into this tab.
		updateTargetFromConfig(config);
	}
	
	/**
	 * Reads the three serial settings, falling back to an OS-based port name, 57600 baud and
	 * stop-in-main true when an attribute is absent; if any read throws, it returns before
	 * changing any field, so the fields keep all their old values or all the new ones.
	 */
	private void updateTargetFromConfig (ILaunchConfiguration config) {
		
		String OS = System.getProperty("os.name").toLowerCase();
		String defName, serialPortName;
		// Any lowercased OS name containing "windows" or "nt" gets "/dev/com1"; every other name
		// gets "/dev/ser1".
		if (OS.indexOf("windows") == -1 && OS.indexOf("nt") == -1) {
			defName = "/dev/ser1";
		} else {
			defName = "/dev/com1";
		}
				
		String defRate = "57600"; 
		try {
			serialPortName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, defName);
		} catch ( Exception e ){
			return;
		}

		String serialPortBaud = null;
		try {
			serialPortBaud = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, defRate);
		} catch ( Exception e ){
			return;
		}
		boolean stopInMain;
		try {
			stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true);
		} catch ( Exception e ){
			return;
		}

		fDefaultSerialPortBaud = serialPortBaud;
		fDefaultSerialPortName = serialPortName;
		fDefaultStopInMain = stopInMain;
		
		// fStopInMain is null until createControl runs; in that case only the cached defaults are
		// updated and createControl applies them later.
		if (fStopInMain != null) {
			fStopInMain.setSelection(stopInMain);
			if (!serialPortName.equals(EMPTY_STRING)) {
				fSerialPort.setText(serialPortName);
			}
			if (!serialPortBaud.equals(EMPTY_STRING)) {
				fBaudRate.setText(serialPortBaud);			
			}
		}
	}
	
	public void initializeFrom(ILaunchConfiguration config) {
		super.initializeFrom(config);
		String projectName = EMPTY_STRING;
		String programName = EMPTY_STRING;
		
		try {
			projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", EMPTY_STRING);
			programName = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", EMPTY_STRING);
		} catch ( Exception e ){
		}

		// On the first call fProjectName is still null, so equals returns false and the target
		// settings load; a later call with the same project and program skips the reload and
		// leaves the user's edits in place.
		if (projectName.equals(fProjectName) && programName.equals(fProgramName)) {
			return;
		}
		fProjectName = projectName;
		fProgramName = programName;
		updateTargetFromConfig(config);		
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		super.performApply(config);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, fSerialPort.getText().trim());
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, fBaudRate.getText().trim());
		// Every apply from this tab marks the serial port as enabled, whatever the other fields
		// hold.
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_ENABLED,true);
		config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", fStopInMain.getSelection());
	}

	public String getName() {
		return Messages.getString("QNXSerialMainTab.name");
	}

	public boolean isValid(ILaunchConfiguration launchConfig) {
		// The base checks run first, and a failure there keeps the parent's error message.
		if (!super.isValid(launchConfig)) {
			return false;
		}
		// Clears any earlier error so a message from a field that is now correct does not stay on
		// screen.
		setErrorMessage(null);
		setMessage(null);
		
		String str = fSerialPort.getText();
		// Whitespace-only text counts as empty, e.g. "   " trims to length 0 and fails; the port
		// is checked before the baud, so only one error shows at a time.
		if (str == null || str.trim().length() == 0) {
			setErrorMessage(Messages.getString("QNXSerialMainTab.errSerialNoSel"));
			return false;
		}
		str = fBaudRate.getText();
		if (str == null || str.trim().length() == 0) {
			setErrorMessage(Messages.getString("QNXSerialMainTab.errBaudNoSel"));
			return false;
		}
		return true;
	}
	
	public Image getImage() {
		return TargetImages.getImage("IMAGE_TARGET");
	}

}
