/*
 * Provides a launch-configuration tab where the user turns kernel log capture on or off, sets a
 * wait delay and picks a kernel-trace launch configuration by name. Field editors are bound to one
 * static PreferenceStore, which sits between the launch configuration and the widgets.
 * initializeFrom copies configuration attributes into the store and reloads the editors.
 * performApply pushes editor values into the store and then into the configuration. The Edit
 * button opens a nested launch dialog and writes the chosen name back into the store, and the
 * tab's propertyChange reloads the fields. createControl must run before initializeFrom,
 * performApply or isValid, because it creates the editors collection they use.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch;

import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.qde.internal.ui.launch.QDEToolsTab;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;
import com.alrarix.tools.utils.ui.preferences.ComboFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import com.alrarix.tools.utils.ui.preferences.PreferenceEditorsCollection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationFilteredTree;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationTabGroupViewer;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationViewer;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchGroupExtension;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SystemProfilerLaunchTab extends QDEAbstractToolLaunchTab implements ISystemProfilerLaunchConfigurationConstants,
		IPropertyChangeListener {
	
	/**
	 * Static, so every instance of this tab reads and writes the same store; each initializeFrom
	 * overwrites both default and current value for all three attributes, so the last
	 * configuration loaded wins.
	 */
	private static final PreferenceStore preferenceStore = new PreferenceStore();

	private PreferenceEditorsCollection editors;

	private static final String KERNEL_TRACE_LAUNCH_CONFIG_TYPE = "com.alrarix.tools.ide.SystemProfiler.neutrino.launch.kerneltrace"; //$NON-NLS-1$

	/**
	 * Used only as a type marker: loadFromConfig and storeToConfig pick the int accessors because
	 * this default is an Integer, and its value 0 is the fallback delay.
	 */
	private static Integer ZERO = new Integer(0);

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// Wraps the form so small dialogs get scrollbars; the minimum size is set only after the
		// group is built, since computeSize needs the finished content.
		ScrolledComposite container = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite main = new Composite(container,0);
		
		container.setContent(main);
		container.setExpandHorizontal(true);
		container.setExpandVertical(true);
				
		main.setLayout(new GridLayout(1, false));
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The static store would otherwise keep a reference to this tab after its widgets are
		// gone, so the dispose listener detaches it when the container is disposed.
		preferenceStore.addPropertyChangeListener(this);
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				preferenceStore.removePropertyChangeListener(SystemProfilerLaunchTab.this);
			}
		});
		createSysProfilerGroup(main, preferenceStore);
		
		setControl(container);
		container.setMinSize(main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}


	/**
	 * checkState runs first so the editors' validity and messages are current before the dialog
	 * re-queries isValid and the tab's messages.
	 */
	protected void updateLaunchConfigurationDialog() {
		editors.checkState();
		super.updateLaunchConfigurationDialog();
	}

	protected void setDirty(boolean dirty) {
		super.setDirty(dirty);
	}

	/**
	 * Returns true only when a configuration of the kernel-trace type has exactly this name; null
	 * or empty names return false at once, and a CoreException from the launch manager is logged
	 * and also yields false.
	 */
	public static boolean isValidLaunch(String configName) {
		ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
		if (configName == null || configName.length() == 0) {
			return false;
		}

		ILaunchConfigurationType configTypeTemplate = mgr.getLaunchConfigurationType(KERNEL_TRACE_LAUNCH_CONFIG_TYPE);

		try {
			ILaunchConfiguration[] configurations = mgr.getLaunchConfigurations(configTypeTemplate);
			for (int i = 0; i < configurations.length; i++) {
				if (configName.equals(configurations[i].getName())) {
					return true;
				}
			}
		} catch (CoreException e) {
			NeutrinoPlugin.getDefault().log(e);
		}
		return false;
	}

	/**
	 * Builds the Kernel Logging group with three editors: a checkbox, a delay field and a combo of
	 * kernel-trace configuration names, then sizes the grid and loads values from the store.
	 */
	private void createSysProfilerGroup(Composite parent, PreferenceStore store) {
		Group grpKernelLog = new Group(parent, SWT.NONE);
		GridData gd_grpKernelLog = new GridData(GridData.FILL_HORIZONTAL);
		gd_grpKernelLog.horizontalSpan = 2;
		grpKernelLog.setLayoutData(gd_grpKernelLog);
		grpKernelLog.setLayout(new GridLayout());
		grpKernelLog.setText("Kernel Logging"); 

		ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();

		// Starts as an empty table so the combo still builds, with no entries, if listing
		// configurations fails.
		String[][] list = new String[0][2];

		ILaunchConfigurationType configTypeTemplate = mgr.getLaunchConfigurationType(KERNEL_TRACE_LAUNCH_CONFIG_TYPE);
		try {
			ILaunchConfiguration[] configurations = mgr.getLaunchConfigurations(configTypeTemplate);
			// Each row is a label/value pair; both are the configuration name, so the stored value
			// is the name shown.
			list = new String[configurations.length][2];
			for (int i = 0; i < configurations.length; i++) {
				String title = configurations[i].getName();
				list[i][0] = title;
				list[i][1] = title;
			}
		} catch (CoreException e) {
			NeutrinoPlugin.getDefault().log(e);
		}

		// Routes editor messages to the tab and refreshes the launch dialog on every editor
		// property change; the message type is dropped and plain setMessage is used.
		editors = new PreferenceEditorsCollection(grpKernelLog, SWT.NONE) {
			protected void setMessage(String message, int type) {
				SystemProfilerLaunchTab.this.setMessage(message);
			};

			protected void setErrorMessage(String message) {
				SystemProfilerLaunchTab.this.setErrorMessage(message);
			}

			public void propertyChange(PropertyChangeEvent event) {
				super.propertyChange(event);
				SystemProfilerLaunchTab.this.updateLaunchConfigurationDialog();
			};
		};
		editors.setPreferenceStore(store);

		// Kept final so the combo's isValid can read the checkbox state.
		final BooleanFieldEditor editor = new BooleanFieldEditor(ATTR_ENABLE_LOGGING,
				"Launch with Kernel Log capturing", editors.getFieldEditorParent());
		editors.addField(editor);

		editors.addField(new IntegerFieldEditor(ATTR_LOGGING_DELAY, "Wait interval (ms) before start capturing",
				editors.getFieldEditorParent()));

		editors.addField(new ComboFieldEditor(ATTR_LOGGING_CONFIG, "System Profiler Kernel Log configuration",
				list, editors.getFieldEditorParent()) {

			Button edit;

			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				// Takes one column fewer than offered so the Edit button fills the last column;
				// this only lines up because getNumberOfControls reports 3 and adjustGridLayout
				// sizes the grid from that.
				super.doFillIntoGrid(parent, numColumns - 1);
				getButtonControl(parent);
			}

			@Override
			public boolean isValid() {
				// Valid when logging is off, whatever the combo holds, or when the selected name
				// matches an existing kernel-trace configuration; for example, logging on with an
				// empty name fails because isValidLaunch rejects empty strings.
				if (!editor.getBooleanValue() || isValidLaunch(getValue())) {
					return true;
				}
				// logging is enabled but the selected configuration does not exist
				SystemProfilerLaunchTab.this.setErrorMessage("Invalid trace logger configuration");
				return false;
			}

			private Button getButtonControl(Composite parent) {
				// Created lazily and cached so that a second doFillIntoGrid call does not add
				// another button.
				if (edit == null) {
					edit = new Button(parent, SWT.PUSH);
					edit.setText("Edit..."); //$NON-NLS-1$
					edit.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							// These casts require the tab to be hosted in a
							// LaunchConfigurationsDialog whose active tab is a QDEToolsTab.
							LaunchConfigurationsDialog tp = (LaunchConfigurationsDialog)getLaunchConfigurationDialog();
							QDEToolsTab origTab = (QDEToolsTab) getLaunchConfigurationDialog().getActiveTab();

							// The configuration tree is found by a depth-first walk over the
							// shell's widgets, since the dialog is used through its concrete type.
							LaunchConfigurationViewer viewer = (LaunchConfigurationViewer) getTree(tp.getShell()
									.getChildren()).getViewer();
							// resetting viewer.
							ISelection s = viewer.getSelection();

							ILaunchConfigurationTab activeTab=tp.getActiveTab();
							// Clearing and then restoring the same selection re-selects the
							// current configuration before its working copy is checked for unsaved
							// changes.
							viewer.setSelection(null);
						    viewer.setSelection(s);
							if (isLaunchConfigurationWorkingCopyDirty(origTab.getLaunchConfigurationWorkingCopy())) {
								// the current configuration has unsaved changes, quit
								return;
							}

							// save the config
							store();

							// look up the currently selected configuration
							ILaunchConfiguration config = findLaunch(getPreferenceStore().getString(getPreferenceName()));

							// The configuration is looked up by the name just stored; when no
							// kernel-trace configuration has that name, the nested dialog opens
							// with an empty selection.
							Shell activeShell = null;
							IStructuredSelection result = null;
							activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							IStructuredSelection sel = null;
							if (config == null) {
								sel = new StructuredSelection();
							} else {
								sel = new StructuredSelection(config);
							}
							// Blocks until the nested dialog closes and returns the selection only
							// if the user pressed its OK button; cancelling or closing gives null.
							result = openLaunchConfigurationDialogOnGroup(activeShell, sel,
									"com.alrarix.tools.ide.target.ui.launchGroup.log", Status.OK_STATUS);
							// Puts back the outer dialog's selection and active tab, which the
							// nested dialog may have disturbed.
							viewer.setSelection(s);
							// restore the previously active tab
							tp.setActiveTab(activeTab);
							
							if (result != null) {
								Object o = result.getFirstElement();
								// Writing the name into the store fires this tab's propertyChange,
								// which reloads the editors and refreshes the dialog, so no
								// explicit update is needed on this branch.
								getPreferenceStore().setValue(ATTR_LOGGING_CONFIG, o.toString());
							} else {
								SystemProfilerLaunchTab.this.updateLaunchConfigurationDialog();
							}
						}

						/**
						 * Does the given launch configuration working copy have dirty changes in it?
						 *  
						 */
						private boolean isLaunchConfigurationWorkingCopyDirty(ILaunchConfigurationWorkingCopy wc) {
							// A null copy counts as clean; a nested working copy is compared with
							// its parent, otherwise with its original, and a copy with no original
							// is new and so always dirty.
							if (wc == null) {
								return false;
							}
							if (wc.getParent() != null) {
								return !wc.getParent().contentsEqual(wc);
							} else if (wc.getOriginal() == null) {
								// it is a new configuration - always dirty
								return true;
							} else {
								return !wc.getOriginal().contentsEqual(wc);
							}
						}

						// Depth-first search returning the first LaunchConfigurationFilteredTree
						// among the children or their descendants, or null when none exists.
						private LaunchConfigurationFilteredTree getTree(Control[] children) {
							for (int i = 0; i < children.length; i++) {
								if (children[i] instanceof LaunchConfigurationFilteredTree) {
									return (LaunchConfigurationFilteredTree) children[i];
								}
								if (children[i] instanceof Composite) {
									LaunchConfigurationFilteredTree child = getTree(((Composite) children[i]).getChildren());
									if (child != null)
										return child;
								}
							}
							return null;
						}

					});

				}
				return edit;

			}

			@Override
			public int getNumberOfControls() {
				return 3;
			}

		});
		editors.adjustGridLayout();
		editors.loadFields();
	}

	/**
	 * Opens the launch configuration dialog on the specified launch groups id and the specified selection
	 * 
	 * @param activeShell
	 *            the parent shell of the dialog
	 * @param initialSelection
	 *            the initial selection for the dialog
	 * @param groupIdentifier
	 *            the unique identifier of the <code>LaunchGroupExtension</code> to launch on
	 * @param status
	 *            the initial status of the dialog
	 * @return the selection in the dialog when it was confirmed. Can be null.
	 */

	public static IStructuredSelection openLaunchConfigurationDialogOnGroup(Shell activeShell,
			IStructuredSelection initialSelection, final String groupIdentifier, IStatus status) {
		// The anonymous Runnable cannot assign locals, so results go through this array: slot 0
		// holds the dialog, and slot 1 holds the selection, set only when OK is pressed and
		// otherwise left null.
		final Object[] result = new Object[2];
		final Shell shell = activeShell;
		Runnable r = new Runnable() {
			public void run() {
				LaunchGroupExtension group = DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup(groupIdentifier);
				final LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(shell, group) {

					// Relies on the custom tab viewer, which yields the working copy being edited
					// or null.
					IStructuredSelection getLaunchConfigurationSelection() {
						return (IStructuredSelection) ((SystemProfilerLaunchConfigurationTabGroupViewer) this.getTabViewer()).getSelection();
					}

					// The relabelled launch button launches nothing: it saves pending edits when
					// allowed, records the selection for the caller and closes the dialog.
					protected void handleLaunchPressed() {
						SystemProfilerLaunchConfigurationTabGroupViewer view2 = (SystemProfilerLaunchConfigurationTabGroupViewer) getTabViewer();
						if (view2.isDirty() && view2.canSave()) {
							view2.apply();
						}
						result[1] = this.getLaunchConfigurationSelection();
						this.close();
					}

					public void updateButtons() {
						super.updateButtons();
						// 1025: launch button, 1026: close button
						this.getButton(1025).setEnabled(
								isSelectionKernelEventTraceConfiguration(getLaunchConfigurationSelection())
										&& getTabViewer().canLaunch());
						this.getButton(1026).setEnabled(true);
					}

					// Installs the custom viewer so that the casts in
					// getLaunchConfigurationSelection and handleLaunchPressed succeed.
					protected Composite createLaunchConfigurationEditArea(Composite parent) {
						SystemProfilerLaunchConfigurationTabGroupViewer view = new SystemProfilerLaunchConfigurationTabGroupViewer(
								parent, this);
						setTabViewer(view);
						return (Composite) getTabViewer().getControl();
					}

					// Accepts exactly one selected element that is an ILaunchConfiguration of the
					// kernel-trace type; if reading the type fails, the id stays null and the
					// check fails.
					private boolean isSelectionKernelEventTraceConfiguration(IStructuredSelection currentsel) {
						if (currentsel == null || currentsel.size() != 1) {
							return false;
						}
						Object selection = currentsel.getFirstElement();
						String configTypeId = null;
						if (selection instanceof ILaunchConfiguration) {
							ILaunchConfiguration config = (ILaunchConfiguration) selection;
							try {
								configTypeId = config.getType().getIdentifier();
							} catch (CoreException e) {
								e.printStackTrace();
							}
							return KERNEL_TRACE_LAUNCH_CONFIG_TYPE.equals(configTypeId);
						}
						return false;
					}

					protected String getLaunchButtonText() {
						return "OK";
					}

					protected org.eclipse.swt.widgets.Button createButton(org.eclipse.swt.widgets.Composite parent, int id,
							java.lang.String label, boolean defaultButton) {
						// relabel the close button
						if (1026 == id) {
							return super.createButton(parent, id, "Cancel", defaultButton);
						}
						return super.createButton(parent, id, label, defaultButton);
					}
				};
				dialog.setOpenMode(3);
				dialog.setInitialSelection(initialSelection);
				dialog.setInitialStatus(status);
				result[0] = dialog;
				// JFace dialogs block in open by default, so slot 1 of the array is filled, or
				// stays null, by the time showWhile returns.
				dialog.open();
			}
		};
		// BusyIndicator runs the Runnable synchronously on the calling thread with a busy cursor
		// over the workbench display.
		BusyIndicator.showWhile(NeutrinoPlugin.getDefault().getWorkbench().getDisplay(), r);
		return (IStructuredSelection) result[1];
	}

	/**
	 * Returns the first kernel-trace configuration whose name equals configName, or null when none
	 * matches or listing fails; configName must not be null, since equals is called on it.
	 */
	static public ILaunchConfiguration findLaunch(String configName) {
		ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configTypeTemplate = mgr.getLaunchConfigurationType(KERNEL_TRACE_LAUNCH_CONFIG_TYPE);

		try {
			ILaunchConfiguration[] configurations = mgr.getLaunchConfigurations(configTypeTemplate);
			for (int i = 0; i < configurations.length; i++) {
				ILaunchConfiguration configuration = configurations[i];
				if (configName.equals(configuration.getName()))
					return configuration;
			}

		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For each attribute, the configuration value or the given fallback becomes both the store
	 * default and its current value; loadFields must come after so the widgets show these values.
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		loadFromConfig(configuration, ATTR_ENABLE_LOGGING, Boolean.FALSE);
		loadFromConfig(configuration, ATTR_LOGGING_DELAY, ZERO);
		loadFromConfig(configuration, ATTR_LOGGING_CONFIG, ""); //$NON-NLS-1$

		editors.loadFields();
	}

	/**
	 * The editors must write into the store first; copying the store to the configuration before
	 * performApply would save values from before the user's edits.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		editors.performApply();

		storeToConfig(configuration, ATTR_ENABLE_LOGGING, Boolean.FALSE);
		storeToConfig(configuration, ATTR_LOGGING_CONFIG, ""); //$NON-NLS-1$
		storeToConfig(configuration, ATTR_LOGGING_DELAY, ZERO);
	}

	/**
	 * The default value only selects the type of accessor through instanceof and is never written;
	 * an attribute with any other default type is skipped.
	 */
	private void storeToConfig(ILaunchConfigurationWorkingCopy configuration, String name, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
			configuration.setAttribute(name, editors.getPreferenceStore().getBoolean(name));
		} else if (defaultValue instanceof Integer) {
			configuration.setAttribute(name, editors.getPreferenceStore().getInt(name));
		} else if (defaultValue instanceof String) {
			configuration.setAttribute(name, editors.getPreferenceStore().getString(name));
		}
	}

	/**
	 * A CoreException while reading is ignored and the fallback stays; for example, a
	 * configuration without a delay attribute yields 0 as both default and value.
	 */
	private void loadFromConfig(ILaunchConfiguration configuration, String name, Object defaultValue) {
		if (defaultValue instanceof Boolean) {
			boolean b = (Boolean)defaultValue;
			try {
				b = configuration.getAttribute(name, b);
			} catch (CoreException e) {
			}
			editors.getPreferenceStore().setDefault(name, b);
			editors.getPreferenceStore().setValue(name, b);
		} else if (defaultValue instanceof Integer) {
			int i = (Integer) defaultValue;
			try {
				i = configuration.getAttribute(name, i);
			} catch (CoreException e) {
			}
			editors.getPreferenceStore().setDefault(name, i);
			editors.getPreferenceStore().setValue(name, i);
		} else if (defaultValue instanceof String) {
			String s = (String) defaultValue;
			try {
				s = configuration.getAttribute(name, s);
			} catch (CoreException e) {
			}
			editors.getPreferenceStore().setDefault(name, s);
			editors.getPreferenceStore().setValue(name, s);
		}
	}

	/**
	 * Writes nothing, so a new configuration lacks these attributes and initializeFrom later falls
	 * back to false, 0 and an empty name.
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}
	
	/**
	 * The configuration argument is not consulted; validity comes from the editors, and the
	 * combo's check may set the tab's error message as a side effect.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		return editors.isValid();
	}


	public void propertyChange(PropertyChangeEvent event) {
		// Only a change of the selected configuration name, as written by the Edit button,
		// triggers a reload; fields are reloaded and the dialog refreshed only while the editor
		// widgets still exist.
		if (ATTR_LOGGING_CONFIG.equals(event.getProperty())) {
			if (editors!=null && !editors.getFieldEditorParent().isDisposed()) {
				editors.loadFields();
				updateLaunchConfigurationDialog();
			}
			// The listener is also removed when a logging-config change arrives after this tab's
			// controls are disposed.
			if (editors.getFieldEditorParent().isDisposed()) {
				preferenceStore.removePropertyChangeListener(this);
			}
		}
	}

	/**
	 * Tab viewer for the nested dialog: its selection is the working copy being edited, and apply
	 * makes the protected handleApplyPressed callable from that dialog's OK handler.
	 */
	final static class SystemProfilerLaunchConfigurationTabGroupViewer extends LaunchConfigurationTabGroupViewer {

		SystemProfilerLaunchConfigurationTabGroupViewer(Composite parent, ILaunchConfigurationDialog dialog) {
			super(parent, dialog);
		}

		public ISelection getSelection() {
			ILaunchConfigurationWorkingCopy wc = getWorkingCopy();
			return (wc == null) ? null : new StructuredSelection(wc);
		}

		public void apply() {
			handleApplyPressed();
		}

	}

}
