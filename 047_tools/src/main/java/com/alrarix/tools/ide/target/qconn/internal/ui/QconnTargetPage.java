/*
 * A page of SWT widgets for choosing a QNX Connector (the local one, or a host and port) and the
 * target hostname. It loads these values from a target descriptor or from defaults, probing the
 * connector over a QConnSocket. It checks them in isPageComplete and writes them back through
 * saveProperties, either to the descriptor or to the project's persistent properties. Text edits
 * and checkbox toggles notify the registered IPropertyListener objects. createControl must run
 * first, because every other public method reads the widgets it builds.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetDescriptor;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.part.Page;

public class QconnTargetPage extends Page {
	/**
	 * Listeners added by addPropertyChangeListener; each text edit and each checkbox toggle calls
	 * propertyChanged on them with property id 0.
	 */
	ArrayList listenerList = new ArrayList(1);
	Text txthostname;
	Text qconnhostname, qconnport;
	Label lblhostname, lblqconnhost, lblqconnport;
	List listhosts;
	Button butlocalhost;
	Button butqconntarget;
	Group grouphosts;
	WizardPage wizard;
	String directions = "Enter a convenient name for the Target.  The address of the target should be entered as the QNX Connector Selection hostname."; 
	/**
	 * Set to true by textModified on every edit of a text field.
	 */
	boolean ping_host;
	/**
	 * Set by either setDefaults method; when it is null, saveProperties writes project persistent
	 * properties instead.
	 */
	private ITargetDescriptor targetDescriptor;
	
	public QconnTargetPage(){
		super();
	}
	
	/**
	 * The wizard only receives the description and messages; with the no-argument constructor it
	 * stays null and those calls do nothing.
	 */
	public QconnTargetPage(WizardPage wiz){
		super();
		wizard = wiz;
	}
	
	public void setFocus() {
	}

	public Control getControl() {
		return null;
	}


	/**
	 * Both groups set GridData as their layout data, so the parent is expected to use a
	 * GridLayout; the connector group is placed above the target group.
	 */
	public void createControl(Composite parent) {
		createQConnHostGroup(parent);
		createHostnameGroup(parent);
		setDescription(directions);
		setMessage(directions, false);
	}

	private void createQConnHostGroup(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 4;
		group.setLayout(layout);
		group.setText("QNX Connector Selection");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		butlocalhost = new Button(group, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 4;
		butlocalhost.setLayoutData(gd);
		butlocalhost.setText("Use local QNX Connector");
		// Checked means the local connector; updateFields then disables the host and port fields.
		butlocalhost.setSelection(true);
		butlocalhost.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				customHostToggle(e);
			}
		});
		
		lblqconnhost = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 1;
		lblqconnhost.setLayoutData(gd);
		lblqconnhost.setText("Hostname or IP:");
		qconnhostname = new Text(group, SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		qconnhostname.setLayoutData(gd);
		qconnhostname.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified(e);
			}
		});
		
		lblqconnport = new Label(group, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 1;
		lblqconnport.setLayoutData(gd);
		lblqconnport.setText("Port");
		qconnport = new Text(group, SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		qconnport.setLayoutData(gd);
		qconnport.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified(e);
			}
		});
		// Set after the modify listener is attached, so the default port also passes through
		// textModified.
		qconnport.setText(Integer.toString(8000));
	}

	public void addPropertyChangeListener(IPropertyListener listener) {
		listenerList.add(listener);
	}

	public void removePropertyChangeListener(IPropertyListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Every check can only clear the result, so any single failure returns false. The port is
	 * parsed even when the local connector is selected: "8000" passes, "70000" fails the range
	 * test and "abc" fails through the caught exception.
	 */
	public boolean isPageComplete() {
		boolean ret = true;
		
		if (!butlocalhost.getSelection()){
			if (qconnhostname.getCharCount() == 0){
				ret = false;				
			}
		}
			try {
				int port = Integer.parseInt(qconnport.getText());
				if ((port < 0) || (port > 65535)){
					ret = false;
				}
			} catch (Exception e){
				ret = false;
			}

		// The target hostname is required only when the connector is not on the target. When the
		// local connector is selected, the connector host is not checked.
		if (butqconntarget.getSelection() == false){
			if (txthostname.getCharCount() == 0){
				ret = false;
			}
		}
		
		return ret;
	}

	public void setDefaults(){
		// Null requests the descriptor that is not tied to a project.
		targetDescriptor = TargetCorePlugin.getTargetDescriptor(null);
		txthostname.setText("");
		qconnhostname.setText("");
		qconnport.setText(Integer.toString(8000));
		butlocalhost.setSelection(true);
		butqconntarget.setSelection(true);
		updateFields();
		// reset the descriptor to the default values
		if (targetDescriptor != null) {
			targetDescriptor.setQconnHostName(qconnhostname.getText());
			targetDescriptor.setTargetHostName(txthostname.getText());
			// This parses the "8000" set a few lines above, so it cannot throw.
			targetDescriptor.setQconnPort(Integer.parseInt(qconnport.getText()));
		}
		
		// try locally
		try {
			QConnSocket qcs = new QConnSocket();
			try {
			// If the local connector is not an endpoint service, the on-target option is forced
			// off and disabled, which enables the target hostname field.
			if (!qcs.isEndpointService()){
				butqconntarget.setSelection(false);
				butqconntarget.setEnabled(false);
			} else {
				butqconntarget.setSelection(true);
				butqconntarget.setEnabled(true);
			}
			} finally {
				qcs.close();
			}
			// Reached only after the probe socket opened and was closed.
			updateConnection(); 
		} catch (Exception e){
			butlocalhost.setSelection(false);
			butlocalhost.setEnabled(false);
			updateFields();
		}
	}
	
	/**
	 * Empty stored values are read as checked boxes, which is the same encoding saveProperties
	 * writes. For example, a stored connector host "" and a target "board1" leave local checked
	 * and on-target unchecked, with the hostname field enabled.
	 */
	public void setDefaults(IProject project){
		targetDescriptor = TargetCorePlugin.getTargetDescriptor(project);
		if (targetDescriptor != null) {

			qconnhostname.setText(targetDescriptor.getQconnHostName());
			qconnport.setText(Integer.toString(targetDescriptor.getQconnPort()));
			txthostname.setText(targetDescriptor.getTargetHostName());
		
			butlocalhost.setSelection(qconnhostname.getCharCount() == 0);
			butqconntarget.setSelection(txthostname.getCharCount() == 0);
			updateFields();
		} else {
			setDefaults();
		}
	}

	/**
	 * The old values are captured before the setters overwrite them, and all comparisons are
	 * between strings. A stored port 8000 with field text "08000" therefore compares "8000"
	 * against "08000" and reports a change.
	 */
	public boolean saveProperties(IProject project) throws CoreException{
		String oqch, oqcp, oth;
		if (targetDescriptor != null) {
			oqch = targetDescriptor.getQconnHostName();
			oqcp = Integer.toString(targetDescriptor.getQconnPort());
			oth = targetDescriptor.getTargetHostName();
		} else {
			// With no descriptor, any non-empty new value counts as a change; the port text is
			// normally non-empty.
			oqch = oqcp = oth ="";
		}
		
		// A checked box stores an empty string rather than the text in its field.
		String nqch = butlocalhost.getSelection() ? "" : qconnhostname.getText();
		String nqcp = qconnport.getText();
		String nth = butqconntarget.getSelection() ? "" : txthostname.getText();

		if (targetDescriptor != null) {
			targetDescriptor.setQconnHostName(nqch);
			// parseInt throws NumberFormatException on port text that is not a number.
			// isPageComplete checks the port whether or not the local connector is selected.
			targetDescriptor.setQconnPort(Integer.parseInt(nqcp));
			targetDescriptor.setTargetHostName(nth);
				
			// A failed save only opens an error dialog on the page site's shell; the method still
			// returns the change flag and does not throw.
			IStatus status = targetDescriptor.save(project);
			if (status.getSeverity() != IStatus.OK) {
				MessageDialog.openError(getSite().getShell(), "Error", status.getMessage());
			}
		} else {
			// Without a descriptor, the raw strings are stored unparsed under TargetCorePlugin's
			// property keys, including the port text.
			project.setPersistentProperty(TargetCorePlugin.getQConnHostname(), nqch);
			project.setPersistentProperty(TargetCorePlugin.getQConnPort(), nqcp);
			project.setPersistentProperty(TargetCorePlugin.getTargetHostname(), nth);
		}
		return (!nqch.equals(oqch))|| (!nqcp.equals(oqcp)) || (!nth.equals(oth));
	}
	
	private void createHostnameGroup(Composite composite){
		grouphosts = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		grouphosts.setLayout(layout);
		grouphosts.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grouphosts.setText("Target Configuration");

		butqconntarget = new Button(grouphosts, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 3;
		butqconntarget.setLayoutData(gd);
		butqconntarget.setText("QNX Connector is on the target machine");
		butqconntarget.setSelection(true);
		butqconntarget.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				customHostToggle(e);
			}
		});

		lblhostname = new Label(grouphosts, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		lblhostname.setLayoutData(gd);
		lblhostname.setText("Hostname:");
		txthostname = new Text(grouphosts, SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		txthostname.setLayoutData(gd);
		txthostname.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				textModified(e);
			}
		});

		// Hidden at creation; updateConnection shows it only when a name socket opens. It spans
		// three columns and five rows and grabs the extra space.
		listhosts = new List(grouphosts, SWT.BORDER | SWT.V_SCROLL);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 3;
		gd.verticalAlignment = SWT.FILL;
		gd.verticalSpan = 5;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		listhosts.setLayoutData(gd);
		listhosts.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				listSelected(e);
			}
		});
		listhosts.setVisible(false);
	}
	
	/**
	 * Shared by both checkboxes; it refreshes the enabled state and notifies listeners but does
	 * not reconnect.
	 */
	protected void customHostToggle(SelectionEvent e) {
		updateFields();
		// Iterating over a copy lets a listener add or remove listeners during notification.
		Object[] listeners = listenerList.toArray();
		for (int i=0; i<listeners.length; i++){
			((IPropertyListener)listeners[i]).propertyChanged(this, 0);			
		}
	}

	protected void listSelected(SelectionEvent e){
		String[] selection = listhosts.getSelection();
		// Setting the text fires the modify listener, so listeners are notified of the chosen
		// host.
		txthostname.setText(selection[0]);
	}

	protected void textModified(ModifyEvent e){
		Object[] listeners = listenerList.toArray();
		for (int i=0; i<listeners.length; i++){
			((IPropertyListener)listeners[i]).propertyChanged(this, 0);			
		}
		ping_host = true;
	}
	
	/**
	 * A checked box disables the fields that depend on it.
	 */
	private void updateFields(){
		boolean state = !butlocalhost.getSelection();
		lblqconnhost.setEnabled(state);
		qconnhostname.setEnabled(state);
		lblqconnport.setEnabled(state);
		qconnport.setEnabled(state);
		state = !butqconntarget.getSelection();
		txthostname.setEnabled(state);
		lblhostname.setEnabled(state);
	}
	
	/**
	 * The connector descriptor comes from the local default or from the host field and port text.
	 * When the connector is not on the target, a second socket with "name" is opened and the host
	 * list is shown. Otherwise an endpoint service supplies the target name to the hostname field.
	 * Connection failures are swallowed, and widget updates after connecting go through syncExec
	 * on the display.
	 */
	private void updateConnection(){
		updateFields();
		QConnDescriptor qcd;
		if (butlocalhost.getSelection()) {
			qcd = new QConnDescriptor(null);
		} else {
			qcd = new QConnDescriptor(null, qconnhostname.getText(), qconnport.getText());
		}
		boolean state = !butqconntarget.getSelection();
		final QConnSocket qcs;
		// This stays null when the name socket cannot be opened, and that hides the list below.
		QConnSocket nameSocket = null;
		try {
			qcs = new QConnSocket(qcd);
			try {
			if (state) {
				try {
					nameSocket = new QConnSocket(qcd, "name");
					listhosts.getDisplay().syncExec(new Runnable(){
						public void run(){
							butqconntarget.setVisible(true);
							listhosts.setVisible(true);
						}
					});
					populateHostList(nameSocket);
				} catch (Exception e){
				}
			} else {
				// Reads from qcs, which is final so the Runnable can use it.
				if (qcs.isEndpointService()){
					txthostname.getDisplay().syncExec(new Runnable(){
						public void run(){
							txthostname.setText(qcs.getTargetName());
						}
					});
				}
			}
			} finally {
			// Errors from close are ignored, so they never reach the outer handler.
			try {
				qcs.close();
			} catch (Exception e){
			}
			}
		} catch (Exception e){
			// handle cannot connect to service
		}
		if (nameSocket == null){
			listhosts.getDisplay().syncExec(new Runnable(){
				public void run(){
					listhosts.setVisible(false);
				}
			});
		}
		nameSocket = null;
		qcd = null;
	}
	
	// The host list is not filled in; the name service socket is only closed.
	private void populateHostList(QConnSocket qcs){
		try {
			qcs.close();
		} catch (Exception e){
		}
		qcs = null;
		System.out.println("Waiting for QNX Connector");
	}
	
	/**
	 * This forwards to the wizard and does nothing when there is none.
	 */
	private void setDescription(String message){
		if (wizard == null) return;
		wizard.setDescription(message);
	}
	/**
	 * An error sets only the error message; otherwise the message is shown and any earlier error
	 * is cleared.
	 */
	private void setMessage(String message, boolean error){
		if (wizard == null) return;
		if (error){
			wizard.setErrorMessage(message);
		} else {
			wizard.setMessage(message);
			wizard.setErrorMessage(null);
		}
	}
}
