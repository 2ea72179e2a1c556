/*
 * Builds and checks the connection fields of a qconn target. createComposite lays out a Connection
 * group with a hostname field, plus a port field when createPortFields returns true, and each edit
 * in either field calls notifyListeners. isValid must succeed before getHostname or getPort return
 * anything, since only then is the trimmed field text copied into the hostname and port fields.
 * setDefaults(config) and updateDescriptor record the starting values that hasChanged compares
 * against. A subclass can return false from createPortFields to drop the port field, and port 8000
 * is then used.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class QconnTargetBlock {
	protected Text hostnameText;
	private Text portText;
	private String hostname;
	private String port;
	private String initialHostname;
	private String initialPort;
	
	/*
	 * Error message reported by this block.
	 */
	 
	protected String errorMessage = null;

	protected QconnTargetDescriptor descriptor;

	/**
	 * Created on the first addListener and set back to null when the last listener is removed, so
	 * null means there are no listeners.
	 */
	private List<Listener> listeners;
	
	private Shell shell;

	
	
	public void addListener(Listener listener){
		if ( listeners ==null)
			listeners = new ArrayList<Listener>();
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener){
		if (listeners!=null) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				listeners = null;
			}
		}
	}
	
	public void notifyListeners(){
		if (listeners !=null) {
			for (Listener l : listeners) {
				// Listeners always get a null event, so they can only learn that a field changed,
				// not which one.
				l.handleEvent(null);
			}
		}
	}
	
	public Composite createComposite(Composite parent){
			shell = parent.getShell();
			Composite comp = new Composite(parent, SWT.NONE);
			GridLayout gl = new GridLayout(1, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			comp.setLayout(gl);
			comp.setLayoutData(new GridData(GridData.FILL_BOTH));
			createConnectionGroup(comp);
			return comp;
	}
	
	
	protected Group createConnectionGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		// Four columns put the hostname label, hostname field, port label and port field on one
		// row; two columns hold only the hostname pair.
		group.setLayout(new GridLayout(createPortFields()?4:2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText("Connection");

		GridData gd;

		Label lblqconnhost = new Label(group, SWT.NONE);
		lblqconnhost.setLayoutData(new GridData());
		lblqconnhost.setText("Hostname or IP:");

		// Notify listeners whenever a field changes
		ModifyListener modifyListener = new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				notifyListeners();
			}
		};

		hostnameText = new Text(group, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		hostnameText.setLayoutData(gd);
		hostnameText.addModifyListener(modifyListener);

		if(createPortFields()){
			Label lblqconnport = new Label(group, SWT.NONE);
			gd = new GridData();
			gd.widthHint = 30;
			lblqconnport.setLayoutData(gd);
			lblqconnport.setText("Port:");

			portText = new Text(group, SWT.BORDER);
			portText.setLayoutData(new GridData());
			portText.addModifyListener(modifyListener);
		}

		return group;
	}
	
	protected boolean createPortFields(){
		return true;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isValid() {
		// Cleared first so that an earlier failure does not linger once the user fixes the input.
		errorMessage = null;
		if (hostnameText.getText().trim().length() == 0) {
			errorMessage = "You must provide a hostname or IP.";
		} else if (createPortFields() && portText.getText().trim().length() == 0) {
			errorMessage = "You must provide a port.";
		} else if(createPortFields()) {
			// Validate the port
			try {
				int port = Integer.parseInt(portText.getText().trim());
				// Accepts 0 through 65535. For example, "70000" parses but is rejected, and "80a"
				// fails to parse and gets the same message.
				if (port < 0 || port > 65535) {
					errorMessage = "Invalid port provided.";
				}
			} catch (NumberFormatException e) {
				errorMessage = "Invalid port provided.";
			}
		}

		if (errorMessage == null) {
			hostname = hostnameText.getText().trim();
			// Without port fields the port is always "8000".
			port = createPortFields()?portText.getText().trim():Integer.toString(8000);
			return true;
		}

		return false;
	}

	public void setDefaults() {
		hostnameText.setText("");
		if(createPortFields()){
			portText.setText(Integer.toString(8000));
		}
	}

	public void setDefaults(ITargetConfiguration config) {
		initialHostname = config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, ""); //$NON-NLS-1$
		// The port is read as a number with 8000 as the default and turned into text, so
		// hasChanged can compare it with the port string that isValid stores.
		initialPort = Long.toString(config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000));
		hostnameText.setText(initialHostname);
		if(createPortFields()){
				portText.setText(initialPort);
		}
	}

	public String getHostname() {
		return hostname;
	}

	public String getPort() {
		return port;
	}

	public boolean hasChanged() {
		// Both values stay null until isValid succeeds, so nothing counts as changed before that.
		// For example, an initial port "8000" and an entered " 8000 " trim to equal strings, so
		// there is no change.
		return ((hostname != null && !hostname.equals(initialHostname)) || (port != null && !port.equals(initialPort)));
	}
	
	public Shell getShell(){
		return shell;
	}

	public void updateDescriptor(QconnTargetDescriptor descriptor) {
		this.descriptor = descriptor;
		// Only the starting values are taken here; the text fields keep whatever they already
		// show.
		initialHostname = descriptor.getQconnHostName();
		initialPort = Long.toString(descriptor.getQconnPort());
	}
	
	
}
