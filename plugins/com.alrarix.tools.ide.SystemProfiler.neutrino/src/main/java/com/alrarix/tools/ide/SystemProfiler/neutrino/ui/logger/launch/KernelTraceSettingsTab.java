/*
 * Builds an Eclipse launch-configuration tab for kernel trace settings, with four stacked groups:
 * tracing duration, trace file, statistics file and buffer counts. Every edit calls
 * updateLaunchConfigurationDialog, which asks the launch dialog to refresh; the dialog then
 * re-validates the tab through isValid and writes widget values through performApply. Values are
 * stored under plain string keys, such as "Logging type" and "Log file mode", which
 * LaunchToPropertiesConverter reads back with the same keys and defaults. While initializeFrom
 * loads a configuration, the blockApply flag stops widget listeners from writing half-loaded
 * values back.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class KernelTraceSettingsTab extends AbstractLaunchConfigurationTab 
{		
	public String getName() 
	{
		return "Trace Settings"; //$NON-NLS-1$
	}

	// UI Items
	Combo loggingType;
	/**
	 * Holds the duration value row; the logging-type listener disposes and rebuilds its children
	 * each time the combo changes.
	 */
	Composite loggingType_Ctrl;
	/**
	 * Reassigned on every rebuild of loggingType_Ctrl, so code must read this field each time
	 * rather than keep an earlier reference.
	 */
	Text loggingTypeValue;

	Combo logFileMode;
	/**
	 * Its children (label and filename) are enabled only while the trace-file mode is index 1.
	 */
	Composite logFile_Ctrl;
	Text remoteLogFilename;

	/**
	 * Its children are enabled while the statistics-file mode is index 1 or 2.
	 */
	Composite infoFile_Ctrl;
	Combo infoFileMode;
	Text remoteInfoFilename;
	
	/**
	 * Both spinners are bounded 4..1024, the same range isValid checks and the converter uses for
	 * new properties.
	 */
	Spinner numKernelBuffers;
	Spinner numTraceBuffers;
	
	/**
	 * Widget setters in initializeFrom can trigger listeners that call
	 * updateLaunchConfigurationDialog, and that must not store partly loaded values.
	 */
	private boolean blockApply;	// flag to block performApply while initializing from config

	/**
	 * The outer composite is registered with setControl; an inner composite stacks the four groups
	 * in call order.
	 */
	public void createControl(Composite parent) 
	{
		Composite control = new Composite(parent ,SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(control);
		
		Composite comp = new Composite(control ,SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createLoggingControls(comp);
		createLogFileControls(comp);
		createInfoFileControls(comp);
		createBuffersControls(comp);		
	}
	
	/**
	 * The combo starts with no selection, and the first value field has no label; a label only
	 * appears once the combo's modify listener rebuilds the row.
	 */
	public void createLoggingControls(Composite comp)
	{
		Group mainComp = new Group(comp, SWT.NONE); 
		mainComp.setText("Tracing duration"); //$NON-NLS-1$
		mainComp.setLayout(new GridLayout(2, true));
		mainComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		/*
		 * Logging Type Listbox
		 */
		Composite c = new Composite(mainComp ,SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		Label label = new Label(c, SWT.NONE);
		label.setText("Type:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		// SWT.NONE is zero, so the style is just READ_ONLY: only the two fixed entries can be
		// chosen, giving index 0, 1, or -1 while nothing is selected.
		loggingType = new Combo(c, SWT.NONE | SWT.READ_ONLY);
		loggingType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		loggingType.add("Iterations", 0); //$NON-NLS-1$
		loggingType.add("Period of time (in seconds)", 1); //$NON-NLS-1$
		
		
		/*
		 * Logging Type Dependent Control
		 */
		 loggingType_Ctrl = new Composite(mainComp ,SWT.NONE);
		 loggingType_Ctrl.setLayout(new GridLayout(2, false));
	 	 loggingType_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	 
		 
		 // A placeholder field that is thrown away the first time the combo's modify listener
		 // runs.
		 loggingTypeValue = new Text(loggingType_Ctrl, SWT.BORDER);
		 loggingTypeValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 loggingTypeValue.addModifyListener(
				new ModifyListener()
				{
						public void modifyText(ModifyEvent e) 
						{
							updateLaunchConfigurationDialog();
						}
				});
		 	
		 loggingType.addModifyListener(
			new ModifyListener()
			{
					public void modifyText(ModifyEvent e) 
					{
						// remove all controls
						Control controls[] = loggingType_Ctrl.getChildren();
						for (int i=0; i<controls.length; i++) {
							controls[i].dispose();
						}
						
						Label l = new Label(loggingType_Ctrl, SWT.NONE);
						l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
						// Index 0 labels the field for iterations; any other index, including -1,
						// labels it as a period.
						if (loggingType.getSelectionIndex()==0){
							l.setText("Number of iterations"); //$NON-NLS-1$
						}else{
							l.setText("Period length"); //$NON-NLS-1$
						}						
						l.setText(l.getText() + ":");			 //$NON-NLS-1$
						loggingTypeValue = new Text(loggingType_Ctrl, SWT.BORDER);
						loggingTypeValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
						loggingTypeValue.addModifyListener(
							new ModifyListener()
							{
									public void modifyText(ModifyEvent e) 
									{
										updateLaunchConfigurationDialog();
									}
							});
						// Relayouts the parent with changed and all set to true so the newly
						// created label and Text get sized and placed.
						loggingType_Ctrl.getParent().layout(true, true);
						updateLaunchConfigurationDialog();
					}
				}); 		 		
	
		c.layout(true);
		mainComp.layout(true);		
	}
	
	/**
	 * Builds the trace-file group; the filename row stays enabled until the mode combo first
	 * reports a change.
	 */
	public void createLogFileControls(Composite comp)
	{
		Group mainComp = new Group(comp, SWT.NONE); 
		mainComp.setText("Trace file"); //$NON-NLS-1$
		mainComp.setLayout(new GridLayout(2, true));
		mainComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		/*
		 * File Mode Listbox
		 */
		Composite c = new Composite(mainComp ,SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		Label label = new Label(c, SWT.NONE);
		label.setText("Mode:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		logFileMode = new Combo(c, SWT.NONE | SWT.READ_ONLY);
		logFileMode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		logFileMode.add("Stream", 0); //$NON-NLS-1$	
		logFileMode.add("Save on target then upload", 1); //$NON-NLS-1$
		
		/*
		 * File Mode Dependent Control
		 */
		 logFile_Ctrl = new Composite(mainComp ,SWT.NONE);
		 logFile_Ctrl.setLayout(new GridLayout(2, false));
	 	 logFile_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	 
		 	 			 
		 Label l = new Label(logFile_Ctrl, SWT.NONE);
		 l.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		 l.setText("Filename on target:"); //$NON-NLS-1$
		 
		 remoteLogFilename = new Text(logFile_Ctrl, SWT.BORDER);
		 remoteLogFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 remoteLogFilename.addModifyListener(
				new ModifyListener()
				{
						public void modifyText(ModifyEvent e) 
						{
							updateLaunchConfigurationDialog();
						}
				});
		 
		 logFileMode.addModifyListener(
			new ModifyListener()
			{
					public void modifyText(ModifyEvent e) 
					{
						// enable the filename controls only when saving on target
						int mode_sel = logFileMode.getSelectionIndex();
						Control controls[] = logFile_Ctrl.getChildren();
						// For example, "Stream" (0) disables the label and filename field, and
						// "Save on target then upload" (1) enables them.
						boolean compEnabled = (mode_sel == 1);
						for (int i=0; i<controls.length; i++) {							
							controls[i].setEnabled(compEnabled);
						}
						updateLaunchConfigurationDialog();
					}
				});
	}


	/**
	 * Builds the statistics-file group in the same shape as the trace-file group, but with three
	 * modes.
	 */
	public void createInfoFileControls(Composite comp)
	{
		Group mainComp = new Group(comp, SWT.NONE); 
		mainComp.setText("Trace statistics file"); //$NON-NLS-1$
		mainComp.setLayout(new GridLayout(2, true));
		mainComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		/*
		 * File Mode Listbox
		 */
		Composite c = new Composite(mainComp ,SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		Label label = new Label(c, SWT.NONE);
		label.setText("Mode:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		infoFileMode = new Combo(c, SWT.NONE | SWT.READ_ONLY);
		infoFileMode.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		infoFileMode.add("Do not generate", 0); //$NON-NLS-1$	
		infoFileMode.add("Generate only on the target", 1); //$NON-NLS-1$
		infoFileMode.add("Save on target then upload", 2); //$NON-NLS-1$
		
		/*
		 * File Mode Dependent Control
		 */
		 infoFile_Ctrl = new Composite(mainComp ,SWT.NONE);
		 infoFile_Ctrl.setLayout(new GridLayout(2, false));
	 	 infoFile_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	 
		 	 			 
		 Label l = new Label(infoFile_Ctrl, SWT.NONE);
		 l.setText("Filename on target:"); //$NON-NLS-1$
		 
		 remoteInfoFilename = new Text(infoFile_Ctrl, SWT.BORDER);
		 remoteInfoFilename.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		 remoteInfoFilename.addModifyListener(
				new ModifyListener()
				{
						public void modifyText(ModifyEvent e) 
						{
							updateLaunchConfigurationDialog();
						}
				});
		 
		 infoFileMode.addModifyListener(
			new ModifyListener()
			{
					public void modifyText(ModifyEvent e) 
					{
						// enable the filename controls only when the file is generated on target
						int mode_sel = infoFileMode.getSelectionIndex();
						Control controls[] = infoFile_Ctrl.getChildren();
						// Only "Do not generate" (0) or no selection (-1) disables the filename
						// row; modes 1 and 2 both need a target filename.
						boolean compEnabled = (mode_sel == 1) || (mode_sel == 2);
						for (int i=0; i<controls.length; i++) {							
							controls[i].setEnabled(compEnabled);
						}
						updateLaunchConfigurationDialog();
					}
				});		
	}
	
	/**
	 * The group uses two columns of unequal width, so the two spinner rows sit side by side.
	 */
	public void createBuffersControls(Composite comp)
	{
		Group mainComp = new Group(comp, SWT.NONE); 
		mainComp.setText("Buffers"); //$NON-NLS-1$
		mainComp.setLayout(new GridLayout(2, false));
		mainComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		/*
		 * Kernel buffers spinner
		 */
		Composite c = new Composite(mainComp ,SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		Label l = new Label(c, SWT.NONE);
		l.setText("Number of kernel buffers");
		l.setText(l.getText() + ":");
		numKernelBuffers = new Spinner(c, SWT.BORDER);
		numKernelBuffers.setMinimum(4);
		numKernelBuffers.setMaximum(1024);
		numKernelBuffers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		numKernelBuffers.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						updateLaunchConfigurationDialog();
					}
				});
		
		Composite c2 = new Composite(mainComp ,SWT.NONE);
		c2.setLayout(new GridLayout(2, false));
		c2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		
		l = new Label(c2, SWT.NONE);
		l.setText("Number of qconn buffers");
		l.setText(l.getText() + ":");
		numTraceBuffers = new Spinner(c2, SWT.BORDER);
		numTraceBuffers.setMinimum(4);
		numTraceBuffers.setMaximum(1024);
		numTraceBuffers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		numTraceBuffers.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						updateLaunchConfigurationDialog();
					}
				});		
		
	}
	
	/**
	 * Runs the tab's own checks first, so their error message is set before the superclass check
	 * runs.
	 */
	public boolean isValid (ILaunchConfiguration config)
	{
		if (!isValid()) {
			return false;
		}
		
		return super.isValid(config);
	}
	
	/**
	 * Checks run in order, and the first failure sets its error message and returns false. Only a
	 * full pass clears the message with setErrorMessage(null).
	 */
	protected boolean isValid ()
	{
		int mode_idx = infoFileMode.getSelectionIndex();
		int file_idx = logFileMode.getSelectionIndex();
		
		// Names are compared only when neither mode is 0; an unselected combo (-1) counts as
		// nonzero. For example, trace mode 1 and statistics mode 2 both set to " /dev/shmem/a "
		// and "/dev/shmem/a" collide once trimmed.
		if (mode_idx != 0 && file_idx != 0)
		{
			String filename = remoteLogFilename.getText().trim();
			String stat_file = remoteInfoFilename.getText().trim();			
			if (filename.equals(stat_file)) { 
				setErrorMessage("Target log filename and statistics file name can't be the same.");
				return false;		
			}
		}
		
		
		int type_idx = loggingType.getSelectionIndex();
		String val = loggingTypeValue.getText().trim();		
		// An index of -1 matches no case, so the duration value goes unchecked.
		switch (type_idx)
		{
			case 0:			// Iteration
				try {
					// parseInt throws on empty text, decimals such as "3.5", or values outside int
					// range; the catch turns that into the error. "0" parses but fails the lower
					// bound, and "32" passes.
					int inum = Integer.parseInt(val);
					if (inum<1 || inum>Integer.MAX_VALUE){
						setErrorMessage("Number of iterations must be a positive numeric value");
						return false;
					}
				}catch (Exception e){
					setErrorMessage("Number of iterations must be a positive numeric value");
					return false;					
				}
					break;
			case 1: // Period Length
							try {
								// Accepts forms such as "3", "3.0" or "1e2"; the check rejects
								// zero and negative values.
								double dnum = Double.parseDouble(val);
								if (dnum<=0){
									setErrorMessage("Logging time must be a positive numeric value");
									return false;
								}
							}catch (Exception e){
								setErrorMessage("Logging time must be positive numeric value");
								return false;					
							}				
					break;
		}


		try {
			int num_kev = numKernelBuffers.getSelection();			
			if (num_kev<4 || num_kev>1024){
				setErrorMessage("Number of kernel buffers must be a positive numeric value");
				return false;
			}
		}catch (Exception e){
			setErrorMessage("Number of kernel buffers must be a positive numeric value");
			return false;					
		}

		try {
			int num_qev = numTraceBuffers.getSelection();			
			if (num_qev<4 || num_qev > 1024){
				setErrorMessage("Number of trace buffers must be a positive numeric value");
				return false;
			}
		}catch (Exception e){
			setErrorMessage("Number of trace buffers must be a numeric value");
			return false;					
		}
		setErrorMessage(null);
		return true;
	}	
	
	/**
	 * Mirrors isValid(), so saving is refused whenever an error is shown, and the error message is
	 * updated as a side effect.
	 */
	public boolean canSave()
	{		
		if (!isValid())
			return false;
		
		return true;
	}
	
	/**
	 * These defaults are: period-of-time type with 3 seconds, save-on-target trace file,
	 * statistics generated only on target, 32 kernel and 128 qconn buffers. The same values are
	 * repeated as fallbacks in initializeFrom, performApply and the converter.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) 
	{    	
		config.setAttribute("Logging type", 1);
		// The value is stored as text. Integer.toString(32) gives "32" and Double.toString(3)
		// gives "3.0".
		config.setAttribute("Number of iterations", Integer.toString(32));
		config.setAttribute("Period length", Double.toString(3));
		
		config.setAttribute("Log file mode", 1);
		config.setAttribute("Log file remote name", "/dev/shmem/logfile.kev"); //$NON-NLS-1$
		
		config.setAttribute("Info file mode", 1);
		config.setAttribute("Info file remote name", "/dev/shmem/infofile.txt"); //$NON-NLS-1$
		
		config.setAttribute("Number of kernel buffers", 32);
		config.setAttribute("Number of qconn buffers", 128);
		
	}
	
	/**
	 * The order matters: the logging-type combo is selected before its value is set, because a
	 * rebuild of the value row would replace loggingTypeValue and drop earlier text.
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		
		String value = "";
		try{
			blockApply = true;
		
			int type = config.getAttribute("Logging type", 1);
			loggingType.select(type);
		
			// A stored type other than 0 or 1 leaves the value field empty.
			switch(type){
			case 0:
				value = config.getAttribute("Number of iterations", Integer.toString(32));
				break;
			case 1:
				value = config.getAttribute("Period length", Double.toString(3));
				break;
			}
						
			loggingTypeValue.setText(value);
			
			int file_mode = config.getAttribute("Log file mode", 1);
			// SWT Combo.select ignores an out-of-range index, so an unknown stored mode leaves the
			// previous selection.
			logFileMode.select(file_mode);		
			value = config.getAttribute("Log file remote name", "/dev/shmem/logfile.kev"); //$NON-NLS-1$	
			remoteLogFilename.setText(value);
			
			int info_mode = config.getAttribute("Info file mode", 1);
			infoFileMode.select(info_mode);		
			value = config.getAttribute("Info file remote name", "/dev/shmem/infofile.txt"); //$NON-NLS-1$	
			remoteInfoFilename.setText(value);
			
			int num_kernel = config.getAttribute("Number of kernel buffers", 32);
			// Spinner.setSelection adjusts an out-of-range value into 4..1024.
			numKernelBuffers.setSelection(num_kernel);
			
			int num_trace = config.getAttribute("Number of qconn buffers", 128);
			numTraceBuffers.setSelection(num_trace);
		
		}catch(Exception e){			
		}
		// Cleared outside the try, so a failed attribute read cannot leave performApply blocked;
		// the empty catch also leaves any later widgets unloaded.
		blockApply = false;
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		if (blockApply) 
			return;
		
		int idx = loggingType.getSelectionIndex();			
		config.setAttribute("Logging type", idx);
		String val = loggingTypeValue.getText().trim();
		
		// Writes the active type's text and resets the other key to its default. For example,
		// index 1 with "5" stores Period length "5" and Number of iterations "32"; index -1 writes
		// neither key.
		switch (idx)
		{
			case 0:			// Iteration
				config.setAttribute("Period length", Double.toString(3));
				config.setAttribute("Number of iterations", val);
					break;
			case 1: // Period Length
				config.setAttribute("Number of iterations", Integer.toString(32));				
				config.setAttribute("Period length", val);
					break;
		}
		
		// The selection index is stored as is, including -1 when nothing is selected.
		config.setAttribute("Log file mode", logFileMode.getSelectionIndex());
		config.setAttribute("Log file remote name", remoteLogFilename.getText().trim());
		
		config.setAttribute("Info file mode", infoFileMode.getSelectionIndex());
		config.setAttribute("Info file remote name", remoteInfoFilename.getText().trim());
		
		config.setAttribute("Number of kernel buffers", numKernelBuffers.getSelection());
		config.setAttribute("Number of qconn buffers", numTraceBuffers.getSelection());
	}
}
