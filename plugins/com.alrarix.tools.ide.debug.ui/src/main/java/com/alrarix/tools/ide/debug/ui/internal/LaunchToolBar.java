/*
 * Builds the launch tool bar controls, mirrors the state LaunchToolBarManager holds and passes the
 * user's choices back to it. createControls reads the target presentation contributions, builds
 * the widgets, registers as a manager listener and fills the widgets with refresh. Listener
 * callbacks may arrive off the UI thread, so they queue refresh or refreshTarget through
 * asyncRefresh. The mode and configuration combos are filled in step with the modes list and the
 * configs array, so a combo index maps directly to an entry there. The chosen launch mode is kept
 * here in activeMode, while the active configuration and its target live on the manager and the
 * descriptor.
 */
package com.alrarix.tools.ide.debug.ui.internal;

import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManagerListener;
import com.alrarix.tools.ide.debug.ui.Activator;
import com.alrarix.tools.ide.debug.ui.controls.IHoverProvider;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The launch tool bar of the main window's top trim (an e4 tool control): launch and stop
 * buttons, the launch mode, the launch configuration, and the target of the active configuration.
 * It shows the state of the LaunchToolBarManager and hands the user's choices back to it.
 */
public class LaunchToolBar implements LaunchToolBarManagerListener {

	/**
	 * Extension point name under this plug-in's ID; readTargetPresentation reads its labelProvider
	 * and hoverProvider attributes.
	 */
	private static final String TARGET_PRESENTATION = "targetPresentation"; //$NON-NLS-1$

	/**
	 * Set by each constructor call, so it refers to the most recently created tool bar.
	 */
	private static LaunchToolBar instance;

	private Composite composite;
	private ToolItem launchItem;
	private ToolItem editItem;
	private Combo modeCombo;
	private Combo configCombo;
	private CLabel targetLabel;
	private Menu targetMenu;

	/**
	 * Same order as the modeCombo items, so a combo index is a list index.
	 */
	private List<ILaunchMode> modes = new ArrayList<ILaunchMode>();
	/**
	 * Same order as the configCombo items; when it is empty the combo shows a placeholder at index
	 * 0, which the bounds check in the selection listener rejects.
	 */
	private ILaunchConfigurationDescriptor[] configs = new ILaunchConfigurationDescriptor[0];
	/**
	 * Null until a mode is chosen or refresh derives one from the active configuration.
	 */
	private ILaunchMode activeMode;

	private TargetLabelProvider labelProvider;
	/**
	 * Stays null when no contribution supplies one, hence the null check around each hover call.
	 */
	private IHoverProvider hoverProvider;

	public LaunchToolBar() {
		instance = this;
	}

	/**
	 * The tool bar the workbench rendered last. A caller that comes before the rendering gets a
	 * tool bar without controls, which ignores the events.
	 */
	public static synchronized LaunchToolBar getInstance() {
		if (instance == null) {
			instance = new LaunchToolBar();
		}
		return instance;
	}

	@PostConstruct
	public void createControls(Composite parent) {
		// Must run before the refresh at the end of this method, which uses labelProvider.
		readTargetPresentation();
		composite = new Composite(parent, SWT.NONE);
		// Five columns for the five children (button bar, mode combo, configuration combo, edit
		// button, target label), so all of them sit on one row.
		GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);

		ToolBar buttons = new ToolBar(composite, SWT.FLAT);
		launchItem = createItem(buttons, DebugUITools.getImage(IDebugUIConstants.IMG_ACT_RUN), Messages.LaunchToolBar_Launch);
		createItem(buttons, PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ELCL_STOP), Messages.LaunchToolBar_Stop);

		modeCombo = new Combo(composite, SWT.READ_ONLY);
		modeCombo.setToolTipText(Messages.LaunchToolBar_Mode);
		modeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = modeCombo.getSelectionIndex();
				if (index >= 0 && index < modes.size()) {
					activeMode = modes.get(index);
					LaunchToolBarManager.getInstance().modeSelectionChanged(activeMode);
				}
			}
		});

		configCombo = new Combo(composite, SWT.READ_ONLY);
		configCombo.setToolTipText(Messages.LaunchToolBar_Configuration);
		configCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = configCombo.getSelectionIndex();
				if (index >= 0 && index < configs.length) {
					LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
					// The manager is given the new active configuration first, then the selection
					// event is passed on.
					manager.setActiveLaunchConfiguration(configs[index]);
					manager.configSelectionChanged(configs[index]);
				}
			}
		});

		editItem = createItem(new ToolBar(composite, SWT.FLAT), DebugUITools.getImage(IDebugUIConstants.IMG_OBJS_LAUNCH_RUN),
				Messages.LaunchToolBar_Edit);

		targetLabel = new CLabel(composite, SWT.NONE);
		targetLabel.setToolTipText(Messages.LaunchToolBar_Target);
		targetLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		targetLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (hoverProvider != null) {
					// A click closes any hover at once before the menu opens.
					hoverProvider.dismissHover(true);
				}
				showTargetMenu();
			}
		});
		targetLabel.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				if (hoverProvider != null) {
					hoverProvider.displayHover(getActiveTarget());
				}
			}

			public void mouseExit(MouseEvent e) {
				if (hoverProvider != null) {
					hoverProvider.dismissHover(false);
				}
			}
		});

		// Registered before the first refresh, so manager changes from here on queue refreshes.
		LaunchToolBarManager.getInstance().addListener(this);
		refresh();
	}

	@PreDestroy
	public void dispose() {
		LaunchToolBarManager.getInstance().removeListener(this);
		// Clearing composite makes isShown false and asyncRefresh a no-op, so callbacks that
		// arrive after disposal do nothing.
		composite = null;
	}

	/**
	 * The control showing the active target, under which target pop-ups are placed
	 */
	public Control getActiveTargetControl() {
		return targetLabel;
	}

	private ToolItem createItem(ToolBar toolBar, Image image, String toolTip) {
		final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(image);
		item.setToolTipText(toolTip);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				run(item);
			}
		});
		return item;
	}

	private void run(ToolItem item) {
		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		ILaunchConfigurationDescriptor descriptor = manager.getActiveLaunchConfiguration();
		// Items are told apart by identity; the stop item is not stored, so any item other than
		// launch and edit takes the stop branch.
		if (item == launchItem) {
			// Nothing happens without an active configuration and mode; refresh disables the
			// button in that case too.
			if (descriptor != null && activeMode != null) {
				DebugUITools.launch(descriptor.getLaunchConfiguration(), activeMode.getIdentifier());
			}
		} else if (item == editItem) {
			if (descriptor != null && activeMode != null) {
				ILaunchConfiguration configuration = descriptor.getLaunchConfiguration();
				ILaunchGroup group = DebugUITools.getLaunchGroup(configuration, activeMode.getIdentifier());
				// Opens the dialog with the configuration selected in the launch group for the
				// active mode, falling back to the run group when the debug platform finds none.
				DebugUITools.openLaunchConfigurationDialogOnGroup(composite.getShell(), new StructuredSelection(configuration),
						group != null ? group.getIdentifier() : IDebugUIConstants.ID_RUN_LAUNCH_GROUP);
			}
		} else {
			manager.stop();
		}
	}

	/**
	 * Offers the registered targets the active configuration supports
	 */
	private void showTargetMenu() {
		final ILaunchConfigurationDescriptor descriptor = LaunchToolBarManager.getInstance().getActiveLaunchConfiguration();
		if (descriptor == null) {
			return;
		}
		// Only one target menu exists at a time; the previous one is disposed before its
		// replacement is built.
		if (targetMenu != null) {
			targetMenu.dispose();
		}
		Menu menu = new Menu(targetLabel);
		targetMenu = menu;
		for (final ITargetConnection target : TargetCorePlugin.getDefault().getTargetRegistry().getTargets()) {
			// Only targets the active descriptor supports are offered.
			if (!descriptor.supportsTarget(target)) {
				continue;
			}
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(labelProvider.getText(target));
			item.setImage(labelProvider.getImage(target));
			item.setSelection(target.equals(descriptor.getActiveLaunchTarget()));
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// SWT sends a selection event to the radio item being unchecked as well as to
					// the one being checked, so only the newly checked item acts.
					if (((MenuItem) e.widget).getSelection()) {
						descriptor.setActiveLaunchTarget(target);
						LaunchToolBarManager.getInstance().targetSelectionChanged(target);
					}
				}
			});
		}
		// Converts the label's bottom-left corner to display coordinates so the menu opens just
		// below it.
		menu.setLocation(targetLabel.toDisplay(0, targetLabel.getSize().y));
		menu.setVisible(true);
	}

	private ITargetConnection getActiveTarget() {
		ILaunchConfigurationDescriptor descriptor = LaunchToolBarManager.getInstance().getActiveLaunchConfiguration();
		return descriptor == null ? null : descriptor.getActiveLaunchTarget();
	}

	/**
	 * The label provider and hover provider of the target selector, contributed by other plug-ins
	 */
	private void readTargetPresentation() {
		// Each attribute is taken from the first contribution that supplies it; later
		// contributions cannot override it.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(Activator.PLUGIN_ID, TARGET_PRESENTATION)) {
			try {
				if (labelProvider == null && element.getAttribute("labelProvider") != null) { //$NON-NLS-1$
					labelProvider = (TargetLabelProvider) element.createExecutableExtension("labelProvider"); //$NON-NLS-1$
				}
				if (hoverProvider == null && element.getAttribute("hoverProvider") != null) { //$NON-NLS-1$
					hoverProvider = (IHoverProvider) element.createExecutableExtension("hoverProvider"); //$NON-NLS-1$
				}
			} catch (CoreException e) {
				// A failing contribution is logged, and the loop goes on with the rest.
				Activator.log(e.getStatus());
			}
		}
		// Makes sure labelProvider is never null afterwards, so refreshTarget and showTargetMenu
		// can use it without a check.
		if (labelProvider == null) {
			labelProvider = new TargetLabelProvider();
		}
	}

	private boolean isShown() {
		return composite != null && !composite.isDisposed();
	}

	/**
	 * Runs the refresh on the UI thread; manager and target events come from any thread
	 */
	private void asyncRefresh(final boolean targetOnly) {
		// The local copy makes the check and the asyncExec call use the same composite even if
		// dispose clears the field meanwhile; refresh and refreshTarget check isShown again when
		// the runnable runs.
		final Composite c = composite;
		if (c == null || c.isDisposed()) {
			return;
		}
		c.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (targetOnly) {
					refreshTarget();
				} else {
					refresh();
				}
			}
		});
	}

	private void refresh() {
		if (!isShown()) {
			return;
		}
		ILaunchConfigurationDescriptor active = LaunchToolBarManager.getInstance().getActiveLaunchConfiguration();
		// Replaces configs with the manager's current array, keeping it in step with the combo
		// rebuilt below.
		configs = LaunchToolBarManager.getInstance().getLaunchConfigurations();
		configCombo.removeAll();
		for (int i = 0; i < configs.length; i++) {
			configCombo.add(configs[i].getName());
			// Compared by identity; if the active descriptor is not in the array, no item is
			// selected.
			if (configs[i] == active) {
				configCombo.select(i);
			}
		}
		if (configs.length == 0) {
			configCombo.add(Messages.LaunchToolBar_No_Configuration);
			configCombo.select(0);
		}

		// The modes the active configuration supports; a chosen mode stays while it is supported
		modes.clear();
		modeCombo.removeAll();
		if (active != null) {
			ILaunchConfiguration configuration = active.getLaunchConfiguration();
			for (ILaunchMode mode : DebugPlugin.getDefault().getLaunchManager().getLaunchModes()) {
				try {
					if (configuration.supportsMode(mode.getIdentifier())) {
						modes.add(mode);
						// Strips '&' mnemonic markers, e.g. "&Debug" appears as "Debug".
						modeCombo.add(mode.getLabel().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (CoreException e) {
					// a configuration deleted meanwhile has no modes to tell of
					if (configuration.exists())
						Activator.log(e.getStatus());
				}
			}
			// A mode chosen earlier survives a configuration change only if the new configuration
			// supports it; otherwise the descriptor supplies one, which may be null.
			if (activeMode == null || !modes.contains(activeMode)) {
				activeMode = active.getActiveLaunchMode();
			}
		}
		// indexOf gives -1 when activeMode is null or unsupported, and SWT's Combo ignores an
		// out-of-range index, so nothing is selected.
		modeCombo.select(modes.indexOf(activeMode));
		// Launch and edit both need a configuration and a mode, matching the checks in run.
		launchItem.setEnabled(active != null && activeMode != null);
		editItem.setEnabled(active != null && activeMode != null);
		refreshTarget();
	}

	private void refreshTarget() {
		if (!isShown()) {
			return;
		}
		ITargetConnection target = getActiveTarget();
		// With no active target the default label provider shows the no-device text and no image.
		targetLabel.setText(labelProvider.getText(target));
		targetLabel.setImage(labelProvider.getImage(target));
		// The new text and image can change the label's width, so the row is laid out again.
		composite.requestLayout();
	}

	// ------------------------------------------------------------------------
	// LaunchToolBarManagerListener methods
	// ------------------------------------------------------------------------

	public void launchConfigurationsAdded(ILaunchConfigurationDescriptor descriptor) {
		// Configuration and mode events rebuild all controls; target events only update the target
		// label.
		asyncRefresh(false);
	}

	public void launchConfigurationsRemoved(ILaunchConfigurationDescriptor descriptor) {
		asyncRefresh(false);
	}

	public void launchTargetAdded(ITargetConnection target) {
		asyncRefresh(true);
	}

	public void launchTargetChanged(ITargetConnection connection) {
		asyncRefresh(true);
	}

	public void launchTargetRemoved(ITargetConnection target) {
		asyncRefresh(true);
	}

	public void modeSelectionChanged(ILaunchMode launchMode) {
		// Stored before the queued refresh, so refresh keeps this mode when the active
		// configuration supports it.
		activeMode = launchMode;
		asyncRefresh(false);
	}

	public void activeLaunchConfigurationChanged() {
		asyncRefresh(false);
	}

	public void configSelectionChanged(ILaunchConfigurationDescriptor launchConfig) {
		asyncRefresh(false);
	}

	public void targetSelectionChanged(ITargetConnection launchTargetConnection) {
		asyncRefresh(true);
	}
}
