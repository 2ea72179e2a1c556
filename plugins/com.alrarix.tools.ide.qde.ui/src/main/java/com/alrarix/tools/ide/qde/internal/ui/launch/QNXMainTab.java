/*
 * Adds a target-system picker, an optional process picker and a PTY checkbox to the C/C++ launch
 * main tab. Targets come from the plugin's target registry and are listed in a table viewer; a
 * shared viewer filter can hide targets whose CPU does not match the selected program binary.
 * initializeFrom copies the configuration into the widgets, performApply writes the selected
 * target name, filter flag, process ID and PTY choice back, and isValid requires a selected target
 * (and a selected process when enabled). The tab subscribes to registry events when constructed
 * and unsubscribes in dispose. createControl must run before initializeFrom, performApply or
 * isValid, since they all use fTargetList.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.ui.NewTargetAction;
import com.alrarix.tools.ide.target.ui.NewTargetTreeContentProvider;
import com.alrarix.tools.ide.target.ui.RefreshWithProgressAction;
import com.alrarix.tools.ide.target.ui.RemoveTargetAction;
import com.alrarix.tools.ide.target.ui.TargetElementLabelProvider;
import com.alrarix.tools.ide.target.ui.TargetImages;
import com.alrarix.tools.ide.target.ui.TargetPropertiesAction;

import java.util.Iterator;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;

/**
 * Registry events may arrive before createControl has built any widget, and after the tab is
 * closed, so the listener methods go through updateDialogLater, which checks both.
 */
public class QNXMainTab extends CMainTab implements ILaunchConfigurationTab,
		ITargetRegistryListener {
	/**
	 * Checked is saved as "pickaptyforme" and unchecked as "dontusethepty" in the PTY attribute.
	 */
	private Button fUsePtyBut;
	final String EMPTY_STRING = "";
	/**
	 * Set only by the boolean constructor; when false, fProcessList is never created and stays
	 * null, and every process step is skipped.
	 */
	private boolean enableProcessSelection;

	/**
	 * Holds a format string built from the binary's CPU and byte order; a null format turns
	 * filtering off.
	 */
	static class HostViewerFilter extends ViewerFilter {
		String exeformat;
		final QNXMainTab mainTab;

		HostViewerFilter(QNXMainTab tab) {
			mainTab = tab;
			exeformat = null;
		}

		/** Sets the executable file being debugged (could be null) */
		public boolean setExecutable(IBinary exefile) {
			String oldexeformat = exeformat;
			// A null executable clears the format and reports a change if one was set.
			if (exefile == null) {
				exeformat = null;
				return oldexeformat != null;
			}
			// Every CPU except "x86" gets its byte order appended, e.g. a little-endian "arm"
			// binary gives "armle", while an "x86" binary stays "x86".
			exeformat = exefile.getCPU();
			if (!exeformat.equals("x86"))
				exeformat += exefile.isLittleEndian() ? "le" : "be";
			// Returns true only when the format text differs from the old one, so callers can skip
			// a refresh, e.g. "armle" then "armle" again gives false.
			if (exeformat != oldexeformat
					&& (exeformat == null || !exeformat.equals(oldexeformat)))
				return true;
			return false;
		}

		/** Only show targets with a matching architecture (or no arch data) */
		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			// With no binary known, every element is shown.
			if (exeformat == null) {
				return true;
			}
			// The target's CPU must equal the whole format string, so "armle" matches only a
			// target reporting "armle"; elements that are not ITargetDataElement are hidden while
			// a format is set.
			if (element instanceof ITargetDataElement) {
				String cpu = SystemHelper.getCPU((ITargetDataElement) element);
				if ((cpu == null) || (cpu.equals(exeformat))) {
					return true;
				}
			}
			return false;
		}
	}

	TableViewer fTargetList;
	/**
	 * Stays null unless process selection is enabled; its input follows the selected target.
	 */
	TableViewer fProcessList;
	/**
	 * One filter instance is shared: the filter checkbox and updateTargetFromConfig add or remove
	 * it, while the program-text listener and initializeFrom change its format.
	 */
	HostViewerFilter fTargetViewerFilter = new HostViewerFilter(this);
	Button fFilterTargetBut, fRefreshTargetBut, fTargetPropertiesBut,
			fAddNewTargetBut, fRemoveTargetBut;
	/**
	 * Last project and program names seen by initializeFrom; they start null, so the first call
	 * never takes the unchanged shortcut.
	 */
	private String fProjectName;
	private String fProgramName;

	/**
	 * Uses flags 0 and leaves process selection off.
	 */
	public QNXMainTab() {
		this(0);
	}

	/**
	 * @param flags the flags of the C/C++ main tab; no process is selected on this tab
	 */
	public QNXMainTab(int flags) {
		super(flags);
		// Paired with removeRegistryListener in dispose.
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
	}

	/**
	 * Calls the no-argument super constructor and turns the process list on or off.
	 */
	public QNXMainTab(boolean enableProcessSelection) {
		super();
		this.enableProcessSelection = enableProcessSelection;
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
	}

	/**
	 * Appends a target group, and optionally a process group, to the composite the inherited tab
	 * builds, then listens to the inherited program text field.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite comp = (Composite) getControl();

		Group targetGroup = new Group(comp, SWT.NONE);
		{
			targetGroup.setLayout(new GridLayout(2, false));
			targetGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			targetGroup.setText(Messages.getString("QNXMainTab.target")); //$NON-NLS-1$

			fUsePtyBut = new Button(targetGroup, SWT.CHECK);
			fUsePtyBut.setText(Messages.getString("QNXMainTab.usePty")); //$NON-NLS-1$
			// Checked by default; initializeFrom replaces this with the saved choice.
			fUsePtyBut.setSelection(true);
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			fUsePtyBut.setLayoutData(gd);
			fUsePtyBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					updateLaunchConfigurationDialog();
				}
			});

			fFilterTargetBut = new Button(targetGroup, SWT.CHECK);
			fFilterTargetBut.setText(Messages.getString("QNXMainTab.filter")); //$NON-NLS-1$
			// Checked by default to match the filter added to the viewer below.
			fFilterTargetBut.setSelection(true);
			gd = new GridData();
			gd.horizontalSpan = 2;
			fFilterTargetBut.setLayoutData(gd);
			fFilterTargetBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					if (fFilterTargetBut.getSelection())
						fTargetList.addFilter(fTargetViewerFilter);
					else
						fTargetList.removeFilter(fTargetViewerFilter);
					updateLaunchConfigurationDialog();
				}
			});

			fTargetList = new TableViewer(targetGroup, SWT.BORDER);
			fTargetList.getTable().setLayoutData(
					new GridData(GridData.FILL_BOTH));
			fTargetList.setLabelProvider(new TargetElementLabelProvider());
			// The input is the registry itself; SHOW_HOSTS makes the rows target systems.
			fTargetList.setContentProvider(new NewTargetTreeContentProvider(NewTargetTreeContentProvider.SHOW_HOSTS));
			fTargetList.setInput(TargetCorePlugin.getDefault().getTargetRegistry());
			fTargetList.addFilter(fTargetViewerFilter);
			fTargetList.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent ev) {
					IStructuredSelection sel = (IStructuredSelection) ev.getSelection();
					if (fProcessList != null) {
						try {
							// The process list shows the first selected target's processes; an
							// empty selection sets its input to null.
							fProcessList.setInput(sel.getFirstElement());
						} catch (Exception e) {
						}
					}
					// Refresh, remove and properties all act on the selection, so they are enabled
					// only while something is selected.
					fRefreshTargetBut.setEnabled(sel.isEmpty() ? false : true);
					fRemoveTargetBut.setEnabled(sel.isEmpty() ? false : true);
					fTargetPropertiesBut.setEnabled(sel.isEmpty() ? false : true);
					updateLaunchConfigurationDialog();
				}
			});

			Composite container = new Composite(targetGroup, SWT.NONE);
			container.setLayoutData(new GridData(GridData.FILL_VERTICAL));
			container.setLayout(new GridLayout(1, false));

			fAddNewTargetBut = new Button(container, SWT.NONE);
			fAddNewTargetBut.setText(Messages
					.getString("QNXMainTab.addTargetButton")); //$NON-NLS-1$
			fAddNewTargetBut.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			fAddNewTargetBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					// When nothing was selected before the new-target action ran, the last row is
					// selected afterwards.
					boolean highlightNewTarget = fTargetList.getSelection()
							.isEmpty() ? true : false;
					Action action = new NewTargetAction(getShell());
					action.run();
					if (highlightNewTarget) {
						Object o = fTargetList.getElementAt(fTargetList
								.getTable().getItemCount() - 1);
						if (o != null) {
							fTargetList.setSelection(new StructuredSelection(o));
						}
					}
				}
			});
			fRemoveTargetBut = new Button(container, SWT.NONE);
			fRemoveTargetBut.setText(Messages.getString("QNXMainTab.removeTargetButton")); //$NON-NLS-1$
			fRemoveTargetBut.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			fRemoveTargetBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					IStructuredSelection sel = (IStructuredSelection) fTargetList.getSelection();
					Iterator it = sel.iterator();
					// Each selected target's model is removed separately; a failure on one is
					// ignored and the loop goes on to the rest.
					while (it.hasNext()) {
						try {
							Action action = new RemoveTargetAction(((ITargetElement) it.next()).getTargetModel());
							action.run();
						} catch (Exception e) {
						}
					}
				}
			});
			// Nothing is selected yet, so this starts disabled; the selection listener enables it
			// later.
			fRemoveTargetBut.setEnabled(fTargetList.getSelection().isEmpty() ? false : true);
			fTargetPropertiesBut = new Button(container, SWT.NONE);
			fTargetPropertiesBut.setText(Messages
					.getString("QNXMainTab.propertiesTargetButton")); //$NON-NLS-1$
			fTargetPropertiesBut.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			fTargetPropertiesBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					IStructuredSelection sel = (IStructuredSelection) fTargetList.getSelection();
					Iterator it = sel.iterator();
					// Opens one properties dialog per selected element.
					while (it.hasNext()) {
						try {
							Action action = new TargetPropertiesAction(getShell(), (ITargetDataElement) it
									.next());
							action.run();
						} catch (Exception e) {
						}
					}
				}
			});
			fTargetPropertiesBut.setEnabled(fTargetList.getSelection().isEmpty() ? false : true);
			fRefreshTargetBut = new Button(container, SWT.NONE);
			fRefreshTargetBut.setText(Messages.getString("QNXMainTab.refreshButton")); //$NON-NLS-1$
			fRefreshTargetBut.setLayoutData(new GridData(
					GridData.FILL_HORIZONTAL));
			fRefreshTargetBut.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent ev) {
					IStructuredSelection sel = (IStructuredSelection) fTargetList.getSelection();
					Iterator it = sel.iterator();
					while (it.hasNext()) {
						// Only the process data key is refreshed, which is what the process list
						// shows.
						Action action = new RefreshWithProgressAction((ITargetDataElement) it.next(), new DataKey[] { IDataKeyList.sysProcesses }, Messages.getString("QNXMainTab.refreshButton"), getShell()); //$NON-NLS-1$
						action.run();
					}
				}
			});
			fRefreshTargetBut
					.setEnabled(fTargetList.getSelection().isEmpty() ? false
							: true);
			// The list's context menu offers only adding a target.
			MenuManager mmgr = new MenuManager();
			mmgr.add(new NewTargetAction(getShell(), Messages
					.getString("QNXMainTab.addtarget"))); //$NON-NLS-1$
			Menu menu = mmgr.createContextMenu(fTargetList.getControl());
			fTargetList.getControl().setMenu(menu);
		}

		if (enableProcessSelection) {
			Group processGroup = new Group(comp, SWT.NONE);
			{
				processGroup.setLayout(new FillLayout());
				processGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
				processGroup
						.setText(Messages.getString("QNXMainTab.process")); //$NON-NLS-1$
				fProcessList = new TableViewer(processGroup, SWT.BORDER);
				fProcessList.setLabelProvider(new TargetElementLabelProvider());
				fProcessList.setContentProvider(new NewTargetTreeContentProvider(NewTargetTreeContentProvider.SHOW_PIDS));
				fProcessList
						.addSelectionChangedListener(new ISelectionChangedListener() {
							public void selectionChanged(
									SelectionChangedEvent ev) {
								updateLaunchConfigurationDialog();
							}
						});
			}
		}

		// Keeps the filter in step with the program path as it is typed; blank text returns early
		// and leaves the current filter as it is.
		fProgText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent evt) {
					try {
						String programName = fProgText.getText().trim();
						if (programName.length()<1) return;
						ICProject project =getCProject();
						ICElement ele = project.findElement(new Path(programName));
			
						if ((ele != null) && (ele instanceof IBinary)) {
							fTargetViewerFilter.setExecutable((IBinary) ele);
							fTargetList.refresh();
							updateLaunchConfigurationDialog();				
						} else if (fTargetViewerFilter.setExecutable(null)) {
							fTargetList.refresh();
						}				
					} catch (Exception e) {
					}							
				}
			});
	}

	/**
	 * A target added, removed or changed may change what can be launched, so the dialog is
	 * brought up to date.
	 */
	public void targetAdded(ITargetConnection targetConfig) {
		updateDialogLater();
	}

	public void targetRemoved(ITargetConnection targetConfig) {
		updateDialogLater();
	}

	public void targetChanged(ITargetConnection targetConfig) {
		updateDialogLater();
	}

	/**
	 * Active-target changes do not affect this tab.
	 */
	public void activeTargetChanged(ITargetConnection selection) {
	}

	private void updateDialogLater() {
		if (fTargetList != null && !fTargetList.getControl().isDisposed()) {
			// asyncExec runs the update on the display thread; disposal is checked again inside
			// because the tab may close before the runnable runs.
			fTargetList.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!fTargetList.getControl().isDisposed() && getLaunchConfigurationDialog() != null) {
						updateLaunchConfigurationDialog();
					}
				}
			});
		}
	}

	public void dispose() {
		// Unsubscribes before the inherited dispose so no later registry event reaches a disposed
		// tab.
		TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
		super.dispose();
	}

	/**
	 * Both callers shown pass dofilter as true; when the filter attribute is missing it defaults
	 * to on.
	 */
	private void updateTargetFromConfig(ILaunchConfiguration config, boolean dofilter) {
		if (dofilter) {
			try {
				boolean filter = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_FILTER, true);
				fFilterTargetBut.setSelection(filter);
				// The viewer holds the filter once at most (createControl added it already).
				fTargetList.removeFilter(fTargetViewerFilter);
				if (filter)
					fTargetList.addFilter(fTargetViewerFilter);
			} catch (CoreException e) {
			}
		}
		ITargetDataElement remoteTarget;
		try {
			String targetSourceName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, EMPTY_STRING); //$NON-NLS-1$					
			// The target is stored by model name; a missing or unknown name gives a null target
			// and the fallback below.
			ITargetModel model = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModelByName(targetSourceName);
			remoteTarget = (model==null)?null:model.getSystem();
		} catch (Exception e) {
			remoteTarget = null;
		}
		

		// The fallback walks the visible, filtered rows and selects the first connected target; a
		// null row selects row 0, and if no target is connected the selection is left as it was.
		if (remoteTarget == null) {
			for (int i = 0; i < fTargetList.getTable().getItemCount(); i++) {
				ITargetDataElement sd = (ITargetDataElement) fTargetList.getElementAt(i);
				if (sd == null) {
					fTargetList.getTable().select(0);
					break;
				} else if (sd.getTargetModel().isConnected()) {
					fTargetList.getTable().select(i);
					break;
				}
			}
		} else {
			// A saved target hidden by the active filter is not among the viewer's rows, so it
			// cannot be selected here.
			fTargetList.setSelection(new StructuredSelection(remoteTarget));
		}
		try {
			// Only the exact value "dontusethepty" unchecks the box; a missing attribute defaults
			// to "pickaptyforme" and leaves it checked, while a read error unchecks it.
			if (config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY,
					"pickaptyforme").equals("dontusethepty")) //$NON-NLS-1$ //$NON-NLS-2$ 
				fUsePtyBut.setSelection(false);
			else
				fUsePtyBut.setSelection(true);
		} catch (CoreException e) {
			fUsePtyBut.setSelection(false);
		}
	}

	private void updateProcessFromConfig(ILaunchConfiguration config) {
		int pid;
		try {
			pid = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_PID, -1); //$NON-NLS-1$					
			if (pid == -1)
				return;
		} catch (Exception e) {			
		}
	}

	public void initializeFrom(ILaunchConfiguration config) {
		// The inherited fields are filled first, before this tab reads the same project and
		// program attributes.
		super.initializeFrom(config);
		// Look for a change to the executable file --
		// Only bother updating the filter if so.
		String projectName = EMPTY_STRING;
		String programName = EMPTY_STRING;
		try {
			// These are the CDT launch attribute keys for the project and program names.
			projectName = config.getAttribute(
					"org.eclipse.cdt.launch.PROJECT_ATTR", EMPTY_STRING);
			programName = config.getAttribute(
					"org.eclipse.cdt.launch.PROGRAM_NAME", EMPTY_STRING);
		} catch (Exception e) {
		}
		// Unchanged names mean the filter's format still holds, so only the target, filter and PTY
		// widgets are restored.
		if (projectName.equals(fProjectName) && programName.equals(fProgramName)) {
			updateTargetFromConfig(config,true);
			if (enableProcessSelection)
				updateProcessFromConfig(config);
			return;
		}
		fProjectName = projectName;
		fProgramName = programName;

		// Update the target viewer's filter.
		ICProject project = getCProject();
		// No project means no binary can be found, so the format is cleared and every target is
		// shown.
		if (project != null) {
			ICElement ele = null;
			try {
				ele = project.findElement(new Path(programName));
			} catch (CModelException e) {
			}
			if ((ele != null) && (ele instanceof IBinary))
				fTargetViewerFilter.setExecutable((IBinary) ele);
			else
				fTargetViewerFilter.setExecutable(null);
		} else {
			fTargetViewerFilter.setExecutable(null);
		}

		// The filter checkbox and the viewer filter are set as the config saved them.
		updateTargetFromConfig(config,true);
		if (enableProcessSelection)
			updateProcessFromConfig(config);	
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		super.performApply(config);
		// With no target selected, none of this tab's attributes are written, not even the filter
		// or PTY ones.
		ITargetDataElement sd = (ITargetDataElement) ((IStructuredSelection) fTargetList.getSelection()).getFirstElement();
		if (sd == null)
			return;
		// Saves the model name, which updateTargetFromConfig later looks up with
		// getTargetModelByName.
		String targetSourceName = sd.getTargetModel().getName();
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, targetSourceName); //$NON-NLS-1$							
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_FILTER, fFilterTargetBut.getSelection());
		if (enableProcessSelection) {
			ITargetDataElement pd = (ITargetDataElement)((IStructuredSelection) fProcessList.getSelection()).getFirstElement();
			// Without a selected process no process ID is written; the PTY attribute is still
			// saved below.
			if (pd != null)
				config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_PID, ProcessHelper.getPid(pd)); //$NON-NLS-1$
		}
		// The checkbox is inverted into the stored text: unchecked writes "dontusethepty".
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, !fUsePtyBut.getSelection()?"dontusethepty":"pickaptyforme");
	}

	public String getName() {
		return Messages.getString("QNXMainTab.name"); //$NON-NLS-1$
	}

	/**
	 * Runs the inherited checks first, then clears any earlier messages so only this tab's current
	 * error shows.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		if (!super.isValid(launchConfig)) {
			return false;
		}
		setErrorMessage(null);
		setMessage(null);
		IStructuredSelection selection = (IStructuredSelection) fTargetList.getSelection();
		// An empty selection has a null first element, which fails here.
		if ((selection == null) || (selection.getFirstElement() == null)) {
			setErrorMessage(Messages.getString("QNXMainTab.errTargetNotSel")); //$NON-NLS-1$
			return false;
		}
		if (enableProcessSelection) {
			// Checked only when the process list exists, i.e. when process selection is enabled.
			selection = (IStructuredSelection) fProcessList.getSelection();
			if ((selection == null) || (selection.getFirstElement() == null)) {
				setErrorMessage(Messages.getString("QNXMainTab.errProcNotSel")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	public Image getImage() {
		return TargetImages.getImage("IMAGE_TARGET");
	}
}
