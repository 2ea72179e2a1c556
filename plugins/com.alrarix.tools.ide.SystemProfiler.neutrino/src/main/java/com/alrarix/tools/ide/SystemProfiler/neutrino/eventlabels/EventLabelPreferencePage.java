/*
 * Edits the event label mapping that is not tied to any resource, reading and writing it through
 * the shared EventLabelManager with a null resource. init loads the current mapping into an
 * EventLabelSelectionBlock that has no "use global" checkbox, and createContents lays that block
 * out. init must run before createContents, because createContents uses the block that init
 * builds. Apply and OK copy the block's list back to the manager as an array, while Restore
 * Defaults only refills the block.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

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

import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager.EventLabelItem;

/**
 * Workbench preference page for editing the global event label mapping.
 */
public class EventLabelPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Underlying manager that stores our mapping/overrides.
	 */
	EventLabelManager eventLabelManager;
	/**
	 * Created in init and null until then; it holds the live list the user edits.
	 */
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

	@Override
	public void init(IWorkbench workbench) {
		// A null resource asks the manager for the mapping that belongs to no particular resource.
		EventLabelItem[] eventLabels = eventLabelManager
				.getEventLabelMapping(null);
		block = new EventLabelSelectionBlock(eventLabels, false);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite result = new Composite(parent, SWT.NONE);
		result.setLayout(new GridLayout(1, false));
		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		block.fillComposite(result);
		return result;
	}

	@Override
	public boolean performOk() {
		// OK stores the edits the same way Apply does, then lets the base class finish closing the
		// page.
		performApply();
		return super.performOk();
	}

	protected void performApply() {
		List eventLabels = block.getEventLabels();
		EventLabelItem[] eventLabelItems = (EventLabelItem[]) eventLabels
				.toArray(new EventLabelItem[eventLabels.size()]);
		eventLabelManager.setEventLabelMapping(null, eventLabelItems);
	}

	@Override
	protected void performDefaults() {
		// Only the table changes here; the defaults are stored once Apply or OK runs.
		block.setEventLabels(Arrays.asList(eventLabelManager
				.getDefaultMapping()));
	}
}
