/*
 * Builds the hostname and port group used inside a wizard page, validates its input, and moves
 * values between the widgets and a target configuration. Every text edit notifies registered
 * IPropertyListeners with this block as source and property id 0, which is how the owning page
 * reacts to hostname changes. createControl must run before isValid, setDefaults or setProperties,
 * since those read the Text fields it creates. Without a wizard the description and message
 * helpers do nothing.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPropertyListener;

public class QconnTargetBlock {
    /**
     * Holds IPropertyListener instances; added and removed by identity, and duplicates are
     * allowed.
     */
    ArrayList listenerList = new ArrayList(1);
    Text qconnhostname;
    Text qconnport;

    Label lblqconnhost, lblqconnport; 

    Group grouphosts;
	WizardPage wizard;

	public Text getQconnhostname() {
		return qconnhostname;
	}

	String directions = "Enter a convenient name for the Target. The address/hostname of the target must be entered as the QNX Connector Selection hostname.";
	boolean ping_host;
	
	public QconnTargetBlock(){
		
	}

	public QconnTargetBlock(WizardPage wiz) {
		wizard = wiz;
	}

	public void createControl(Composite parent) {
		
		// Qconn hostname & port
		createQConnHostGroup(parent);
		
		// for dialogs purposes
		setDescription(directions);
		// Shown as a normal message, which also clears any error message on the page.
		setMessage(directions, false);
		
	}

	private void createQConnHostGroup(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Four columns put host label, host field, port label and port field on one row.
		layout.numColumns = 4;
		group.setLayout(layout);
		group.setText("QNX Connector Selection");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(data);
		
		lblqconnhost = new Label(group,SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		lblqconnhost.setLayoutData(gd);
		lblqconnhost.setText("Hostname or IP:");
		
		qconnhostname = new Text(group,SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 100;
		qconnhostname.setLayoutData(gd);
		qconnhostname.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified(e);
			}
		});

		lblqconnport = new Label(group,SWT.NONE);
		gd = new GridData();		
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.widthHint = 30;
		lblqconnport.setLayoutData(gd);
		lblqconnport.setText("Port");

		qconnport = new Text(group,SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.grabExcessHorizontalSpace = true;
		qconnport.setLayoutData(gd);		
		qconnport.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				textModified(e);
			}
		});
		// This triggers textModified, but any listener registered later does not see it.
		qconnport.setText(Integer.toString(8000));
	}
	
	public void addPropertyChangeListener(IPropertyListener listener) {
		listenerList.add(listener);
	}

	public void removePropertyChangeListener(IPropertyListener listener) {
		listenerList.remove(listener);
	}
	
	public boolean isValid(){
		boolean ret = true;
		// Counts untrimmed characters, so a hostname of only spaces passes here.
		if(qconnhostname.getCharCount() == 0) ret = false;
		try {
			// The port is trimmed before parsing; "8000" passes, "70000" is out of range and "abc"
			// throws, and both make the block invalid.
			int port = Integer.parseInt(qconnport.getText().trim());
			if(port < 0 || port > 65535) ret = false; 
		}catch(Exception e){
			ret = false;
		}
		return(ret);
	}
	

	public void setDefaults(){
		qconnhostname.setText("");
		qconnport.setText(Integer.toString(8000));
		updateFields();
	}

	public void setDefaults(ITargetConfiguration config){
		qconnhostname.setText(config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME,""));
    	// The port is stored as a number, with 8000 as the fallback; it is converted to text for
    	// the field.
    	qconnport.setText(Long.toString(config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000)));
		updateFields();
	}

	/**
	 * Writes the trimmed hostname and port into the working copy without saving it, and reports
	 * whether either differs from what was stored; for example, stored 8000 with "8001" entered
	 * gives true, while the same hostname and "8000" gives false.
	 */
	public boolean setProperties(ITargetConfigurationWorkingCopy config) throws CoreException {

	    String oqch = config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME,"");
	    long oqcp = config.getAttribute(IQconnTargetConfigurationConstants.PORT,8000);

        String nqch = qconnhostname.getText().trim();
			String nqcp = qconnport.getText().trim();

        config.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, nqch);
        config.setAttribute(IQconnTargetConfigurationConstants.PORT, nqcp);        
        
        return !nqch.equals(oqch) || !nqcp.equals(Long.toString(oqcp));
	}

	protected void textModified(ModifyEvent e) {
		// Iterates over a snapshot so a listener can add or remove listeners during notification
		// without disturbing the loop.
		Object[] listeners = listenerList.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IPropertyListener)listeners[i]).propertyChanged(this,0);
		}
        ping_host = true;
	}

	private void updateFields() {
	}

	private void setDescription(String message) {
		if (wizard == null)
			return;
		wizard.setDescription(message);
		wizard.setErrorMessage(null);
	}

	private void setMessage(String message, boolean error) {
		if (wizard == null)
			return;
		if (error) {
			wizard.setErrorMessage(message);
		} else {
			wizard.setMessage(message);
			wizard.setErrorMessage(null);
		}
	}
}
