/*
 * Property page for one resource's own event-label mapping and its use-global flag. The block is
 * built in createContents, once the page's element is known, from the mapping stored for the
 * adapted resource. OK writes the block's labels and flag back for that same resource. Defaults
 * only refills the block with the default mapping and default flag.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager.EventLabelItem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class EventLabelPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	IResource resource;
	EventLabelManager eventLabelManager = EventLabelManager.getEventLabelManager();
	EventLabelSelectionBlock block;
	
	public EventLabelPropertyPage() {
		super();
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));	
        IAdaptable element = getElement();
        // Null if the element does not adapt to IResource; the value is passed on to the manager
        // as it is.
        resource = element.getAdapter(IResource.class);
        EventLabelItem[] items = eventLabelManager.getEventLabelMapping(resource);
        block = new EventLabelSelectionBlock(items,true);
        block.fillComposite(composite);
        block.setUseGlobal(eventLabelManager.getUseGlobalEventLabel(resource));
		return composite;
	}
	/**
	 * Needs createContents to have run, since the block is created there.
	 */
	protected void performDefaults() {
		block.setEventLabels(Arrays.asList(eventLabelManager.getDefaultMapping()));
		block.setUseGlobal(eventLabelManager.getDefaultUseGlobalSetting());
	}

	/**
	 * Writes both the mapping and the use-global flag for the resource read in createContents.
	 */
	public boolean performOk(){
		List eventLabels = block.getEventLabels();
		EventLabelItem[] labelMapping = (EventLabelItem[])eventLabels.toArray(new EventLabelItem[eventLabels.size()]);
		eventLabelManager.setEventLabelMapping(resource,labelMapping);
		eventLabelManager.setUseGlobalEventLabel(resource,block.isUseGlobal());
		return super.performOk();
	}
}
