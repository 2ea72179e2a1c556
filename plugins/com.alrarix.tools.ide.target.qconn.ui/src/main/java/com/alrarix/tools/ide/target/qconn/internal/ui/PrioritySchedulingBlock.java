package com.alrarix.tools.ide.target.qconn.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * A composite widget that contains widgets to modify a thread's priority
 * and scheduling algorithm.
 *
 */
public class PrioritySchedulingBlock extends Composite {
	
	/**
	 * Holds the priority. The spinner limits it to 1..255, and setPriority values outside that
	 * range are clamped by the spinner.
	 */
	private Spinner prio;
	private Combo schedAlgo;

	/**
	 * Constructor. Create a composite for thread's priority and scheduling
	 * algorithm modification.	
	 * @param parent The composite's parent
	 * @param style The composite's style
	 * @param process true if the affected thread is a process, false if it is
	 * "only" a thread
	 */
	public PrioritySchedulingBlock(Composite parent, int style, boolean process) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		Group grp = new Group(this, SWT.NONE);
		grp.setText("Priority/Scheduling Algorithm");
		GridData groupGridData = new GridData(GridData.FILL_BOTH);
		grp.setLayoutData(groupGridData);
		grp.setLayout(new GridLayout(4, false));
		
		Label labelPriority = new Label(grp, SWT.WRAP);
		labelPriority.setText("Priority");
		if (!process)
			labelPriority.setToolTipText("Select a new priority for this thread");
		else
			labelPriority.setToolTipText("Select a new priority for all of the " +
					"threads within this process");
					
		labelPriority.setLayoutData(new GridData());
		prio = new Spinner(grp, SWT.BORDER);
		// Priorities run from 1 to 255. Zero cannot be entered.
		prio.setMaximum(255);
		prio.setMinimum(1);
		prio.setLayoutData(new GridData());
		prio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The spinner and the combo both forward to the overridable widgetSelected hook,
				// so a subclass sees changes from either control in one place.
				PrioritySchedulingBlock.this.widgetSelected(e);
			}
		});
		
		Label labelSched = new Label(grp, SWT.WRAP);
		labelSched.setText("Scheduling");
		if (!process)
			labelSched.setToolTipText("Select a new scheduling algorithm for this thread");
		else
			labelSched.setToolTipText("Select a new scheduling algorithm priority for all of the " +
					"threads within this process");

		
		labelSched.setLayoutData(new GridData());
		schedAlgo = new Combo(grp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		// The insertion order defines the numeric scheduling value: 0 = SCHED_FIFO, 1 = SCHED_RR,
		// 2 = SCHED_OTHER. setSched, getSched and both symbolic methods depend on this order.
		schedAlgo.add("SCHED_FIFO");
		schedAlgo.add("SCHED_RR");
		schedAlgo.add("SCHED_OTHER");
		schedAlgo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PrioritySchedulingBlock.this.widgetSelected(e);
			}
		});

		schedAlgo.setLayoutData(new GridData());
		// The group is packed before its height is read, so the minimum height recorded is the
		// natural height. The layout then never shrinks the group below it.
		grp.pack();
		groupGridData.minimumHeight = grp.getBounds().height;
	}

	/**
	 * For enabling/disabling the priority spinner and the scheduling combo box
	 */
	public void setEnabled(boolean enabled) {
		prio.setEnabled(enabled);
		schedAlgo.setEnabled(enabled);		
	}
	
	/**
	 * Set the widget's current priority
	 * @param p New priority
	 */
	public void setPriority(int p) {
		prio.setSelection(p);
	}
	
	/**
	 * Get the selected priority
	 * @return The selected priority
	 */
	public int getPriority() {
		return prio.getSelection();
	}
	
	/**
	 * Set the widget's current scheduling algorithm
	 * @param s New scheduling algorithm, as numeric
	 */
	public void setSched(int s) {
		// Combo.select ignores an index outside 0..2, which leaves the previous selection in
		// place.
		schedAlgo.select(s);
	}
	
	/**
	 * Get the selected scheduling algorithm
	 * @return The selected scheduling algorithm, as numeric
	 */
	public int getSched() {
		// Returns -1 while nothing is selected, for example before setSched or setSchedSymbolic
		// has been called.
		return schedAlgo.getSelectionIndex();
	}
	
	/**
	 * Selection listener for handling widget selection events. An empty implementation
	 * is provided, so extenders of this composite may choose to override this method or not.
	 * @param e The selection event
	 */
	public void widgetSelected(SelectionEvent e) {
	}
	
	/**
	 * Set the scheduling model's symbolic equivalent. The param may be either
	 * "f", "r" or "o" depending on the scheduling algorithm.
	 * @param ss
	 */
	public void setSchedSymbolic(String ss) {
		// combo indices: 0 = SCHED_FIFO, 1 = SCHED_RR, 2 = SCHED_OTHER
		int d = 1;
		// Any symbol other than "f", "r" or "o" throws, and a null argument fails on equals. The
		// initial value of d is always overwritten before use.
		if (ss.equals("f"))
			d = 0;
		else if (ss.equals("r"))
			d = 1;
		else if (ss.equals("o"))
			d = 2;
		else {
			throw new IllegalArgumentException();
		}
		
		schedAlgo.select(d);
	}
	
	/**
	 * Get the scheduling model's symbolic equivalent. Possible return
	 * values are "f", "r" or "o" depending on the scheduling algorithm.
	 */
	public String getSchedSymbolic() {
		// With no selection this is -1, so the default case throws.
		int shed = getSched();
		switch (shed) {
			case 0:
				return "f";
			case 1:
				return "r";
			case 2:
				return "o";
			default:
				throw new IllegalArgumentException();
		}
	}
}
