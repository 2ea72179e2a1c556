/*
 * Shows a build option on the tool settings page as a hyperlink labelled with the option's name.
 * Clicking it runs an action that OptionHyperlinkRegistry finds for the selected configuration,
 * using the option's extra argument as the action ID. An optional apply-changes policy may first
 * ask the user, on the page's shell, and can veto the run. After the action runs, the page's
 * fields are reloaded and the property changes are applied.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.properties;

import com.alrarix.tools.ide.qde.managedbuilder.core.OptionHyperlinkRegistry;
import com.alrarix.tools.utils.ui.preferences.HyperlinkFieldEditor;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolSettingsPrefStore;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A custom UI for a build setting option in the form of a hyperlink.
 */
public class OptionHyperlinkFieldEditor extends HyperlinkFieldEditor implements ICustomBuildOptionEditor {

	public OptionHyperlinkFieldEditor() {
		super();
	}

	public OptionHyperlinkFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor#init(org.eclipse.cdt.managedbuilder.core.IOption, java.lang.String, java.lang.String, org.eclipse.swt.widgets.Composite)
	 */
	public boolean init(IOption opt, String extraArgument, String optionName, Composite parent) {
		// The widgets are built first. init returns true even when no action is registered for the
		// ID.
		createControl(parent);
		
		final String actionID = extraArgument;
		// Example: extraArgument "foo" and option name "Stack size" give the label <a
		// href="foo">Stack size</a>.
		setLabelText(String.format("<a href=\"%s\">%s</a>", actionID, opt.getName()));

		// Look up the hyperlink action and application policy
		final IConfiguration cfg = ToolSettingsPrefStore.getDefault().getSelectedConfig();
		// The registry's action for this ID runs on the configuration being edited.
		final OptionHyperlinkRegistry.IHyperlinkAction action = (OptionHyperlinkRegistry.IHyperlinkAction) OptionHyperlinkRegistry.INSTANCE.getHyperlinkAction(cfg, actionID);
		final OptionHyperlinkRegistry.IApplyChangesPolicy policy = OptionHyperlinkRegistry.INSTANCE.getApplyChangesPolicy(cfg, actionID);
		
		// With no registered action, the link is still shown but selecting it does nothing.
		if (action != null) {
			addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent event) {
					if (approve()) {
						action.run(cfg);
						refreshAll();
					}
				}
				
				public void widgetDefaultSelected(SelectionEvent event) {
					if (approve()) {
						action.run(cfg);
						refreshAll();
					}
				}
				
				// A missing policy approves by default. Otherwise the policy's answer decides
				// whether the action runs.
				private boolean approve() {
					if ((policy != null) && !policy.approveApplyChanges(getPage().getShell())) {
						return false;
					}
					
					return true;
				}
			});
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.ui.properties.ICustomBuildOptionEditor#getToolTipSources()
	 */
	public Control[] getToolTipSources() {
		// No extra controls are supplied as tooltip sources.
		return null;
	}
	
	/**
	 * Assumes the owning page is an AbstractToolSettingUI, so the cast fails otherwise. Reloads
	 * the fields from the changed configuration, then performs OK so the action's changes are
	 * committed.
	 */
	void refreshAll() {
		AbstractToolSettingUI page = (AbstractToolSettingUI) getPage();
		page.updateFields();
		CDTPropertyManager.performOk(page);
	}
}
