/*
 * Adds a drop-down toolbar action that shows or hides kinds of labels on the active pane of the
 * active System Profiler editor: priority labels, state labels, state icons, IPC labels and event
 * labels. Pressing the button calls run(), which switches every supported kind on or off together.
 * The arrow opens a menu built by LocalMenuCreator, where each kind is a check item toggled on its
 * own, followed by an item that opens a property page. Every handler looks up the active pane when
 * it runs instead of keeping one, and the ITraceEventUIManager for that pane's event provider
 * decides which kinds are supported.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManagerRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.utils.elements.Pair;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ToggleLabelAction extends Action {

	/**
	 * Each label name is the menu item text and also the key passed to isActionSupported, and the
	 * selection listener picks its branch by comparing item text, so changing a name affects all
	 * three.
	 */
	public static final String PRIORITY_LABEL = "Priority Labels"; //$NON-NLS-1$
	private static final String STATE_LABEL =  "State Labels"; //$NON-NLS-1$
	private static final String STATE_ICON =  "State Icons"; //$NON-NLS-1$
	private static final String IPC_LABEL =  "IPC Labels"; //$NON-NLS-1$
	private static final String EVENT_LABEL = "Event Labels"; //$NON-NLS-1$
	private static final String CONFIGURE_EVENT_LABELS = "Configure Event Labels..."; //$NON-NLS-1$
	
	/**
	 * This id is both the page the dialog opens on and the only page its filter lets through.
	 */
	private static final String TIMELINE_EVENT_LABEL_PROPERTY_PAGE_ID =
		"com.alrarix.tools.ide.SystemProfiler.neutrino.timeline.resource-labels"; //$NON-NLS-1$

	/**
	 * Builds the drop-down menu again each time it is requested, so the check marks always come
	 * from the pane's state at that moment.
	 */
	class LocalMenuCreator implements IMenuCreator {
		/**
		 * Tracks only the menu created for a Control parent; menus created for a Menu parent are
		 * returned without being kept here.
		 */
		Menu fMenu;
		
		public void dispose() {
			if(fMenu!=null) {
				fMenu.dispose();
				fMenu=null;
			}
		}
	
		public Menu getMenu(Control parent) {
			// Disposes the previous control menu first, so at most one such menu exists at a time.
			dispose();
			fMenu = new Menu(parent);
			fillMenu(fMenu);
			return fMenu;
		}
	
		public Menu getMenu(Menu parent) {
			Menu menu = new Menu(parent);
			fillMenu(menu);
			return menu;
		}
	
		/**
		 * When there is no pane, no event provider or no manager, the items are added enabled and
		 * unchecked. Otherwise each item is enabled by the manager and checked from the pane
		 * state.
		 */
		protected void fillMenu(Menu menu) {
			String currentPane = null;
			
			PaneInfo info = getPaneInfo();
			
			ITraceEventUIManager manager = null;
			if ((info != null) && (info.getEventProvider() != null)) {
				manager = ITraceEventUIManagerRegistry.INSTANCE.getManager(info.getEventProvider());
			}

			
			for (String name : getActions()) {
				if (!name.equals(currentPane)) {
					final MenuItem item = new MenuItem(menu, SWT.CHECK);
					item.setText(name);

					// The check mark is isAllEnable called with the value paired with that name in
					// getActionsAndStates. For example, IPC Labels is checked only when
					// isAllEnable(32) is true.
					if (manager != null) {
						item.setEnabled(manager.isActionSupported(name));

						if (name.equals(IPC_LABEL)) {
							item.setSelection(info.getElementsStates().isAllEnable(32));
						}
						else if (name.equals(EVENT_LABEL)) {
							item.setSelection(info.getElementsStates().isAllEnable(8));
						}
						else if (name.equals(PRIORITY_LABEL)) {
							item.setSelection(info.getElementsStates().isAllEnable(64));
						}
						else if (name.equals(STATE_LABEL)) {
							item.setSelection(info.getElementsStates().isAllEnable(128));
						} else if (name.equals(STATE_ICON)) {
							item.setSelection(info.getElementsStates().isAllEnable(256));
						}
					}
					
					// On click, the listener looks up the active editor's pane again and inverts
					// only that kind. For example, if isAllEnable(8) is true, Event Labels calls
					// eventLabelsAll(false); otherwise it calls eventLabelsAll(true).
					item.addSelectionListener(new SelectionAdapter() {	
						public void widgetSelected(SelectionEvent ev) {
							SystemProfilerEditorUIModel lPaneInfo = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
							if (lPaneInfo==null){
								return;
							}
							
							PaneInfo lInfo = lPaneInfo.getActivePaneInfo();
							
							if (lInfo == null) {
								return;
							}
							
							if (item.getText().equals(IPC_LABEL)) {
								lInfo.getElementsStates().ipcLabelsAll(!lInfo.getElementsStates().isAllEnable(32));
							} else if (item.getText().equals(EVENT_LABEL)) {
								lInfo.getElementsStates().eventLabelsAll(!lInfo.getElementsStates().isAllEnable(8));
							} else if (item.getText().equals(PRIORITY_LABEL)) {
								lInfo.getElementsStates().priorityLabelsAll(!lInfo.getElementsStates().isAllEnable(64));
							} else if (item.getText().equals(STATE_LABEL)) {
								lInfo.getElementsStates().stateLabelsAll(!lInfo.getElementsStates().isAllEnable(128));
							} else if (item.getText().equals(STATE_ICON)) {
								lInfo.getElementsStates().stateIconsAll(!lInfo.getElementsStates().isAllEnable(256));
							}
						}
					});
				}
			}
			
			// The configure item comes after all label items, below a separator.
			addConfigureMenu(menu);
		}

	}

	/**
	 * The action has empty text and drop-down style; its icon is the plugin image registered under
	 * "SHOW_LABELS".
	 */
	public ToggleLabelAction() {
		super("", IAction.AS_DROP_DOWN_MENU); //$NON-NLS-1$
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("SHOW_LABELS")); //$NON-NLS-1$
		setToolTipText("Toggle Labels"); //$NON-NLS-1$
		setMenuCreator(new LocalMenuCreator());
	}
	
	/**
	 * If any supported kind is fully on, every supported kind is turned off; only when none is on
	 * are they all turned on. For example, if priority labels are on and the rest are off,
	 * allDisabled stays false and every supported kind is set to false. Unsupported kinds are
	 * neither counted nor changed. Without a pane or manager, nothing happens.
	 */
	@Override
	public void run() {
		PaneInfo info = getPaneInfo();
		
		ITraceEventUIManager manager = null;
		if ((info != null) && (info.getEventProvider() != null)) {
			manager = ITraceEventUIManagerRegistry.INSTANCE.getManager(info.getEventProvider());
		}

		if (manager == null) {
			return;
		}
		
		boolean allDisabled = true;
		
		for (Pair<String, Integer> pair : getActionsAndStates()) {
			if (info.getElementsStates().isAllEnable(pair.getSecond()) && manager.isActionSupported(pair.getFirst())) {
				allDisabled = false;
				break;
			}
		}

		if (manager.isActionSupported(EVENT_LABEL)) {
			info.getElementsStates().eventLabelsAll(allDisabled);
		}
		if (manager.isActionSupported(IPC_LABEL)) {
			info.getElementsStates().ipcLabelsAll(allDisabled);
		}
		if (manager.isActionSupported(PRIORITY_LABEL)) {
			info.getElementsStates().priorityLabelsAll(allDisabled);
		}
		if (manager.isActionSupported(STATE_LABEL)) {
			info.getElementsStates().stateLabelsAll(allDisabled);
		}
		if (manager.isActionSupported(STATE_ICON)) {
			info.getElementsStates().stateIconsAll(allDisabled);
		}
	}

	/**
	 * Adds a separator and a plain item that opens the event-label property page for the active
	 * pane's resource.
	 */
	private void addConfigureMenu(final Menu menu) {
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem configureEventLabels = new MenuItem(menu, SWT.NONE);
		configureEventLabels.setText(CONFIGURE_EVENT_LABELS);
		configureEventLabels.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				
				// The pane is resolved at click time, so the dialog belongs to whichever editor is
				// active when the item is chosen.
				SystemProfilerEditorUIModel lPaneInfo = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
				if (lPaneInfo==null){
					return;
				}
				
				PaneInfo lInfo = lPaneInfo.getActivePaneInfo();
				
				if (lInfo == null) {
					return;
				}
				
				// createPropertyDialogOn can return null, which is why the dialog is checked
				// before it is opened.
				PreferenceDialog dlg = PreferencesUtil.createPropertyDialogOn(menu.getShell(), 
						lInfo.getResource(), TIMELINE_EVENT_LABEL_PROPERTY_PAGE_ID,
						new String[]{TIMELINE_EVENT_LABEL_PROPERTY_PAGE_ID}, null);
				 
				if (dlg != null) {
					dlg.open();
				}
			}
		});
	}
	
	/**
	 * Returns null when the active editor has no System Profiler UI model or that model has no
	 * active pane.
	 */
	private PaneInfo getPaneInfo() {
		PaneInfo info = null;
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		
		if (model != null) {
			info = model.getActivePaneInfo();
		}
		
		return info;
	}

	/**
	 * Returns a new list on each call, in the same order as getActionsAndStates; the menu items
	 * follow this order.
	 */
	public static Iterable<String> getActions() {
		return Lists.newArrayList(PRIORITY_LABEL, STATE_LABEL, STATE_ICON, IPC_LABEL, EVENT_LABEL);
	}
	
	/**
	 * Pairs each label name with the value passed to isAllEnable. run() reads these pairs, while
	 * fillMenu and its listener repeat the same values as literals, so both places must change
	 * together.
	 */
	public static Iterable<Pair<String, Integer>> getActionsAndStates() {
		return Lists.newArrayList(
				Pair.of(PRIORITY_LABEL, Integer.valueOf(64)),
				Pair.of(STATE_LABEL, Integer.valueOf(128)),
				Pair.of(STATE_ICON, Integer.valueOf(256)),
				Pair.of(IPC_LABEL, Integer.valueOf(32)),
				Pair.of(EVENT_LABEL, Integer.valueOf(8))
		);
	}
	
}
