/*
 * A base wizard page that listens to its own widgets' selection events. Both callbacks are empty,
 * so subclasses override only the ones they need. It also offers a helper that builds a titled
 * group for a form.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class AbstractRemoteWizardPage extends WizardPage implements SelectionListener{

	protected AbstractRemoteWizardPage(String pageName) {
		super(pageName);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e){
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e){
	}

	/**
	 * Builds a titled group under the given parent and returns it for the caller to fill. The
	 * group inherits the parent's font and is placed in a grid cell that stretches across the full
	 * width but keeps its natural height at the top. Its one-column, unequal-width layout stacks
	 * the caller's child controls vertically.
	 */
	protected Group createControlGroup(Composite parent, String groupName){
    	Group group = new Group(parent, SWT.NONE);
    	group.setFont(parent.getFont());
    	group.setText(groupName);
    	
    	GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    	group.setLayoutData(data);
    	
    	GridLayout layout = new GridLayout(1, false);
    	group.setLayout(layout);
    	
    	return group;	
    }
}
