/*
 * Workbench preference page for the global event-label mapping, stored under a null resource. init
 * loads that mapping into a selection block, which createContents then lays out, so init must run
 * first. Apply and OK copy the block's list back as an array. Defaults only refills the block, so
 * storage is unchanged until Apply or OK.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager.EventLabelItem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EventLabelPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	EventLabelManager eventLabelManager;
	EventLabelSelectionBlock block;
	public EventLabelPreferencePage() {
		super();
		eventLabelManager = EventLabelManager.getEventLabelManager();
	}

	public EventLabelPreferencePage(String title) {
		super(title);
		eventLabelManager = EventLabelManager.getEventLabelManager();
	}

	public EventLabelPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
		eventLabelManager = EventLabelManager.getEventLabelManager();
	}

	public void init(IWorkbench workbench) {
		EventLabelItem[] items = eventLabelManager.getEventLabelMapping(null);
		// Passes false where the property page passes true; this page also sets no use-global
		// state.
		block = new EventLabelSelectionBlock(items,false);
	}

	protected Control createContents(Composite parent){
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));	
		block.fillComposite(composite);
		return composite;
	}

	public boolean performOk(){
		// Applies first so the mapping is stored even if Apply was never pressed.
		performApply();
		return super.performOk();
	}
	protected void performApply(){
		List eventLabels = block.getEventLabels();
		// The list must hold only EventLabelItem objects, or toArray throws ArrayStoreException.
		EventLabelItem[] labelMapping = (EventLabelItem[])eventLabels.toArray(new EventLabelItem[eventLabels.size()]);
		eventLabelManager.setEventLabelMapping(null,labelMapping);
	}
	protected void performDefaults() {
		block.setEventLabels(Arrays.asList(eventLabelManager.getDefaultMapping()));
	}
}
