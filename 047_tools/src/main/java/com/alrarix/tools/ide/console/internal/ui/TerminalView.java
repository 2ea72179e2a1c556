/*
 * Hosts an Eclipse view that wraps a serial terminal: it opens a javax.comm serial port as the
 * transport, attaches it to a Terminal widget, and lets the user change line settings and send
 * files through plug-in protocols. Menu actions write settings straight to the transport, then
 * refresh the check marks and the status-bar settings label. Sending a file detaches the transport
 * from the terminal and hands it to a TerminalProtocolDriver, whose SendFileMonitor drives the
 * progress bar and reattaches the transport when done. Device and line settings persist in the
 * view's dialog-settings section between sessions.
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
import org.eclipse.core.runtime.IExtensionRegistry;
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

/**
 * Part widgets exist only after createPartControl; transport is null whenever no device is open,
 * so every action checks it before use.
 */
public class TerminalView extends ViewPart {

	Terminal terminal;
	private TerminalPopupMenu popup;
	private Composite panel;
	private Composite bottom;

	private String deviceName;
	private String baseTitle;
	
	CLabel status;

	private CLabel settings;

	private ProgressBar sendProgress;
	private Button sendStop;
	
	TerminalProtocolDriver driver;
	
	ITerminalTransport transport;
	
	ITerminalProtocol []protocols;
	
	/**
	 * Array sizes must match the menus built below: 12 speeds, 4 data sizes, 3 stop-bit choices, 5
	 * parities and 3 flow-control modes, because the actions index these arrays directly.
	 */
	private BaudSelectAction[] baudActions = new BaudSelectAction[12];
	private DataBitsSelectAction dataBitsActions[] = new DataBitsSelectAction[4];
	private StopBitsSelectAction stopBitsActions[] = new StopBitsSelectAction[3];
	private ParitySelectAction parityActions[] = new ParitySelectAction[5];
	private FlowControlSelectAction flowControlActions[] = new FlowControlSelectAction[3];
	CellEditorActionHandler actionHandler;


	
	Action sendFile;

	private static final String BAUD_MEMENTO = "baud";
	private static final String PARITY_MEMENTO = "parity";
	private static final String DATABITS_MEMENTO = "databits";
	private static final String STOPBITS_MEMENTO ="stopbits";
	private static final String FLOWCONTROL_MEMENTO = "flowcontrol";
	private static final String DEVICE_MEMENTO = "device";
	private static final String FILENAME_MEMENTO = "filename";
	private static final String PROTOCOL_MEMENTO = "protocol";
	private static final String TRANSPORT_MEMENTO = "transport";
	
    /**
     * Caches the CommPortIdentifier class so the static initializer can find javax.comm.properties
     * beside it.
     */
    static Class commPortIdentifierClass;
    
    /* 
     * Load and initialize the javax.comm driver named in javax.comm.properties.
     */
    
    static {
    	// If javax.comm.properties names a Driver class, that driver is instantiated and
    	// initialized once when this class loads; without the file, props stays empty and no
    	// driver is loaded. I/O, lookup and instantiation failures are ignored.
    	try {
			Properties props = new Properties();
			Class c = commPortIdentifierClass;
			if (c == null) {
			    try {
			        c = Class.forName("javax.comm.CommPortIdentifier");
			    } catch (ClassNotFoundException e) {
			        // A NoClassDefFoundError is not a ClassNotFoundException, so the catch clauses
			        // below do not swallow it and class initialization fails when javax.comm is
			        // absent.
			        throw new NoClassDefFoundError(e.getMessage());
			    }
			    commPortIdentifierClass = c;
			}
			InputStream in = c.getResourceAsStream("javax.comm.properties");
			if (in != null)
				props.load(in);
			String driverName = props.getProperty("Driver");
			if (driverName != null) {
				CommDriver driver = (CommDriver) Class.forName(driverName).newInstance();
				driver.initialize();
			}
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
    }
    
    
	/**
	 * Menu entry for one serial port; its text is the port name.
	 */
	private static class DeviceSelectAction extends Action {
		final TerminalView view;
		public DeviceSelectAction(TerminalView view, String s) {
			super(s);
			this.view = view;
		}

		public void run() {
			view.deviceName = getText();
			// Reconnects only when nothing is open or a different port is chosen, so re-selecting
			// the current device keeps the connection.
			if (view.transport == null || !view.transport.getName().equals(view.deviceName)) {
				view.connectToDevice(view.deviceName);
			}
		}
	}

	// Menu action for the baud selection
	private static class BaudSelectAction extends Action {
		final TerminalView view;
		public BaudSelectAction(TerminalView view, String s) {
			super(s);
			this.view = view;
		}

		public void run() {
			if (view.transport != null) {
			    int oldBaud = view.transport.getSpeed();
		        // Unchecks the old speed by position: speeds are multiples of 9600 stored at index
		        // speed/9600 - 1, e.g. 115200/9600 = 12 gives index 11, the last entry built by
		        // addToBaudMenu.
		        view.baudActions[oldBaud/9600 - 1].setChecked(false);
				view.transport.setSpeed(Integer.parseInt(getText()));
		        setChecked(true);
				view.updateDeviceSettings();
			}
		}
	}

	/**
	 * The value passed to the constructor is the code handed to the transport, which can differ
	 * from the menu text; see the stop-bit and parity menus.
	 */
	private static class DataBitsSelectAction extends Action {
		int value;
		final TerminalView view;
		public DataBitsSelectAction(TerminalView view, String s, int value) {
			super(s);
			this.view = view;
			this.value = value;
		}

		public void run() {
			if (view.transport != null) {
				view.transport.getDataSize();
				view.transport.setDataSize(value);
				// Clears every entry before checking this one, so only one data size appears
				// selected.
				for (int i = 0; i < view.dataBitsActions.length; ++i) {
					view.dataBitsActions[i].setChecked(false);
				}
				setChecked(true);
				view.updateDeviceSettings();
			}
		}
		
		public int getValue() {
			return value;
		}
	}

	private static class StopBitsSelectAction extends Action {
		int value;
		final TerminalView view;

		public StopBitsSelectAction(TerminalView view, String s, int value) {
			super(s);
			this.view = view;
			this.value = value;
		}

		public void run() {
			if (view.transport != null) {
				view.transport.getStopBits();
				view.transport.setStopBits(value);
				for (int i = 0; i < view.stopBitsActions.length; ++i) {
					view.stopBitsActions[i].setChecked(false);
				}
				setChecked(true);
				view.updateDeviceSettings();
			}
		}
		public int getValue() {
			return value;
		}
	}

	private static class ParitySelectAction extends Action {
		int value;
		final TerminalView  view;

		public ParitySelectAction(TerminalView  view,String s, int value) {
			super(s);
			this.view = view;
			this.value = value;
		}

		public void run() {
			if (view.transport != null) {
				view.transport.getParity();
				view.transport.setParity(value);
				for (int i = 0; i < view.parityActions.length; ++i) {
					view.parityActions[i].setChecked(false);
				}
				setChecked(true);
				view.updateDeviceSettings();
			}
		}
		public int getValue() {
			return value;
		}
	}


	private static class FlowControlSelectAction extends Action {
		int value;
		final TerminalView  view;
		public FlowControlSelectAction(TerminalView  view, String s, int value) {
			super(s);
			this.view = view;
			this.value = value;
		}

		public void run() {
			if (view.transport != null) {
				view.transport.getFlowControl();
				view.transport.setFlowControl(value);
				for (int i = 0; i < view.flowControlActions.length; ++i) {
					view.flowControlActions[i].setChecked(false);
				}
				setChecked(true);
				view.updateDeviceSettings();
			}
		}
		public int getValue() {
			return value;
		}
	}


	/**
	 * Progress monitor given to the file-send driver; it also listens to the stop button. Each UI
	 * update runs through syncExec, so the calling thread waits until the widgets have changed.
	 */
	class SendFileMonitor implements IProgressMonitor, SelectionListener {

		private int total;

		private int worked;

		/**
		 * Set only by the stop button; the driver learns of it by polling isCanceled.
		 */
		private boolean canceled = false;

		private String baseName;

		private String filename;

		public SendFileMonitor(String filename) {
			this.filename = filename;
		}
		
		/**
		 * Shows the task on the status label, sizes the progress bar to totalWork and enables the
		 * stop button, registering this monitor as its listener for the length of the transfer.
		 */
		public void beginTask(final String name, int totalWork) {
			baseName = name;
			total = totalWork;
			worked = 0;
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					status.setText(filename + " - " + baseName);
					sendProgress.setMaximum(total);
					sendProgress.setSelection(worked);
					sendProgress.setEnabled(true);
					sendStop.setEnabled(true);
					sendStop.addSelectionListener(SendFileMonitor.this);
				}
			});

		}

		/**
		 * Resets the progress widgets, removes this monitor's stop listener, then gives the
		 * transport back to the terminal and re-enables it, undoing what the Send File action did
		 * before starting the driver.
		 */
		public void done() {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					sendProgress.setEnabled(false);
					sendProgress.setSelection(0);
					sendStop.setEnabled(false);
					sendStop.removeSelectionListener(SendFileMonitor.this);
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

		/**
		 * The value is ignored; only the stop button sets canceled.
		 */
		public void setCanceled(boolean value) {
		}

		public void setTaskName(final String name) {
			baseName = name;
			Display.getDefault().syncExec(new Runnable() {public void run() {
				status.setText(filename + " - " + baseName);
			}});
		}

		public void subTask(String name) {
			
		}

		/**
		 * Keeps a running total, so with a total of 1000 and calls of 200 and 300 the bar shows
		 * 500.
		 */
		public void worked(final int work) {
			worked += work;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					sendProgress.setSelection(worked);
				}
			});
		}

		public void widgetDefaultSelected(SelectionEvent e) {

		}

		// Handle selection of the stop button
		public void widgetSelected(SelectionEvent e) {
			// Ignores selections from any widget other than the stop button.
			if (e.widget == sendStop) {
				canceled = true;
			}
		}
	}

	/**
	 * Formats the status label as speed,parity,data bits,stop bits; for example speed 9600, parity
	 * code 2, data size 8 and stop-bit code 1 give "9600,e,8,1". A code with no case here adds
	 * nothing between its commas.
	 */
	private void updateDeviceSettings() {
		StringBuffer buf = new StringBuffer();
		// Returns before touching the label when no device is open, leaving its last text in
		// place.
		if (transport == null) return;
		buf.append(transport.getSpeed());
		buf.append(",");
		switch(transport.getParity()) {	
			case 0:
				buf.append("n");
				break;
			case 1:
				buf.append("o");
				break;
			case 2:
				buf.append("e");
				break;
			// Parity codes 3 and 4 are mark and space, matching the values the parity menu passes.
			case 3:
				buf.append("m");
				break;
			case 4:
				buf.append("s");
				break;
			default:
				break;
		}
		buf.append(",");
		switch (transport.getDataSize()) {
		case 8:
			buf.append("8");
			break;
		case 7:
			buf.append("7");
			break;
		case 6:
			buf.append("6");
			break;
		case 5:
			buf.append("5");
			break;
		}
		buf.append(",");
		switch (transport.getStopBits()) {
		case 1:
			buf.append("1");
			break;
		// Stop-bit code 3 means 1.5 stop bits; the Stop Bits menu maps its "1.5" entry to 3.
		case 3:
			buf.append("1.5");
			break;
		case 2:
			buf.append("2");
			break;
		}
		if (settings != null) {
			settings.setText(buf.toString());
		}
		// Relayouts the status bar because the label text length may have changed.
		if (bottom != null) {
			bottom.layout(true);
		}
	}

	/**
	 * Syncs every menu's check marks with the transport's current values; speed entries compare
	 * their parsed text, the others their stored code. Requires a non-null transport, which
	 * connectToDevice ensures by calling it only after opening succeeds.
	 */
	private void updateMenuActions() {
		for (int i = 0; i < baudActions.length; ++i) {
			baudActions[i].setChecked(false);
			if (Integer.parseInt(baudActions[i].getText()) == this.transport.getSpeed()) {
				baudActions[i].setChecked(true);
			}
		}
		for (int i = 0; i < dataBitsActions.length; ++i) {
			dataBitsActions[i].setChecked(false);
			if (dataBitsActions[i].getValue() == this.transport.getDataSize()) {
				dataBitsActions[i].setChecked(true);
			}
		}
		for (int i = 0; i < stopBitsActions.length; ++i) {
			stopBitsActions[i].setChecked(false);
			if (stopBitsActions[i].getValue() == this.transport.getStopBits()) {
				stopBitsActions[i].setChecked(true);
			}
		}
		for (int i = 0; i < parityActions.length; ++i) {
			parityActions[i].setChecked(false);
			if (parityActions[i].getValue() == this.transport.getParity()) {
				parityActions[i].setChecked(true);
			}
		}
		for (int i = 0; i < flowControlActions.length; ++i) {
			flowControlActions[i].setChecked(false);
			if (flowControlActions[i].getValue() == this.transport.getFlowControl()) {
				flowControlActions[i].setChecked(true);
			}
		}
	}

	/**
	 * Closes any open transport, then opens the named serial port, attaches it to the terminal and
	 * restores saved line settings. Until opening succeeds, Send File stays disabled and the title
	 * reads not connected.
	 */
	private void connectToDevice(String name) {
		if (transport != null) {
			// Stores the new name together with the current transport's line settings while that
			// transport is still open, since its values cannot be read after dispose.
			updateDialogSettings(name);
			transport.dispose();
		}
		transport = null;
		sendFile.setEnabled(false);
		deviceName = name;
		setPartName(baseTitle + " - <not connected>");
		try {
			transport = new Serial(deviceName);
		} catch (IOException e) {
			// On failure the message goes to the status label and transport stays null, so the
			// line-setting actions do nothing until a device opens.
			status.setText(e.getMessage());
			return;
		} catch (InvalidParameterException e) {
			status.setText(e.getMessage());
			return;
		}

		terminal.setEnabled(true);
		terminal.setTransport(transport);
		
		status.setText("Connected to " + deviceName);
		setPartName(baseTitle + " - " + deviceName);

		// Restore the previous settings
		final IDialogSettings settings = getDialogSettings();
		// getInt throws NumberFormatException when a key was never saved, which skips that value
		// and all after it; the transport then keeps its own values for those.
		try {
			transport.setSpeed(settings.getInt(BAUD_MEMENTO));
			transport.setParity(settings.getInt(PARITY_MEMENTO));
			transport.setDataSize(settings.getInt(DATABITS_MEMENTO));
			transport.setStopBits(settings.getInt(STOPBITS_MEMENTO));
			transport.setFlowControl(settings.getInt(FLOWCONTROL_MEMENTO));
		} catch (NumberFormatException nfe) {
			// if the settings don't exist, don't change them
		}
		// Refreshes menus and label last so they show what the transport reports, including values
		// it did not accept.
		updateMenuActions();
		updateDeviceSettings();
		sendFile.setEnabled(true);
	}


    /**
     * Collects terminal protocols from the SerialProtocol extension point, creating each element's
     * "class" attribute; elements that fail to create are skipped. With no extension point the
     * list stays empty, and the file picker gets no protocols.
     */
    public TerminalView()
	{
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint expnt = reg.getExtensionPoint("com.alrarix.tools.ide.console", "SerialProtocol");
		protocols = new ITerminalProtocol[0];
		if (expnt != null) {
			IExtension[] extensions = expnt.getExtensions();
			Vector v = new Vector(16);
			for (int i = 0; i < extensions.length; ++i) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for(int j = 0; j < elements.length; ++j) {
					try {
						ITerminalProtocol proto = (ITerminalProtocol) elements[j].createExecutableExtension("class");
						v.add(proto);
					} catch (CoreException e) {
					}
				}
			}
			protocols = (ITerminalProtocol[]) v.toArray(new ITerminalProtocol[0]);
		}
	}

    /**
     * Any failure finding or reading the icon yields the missing-image descriptor instead of an
     * exception.
     */
    private ImageDescriptor loadIcon(String name) {
        try {
            URL url = ConsolePlugin.getDefault().getBundle().getEntry("icons/" + name);
            return ImageDescriptor.createFromURL(url);
        } catch (Exception e) {
            return ImageDescriptor.getMissingImageDescriptor();
        }
        
    }
    // This builds the device menu
	private void addToDeviceMenu(IMenuManager mgr) {
		// Lists only serial ports, sorted by name, so the Device menu order does not depend on
		// enumeration order.
		Enumeration ids = CommPortIdentifier.getPortIdentifiers();
		Vector v = new Vector();
		
		while (ids.hasMoreElements()) {
			try {
				CommPortIdentifier port = (CommPortIdentifier) ids.nextElement();
				if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					v.add(port.getName());
				}
			} catch (NoSuchElementException nse) {
				// This shouldn't happen, but we don't want the view to fail because
				// no ports were found
			}
		}
		
		String[] names = (String[]) v.toArray(new String[0]);
		Arrays.sort(names);
		for (int i = 0; i < names.length; ++i) {
			mgr.add(new DeviceSelectAction(this, names[i]));
		}
	}
	
	// This builds the speed menu
	private void addToBaudMenu(IMenuManager mgr) {
		// Builds speeds (i + 1) * 9600, from 9600 at index 0 to 115200 at index 11;
		// BaudSelectAction depends on this layout.
		for (int i = 0; i < 12; ++i) {
			Integer name = new Integer((i + 1) * 9600);
			mgr.add(baudActions[i] = new BaudSelectAction(this, name.toString()));
		}
	}
	
	// This builds the Data bits menu
	private void addToDataBitsMenu(IMenuManager mgr) {
		mgr.add(dataBitsActions[0] = new DataBitsSelectAction(this, "5", 5));
		mgr.add(dataBitsActions[1] = new DataBitsSelectAction(this, "6", 6));
		mgr.add(dataBitsActions[2] = new DataBitsSelectAction(this, "7", 7));
		mgr.add(dataBitsActions[3] = new DataBitsSelectAction(this, "8", 8));
	}
	
	// This builds the Stop bits menu
	private void addToStopBitsMenu(IMenuManager mgr) {
		mgr.add(stopBitsActions[0] = new StopBitsSelectAction(this, "1", 1));
		// The transport code for 1.5 stop bits is 3, not the menu text.
		mgr.add(stopBitsActions[1] = new StopBitsSelectAction(this, "1.5", 3));
		mgr.add(stopBitsActions[2] = new StopBitsSelectAction(this, "2", 2));
	}
	
	// This build the parity menu
	private void addToParityMenu(IMenuManager mgr) {
		mgr.add(parityActions[0] = new ParitySelectAction(this, "None", 0));
        // Parity codes: 0 none, 1 odd, 2 even, 3 mark, 4 space, as decoded by
        // updateDeviceSettings; the menu order differs from code order.
        mgr.add(parityActions[1] = new ParitySelectAction(this, "Even", 2));
        mgr.add(parityActions[2] = new ParitySelectAction(this, "Odd", 1));
        mgr.add(parityActions[3] = new ParitySelectAction(this, "SPACE", 4));
        mgr.add(parityActions[4] = new ParitySelectAction(this, "MARK", 3));
	}
	
	private void addToFlowControlMenu(IMenuManager mgr) {
		flowControlActions[0] = new FlowControlSelectAction(this, "None", 0);
		mgr.add(flowControlActions[0]);
		flowControlActions[1] = new FlowControlSelectAction(this, "Hardware (RTS/CTS)", 1);
		mgr.add(flowControlActions[1]);
		flowControlActions[2] = new FlowControlSelectAction(this, "Software (Xon/Xoff)", 2);
		mgr.add(flowControlActions[2]);
	}
	
	/**
	 * The menu order here is Device, Speed, Data Bits, Stop Bits, Parity, Flow Control; each
	 * builder also fills its action array.
	 */
	private void addToMenu(IMenuManager mgr) {
		IMenuManager subMenu = new MenuManager("Device");
		addToDeviceMenu(subMenu);
		mgr.add(subMenu);
		subMenu = new MenuManager("Speed");
		addToBaudMenu(subMenu);
		mgr.add(subMenu);
		subMenu = new MenuManager("Data Bits");
		addToDataBitsMenu(subMenu);
		mgr.add(subMenu);
		subMenu = new MenuManager("Stop Bits");
		addToStopBitsMenu(subMenu);
		mgr.add(subMenu);
		subMenu = new MenuManager("Parity");
		addToParityMenu(subMenu);
		mgr.add(subMenu);
		subMenu = new MenuManager("Flow Control");
		addToFlowControlMenu(subMenu);
		mgr.add(subMenu);
	}



	private void addToToolbar(IToolBarManager mgr) {
        Action clearTerminal = new Action("Clear") {
            public void run() {
                if (terminal != null) {
                    terminal.clearScreen();
                }
            }
        };
        clearTerminal.setImageDescriptor(loadIcon("clear.gif"));
        clearTerminal.setToolTipText("Clear Terminal");
        mgr.add(clearTerminal);

        sendFile = new Action("Send File") {
            public void run() {
                try {
                    // Preloads the picker with the last file and protocol; a saved protocol name
                    // that matches no loaded protocol leaves the picker's default.
                    final IDialogSettings settings = getDialogSettings();
                    FileAndProtocolPicker picker = new FileAndProtocolPicker(protocols, getViewSite().getShell());
                    if (settings != null) {
                        picker.setFilename(settings.get(FILENAME_MEMENTO));
                        String protocolName = settings.get(PROTOCOL_MEMENTO);
                        for (int i = 0; i < protocols.length; ++i) {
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
                        // The status label shows only the file's last path segment, e.g.
                        // "image.bin" for "/tmp/image.bin".
                        Path p = new Path(picker.getSelectedFilename()); 

                        driver = new TerminalProtocolDriver(new TerminalView.SendFileMonitor(p.lastSegment().toString()), picker.getSelectedProtocol(), transport,
                                picker.getSelectedFileStream());
                        // Detaches and disables the terminal so it does not use the transport
                        // while the driver owns it; SendFileMonitor.done reattaches it.
                        terminal.setTransport(null);
                        terminal.setEnabled(false);
                        driver.start();
                    }
                } catch (Exception e) {
                    // Any exception from the picker, file stream or driver setup is shown on the
                    // status label rather than propagated.
                    status.setText("Error accessing file: " + e.getMessage());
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


	public void createPartControl(Composite arg0) {


	    // Routes global Copy and Undo to the terminal as control characters: Copy sends 3
	    // (Ctrl-C), Undo sends 26 (Ctrl-Z).
	    actionHandler = new CellEditorActionHandler(getViewSite().getActionBars());
	    actionHandler.setCopyAction(new Action() {
	        public void run() {
	            /* Copy sends Ctrl-C */
	            terminal.send(3);
	        }
	    });
	    actionHandler.setUndoAction(new Action() {
	        public void run() {
	            /* Undo sends Ctrl-Z */
	            terminal.send(26);
	        }
	    });


	    baseTitle = getTitle();
	    setPartName(baseTitle + " - <not connected>");
        // Menus and the Send File action must exist before connectToDevice at the end, which
        // enables sendFile and checks menu entries.
        setupActionBar(getViewSite().getActionBars());

		// Vertical stack: the terminal fills the panel and the status bar sits below it.
		panel = new Composite(arg0, SWT.NONE);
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

		// Status bar of three columns: status text, the progress box with its stop button, and the
		// line-settings label.
		bottom = new Composite(panel, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		bottom.setLayout(layout);
		bottom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		status = new CLabel(bottom, SWT.SHADOW_IN | SWT.BORDER);
		status.setAlignment(SWT.CENTER);
		status.setText("Not Connected");
		data = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_CENTER);
		status.setLayoutData(data);
		
		Composite progressbox = new Composite(bottom, SWT.NONE);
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
		// The stop icon is disposed with its button; if it cannot be loaded, the button shows
		// "Cancel" instead.
		try {
            URL url = ConsolePlugin.getDefault().getBundle().getEntry("icons/stop.gif");
            ImageDescriptor desc = ImageDescriptor.createFromURL(url);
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

		// This label holds the data configuration
		settings = new CLabel(bottom, SWT.SHADOW_IN | SWT.BORDER);
		// Placeholder text until a successful connection calls updateDeviceSettings.
		settings.setText("115200,n,8,1");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_FILL);
		settings.setLayoutData(data);

		// Reconnect to the most recently used device
		final IDialogSettings settings = getDialogSettings();
		// Reopens the device saved in dialog settings, so a failed or unknown name leaves the view
		// unconnected with the error in the status label.
		connectToDevice(settings.get(DEVICE_MEMENTO));
	}

	public synchronized void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void setFocus() {
		// Return the focus to the terminal
		if (terminal != null) {
			terminal.setFocus();
		}
	}

	/**
	 * Returns the section in the dialog settings for this view.
	 */
	final IDialogSettings getDialogSettings() {
		// The section is keyed by the view's site id and created on first use, so every later call
		// returns the same section; null only when the plug-in has no dialog settings.
		IDialogSettings settings = ConsolePlugin.getDefault().getDialogSettings();
		if (settings != null) {
			IDialogSettings subset = settings.getSection(getSite().getId());
			if (subset == null) {
				subset = settings.addNewSection(getSite().getId());
			}
			return subset;
		}
		return null;
	}
	
	/**
	 * Saves the device name always, and the five line settings plus the transport class only while
	 * a transport is open; connectToDevice reads the line settings back.
	 */
	protected void updateDialogSettings(String deviceName) {
		IDialogSettings settings = getDialogSettings();
		if (settings != null) {
			// Save settings for next time.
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


	/**
	 * Saves settings before closing the transport, since they are read from it; the terminal is
	 * detached first so it stops using the transport before it is disposed.
	 */
	public synchronized void dispose() {
	    updateDialogSettings(deviceName);
	    popup.dispose();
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
