/*
 * Builds the Coverage tab of a launch configuration dialog, mapping its widgets to and from launch
 * attributes. provideProtocolSelection runs first inside createControl and fills two parallel
 * arrays, coverage data format tags and their display names, from the gcc compilers found on the
 * host. initializeFrom loads attributes into the widgets while isInitializing holds back dialog
 * updates. performApply writes the widgets back, and setDefaults writes defaults and then reloads
 * them through initializeFrom. The target directory combo keeps a most-recent-first history of at
 * most five entries, managed by targetDirChanged and addTargetDir. fTarget, taken from the active
 * launch target, gates the browse, select and advanced actions.
 */
package com.alrarix.tools.ide.coverage.ui;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.launch.AdvancedCoverageOptions;
import com.alrarix.tools.ide.coverage.internal.ui.launch.SelectObjectsForCoverageTestDlg;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Launch tab for code coverage. It sets the gcc data format, the scan interval, a short history of
 * target directories, a session comment, which objects to collect data for, and the advanced
 * signal/suspend options. Every value is stored under a "com.alrarix.tools.ide.coverage.ui.launch."
 * attribute key.
 */
@SuppressWarnings("boxing")
public class CoverageLaunchTab extends  QDEAbstractToolLaunchTab 
{
	private Text				coverageScanRateText;
	private Text				coverageCommentText;
	private Combo				fcmbGCCDataFormat;
	private Combo				fcmbCollectionDirOnTarget;
	private Button				fBrowseButton;
	private Composite			format34Stuff;
	private Button				fbtnCleanOldData;
	private Group				selectionArea;
	private Button				fchkEnableSelection;
	private Button				btnSelect, btnAdvanced;
    
	/**
	 * Format tags from provideProtocolSelection; they are what get stored. Index i here matches
	 * index i of the display names above and of the format combo's items.
	 */
	private String[]			fCoverageDataFormatNames;
	private String[]			fCoverageDataFormats;
	/**
	 * Objects chosen for coverage. The Select dialog receives this same map, and performApply
	 * stores this same reference when the "all sources" box is unchecked.
	 */
	private Map 				fSelectedObjects;
	private String 				fProgramName;
	private String 				fProjectName;
    private int                 fSelectedSignal;
    private boolean             fsuspendThreads;
 
    /**
     * True only while initializeFrom runs, so that the modify events raised by setText, select and
     * add neither refresh the dialog nor rewrite the directory history.
     */
    private boolean isInitializing;
	/**
	 * Re-entrancy guard, because adding, removing or replacing combo items inside targetDirChanged
	 * and addTargetDir raises further modify events.
	 */
	private boolean isTargetDirUpdating;
	/**
	 * Selection index of the directory combo recorded after the last change. It is 0 when the top
	 * entry was chosen or loaded, and -1 when the combo reports no selection, for instance after
	 * text was typed.
	 */
	private int targetDirSelection = -1;
    private static final int   MAX_PREVIOUSLY_USED_DIR_NUMBER = 5;
    private ITargetConnection	fTarget = null;
    
	public CoverageLaunchTab() 
	{
		super();
	}
   
    @Override
	public void createControl(Composite parent) 
    {
        Composite comp = ControlFactory.createComposite(parent, 1);
        Composite subComp = ControlFactory.createCompositeEx(comp,2,true,GridData.FILL_HORIZONTAL| GridData.GRAB_HORIZONTAL);
        // Must run before the check below, because it is the only place the format arrays are
        // filled.
        provideProtocolSelection();

        // With no gcc compiler found, the tab shows only this error and fcmbGCCDataFormat stays
        // null. initializeFrom and performApply test for that null and return early.
        if (fCoverageDataFormats.length ==0)
        {
            setErrorMessage("No compilers found on this computer. Seems to be configuration error");
            setControl(comp);
        	return;
        }
                
        // Both labels go into the two-column subComp first, so the combo and text field created
        // next sit under them as a second row.
        ControlFactory.createLabel(subComp, "Code Coverage data format: ");
        ControlFactory.createLabel(subComp, "Code Coverage data scan interval (sec): ");
        createVerticalSpacer(comp, 1);
        fcmbGCCDataFormat = ControlFactory.createSelectCombo(subComp, fCoverageDataFormatNames, "");
        // With a single format there is nothing to choose, so the combo is disabled and no
        // listener is attached.
        if (1 == fCoverageDataFormats.length)
        	fcmbGCCDataFormat.setEnabled(false);
        else
            fcmbGCCDataFormat.addSelectionListener(new SelectionAdapter() {
    			@Override
                public void widgetSelected(SelectionEvent e) {
    				userInputChanged();
    				configure34area();
    			}
    		});

        coverageScanRateText = ControlFactory.createTextField(subComp);
        coverageScanRateText.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		userInputChanged();
        	}
        });
        
         // Grab box for 3.4 protocol
        format34Stuff = ControlFactory.createCompositeEx(comp,2,false,GridData.FILL_HORIZONTAL);        
        // createCompositeEx installs GridData; the cast depends on that, and configure34area later
        // changes the same object's size hints.
        GridData gd = (GridData)format34Stuff.getLayoutData();
        gd.verticalAlignment = GridData.BEGINNING;
        
        ControlFactory.createLabel(format34Stuff, "Directory (on target) for temporary coverage data:");
        gd = (GridData)ControlFactory.insertSpace(format34Stuff, 1, 10).getLayoutData();
        gd.grabExcessHorizontalSpace = false;

		fcmbCollectionDirOnTarget = ControlFactory.createSelectCombo(format34Stuff,"","",4);
        // targetDirChanged runs first so the history is reordered before the dialog reads the
        // tab's state.
        fcmbCollectionDirOnTarget.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		targetDirChanged();
        		userInputChanged();
        	}
        });
		 
        fBrowseButton = ControlFactory.createPushButton(format34Stuff, "Browse...");
        gd = (GridData)fBrowseButton.getLayoutData();
        gd.grabExcessHorizontalSpace = false;
        fBrowseButton.addSelectionListener(new SelectionAdapter() {
        	@Override
            public void widgetSelected(SelectionEvent e) {
	        	selectDirOnTarget();
	        }
        });
        
        
        fbtnCleanOldData = ControlFactory.createCheckBox(format34Stuff, "Clean old data on the target (if exists)");

        ControlFactory.createLabel(comp, "Comments for this coverage session:");
        coverageCommentText = ControlFactory.createTextField(comp, SWT.BORDER|SWT.MULTI);
        coverageCommentText.setLayoutData(new GridData(GridData.FILL_BOTH));
        coverageCommentText.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		userInputChanged();
        	}
        });
        
        ControlFactory.insertSpace(comp, 1, 10);
        Composite	extraActions = ControlFactory.createComposite(comp, 2, false, GridData.FILL_HORIZONTAL);
        selectionArea = ControlFactory.createGroup(extraActions, "Collect data for:", 2, false, GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
        // Checked means every source is covered: Select is then disabled and performApply stores a
        // null selection list.
        fchkEnableSelection = ControlFactory.createCheckBoxEx(selectionArea, "All sources in this application compiled with coverage option",0, GridData.FILL_HORIZONTAL);
        fchkEnableSelection.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				btnSelect.setEnabled( !fchkEnableSelection.getSelection());
				userInputChanged();
				super.widgetSelected(e);
			}
		});
        btnSelect = ControlFactory.createPushButton(selectionArea, "Select...", SWT.TOP);
        btnSelect.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
				// The dialog works on the workspace project named after the target connection, so
				// nothing happens until initializeFrom has found a target.
				if (fTarget == null)
					return;
				SelectObjectsForCoverageTestDlg dlg = new SelectObjectsForCoverageTestDlg(CoverageUIPlugin.getWorkspace().
						getRoot().getProject(fTarget.getName()), fSelectedObjects, getSelectedCompiler(),fProgramName, fProjectName, getShell());
				
				// Only OK triggers a dialog update; the map passed in is the one performApply
				// later saves.
				if (dlg.open() == Window.OK)
					userInputChanged();
            }
        });
        btnAdvanced = ControlFactory.createPushButton(selectionArea, "Advanced...", GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
        // computeTrim for a 100x100 client area at (100,100) gives r.y = 100 minus the group's top
        // trim, so (100 - r.y)/2 is half that trim. For example, a 20-pixel top border gives r.y =
        // 80, and the button moves down 10 pixels.
        Rectangle r = selectionArea.computeTrim(100, 100, 100, 100);
        gd = (GridData)btnAdvanced.getLayoutData();
        gd.verticalIndent += (100 - r.y)/2;
        btnAdvanced.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// The dialog is seeded with the current values, which are copied back only when it
            	// closes with OK.
            	AdvancedCoverageOptions dlg = new AdvancedCoverageOptions(fSelectedSignal, fsuspendThreads, getShell());
				if (dlg.open() == Window.OK)
				{
					fsuspendThreads = dlg.isSuspendThreads();
					fSelectedSignal = dlg.getSelectedSignal();
					userInputChanged();
				}
			}
		});

        setControl(comp);
    }

	@SuppressWarnings("unchecked")
	@Override
    public void initializeFrom(ILaunchConfiguration configuration) 
	{
		// Null when no compiler was found and the controls were never built.
		if (fcmbGCCDataFormat == null)
			return;
		try
		{
			isInitializing = true;
			
			// setCompilerSelection falls back to the last listed format when the stored tag is not
			// offered on this host.
			String gccDataFormat = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", "4.7");
			setCompilerSelection(gccDataFormat);

			int value = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5);
			// -1 is what performApply stores for a non-numeric interval; the field is then left as
			// it is.
			if (value != -1)
				coverageScanRateText.setText(Integer.toString(value));
			List targetDirectoryCollection = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", (List)new ArrayList<String>());
			// An empty history is seeded with the target temp directory for fTarget. This uses
			// fTarget as it stood before this call, because the active target is looked up further
			// down.
			if (targetDirectoryCollection.size() == 0) // if session is new
				// initialize by default
				// target directory
				targetDirectoryCollection = Collections.singletonList(QDEDebugConfigUtils.getTargetTmpDir(fTarget)); 
			
			fcmbCollectionDirOnTarget.removeAll();
			for (Iterator i = targetDirectoryCollection.iterator(); i.hasNext();) 
			{
				String targetDir = (String)i.next();
				// Null list entries are skipped rather than added to the combo.
				if (targetDir != null)
					fcmbCollectionDirOnTarget.add(targetDir);
			}
			// The first stored entry is the most recent, so it becomes the current one. Setting
			// targetDirSelection to 0 marks it as selected rather than typed.
			fcmbCollectionDirOnTarget.select(0);
			targetDirSelection = 0; // This is internal field for checking
			// validity of combo box entry 
			boolean cleanOldData = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", true);
			fbtnCleanOldData.setSelection(cleanOldData);


			String comment = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "");
			coverageCommentText.setText(comment);
			fProjectName = AbstractCLaunchDelegate.getProjectName(configuration);
			fProgramName = AbstractCLaunchDelegate.getProgramName(configuration);
			
			//get active target connection
			ILaunchConfigurationDescriptor launchDescriptor = LaunchToolBarManager.getInstance().getDescriptorFromLaunchConfiguration(configuration);
			// fTarget changes only when a connection is found; otherwise the earlier value stays.
			if (launchDescriptor != null) {
				ITargetConnection connection = launchDescriptor.getActiveLaunchTarget();
				if (connection != null)
					fTarget = connection;
			}
			fBrowseButton.setEnabled(fTarget != null);
			// setCompilerSelection above already called configure34area, which set Advanced by
			// format. With a target present, this line turns it on regardless of format.
			if (fTarget != null) 
				btnAdvanced.setEnabled(true);

			// With no project in the configuration, the "Collect data for" group is hidden and
			// fSelectedObjects is left untouched.
			if (fProjectName == null)
				selectionArea.setVisible(false);
			else
			{
				selectionArea.setVisible(true);
				fProjectName = fProjectName.trim();
				if (fProjectName.length() > 0)
				{
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName);
					if ( (project != null) && (project.exists()) )
					{
						// A null stored list means all sources. For example, null gives a checked
						// box, a disabled Select button and the map {project: null}, so the dialog
						// starts from the whole project.
						fSelectedObjects = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
						fchkEnableSelection.setSelection(fSelectedObjects == null);
						btnSelect.setEnabled(fSelectedObjects != null);
						if (fSelectedObjects == null)
							fSelectedObjects = new HashMap<String, String>();   // entire project files selected as default
  						// An empty map, whether stored or just created, is given the project name
  						// with a null value as its single entry.
  						if (fSelectedObjects.size() == 0)
  							fSelectedObjects.put(fProjectName, null);
					}
				}
			}
			
			//add detailed options
			fsuspendThreads = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", true);
			fSelectedSignal = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", -1);
			
		} 
		catch (CoreException e) 
		{
			// A failing read stops loading at that attribute; the finally block still clears
			// isInitializing.
			e.printStackTrace();
		}
		finally
		{
			isInitializing = false;
		}
	}

	/**
	 * Responsible for "behavior" due to user operations over "Target directory" combo
	 */
	private void targetDirChanged()
	{
		// Events raised during loading or during this method's own edits are ignored.
		if ( isInitializing || isTargetDirUpdating )
			return;
		
		boolean oldUpdating = isTargetDirUpdating;
		try {
			isTargetDirUpdating = true;
			String newValue = fcmbCollectionDirOnTarget.getText();
			int index = fcmbCollectionDirOnTarget.indexOf(newValue);
			// An empty combo just takes the typed text as its only entry.
			if (fcmbCollectionDirOnTarget.getItemCount() == 0)
			{
				fcmbCollectionDirOnTarget.add(newValue);
			}
			else
			{
				// For text that is not yet in the list, -1 means the top entry was itself typed,
				// so it is overwritten as typing goes on. Otherwise the text is pushed as a new
				// top entry through addTargetDir.
				if (index < 0) // this is new entry
				{
					if (targetDirSelection < 0) // Data manipulated but not selected already so we may overwrite the selected field
					{
						fcmbCollectionDirOnTarget.setItem(0, newValue);
					}
					else
					{
						addTargetDir(newValue);
					}
				} 
				else if (index > 0) // entry already in the list so move it to the top
				{  
					// Choosing a lower entry moves it to the top. If the top entry had been typed,
					// it is dropped first and the index shifts down by one. For example, [typed,
					// /a, /b] with /b chosen: index 2 becomes 1, /b is removed and reinserted at
					// 0, giving [/b, /a]. An index of 0 changes nothing.
					if (targetDirSelection < 0) // previous entry (top one) was manipulated so remove it from history list
					{
						fcmbCollectionDirOnTarget.remove(0);
						index--;
					}
					fcmbCollectionDirOnTarget.remove(index);
					fcmbCollectionDirOnTarget.add(newValue,0);
					fcmbCollectionDirOnTarget.select(0);
				} 
			}
			// Recorded so the next event can tell typed text (-1) from a chosen entry.
			targetDirSelection = fcmbCollectionDirOnTarget.getSelectionIndex();
		}
		finally
		{
			// Restores the prior value rather than false, so a nested call cannot clear an outer
			// caller's guard.
			isTargetDirUpdating = oldUpdating;
		}
	}
    
 	/**
	 * add new target dir with cycled buffer behavior 
	 * @param newDir
	 */
	private void addTargetDir(String newDir)
	{
		// Sets the guard itself because it is also called from selectDirOnTarget, outside
		// targetDirChanged.
		boolean oldUpdating = isTargetDirUpdating;
		try {
			isTargetDirUpdating = true;
			int index = fcmbCollectionDirOnTarget.indexOf(newDir);
			// An entry already lower in the list is moved to the top; one already at index 0
			// stays; a new one is inserted at the top.
			if (index > 0)
				fcmbCollectionDirOnTarget.remove(index);
			if (index != 0)
				fcmbCollectionDirOnTarget.add(newDir,0);
			if (fcmbCollectionDirOnTarget.getItemCount() < MAX_PREVIOUSLY_USED_DIR_NUMBER)
				return;
			// we reached size limit so remove outdated entries
			for (int i = fcmbCollectionDirOnTarget.getItemCount()-1; i >= MAX_PREVIOUSLY_USED_DIR_NUMBER; i--)
				fcmbCollectionDirOnTarget.remove(i);
		}
		finally
		{
			isTargetDirUpdating = oldUpdating;
		}
	}
	
	protected void userInputChanged() {
		if (!isInitializing) {
			// Suppressed during initializeFrom so that loading does not mark the configuration as
			// changed.
			updateLaunchConfigurationDialog();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		if (fcmbGCCDataFormat == null)
			return;
		String text = coverageScanRateText.getText();
		int value = -1;
		try {
			// Empty or non-numeric text leaves value at -1, which initializeFrom then skips when
			// reloading.
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
		}

		// Stored in combo order, most recent first, which is the order initializeFrom relies on
		// when it selects index 0.
		List targetDirectoryCollection = Arrays.asList(fcmbCollectionDirOnTarget.getItems());
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", targetDirectoryCollection);
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", value);
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", coverageCommentText.getText());
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", getSelectedCompiler());
		configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", fbtnCleanOldData.getSelection());
		
		// A null list is the "all sources" marker that initializeFrom reads back as a checked box.
		if (fchkEnableSelection.getSelection())
			configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
		else
			configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", fSelectedObjects);

        // These two come from the Advanced dialog or from what initializeFrom loaded.
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", fsuspendThreads);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", fSelectedSignal);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
    	String projectName = null;

    	try {
    		// Collects the names of the project's referenced projects that are accessible. A
    		// CoreException here is swallowed, and the remaining defaults are still written.
    		projectName = AbstractCLaunchDelegate.getProjectName(configuration);
    		if (projectName != null)	{
	    		projectName = projectName.trim();
	    		if (projectName.length() > 0) 	{
	    			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	    			if ( (project != null) && (project.exists()) )
	    			{
	    				IProject[] refd = project.getReferencedProjects();
	    				ArrayList<String> defaultProjects = new ArrayList<String>();
	    				for (int i = 0; i < refd.length; i++) {
	    					if (refd[i].isAccessible()) {
	    						defaultProjects.add(refd[i].getName());
	    					}
	    				}
	    				configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.PROJECTS", defaultProjects);
	    			}
	    		}
	    	}
    	} catch (CoreException e) {
    	}
    	
    	List<String> targetDirs = new ArrayList<String>();
    	// Default history is a single entry, the temp directory for fTarget as it stands now.
    	targetDirs.add(QDEDebugConfigUtils.getTargetTmpDir(fTarget));
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", targetDirs);
        
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "");
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", "4.7");
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", true);
        // SUSPEND_THREADS and SELECTED_SIGNAL are not written, so initializeFrom falls back to
        // true and -1 for them.
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
		    	
        // Reloads the widgets from the defaults just written.
        initializeFrom(configuration);
    }

 
	private void setCompilerSelection(String dataFormat) 
	{
			// Defaults to the last listed format. For example, with tags ["3.3", "4.7"] and a
			// stored "3.4", no match is found and index 1 is selected.
			int selection = fCoverageDataFormats.length - 1; 
			for (int i = 0; i < fCoverageDataFormats.length; i++)
			{
				if (fCoverageDataFormats[i].equals(dataFormat))
				{
					selection = i;
					break;
				}
					
			}
			fcmbGCCDataFormat.select(selection);
			// Shows or hides the temporary directory controls to match the chosen format.
			configure34area();
	}
 
	
	private void provideProtocolSelection()
	{
		List coverageDataFormats = new ArrayList<String>(); // List holding configuration file version tags for compatibility purposes  
		List coverageDataFormatNames = new ArrayList<String>(); // List holding human readable protocol identifiers (compiler descriptions)  
		try
		{
			ICompilerInfoProvider compProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
			String[] IDs = compProvider.getIDs();
	        for (int i = 0; i < IDs.length; i++) 
	        {
	        	// IDs are split into a compiler kind and a version; only kinds equal to "gcc",
	        	// ignoring case, are used. Major and minor come from the first two dot-separated
	        	// parts of the version.
	        	String[] ss = IDs[i].split("/");
	        	int major, minor;
	        	if (ss[0].compareToIgnoreCase("gcc") == 0)
	        	{
	        		String[] vnumbers = ss[1].split("\\.");
	        		major = Integer.parseInt(vnumbers[0]);
	        		minor = Integer.parseInt(vnumbers[1]);
	        		// Versions map to tags as follows: below 3.3 gives "2.95", 3.3 gives "3.3",
	        		// 4.2 gives "3.4", 4.3 to 4.6 give "4.3", and all others give "4.7". For
	        		// example, gcc/4.2.4 gives "3.4", shown as "gcc 4.2".
	        		if (major < 3 || (major == 3 && minor < 3) )
	        		{
	        			// Each tag is added once, and both lists grow together, which keeps tag
	        			// and name indexes aligned in discovery order.
	        			if (!coverageDataFormats.contains("2.95"))
	        			{
    			        	coverageDataFormats.add("2.95");
    			        	coverageDataFormatNames.add("gcc 2.95");
	        			}
	        		}
	        		else if (major == 3 && minor == 3)
	        		{
	        			if (!coverageDataFormats.contains("3.3"))
	        			{
    			        	coverageDataFormats.add("3.3");
    			        	coverageDataFormatNames.add("gcc 3.3");
	        			}
	        		}
	        		else if (major == 4 && minor == 2)
	        		{
	        			if (!coverageDataFormats.contains("3.4"))
	        			{
    			        	coverageDataFormats.add("3.4");
    			        	coverageDataFormatNames.add("gcc 4.2");
	        			}
	        		}
	        		else if (major == 4 && minor >= 3 && minor < 7)
	        		{
	        			if (!coverageDataFormats.contains("4.3"))
	        			{
    			        	coverageDataFormats.add("4.3");
    			        	coverageDataFormatNames.add("gcc 4.3");
	        			}
	        		}
	        		else
	        		{
	        			if (!coverageDataFormats.contains("4.7"))
	        			{
    			        	coverageDataFormats.add("4.7");
    			        	coverageDataFormatNames.add("gcc 4.7 and later");
	        			}
	        		}
	        	}
	        }
		} 
		catch (CompInfoException e) 
		{
			QdeUiPlugin.log(e);
			ErrorDialog.openError(getShell(), "Configuration problem", "Cannot perform compilers discovery.\n" +
					"Default protocol (GCC 3.4 or above) will apply.", new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), e.getMessage()));
		} 
		finally
		{
			// Runs even after a discovery failure, so the arrays are never null. They hold
			// whatever was gathered before the failure, possibly nothing.
			fCoverageDataFormats = (String[])coverageDataFormats.toArray(new String[coverageDataFormats.size()]);
			fCoverageDataFormatNames = (String[])coverageDataFormatNames.toArray(new String[coverageDataFormatNames.size()]);
		}
	}

	private void selectDirOnTarget()
	{
		// fTarget is read without a null check. The Browse button is enabled only when
		// initializeFrom found a target.
		FsysSelResourceDlg dlg = new FsysSelResourceDlg(getShell(), "Select directory on target to collect temporary data ", Messages
				.getString("QDEUploadParmsTab.upload_dir_title"), false, CoverageUIPlugin.getWorkspace().getRoot().getProject(fTarget.getName()),null);
		if (Window.CANCEL == dlg.open())
			return;
		
		// Puts the chosen directory at the top of the history. Setting targetDirSelection to 0
		// marks it as chosen, so later typing adds a new entry instead of overwriting it.
		addTargetDir(dlg.getResult());
		fcmbCollectionDirOnTarget.select(0);
		targetDirSelection = 0;
	}

	private void configure34area()
	{
		// Null before createControl has built it, and when no compiler was found.
		if (format34Stuff != null)
		{
			// Visible for the "3.4", "4.3" and "4.7" tags, so it is hidden for "2.95" and "3.3".
			boolean visible = "3.4".equals(getSelectedCompiler()) || "4.3".equals(getSelectedCompiler()) || "4.7".equals(getSelectedCompiler());
			format34Stuff.setVisible(visible);
			GridData gd = (GridData)format34Stuff.getLayoutData();
			if (visible)
			{
				gd.widthHint = SWT.DEFAULT;
				gd.heightHint = SWT.DEFAULT;
			}
			else
			{
				// Zero size hints stop the hidden composite from keeping its space. The layout
				// call below then lets the rest of the tab close the gap.
				gd.widthHint = 0;
				gd.heightHint = 0;
			}

	        ((Composite) getControl()).layout(new Control[] { format34Stuff });
	        // Advanced follows the same visibility. initializeFrom may turn it on again when a
	        // target exists.
	        btnAdvanced.setEnabled(visible);
		}
	}

	private String getSelectedCompiler()
	{
		int index = fcmbGCCDataFormat.getSelectionIndex();
		String selectedFormat = null;
		// Returns null when nothing is selected; otherwise the tag at the same index as the chosen
		// display name.
		if (index >= 0)
			selectedFormat = fCoverageDataFormats[index];
		return selectedFormat;
	}

    @Override
	public String getName()  
	{
		return "Coverage";
	}
    
	@Override
	public Image getImage() 
	{
		// The image is fetched from the coverage UI plugin under a fixed key, with this descriptor
		// supplied alongside.
		ImageDescriptor desc = CoverageUIPlugin.getImageDescriptor("icons/ctool16/coverage-tab.gif");
		return CoverageUIPlugin.getDefault().getImage("CoverageLaunchTabIcon", desc);
	}
}
