/*
 * Builds a launch-configuration tab for code coverage and moves its settings between the widgets
 * and the configuration's string-keyed attributes. createControl first asks the compiler provider
 * for installed gcc versions and turns them into coverage data formats; if none are found it shows
 * only an error and leaves the widget fields null, so initializeFrom and performApply return at
 * once. initializeFrom fills the widgets while isInitializing is set, so the listeners do not push
 * dialog updates. performApply writes them back. The target-directory combo keeps a
 * most-recent-first history, maintained by targetDirChanged and addTargetDir under the
 * isTargetDirUpdating guard.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.ide.utils.target.TargetOS;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Launch tab whose widgets are created once in createControl and then filled and read many times
 * through initializeFrom, performApply and setDefaults.
 */
public class CoverageLaunchTab extends QDEAbstractToolLaunchTab {

    private Text coverageScanRateText;
    private Text coverageCommentText;
    
    private Combo fcmbGCCDataFormat;
    private Combo fcmbCollectionDirOnTarget;
    private Button fBrowseButton;
    private Composite format34Stuff;
    
    private Button fbtnCleanOldData;
    
    private Group selectionArea;
    private Button fchkEnableSelection;
    private Button btnSelect;
    private Button btnAdvanced;

    /**
     * Display names shown in the format combo, index-aligned with fCoverageDataFormats; both are
     * filled together in provideProtocolSelection.
     */
    private String[] fCoverageDataFormatNames;
    /**
     * Format keys that are stored in the configuration; a combo selection index picks the key at
     * the same position.
     */
    private String[] fCoverageDataFormats;
 
    /**
     * Target project resolved from the target-name attribute; when null the Browse button is
     * disabled because there is nothing to browse.
     */
    private IProject fTarget;
    
    /**
     * Map handed to the object-selection dialog; when the "all sources" box is checked, null is
     * written to the configuration instead of this map.
     */
    private Map fSelectedObjects;
    private String fProgramName;
    private String fProjectName;
    
    // Data for advanced settings
    private int fSelectedSignal;
    /**
     * Advanced-dialog values; they are replaced only when that dialog closes with OK and are
     * written unchanged by performApply.
     */
    private boolean fsuspendThreads;
      
    /**
     * While true, userInputChanged and targetDirChanged do nothing, so filling widgets from a
     * configuration does not mark the tab dirty or reorder the directory history.
     */
    private boolean isInitializing;
    
    /**
     * Set to 0 whenever code selects the first item, and recomputed from the combo after each edit
     * in targetDirChanged.
     */
    private int targetDirSelection = -1; // items: 0..size-1; -1: not selected, but is combo text
    private boolean isTargetDirUpdating; // notify combo selection/change itself
    
    /**
     * Worked example: with 7 items, addTargetDir removes indices 6 and 5, leaving the 5 newest.
     */
    private static final int MAX_WORK_DIRS = 5; // at what number we start to drop oldest values
    
    /**
     * Builds all widgets; the format arrays must exist first because the format combo is built
     * from them.
     */
    public void createControl(Composite parent) {
        Composite comp = ControlFactory.createComposite(parent, 1);

        Composite subComp = ControlFactory.createCompositeEx(comp, 2, true, GridData.FILL_HORIZONTAL);

        provideProtocolSelection();
        // Without formats the tab holds only an empty composite and every other widget field stays
        // null; the null checks on fcmbGCCDataFormat elsewhere rely on this.
        if (fCoverageDataFormats.length == 0) {
            setErrorMessage("No compilers found on this computer. Seems to be configuration error");
            setControl(comp);
            return;
        }

        // subComp has two equal columns, so the two labels form the first row and the combo and
        // text field placed later form the second.
        ControlFactory.createLabel(subComp, "Code Coverage data format: ");

        ControlFactory.createLabel(subComp, "Code Coverage data scan interval (sec): ");
        
        createVerticalSpacer(comp, 1);
        
        this.fcmbGCCDataFormat = ControlFactory.createSelectCombo(subComp, fCoverageDataFormatNames, "");
        
        // With a single format there is no choice to make, so the combo is disabled and no
        // listener is attached.
        if (1 == fCoverageDataFormats.length)
            this.fcmbGCCDataFormat.setEnabled(false);
        else
            this.fcmbGCCDataFormat.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    userInputChanged();
                    // A new format can show or hide the target-directory block and change whether
                    // Advanced is enabled.
                    configure34area();
                }
            });

        this.coverageScanRateText = ControlFactory.createTextField(subComp);
        this.coverageScanRateText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                userInputChanged();
            }
        });

        // Holds the target-directory controls, which configure34area shows only for some formats
        // and collapses for the rest.
        this.format34Stuff = ControlFactory.createCompositeEx(comp, 2, false, GridData.FILL_HORIZONTAL);
        ((GridData) this.format34Stuff.getLayoutData()).verticalAlignment = GridData.BEGINNING;
        ControlFactory.createLabel(this.format34Stuff, "Directory (on target) for temporary coverage data:");
        ((GridData) ControlFactory.insertSpace(format34Stuff, 1, 10).getLayoutData()).grabExcessHorizontalSpace = false;
        // DROP_DOWN makes the combo editable, so each keystroke fires the modify listener below.
        fcmbCollectionDirOnTarget = ControlFactory.createSelectCombo(format34Stuff, "", "", SWT.DROP_DOWN);
        fcmbCollectionDirOnTarget.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Reorders the history before the dialog is told of the change, so the dialog sees
                // the final item order.
                CoverageLaunchTab.this.targetDirChanged();
                userInputChanged();
            }
        });
        this.fBrowseButton = ControlFactory.createPushButton(this.format34Stuff, "Browse...");
        ((GridData) this.fBrowseButton.getLayoutData()).grabExcessHorizontalSpace = false;
        this.fBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                CoverageLaunchTab.this.selectDirOnTarget();
            }
        });
        fbtnCleanOldData = ControlFactory.createCheckBox(this.format34Stuff, "Clean old data on the target (if exists)");

        ControlFactory.createLabel(comp,"Comments for this coverage session:");
        coverageCommentText = ControlFactory.createTextField(comp, SWT.BORDER|SWT.MULTI);
        coverageCommentText.setLayoutData(new GridData(GridData.FILL_BOTH));
        coverageCommentText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                userInputChanged();
            }
        });
        
        ControlFactory.insertSpace(comp, 1, 10);
        
        Composite extraActions = ControlFactory.createComposite(comp, 2, false, GridData.FILL_HORIZONTAL);
        selectionArea = ControlFactory.createGroup(extraActions, 
                "Collect data for:", 2, false, GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
        
        // When checked, data is collected for all sources and the Select button is disabled;
        // unchecking enables it.
        fchkEnableSelection = ControlFactory.createCheckBoxEx(selectionArea,
                "All sources in this application compiled with coverage option", SWT.NULL, GridData.FILL_HORIZONTAL);
        fchkEnableSelection.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                btnSelect.setEnabled(!fchkEnableSelection.getSelection());
                CoverageLaunchTab.this.userInputChanged();
                super.widgetSelected(e);
            }
        });
        btnSelect = ControlFactory.createPushButton(selectionArea, "Select...",
                GridData.HORIZONTAL_ALIGN_END);
        btnSelect.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The dialog is given the current map, target, selected format key, program and
                // project names; only OK marks the tab changed, and nothing is read back from the
                // dialog here.
                SelectObjectsForCoverageTestDlg dlg =
                    new SelectObjectsForCoverageTestDlg(
                            fTarget, fSelectedObjects,
                            getSelectedCompiler(),
                            fProgramName,
                            fProjectName,
                            getShell());
                if (dlg.open() == Dialog.OK) {
                    CoverageLaunchTab.this.userInputChanged();
                }
            }
        });
        
        btnAdvanced = ControlFactory.createPushButton(selectionArea, "Advanced...",
                GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
        // computeTrim on a 100-pixel client area returns y = 100 minus the group's top trim; if
        // the trim is 20, r.y is 80 and the button gains 10 pixels of indent, half the title
        // height.
        Rectangle r = selectionArea.computeTrim(100, 100, 100, 100);
        ((GridData)this.btnAdvanced.getLayoutData()).verticalIndent += (100 - r.y) / 2;
        btnAdvanced.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // Opens with the current signal and suspend flag; the fields change only on OK, so
                // Cancel leaves them untouched.
                AdvancedCoverageOptions dlg = new AdvancedCoverageOptions(fSelectedSignal, fsuspendThreads,
                        CoverageLaunchTab.this.getShell());
                if (Dialog.OK == dlg.open()) {
                    fsuspendThreads = dlg.isSuspendThreads();
                    fSelectedSignal = dlg.getSelectedSignal();
                    CoverageLaunchTab.this.userInputChanged();
                }
            }
        });
        
        setControl(comp);
    }
    
    /**
     * Does nothing when createControl found no formats and created no widgets.
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        if (this.fcmbGCCDataFormat == null)
            return;
        try {
            // Reset in the finally block, so the flag is cleared even if reading an attribute
            // throws.
            isInitializing = true;
            // Defaults to "4.7"; setCompilerSelection falls back to the last discovered format
            // when the stored key is not offered.
            String  gccDataFormat = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", "4.7");
            setCompilerSelection(gccDataFormat);

            int value = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5);
            // A stored -1 means performApply could not parse the text; the field keeps its current
            // text rather than showing -1.
            if (value != -1) {
                coverageScanRateText.setText(Integer.toString(value));
            }

            List<String> targetDirectoryCollection = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", new ArrayList<String>());
            // An empty stored list falls back to a single entry, the configuration's temporary
            // directory on the target.
            if (targetDirectoryCollection.size() == 0) {
                targetDirectoryCollection = Collections.singletonList(QDEDebugConfigUtils.getTargetTmpDir(configuration));
            }
            
            fcmbCollectionDirOnTarget.removeAll();
            // Null entries are skipped; the remaining order is kept, newest first.
            for (Iterator i = targetDirectoryCollection.iterator(); i.hasNext();) {
                String targetDir = (String) i.next();
                if (targetDir != null)
                    fcmbCollectionDirOnTarget.add(targetDir);
            }
            // Selecting item 0 and setting targetDirSelection to 0 marks the first entry as a real
            // history item, so typed text is later added rather than overwriting it.
            fcmbCollectionDirOnTarget.select(0);
            targetDirSelection = 0;
            
            boolean cleanOldData = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", true);
            fbtnCleanOldData.setSelection(cleanOldData);
            
            String comment = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "");
            coverageCommentText.setText(comment);
            
            fProjectName = AbstractCLaunchDelegate.getProjectName(configuration);
            fProgramName = AbstractCLaunchDelegate.getProgramName(configuration);
            
            String targetID = configuration.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
            if (targetID.length() > 0) {
                fTarget = CoverageUIPlugin.getWorkspace().getRoot().getProject(targetID);
            } else {
                fTarget = null;
            }
            // do not allow out dir selection if no target is set
            fBrowseButton.setEnabled(fTarget != null);
            if (fTarget != null) {
                // Runs after setCompilerSelection, so for a Linux target it overrides the Advanced
                // state that configure34area just set.
                btnAdvanced.setEnabled(TargetOS.LINUX != TargetOS.forKey(QConnCorePlugin.getDefault().getTargetOS(fTarget)));
            }
            
            // A configuration without an existing project keeps nothing of the previous one's selection.
            fSelectedObjects = null;
            // Default state: all sources selected and Select disabled; it stays this way when no
            // existing project is named.
            fchkEnableSelection.setSelection(true);
            btnSelect.setEnabled(false);
            if (fProjectName == null) {
                // Without a project name there is nothing to select from, so the whole group is
                // hidden.
                selectionArea.setVisible(false);
            } else {
                selectionArea.setVisible(true);
                fProjectName = fProjectName.trim();
                if (fProjectName.length() > 0) {
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fProjectName);
                    if (project != null && project.exists()) {
                        // A null stored map means "all sources": the box is checked and Select is
                        // disabled; a stored map unchecks the box.
                        fSelectedObjects = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
                        fchkEnableSelection.setSelection(fSelectedObjects == null);
                        btnSelect.setEnabled(fSelectedObjects != null);
                        if (fSelectedObjects == null) fSelectedObjects = new HashMap();
                        // An empty map is seeded with the project name mapped to null, so the
                        // dialog starts with at least the project itself.
                        if (fSelectedObjects.size() == 0) {
                            fSelectedObjects.put(fProjectName, null);
                        }
                    }
                }
            }
            
            // advanced settings
            fsuspendThreads = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", true);
            // -1 is the default signal value when none was stored.
            fSelectedSignal = configuration.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", -1);
        } catch (CoreException e) {
            // Fields set before the exception keep their new values; the rest keep whatever they
            // held before.
            e.printStackTrace();
        } finally {
            isInitializing = false;
        }
    }
    
    /**
     * Keeps the history most-recent-first while the user types or picks. Item 0 is treated as
     * provisional text while targetDirSelection is negative.
     */
    private void targetDirChanged() {
        // The guard stops re-entry, since the add, setItem and remove calls below can fire this
        // combo's modify listener again.
        if (isInitializing || isTargetDirUpdating)
            return;
        
        // Saving and restoring the old flag, rather than clearing it, keeps the guard correct if
        // this is reached while already set.
        boolean oldUpdating = isTargetDirUpdating;
        try {
            isTargetDirUpdating = true;
            String newValue = fcmbCollectionDirOnTarget.getText();
            int index = fcmbCollectionDirOnTarget.indexOf(newValue);
            if (fcmbCollectionDirOnTarget.getItemCount() == 0)
                fcmbCollectionDirOnTarget.add(newValue);
            else
                if (index < 0) {
                    
                    // Text not in the list: if item 0 already holds text being typed, it is
                    // overwritten in place; otherwise the text is pushed to the front as a new
                    // entry.
                    if (targetDirSelection < 0)
                        fcmbCollectionDirOnTarget.setItem(0, newValue);
                    else
                        addTargetDir(newValue);
                    
                } else if (index > 0) {
                    // An existing entry other than the first was chosen: the provisional item 0 is
                    // dropped first, and index shifts down by one to keep pointing at the same
                    // entry.
                    if (targetDirSelection < 0) {
                        fcmbCollectionDirOnTarget.remove(0);
                        index--;
                    }
                    // The chosen entry is moved to the front and selected; when index is 0,
                    // nothing moves.
                    fcmbCollectionDirOnTarget.remove(index);
                    fcmbCollectionDirOnTarget.add(newValue, 0);
                    fcmbCollectionDirOnTarget.select(0);
                }
            // The combo's own selection index decides the next call; a -1 here makes the next new
            // text overwrite item 0 instead of adding another entry.
            targetDirSelection = fcmbCollectionDirOnTarget.getSelectionIndex();
        } finally {
            isTargetDirUpdating = oldUpdating;
        }
    }
    
    /**
     * Moves newDir to the front without duplicating it, then trims the history. Example: [/a, /b]
     * plus /b gives [/b, /a]; plus /c gives [/c, /a, /b].
     */
    private void addTargetDir(String newDir) {
        boolean oldUpdating = isTargetDirUpdating;
        try {
            isTargetDirUpdating = true;
            
            int index = fcmbCollectionDirOnTarget.indexOf(newDir);
            if (index > 0)
                fcmbCollectionDirOnTarget.remove(index);
            // Index 0 means it is already first; -1 and positive indices both end with it inserted
            // at the front.
            if (index != 0)
                fcmbCollectionDirOnTarget.add(newDir, 0);
            // The loop only removes anything once more than MAX_WORK_DIRS items exist; at exactly
            // that many it runs zero times.
            if (fcmbCollectionDirOnTarget.getItemCount() >= MAX_WORK_DIRS)
                for (int i = fcmbCollectionDirOnTarget.getItemCount() - 1; i >= MAX_WORK_DIRS; i--)
                    fcmbCollectionDirOnTarget.remove(i);
        } finally {
            isTargetDirUpdating = oldUpdating;
        }
    }
    
    /**
     * Tells the launch dialog to refresh unless the change came from initializeFrom.
     */
    protected void userInputChanged() {
        if (!isInitializing) {
            updateLaunchConfigurationDialog();
        }
    }

    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Same guard as initializeFrom; with no widgets, the configuration is left unchanged.
        if (this.fcmbGCCDataFormat == null)
            return;
        String text = coverageScanRateText.getText();
        // Empty or non-numeric text is stored as -1, which initializeFrom then skips.
        int value = -1;
        try {
            value = Integer.parseInt(text); 
        } catch (NumberFormatException e) {
//          IGNORE
        }
        
        // The whole history is stored in combo order, so the most recent entry comes first and is
        // selected on the next initializeFrom.
        List targetDirectoryCollection = Arrays.asList(fcmbCollectionDirOnTarget.getItems());
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", targetDirectoryCollection);
        
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", value);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", coverageCommentText.getText());
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", this.getSelectedCompiler());
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", fbtnCleanOldData.getSelection());
        // A checked box stores null, which initializeFrom reads back as "all sources"; otherwise
        // the current map is stored.
        if (fchkEnableSelection.getSelection()) {
            configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
        } else {
            configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", fSelectedObjects);
        }
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", fsuspendThreads);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", fSelectedSignal);
    }

    /**
     * Writes default attributes, then refreshes the widgets from them through initializeFrom.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        String projectName = null;
        try {
            projectName = AbstractCLaunchDelegate.getProjectName(configuration);
            if (projectName != null) {
                projectName = projectName.trim();
                if (projectName.length() > 0) {
                    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                    if (project != null && project.exists()) {
                        // Only referenced projects that are accessible are listed as default
                        // projects; if the named project is missing, no PROJECTS attribute is
                        // written.
                        IProject[] refd = project.getReferencedProjects();
                        ArrayList defaultProjects = new ArrayList();
                        for (int i = 0; i < refd.length; i++) {
                            if (refd[i].isAccessible()) {
                                defaultProjects.add(refd[i].getName());
                            }
                        }
                        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.PROJECTS", defaultProjects);
                    }
                }
            }
        }
        catch (CoreException e) {
//          IGNORE
        }        
        
        // These defaults are written even if reading the project name failed, because that
        // exception is swallowed above.
        List<String> targetDirs = new ArrayList<String>();
        targetDirs.add(QDEDebugConfigUtils.getTargetTmpDir(configuration));
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", targetDirs);
        
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 
                5);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "");
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", 
                "4.7");
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", 
                true);
        configuration.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map)null);
        
        // Returns without touching widgets when createControl found no formats.
        initializeFrom(configuration);
    }

    /**
     * Selects the combo entry whose key equals dataFormat. Example: formats [3.3, 4.7] and stored
     * "4.3" give no match, so index 1 ("4.7") is selected.
     */
    private void setCompilerSelection(String dataFormat) {
        int selection = fCoverageDataFormats.length - 1;
        for (int i = 0; i < fCoverageDataFormats.length; i++)
            if (fCoverageDataFormats[i].equals(dataFormat)) {
                selection = i;
                break;
            }
        this.fcmbGCCDataFormat.select(selection);
        // Called after the selection, because the block's visibility depends on the selected key.
        configure34area();
    }

    /**
     * Builds the format lists from compiler IDs split on "/": the part before it is compared
     * case-insensitively to gcc, and the part after is read as major.minor.
     */
    private void provideProtocolSelection() {
        List coverageDataFormats = new ArrayList();
        List coverageDataFormatNames = new ArrayList();
        try {
            ICompilerInfoProvider compProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
            String[] IDs = compProvider.getIDs();
                for (int i = 0; i < IDs.length; i++) {
                    String[] ss = IDs[i].split("/");
                    // Example: an ID of gcc/4.4.2 gives major 4 and minor 4, which falls in the
                    // 4.3 branch.
                    if (ss[0].compareToIgnoreCase("gcc") == 0) {
                        String[] vnumbers = ss[1].split("\\.");
                        int major = Integer.parseInt(vnumbers[0]);
                        int minor = Integer.parseInt(vnumbers[1]);
                        // Versions below 3.3 map to 2.95, 3.3 to 3.3, 4.2 to key "3.4", 4.3 to 4.6
                        // to key "4.3", and every other version, including 3.4, 4.0 and 4.1, to
                        // key "4.7".
                        if (major < 3 || (major == 3 && minor < 3)) {
                            // Each key is added only once, and its name is added at the same
                            // moment, so the two lists stay index-aligned in discovery order.
                            if (!coverageDataFormats.contains("2.95")) {
                                coverageDataFormats.add("2.95");
                                coverageDataFormatNames.add("gcc 2.95");
                            }
                        } else if (major == 3 && minor == 3) {
                            if (!coverageDataFormats.contains("3.3")) {
                                coverageDataFormats.add("3.3");
                                coverageDataFormatNames.add("gcc 3.3");
                            }
                        } else if (major == 4 && minor == 2) {
                            if (!coverageDataFormats.contains("3.4")) {
                                coverageDataFormats.add("3.4");
                                coverageDataFormatNames.add("gcc 4.2");
                            }
                        } else if (major == 4 && minor >= 3 && minor < 7) {
                            if (!coverageDataFormats.contains("4.3")) {
                                coverageDataFormats.add("4.3");
                                coverageDataFormatNames.add("gcc 4.3");
                            }
                        } else {
                            if (!coverageDataFormats.contains("4.7")) {
                                coverageDataFormats.add("4.7");
                                coverageDataFormatNames.add("gcc 4.7 and later");
                            }
                        }
                    }
                }
        } catch (CompInfoException e) {
            QdeUiPlugin.log(e);
            ErrorDialog.openError(getShell(), "Configuration problem",
                    "Cannot perform compilers discovery.\nDefault protocol (GCC 3.4 or above) will apply.",
                    new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), e.getMessage()));
        } finally {
            // The finally block always sets both arrays; after a discovery failure they hold
            // whatever was collected before it, possibly nothing, which sends createControl to its
            // error path.
            fCoverageDataFormats = (String[]) coverageDataFormats.toArray(new String[coverageDataFormats.size()]);
            fCoverageDataFormatNames = (String[]) coverageDataFormatNames.toArray(new String[coverageDataFormatNames.size()]);
        }
    }
    
    /**
     * Lets the user pick a directory on the target; the Browse button is enabled only when fTarget
     * is set.
     */
    private void selectDirOnTarget() {
        FsysSelResourceDlg dlg = new FsysSelResourceDlg(
                getShell(), "Select directory on target to collect temporary data ",
                Messages.getString("QDEUploadParmsTab.upload_dir_title"), //$NON-NLS-1$ 
                false, fTarget);

        // Any result other than Cancel is pushed to the front and selected; setting
        // targetDirSelection to 0 marks it as a real entry that later typing will not overwrite.
        if (Dialog.CANCEL != dlg.open()) {
            addTargetDir(dlg.getResult());
            fcmbCollectionDirOnTarget.select(0);
            targetDirSelection = 0;
        }
    }
    
    /**
     * Shows the target-directory block and enables Advanced only for keys 3.4, 4.3 and 4.7, so
     * 2.95 and 3.3 hide it.
     */
    private void configure34area() {
        if (this.format34Stuff != null) {
            boolean visible = "3.4".equals(getSelectedCompiler()) || "4.3".equals(getSelectedCompiler())
                    || "4.7".equals(getSelectedCompiler());
            this.format34Stuff.setVisible(visible);
            GridData gd = (GridData) this.format34Stuff.getLayoutData();
            if (visible) {
                // -1 lets the layout use the computed size; the 0 hints below collapse the hidden
                // composite so it leaves no empty gap.
                gd.widthHint = -1;
                gd.heightHint = -1;
            } else {
                gd.widthHint = 0;
                gd.heightHint = 0;
            }
            ((Composite) getControl()).layout(new Control[] { this.format34Stuff });
            btnAdvanced.setEnabled(visible);
        }
    }

    /**
     * Returns the stored key, not the display name, for the selected entry, or null when nothing
     * is selected; performApply writes this value.
     */
    private String getSelectedCompiler() {
        int index = this.fcmbGCCDataFormat.getSelectionIndex();
        String selectedFormat = null;
        if (index >= 0)
            selectedFormat = fCoverageDataFormats[index];
        return selectedFormat;
    }
}
