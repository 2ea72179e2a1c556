package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for editing the logging mode of the container, its classes and their events.
 */
public class EventsWizardPage extends WizardPage {
	protected EventPropertiesContainer eventsProperties = null;
	public IResource res;
	private int CurrentTabIndex;
	/**
	 * Set only by createControl, so the wizard cannot finish until this page has been built.
	 */
	private boolean hasBeenViewed = false;

	/**
	 * Creates the page
	 * @param name Page name
	 */
	public EventsWizardPage(String name, EventPropertiesContainer eventsProperties) {
		super(name);
		this.eventsProperties = eventsProperties;
		this.setTitle("System Profiler Configuration");
		this.setDescription("Set the event filtering configuration parameters.");
	}

	public void createControl(final Composite parent) {
		Composite ctrl = this.CreateComposite(parent, 1, true, true);
		this.setControl(ctrl);
		// The editor attaches itself to ctrl, and no reference to it is kept.
		new LoggerEventsPropertiesUI(ctrl, eventsProperties,
			new String[] { LoggerEventsContribution.LOGGING_MODE },
			new String[] { LoggerEventsContribution.LOGGING_MODE },
			new String[] { "Name",LoggerEventsContribution.LOGGING_MODE });
		hasBeenViewed = true;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		return hasBeenViewed;
	}
	/**
	 * Create a button for wizard navigation
	 *
	 * @param ctrl SWT container
	 * @param type SWT button type
	 * @param label Button title
	 * @param listener SelectionListener
	 * @return the created button
	 */
	public Button CreateButton(
		Composite ctrl,
		int type,
		String label,
		SelectionListener listener) {

		// The button fills its cell and takes extra horizontal space but never extra vertical
		// space.
		Button button = new Button(ctrl, type);

		button.setLayoutData(CreateGridData(true,false));

		button.setText(label);
		button.addSelectionListener(listener);

		return button;
	}
	/**
	 * Creates a Composite with a grid layout
	 *
	 * @param h_excess true if extra horizontal space should be allocated.
	 * @param v_excess true if extra vertical space should be allocated.
	 */
	private Composite CreateComposite(
		Composite parent,
		int columns,
		boolean h_excess,
		boolean v_excess) {
		Composite ctrl = new Composite(parent, SWT.NONE);
		// The grab flags decide whether the cell takes extra space. The control always fills its
		// cell.
		ctrl.setLayoutData(CreateGridData(h_excess,v_excess));
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		ctrl.setLayout(layout);
		return ctrl;
	}
	/**
	 * Creates a ScrolledComposite with a single column grid layout
	 *
	 * @param h_excess true if extra horizontal space should be allocated.
	 * @param v_excess true if extra vertical space should be allocated.
	 */
	private ScrolledComposite CreateScrolledComposite(
		Composite parent,
		int columns,
		boolean h_excess,
		boolean v_excess) {
		// There is only a vertical scrollbar. Expanding both ways stretches the content to the
		// client area.
		ScrolledComposite sctrl = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
		sctrl.setExpandHorizontal(true);
		sctrl.setExpandVertical(true);
		sctrl.setLayoutData(CreateGridData(h_excess,v_excess));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		sctrl.setLayout(layout);
		return sctrl;
	}
	/**
	 * Creates a GridData instance
	 * @param h_excess true if extra horizontal space should be allocated.
	 * @param v_excess true if extra vertical space should be allocated.
	 * @return GridData
	 */
	public GridData CreateGridData(boolean h_excess, boolean v_excess) {
		// Both alignments are FILL, so the control always fills its cell.
		GridData grid_data = new GridData();
		grid_data.horizontalAlignment = GridData.FILL;
		grid_data.grabExcessHorizontalSpace = h_excess;
		grid_data.verticalAlignment = GridData.FILL;
		grid_data.grabExcessVerticalSpace = v_excess;
		return grid_data;
	}
}
