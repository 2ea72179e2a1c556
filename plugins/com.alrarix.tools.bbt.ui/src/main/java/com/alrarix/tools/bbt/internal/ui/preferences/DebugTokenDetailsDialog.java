/*
 * Shows a read-only details dialog for a debug token that has already been loaded. The title area
 * shows the token's OS path. Below it, a two-column grid lists the author, author ID, issue and
 * expiry values, followed by two full-width groups with sorted tables of device PINs and system
 * actions. Only an OK button is offered. The constructor rejects tokens that are not in the LOADED
 * state before any widgets are built.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DebugTokenDetailsDialog extends TitleAreaDialog{

	/**
	 * Set once in the constructor; createDialogArea reads every displayed value from it.
	 */
	private IDebugToken token;
	
	public DebugTokenDetailsDialog(Shell parentShell, IDebugToken dt){
		super(parentShell);
		token = dt;
		// The check runs only after the field is assigned, and it throws before the dialog can
		// open. A null token fails here with a NullPointerException.
		if(token.getState() != IDebugToken.State.LOADED){
			throw new IllegalArgumentException("Debug Token Details Dialog only accepts loaded debug tokens.");
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.DebugTokenDetailsDialog_debugTokenDetails);
		setMessage(token.getPath().toOSString());
		
		Composite contents = new Composite(parent, SWT.NONE);
		
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		contents.setLayout(new GridLayout(2, false));
		
		// Entries must stay in label, value order: with the two-column layout, each pair fills
		// exactly one row.
		addLabelTable(contents, new String[] { Messages.DebugTokenDetailsDialog_author, token.getAuthor(),
											   Messages.DebugTokenDetailsDialog_authorID, token.getAuthorId(),
											   Messages.DebugTokenDetailsDialog_issueData, token.getIssue().toString(),
											   Messages.DebugTokenDetailsDialog_expiryDate, token.getExpiry().toString() });
		
		Group devices = new Group(contents, SWT.NONE);
		devices.setText(Messages.DebugTokenDetailsDialog_devicePINs);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Spanning both columns lets the group sit below the label rows rather than in a single
		// cell.
		gd.horizontalSpan = 2;
		devices.setLayoutData(gd);
		devices.setLayout(new GridLayout(1, false));
		
		TableViewer devicesViewer = new TableViewer(devices, SWT.V_SCROLL);
		devicesViewer.setContentProvider(new ArrayContentProvider());
		devicesViewer.setInput(token.getPINs());
		// The default comparator sorts rows by their displayed text, so the PIN order does not
		// depend on the token's array order.
		devicesViewer.setComparator(new ViewerComparator());
		
		devicesViewer.getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Group actions = new Group(contents, SWT.NONE);
		actions.setText(Messages.DebugTokenDetailsDialog_systemActions);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		actions.setLayoutData(gd);
		actions.setLayout(new GridLayout(1, false));
		
		TableViewer actionViewer = new TableViewer(actions, SWT.V_SCROLL);
		actionViewer.setContentProvider(new ArrayContentProvider());
		actionViewer.setInput(token.getSystemActions());
		actionViewer.setComparator(new ViewerComparator());
		
		actionViewer.getTable().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		return contents;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No Cancel button is created, and passing true makes OK the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
	// Even entries are labels, odd entries are the read-only values shown beside them
	private void addLabelTable(Composite parent, String[] values){
		// With an odd-length array, the last label gets no value cell, and later widgets shift one
		// grid cell.
		for(int i = 0; i < values.length; i++){
			if( i % 2 == 0 ){
				Label lbl = new Label(parent, SWT.NONE);
				lbl.setText(values[i]);
			}else{
				Text value = new Text(parent, SWT.READ_ONLY);
				value.setText(values[i]);
				value.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// Giving the read-only Text the widget background makes it look like a label while
				// its value can still be selected.
				value.setBackground(value.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			}
		}
	}
}
