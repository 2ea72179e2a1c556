/*
 * Edits the event label mapping of the one resource the page was opened on, together with the flag
 * that says whether that resource uses the global labels. Unlike the preference page, it builds
 * its EventLabelSelectionBlock in createContents, with the checkbox, because the resource is only
 * looked up there. OK writes both the list and the checkbox state back through the shared
 * EventLabelManager. Restore Defaults only changes the block until OK is pressed.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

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

import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager.EventLabelItem;

/**
 * Property page for editing the event label mapping of a single resource,
 * optionally falling back to the global settings.
 */
public class EventLabelPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	IResource resource;
	EventLabelManager eventLabelManager;
	EventLabelSelectionBlock block;

	public EventLabelPropertyPage() {
		super();
		eventLabelManager = EventLabelManager.getEventLabelManager();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(1, false));
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		IAdaptable element = getElement();
		// Null when the element does not adapt to IResource, and that null is passed on to the
		// manager as is.
		resource = element.getAdapter(IResource.class);
		
		EventLabelItem[] eventLabels = eventLabelManager.getEventLabelMapping(resource);
		block = new EventLabelSelectionBlock(eventLabels, true);
		block.fillComposite(result);
		// This must come after fillComposite, because the checkbox only exists once fillComposite
		// has run, and setUseGlobal ignores the call while it is missing.
		block.setUseGlobal(eventLabelManager.getUseGlobalEventLabel(resource));
		
		return result;
	}

	
	@Override
	protected void performDefaults() {
		block.setEventLabels(Arrays.asList(eventLabelManager
				.getDefaultMapping()));
		// The default flag is shown in the checkbox here and is saved only on OK.
		block.setUseGlobal(eventLabelManager.getDefaultUseGlobalSetting());
	}
	
	@Override
	public boolean performOk() {
		List eventLabels = block.getEventLabels();
		EventLabelItem[] eventLabelItems = (EventLabelItem[]) eventLabels
				.toArray(new EventLabelItem[eventLabels.size()]);
		eventLabelManager.setEventLabelMapping(resource, eventLabelItems);
		// isUseGlobal reads the checkbox created by fillComposite for this page.
		eventLabelManager.setUseGlobalEventLabel(resource, block.isUseGlobal());
		return super.performOk();
	}
}
