/*
 * Provides an Eclipse view that connects a terminal widget to a serial port and lets the user
 * change line settings and send files over it. A static block loads a javax.comm driver, the
 * constructor collects protocol extensions, and createPartControl builds the menus, toolbar and
 * widgets before it connects to the device saved in the dialog settings. connectToDevice owns the
 * single transport field: it saves the old port's settings, disposes the old port, opens a Serial
 * and applies the saved speed, parity, data bits, stop bits and flow control. The menu actions
 * change the live transport and refresh both the check marks and the settings label. A file send
 * hands the transport to a protocol driver, and SendFileMonitor hands it back to the terminal when
 * the send finishes.
 */
package com.alrarix.tools.ide.console.internal.ui;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;
import com.alrarix.tools.ide.console.core.TerminalProtocolDriver;
import com.alrarix.tools.ide.console.internal.core.transports.Serial;
import com.alrarix.tools.ide.console.ui.Terminal;
import com.alrarix.tools.ide.console.ui.TerminalPopupMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.comm.CommDriver;
import javax.comm.CommPortIdentifier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.CellEditorActionHandler;
import org.eclipse.ui.part.ViewPart;

public class TerminalView extends ViewPart {

	private Terminal terminal;
	private TerminalPopupMenu popup;
	private Composite panel;
	private Composite bottom;
	/**
	 * Name of the port last chosen or restored, kept even when opening it failed, so dispose can
	 * still save it.
	 */
	private String fDeviceName; 
	/**
	 * Title read once in createPartControl; the part name is always this plus " - <device>" or " -
	 * <not connected>".
	 */
	private String fBaseTitle;
	private CLabel fStatus;
	private CLabel fSettings;

	private ProgressBar sendProgress;
	private Button sendStop;
	
	/**
	 * Driver for the most recent file send; replaced on each send.
	 */
	private TerminalProtocolDriver driver;
	
	/**
	 * The open port, or null when none is connected or opening it failed; the menu actions do
	 * nothing while it is null.
	 */
	private ITerminalTransport transport;
	/**
	 * Protocols created from extensions; never null, since the constructor starts it as an empty
	 * array.
	 */
	private ITerminalProtocol [] protocols;
	
	/**
	 * Sizes match what the addTo...Menu methods build: 12 speeds, 4 data sizes, 3 stop-bit
	 * choices, 5 parities and 3 flow modes. updateMenuActions walks each array in full, so every
	 * slot must be filled first.
	 */
	private BaudSelectAction[] baudActions = new BaudSelectAction[12];
	private DataBitsSelectAction[] dataBitsActions = new DataBitsSelectAction[4];
	private StopBitsSelectAction[] stopBitsActions = new StopBitsSelectAction[3];
	private ParitySelectAction[] parityActions = new ParitySelectAction[5];
	private FlowControlSelectAction[] flowControlActions = new FlowControlSelectAction[3];

	/**
	 * Retargets the workbench Copy and Undo commands to send control characters to the terminal.
	 */
	CellEditorActionHandler actionHandler;
	/**
	 * Created in addToToolbar; it is disabled while no transport is open and enabled again after a
	 * successful connect.
	 */
	Action sendFile;
	
	private static final String BAUD_MEMENTO = "baud";
	private static final String PARITY_MEMENTO = "parity";
	private static final String DATABITS_MEMENTO = "databits";
	private static final String STOPBITS_MEMENTO = "stopbits";
	private static final String FLOWCONTROL_MEMENTO = "flowcontrol";

	private static final String DEVICE_MEMENTO = "device";
	private static final String FILENAME_MEMENTO = "filename";
	private static final String PROTOCOL_MEMENTO = "protocol";
	private static final String TRANSPORT_MEMENTO = "transport";
	
	private class DeviceSelectAction extends Action {
		public DeviceSelectAction(String s) {
			super(s);
		}
		
		public void run() {
			// The menu label is the port name itself. Choosing the port already open does nothing,
			// so the connection is not reset.
			fDeviceName = getText();
			if (transport == null || !transport.getName().equals(fDeviceName))
				connectToDevice(fDeviceName);
		}
	}

	private class BaudSelectAction extends Action {
		public BaudSelectAction(String s) {
			super(s);
		}
		
		public void run() {
			if (transport != null) {
				int oldBaud = transport.getSpeed();
				// Clears the check on the old speed by its index: speeds are multiples of 9600
				// stored from index 0, so 115200 / 9600 - 1 = 11, the last entry.
				baudActions[oldBaud / 9600 - 1].setChecked(false);
				transport.setSpeed(Integer.parseInt(getText()));
				setChecked(true);
				updateDeviceSettings();
			}
		}
	}
	
	private class DataBitsSelectAction extends Action {
		int value;
		
		public DataBitsSelectAction(String s, int value) {
			super(s);
			this.value = value;
		}
		
		public void run() {
			if (transport != null) {
				// The transport is changed first; then every entry in the group is unchecked and
				// only this one is checked, so the menu acts as a radio group.
				transport.setDataSize(value);
				for (int i = 0; i < dataBitsActions.length; i++)
					dataBitsActions[i].setChecked(false);
				setChecked(true);
				updateDeviceSettings();
			}
		}

		public int getValue() {
			return value;
		}
	}

	private class StopBitsSelectAction extends Action {
		int value;
		
		public StopBitsSelectAction(String s, int value) {
			super(s);
			this.value = value;
		}
		
		public void run() {
			if (transport != null) {
				// Stop bits use code 3 for 1.5, which matches the labels in addToStopBitsMenu and
				// updateDeviceSettings.
				transport.setStopBits(value);
				for (int i = 0; i < stopBitsActions.length; i++)
					stopBitsActions[i].setChecked(false);
				setChecked(true);
				updateDeviceSettings();
			}
		}

		public int getValue() {
			return value;
		}
	}

	private class ParitySelectAction extends Action {
		int value;
		
		public ParitySelectAction(String s, int value) {
			super(s);
			this.value = value;
		}
		
		public void run() {
			if (transport != null) {
				// The parity code comes from the constructor: 0 none, 1 odd, 2 even, 3 mark, 4
				// space, the same codes updateDeviceSettings turns into letters.
				transport.setParity(value);
				for (int i = 0; i < parityActions.length; i++)
					parityActions[i].setChecked(false);
				setChecked(true);
				updateDeviceSettings();
			}
		}

		public int getValue() {
			return value;
		}
	}

	private class FlowControlSelectAction extends Action {
		int value;
		
		public FlowControlSelectAction(String s, int value) {
			super(s);
			this.value = value;
		}
		
		public void run() {
			if (transport != null) {
				transport.setFlowControl(value);
				for (int i = 0; i < flowControlActions.length; i++)
					flowControlActions[i].setChecked(false);
				setChecked(true);
				updateDeviceSettings();
			}
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Reports send progress from the protocol driver to the status label, progress bar and Stop
	 * button. Every widget update goes through syncExec, because SWT widgets may only be touched
	 * on the UI thread.
	 */
	private class SendFileMonitor implements IProgressMonitor, SelectionListener {
		private int total;
		private int worked;
		/**
		 * Set only by the Stop button; setCanceled ignores its argument, so the driver cannot
		 * clear or set it.
		 */
		private boolean canceled = false;
		private String baseName;
		/**
		 * Short file name shown in front of the task name in the status label.
		 */
		private String filename;
		
		public SendFileMonitor(String filename) {
			this.filename = filename;
		}
		
		public void beginTask(String name, int totalWork) {
			baseName = name;
			total = totalWork;
			worked = 0;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					fStatus.setText(filename + " - " + baseName);
					sendProgress.setMaximum(total);
					sendProgress.setSelection(worked);
					sendProgress.setEnabled(true);
					sendStop.setEnabled(true);
					// Listens to the Stop button only while a send is running; done removes the
					// listener again.
					sendStop.addSelectionListener(SendFileMonitor.this);
				}
			});
		}

		public void done() {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					sendProgress.setEnabled(false);
					sendProgress.setSelection(0);
					sendStop.setEnabled(false);
					sendStop.removeSelectionListener(SendFileMonitor.this);
					// Reattaches the transport that the Send File action detached, so typing
					// reaches the port again after the transfer.
					terminal.setTransport(transport);
					terminal.setEnabled(true);
					terminal.setFocus();
				}
			});
		}

		public void internalWorked(double work) {
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void setCanceled(boolean value) {
		}

		public void setTaskName(String name) {
			baseName = name;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					fStatus.setText(filename + " - " + baseName);
				}
			});
		}

		public void subTask(String name) {
		}

		public void worked(int work) {
			// Work adds up, so the bar shows the running total against the maximum set in
			// beginTask.
			worked += work;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					sendProgress.setSelection(worked);
				}
			});
		}

		public void widgetDefaultSelected(SelectionEvent e) {
		}

		public void widgetSelected(SelectionEvent e) {
			// Checks the widget, because the listener is only attached to sendStop and other
			// sources must be ignored.
			if (e.widget == sendStop)
				canceled = true;
		}
	}
	
	/**
	 * Builds the label "speed,parity,data,stop" from the live transport. For example, speed 9600
	 * with parity 2, data size 7 and stop code 3 gives "9600,e,7,1.5". A code not in a switch adds
	 * nothing between its commas.
	 */
	private void updateDeviceSettings() {
		StringBuffer buf = new StringBuffer();
		
		// With no transport the label keeps its last text.
		if (transport == null)
			return;
		
		buf.append(transport.getSpeed());
		buf.append(",");
		switch (transport.getParity()) {
		case 0: buf.append("n"); break;
		case 1: buf.append("o"); break;
		case 2: buf.append("e"); break;
		case 3: buf.append("m"); break;
		case 4: buf.append("s"); break;
		}
		buf.append(",");
		switch (transport.getDataSize()) {
		case 8: buf.append("8"); break;
		case 7: buf.append("7"); break;
		case 6: buf.append("6"); break;
		case 5: buf.append("5"); break;
		}
		buf.append(",");
		switch (transport.getStopBits()) {
		case 1: buf.append("1"); break;
		case 3: buf.append("1.5"); break;
		case 2: buf.append("2"); break;
		}
		if (fSettings != null)
			fSettings.setText(buf.toString());
		if (bottom != null)
			bottom.layout(true);
	}
	
	/**
	 * Makes every menu check mark match the transport's current values. It needs a non-null
	 * transport and all action arrays filled by addToMenu; a value with no matching entry leaves
	 * its whole group unchecked.
	 */
	private void updateMenuActions() {
		// Update settings
		for (int i = 0; i < baudActions.length; i++) {
			baudActions[i].setChecked(false);
			if (Integer.parseInt(baudActions[i].getText()) == transport.getSpeed())
				baudActions[i].setChecked(true);
		}
		for (int i = 0; i < dataBitsActions.length; i++) {
			dataBitsActions[i].setChecked(false);
			if (dataBitsActions[i].getValue() == transport.getDataSize())
				dataBitsActions[i].setChecked(true);
		}
		for (int i = 0; i < stopBitsActions.length; i++) {
			stopBitsActions[i].setChecked(false);
			if (stopBitsActions[i].getValue() == transport.getStopBits())
				stopBitsActions[i].setChecked(true);
		}
		for (int i = 0; i < parityActions.length; i++) {
			parityActions[i].setChecked(false);
			if (parityActions[i].getValue() == transport.getParity())
				parityActions[i].setChecked(true);
		}
		for (int i = 0; i < flowControlActions.length; i++) {
			flowControlActions[i].setChecked(false);
			if (flowControlActions[i].getValue() == transport.getFlowControl())
				flowControlActions[i].setChecked(true);
		}
	}
	
	/**
	 * Replaces the open port with the one named. If opening fails, transport stays null, Send File
	 * stays disabled and the error text goes to the status label.
	 */
	private void connectToDevice(String name) {
		if (transport != null) {
			// Saves the outgoing port's line settings before disposing it, under the new device
			// name; the reads below then load them back, so the new port starts with the same
			// settings.
			updateDialogSettings(name);
			transport.dispose();
		}
		transport = null;
		sendFile.setEnabled(false);
		fDeviceName = name;
		
		setPartName(fBaseTitle + " - <not connected>");
		try {
			// The Serial constructor either opens the port or throws; both exceptions caught below
			// leave the view disconnected.
			transport = new Serial(fDeviceName);
		} catch (IOException e) {
			fStatus.setText(e.getMessage());
			return;
		} catch (InvalidParameterException e) {
			fStatus.setText(e.getMessage());
			return;
		}
		terminal.setEnabled(true);
		terminal.setTransport(transport);
		fStatus.setText("Connected to " + fDeviceName);
		setPartName(fBaseTitle + " - " + fDeviceName);
		
		IDialogSettings settings = getDialogSettings();
		try {
			// Any key that was never saved makes getInt throw NumberFormatException. Because that
			// ends the block, the settings after the first missing key are not applied either.
			transport.setSpeed(settings.getInt(BAUD_MEMENTO));
			transport.setParity(settings.getInt(PARITY_MEMENTO));
			transport.setDataSize(settings.getInt(DATABITS_MEMENTO));
			transport.setStopBits(settings.getInt(STOPBITS_MEMENTO));
			transport.setFlowControl(settings.getInt(FLOWCONTROL_MEMENTO));
		} catch (NumberFormatException e) {
			// do nothing.  Don't complain if settings are not there
		}
		updateMenuActions();
		updateDeviceSettings();
		sendFile.setEnabled(true);
	}
	
	public TerminalView() {
		// Each configuration element of the SerialProtocol extension point must name an
		// ITerminalProtocol in its "class" attribute. An element that cannot be created throws
		// CoreException, is skipped, and leaves the others in the list.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.console", "SerialProtocol");
		protocols = new ITerminalProtocol[0];
		
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			Vector protocolList = new Vector(16);
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					try {
						ITerminalProtocol proto = (ITerminalProtocol)elements[j].createExecutableExtension("class");
						protocolList.add(proto);
					} catch (CoreException e) {
					}
				}
			}
			protocols = (ITerminalProtocol[])protocolList.toArray(new ITerminalProtocol[0]);
		}
	}
	
	/**
	 * Resolves an icon under the bundle's icons folder; any failure gives the missing-image
	 * descriptor instead of an exception.
	 */
	private ImageDescriptor loadIcon(String name) {
		URL url;
		try {
			url = ConsolePlugin.getDefault().getBundle().getEntry("icons/" + name);
			return ImageDescriptor.createFromURL(url);
		} catch (Exception e) {
		}
		return ImageDescriptor.getMissingImageDescriptor();
	}
	
	static {
		/*
		 * Load and initialize the javax.comm driver named in javax.comm.properties
		 */
		try {
			Properties props = new Properties();
			// The resource name is relative, so it is looked up next to the CommPortIdentifier
			// class. If the file, the Driver key or the class is missing, or the class cannot be
			// created, no driver is initialized and no error is shown.
			InputStream in = CommPortIdentifier.class.getResourceAsStream("javax.comm.properties");
			if (in != null)
				props.load(in);
			String driverName = props.getProperty("Driver");
			if (driverName != null) {
				CommDriver driver = (CommDriver)Class.forName(driverName).newInstance();
				driver.initialize();
			}
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}
	
	/**
	 * Adds one menu entry per serial port, sorted by name; ports of other types are left out.
	 */
	private void addToDeviceMenu(IMenuManager mgr) {
		// Build list of all com ports
		Enumeration ids = CommPortIdentifier.getPortIdentifiers();
		Vector portNames = new Vector();
		while (ids.hasMoreElements()) {
			/* 
			 * Guard against NoSuchElementException from the port enumeration
			 * even though hasMoreElements() returned true.
			 */
			try {
				CommPortIdentifier port = (CommPortIdentifier)ids.nextElement();
				if (port.getPortType() == CommPortIdentifier.PORT_SERIAL)
					portNames.add(port.getName());
			} catch (NoSuchElementException e) {
			}
		}
		
		// sort the port names
		String[] names = (String[])portNames.toArray(new String[0]);
		// Sorting gives a stable menu order whatever order the driver lists the ports in.
		Arrays.sort(names);
		
		for (int i = 0; i < names.length; i++) {
			mgr.add(new DeviceSelectAction(names[i]));
		}
	}
	
	private void addToBaudMenu(IMenuManager mgr) {
		for (int i = 0; i < 12; i++) {
			// Produces 9600, 19200, up to 12 * 9600 = 115200, each label parsed back to an int by
			// BaudSelectAction.
			Integer name = new Integer((i + 1) * 9600);
			baudActions[i] = new BaudSelectAction(name.toString());
			mgr.add(baudActions[i]);
		}
	}
	
	private void addToDataBitsMenu(IMenuManager mgr) {
		dataBitsActions[0] = new DataBitsSelectAction("5", 5);
		mgr.add(dataBitsActions[0]);
		dataBitsActions[1] = new DataBitsSelectAction("6", 6);
		mgr.add(dataBitsActions[1]);
		dataBitsActions[2] = new DataBitsSelectAction("7", 7);
		mgr.add(dataBitsActions[2]);
		dataBitsActions[3] = new DataBitsSelectAction("8", 8);
		mgr.add(dataBitsActions[3]);
	}
	
	private void addToStopBitsMenu(IMenuManager mgr) {
		stopBitsActions[0] = new StopBitsSelectAction("1", 1);
		mgr.add(stopBitsActions[0]);
		// Label "1.5" is stored as code 3, not 1.5, since the transport takes an int.
		stopBitsActions[1] = new StopBitsSelectAction("1.5", 3);
		mgr.add(stopBitsActions[1]);
		stopBitsActions[2] = new StopBitsSelectAction("2", 2);
		mgr.add(stopBitsActions[2]);
	}
	
	private void addToParityMenu(IMenuManager mgr) {
		parityActions[0] = new ParitySelectAction("None", 0);
		mgr.add(parityActions[0]);
		// The menu order differs from the code order: Even is 2 and Odd is 1, matching the letters
		// in updateDeviceSettings.
		parityActions[1] = new ParitySelectAction("Even", 2);
		mgr.add(parityActions[1]);
		parityActions[2] = new ParitySelectAction("Odd", 1);
		mgr.add(parityActions[2]);
		parityActions[3] = new ParitySelectAction("SPACE", 4);
		mgr.add(parityActions[3]);
		parityActions[4] = new ParitySelectAction("MARK", 3);
		mgr.add(parityActions[4]);
	}

	private void addToFlowControlMenu(IMenuManager mgr) {
		flowControlActions[0] = new FlowControlSelectAction("None", 0);
		mgr.add(flowControlActions[0]);
		flowControlActions[1] = new FlowControlSelectAction("Hardware (RTS/CTS)", 1);
		mgr.add(flowControlActions[1]);
		flowControlActions[2] = new FlowControlSelectAction("Software (Xon/Xoff)", 2);
		mgr.add(flowControlActions[2]);

	}
	
	/**
	 * Builds one submenu for each of the six line settings and fills the action arrays as it goes;
	 * updateMenuActions depends on this having run first.
	 */
	private void addToMenu(IMenuManager mgr) {
		IMenuManager subMenu;
		
		/*
		 * Put device selection into hierarchical menu
		 */
		subMenu = new MenuManager("Device");
		addToDeviceMenu(subMenu);
		mgr.add(subMenu);
		
		/*
		 * Put baud selection into hierarchical menu
		 */
		subMenu = new MenuManager("Speed");
		addToBaudMenu(subMenu);
		mgr.add(subMenu);

		/*
		 * Put data bits selection into hierarchical menu
		 */
		subMenu = new MenuManager("Data Bits");
		addToDataBitsMenu(subMenu);
		mgr.add(subMenu);

		/*
		 * Put stop bits selection into hierarchical menu
		 */
		subMenu = new MenuManager("Stop Bits");
		addToStopBitsMenu(subMenu);
		mgr.add(subMenu);

		/*
		 * Put parity selection into hierarchical menu
		 */
		subMenu = new MenuManager("Parity");
		addToParityMenu(subMenu);
		mgr.add(subMenu);

		/*
		 * Put flow control selection into hierarchical menu
		 */
		subMenu = new MenuManager("Flow Control");
		addToFlowControlMenu(subMenu);
		mgr.add(subMenu);
	}
	
	private void addToToolbar(IToolBarManager mgr) {
		Action clearTerminal = new Action("Clear") {
			public void run() {
				if (terminal != null)
					terminal.clearScreen();
			}
		};
		clearTerminal.setImageDescriptor(loadIcon("clear.gif"));
		clearTerminal.setToolTipText("Clear Terminal");
		mgr.add(clearTerminal);
		
		// Opens a picker pre-filled with the last file and protocol, then starts a transfer on the
		// current transport.
		sendFile = new Action("Send File") {
			public void run() {
				try {
					IDialogSettings settings = getDialogSettings();
					FileAndProtocolPicker picker = new FileAndProtocolPicker(protocols, getViewSite().getShell());
					
					if (settings != null) {
						picker.setFilename(settings.get(FILENAME_MEMENTO));
						String protocolName = settings.get(PROTOCOL_MEMENTO);
						for (int i = 0; i < protocols.length; i++) {
							// A protocol is matched by name against the saved one; if no name
							// matches, the picker keeps its default.
							if (protocols[i].getName().equals(protocolName)) {
								picker.setProtocol(protocols[i]);
								break;
							}
						}
					}
					
					if (picker.open() == Window.OK) {
						if (settings != null) {
							settings.put(FILENAME_MEMENTO, picker.getSelectedFilename());
							settings.put(PROTOCOL_MEMENTO, picker.getSelectedProtocol().getName());
						}
						// Only the last path segment is shown in the status label, so
						// "dir/image.hex" shows as "image.hex".
						Path path = new Path(picker.getSelectedFilename());
						
						driver = new TerminalProtocolDriver(new SendFileMonitor(path.lastSegment().toString()), picker.getSelectedProtocol(), transport, picker.getSelectedFileStream());
						// The terminal is detached and disabled while the driver owns the
						// transport; SendFileMonitor.done reattaches and re-enables it.
						terminal.setTransport(null);
						terminal.setEnabled(false);
						driver.start();
					}
				} catch (Exception e) {
					// Any failure while picking, opening or starting the send ends up here as
					// status text; nothing is rethrown.
					fStatus.setText("Error accessing file: " + e.getMessage());
				}
			}
		};
		sendFile.setImageDescriptor(loadIcon("sendfile.gif"));
		sendFile.setToolTipText("Send File...");
		mgr.add(sendFile);
	}
	
	private void setupActionBar(IActionBars actionBars) {
		addToMenu(actionBars.getMenuManager());
		addToToolbar(actionBars.getToolBarManager());
	}

	public void createPartControl(Composite parent) {
		actionHandler = new CellEditorActionHandler(getViewSite().getActionBars());
		actionHandler.setCopyAction(new Action() {
			public void run() {
				// Ctrl-C
				terminal.send(3);
			}
		});
		actionHandler.setUndoAction(new Action() {
			public void run() {
				// Ctrl-Z
				terminal.send(26);
			}
		});
		// Actions are created before the widgets because connectToDevice, called last, uses
		// sendFile and the action arrays.
		fBaseTitle = getTitle();
		setPartName(fBaseTitle + " - <not connected>");
		setupActionBar(getViewSite().getActionBars());

		// Single-column panel: the terminal fills the space above a bottom row.
		panel = new Composite(parent, 0);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		panel.setLayoutData(data);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		layout.verticalSpacing = 2;
		panel.setLayout(layout);
		
		terminal = new Terminal(panel, SWT.BORDER);
		terminal.setLayoutData(new GridData(GridData.FILL_BOTH));
		popup = new TerminalPopupMenu(terminal);

		bottom = new Composite(panel, 0);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// The bottom row has three columns: status label, progress box (bar and Stop button), and
		// settings label.
		layout.numColumns = 3;
		bottom.setLayout(layout);
		bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fStatus = new CLabel(bottom, SWT.SHADOW_IN | SWT.BORDER);
		fStatus.setAlignment(SWT.CENTER);
		fStatus.setText("Not Connected");
		data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_CENTER);
		fStatus.setLayoutData(data);

		Composite progressbox = new Composite(bottom, 0);
		progressbox.setLayoutData(new GridData(GridData.FILL_BOTH));
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 2;
		progressbox.setLayout(layout);
		sendProgress = new ProgressBar(progressbox, SWT.SMOOTH | SWT.HORIZONTAL);
		sendProgress.setLayoutData(new GridData(GridData.FILL_BOTH));
		sendProgress.setEnabled(false);

		sendStop = new Button(progressbox, SWT.PUSH);
		sendStop.setEnabled(false);
		try {
			URL url = ConsolePlugin.getDefault().getBundle().getEntry("icons/stop.gif");
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			// The image belongs to the view, so it is disposed together with the button. If
			// loading it fails, the button shows text instead.
			final Image stopImage = desc.createImage();
			sendStop.setImage(stopImage);
			sendStop.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					stopImage.dispose();
				}
			});
		} catch (Exception e) {
			sendStop.setText("Cancel");
		}
		
		fSettings = new CLabel(bottom, SWT.SHADOW_IN | SWT.BORDER);
		// Placeholder text until connectToDevice writes the real settings.
		fSettings.setText("115200,n,8,1");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL);
		fSettings.setLayoutData(data);
		
		IDialogSettings settings = getDialogSettings();
		// Reconnects to the device saved last time; a missing key gives null to connectToDevice.
		connectToDevice(settings.get(DEVICE_MEMENTO));
	}

	public synchronized void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void setFocus() {
		if (terminal != null)
			terminal.setFocus();
	}
	
	/**
	 * Returns this view's own section of the plugin dialog settings, keyed by the site id and
	 * created the first time it is needed; returns null if the plugin has no settings.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = ConsolePlugin.getDefault().getDialogSettings();
		if (settings != null) {
			IDialogSettings dialogSettings = settings.getSection(getSite().getId());
			if (dialogSettings == null)
				dialogSettings = settings.addNewSection(getSite().getId());
			return dialogSettings;
		}
		return null;
	}
	
	/**
	 * The device name is saved even without a transport. The line settings and the transport class
	 * name are saved only while a transport is open.
	 */
	protected void updateDialogSettings(String deviceName) {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			settings.put(DEVICE_MEMENTO, deviceName);
			if (transport != null) {
				settings.put(BAUD_MEMENTO, transport.getSpeed()); 
				settings.put(PARITY_MEMENTO, transport.getParity()); 
				settings.put(DATABITS_MEMENTO, transport.getDataSize()); 
				settings.put(STOPBITS_MEMENTO, transport.getStopBits()); 
				settings.put(FLOWCONTROL_MEMENTO, transport.getFlowControl());
				settings.put(TRANSPORT_MEMENTO, transport.getClass().toString());
			}
		}
	}
	
	public synchronized void dispose() {
		// Settings are saved first, while the transport still exists to read them from.
		updateDialogSettings(fDeviceName);
		
		popup.dispose();
		// The terminal is detached before the transport is disposed, so it no longer holds a
		// closed port.
		terminal.setTransport(null);
		if (transport != null) {
			transport.dispose();
			transport = null;
		}
		terminal.dispose();
		super.dispose();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}
}
