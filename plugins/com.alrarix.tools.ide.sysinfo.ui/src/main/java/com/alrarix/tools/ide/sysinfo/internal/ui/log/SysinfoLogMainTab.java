/*
 * Launch configuration tab for the logger. createControl builds a two-column grid of labels and
 * fields, initializeFrom copies the configuration's attributes into them, performApply writes them
 * back, and isValid requires a target and a folder. Every field reports edits through one shared
 * ModifyListener. The keys and processes are stored as lists; toList and toText convert between
 * those lists and the comma-separated text in the fields.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.log;

import com.alrarix.tools.ide.sysinfo.log.core.ISysinfoLogConfigurationConstants;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Sets the attributes the logger reads: the target, the folder of the log files, the mode with its
 * interval and duration (seconds), and the data keys ("class.id" or "class.*") and process names
 * to log, both comma separated. No process names means every process.
 */
public class SysinfoLogMainTab extends AbstractLaunchConfigurationTab implements ISysinfoLogConfigurationConstants {

	/**
	 * toList turns this into [system.*, process.*] for setDefaults.
	 */
	private static final String DEFAULT_KEYS = "system.*, process.*"; //$NON-NLS-1$

	private Combo targetCombo;
	private Text pathText;
	private Combo modeCombo;
	private Spinner intervalSpinner;
	private Spinner durationSpinner;
	private Text keysText;
	private Text processText;

	private final ModifyListener dirty = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			// Asks the launch dialog to update its buttons and messages after any edit, which also
			// runs isValid again.
			updateLaunchConfigurationDialog();
		}
	};

	public String getName() {
		return "Main";
	}

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		setControl(comp);

		// createLabel adds the label and returns the same composite, so each label is followed by
		// its field in the two-column grid.
		targetCombo = new Combo(createLabel(comp, "Target:"), SWT.READ_ONLY);
		ITargetModel[] targets = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModels();
		for (int i = 0; i < targets.length; i++) {
			// Only target names are offered; the configuration stores the chosen target by name.
			targetCombo.add(targets[i].getName());
		}
		pathText = new Text(createLabel(comp, "Log folder:"), SWT.BORDER);
		modeCombo = new Combo(createLabel(comp, "Mode:"), SWT.READ_ONLY);
		modeCombo.setItems(new String[] { MODE_SNAPSHOT, MODE_CONTINOUS });
		intervalSpinner = new Spinner(createLabel(comp, "Interval (s):"), SWT.BORDER);
		// The interval is at least 1 second. The duration's maximum is raised because a Spinner's
		// default maximum is 100.
		intervalSpinner.setMinimum(1);
		durationSpinner = new Spinner(createLabel(comp, "Duration (s):"), SWT.BORDER);
		durationSpinner.setMaximum(Integer.MAX_VALUE);
		keysText = new Text(createLabel(comp, "Data keys:"), SWT.BORDER);
		processText = new Text(createLabel(comp, "Processes:"), SWT.BORDER);

		targetCombo.addModifyListener(dirty);
		pathText.addModifyListener(dirty);
		modeCombo.addModifyListener(dirty);
		intervalSpinner.addModifyListener(dirty);
		durationSpinner.addModifyListener(dirty);
		keysText.addModifyListener(dirty);
		processText.addModifyListener(dirty);
		// Children alternate label and field, so the odd indexes are the fields, which are made to
		// fill the row's width.
		for (int i = 1; i < comp.getChildren().length; i += 2) {
			comp.getChildren()[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

	private Composite createLabel(Composite comp, String text) {
		new Label(comp, SWT.NONE).setText(text);
		return comp;
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// The default folder is kept as the ${workspace_loc} variable text, not as a resolved
		// path.
		config.setAttribute(ATTR_FILE_PATH, "${workspace_loc}"); //$NON-NLS-1$
		config.setAttribute(ATTR_LOG_MODE, DEFAULT_MODE);
		config.setAttribute(ATTR_LOG_INTERVAL, 1);
		config.setAttribute(ATTR_LOG_DURATION, 60);
		// No process list is set here, so by default every process is logged.
		config.setAttribute(ATTR_DATA_KEY_LIST, toList(DEFAULT_KEYS));
	}

	public void initializeFrom(ILaunchConfiguration config) {
		try {
			// A read-only combo does not show a name that is not among its items; a target missing
			// from the registry then fails isValid.
			targetCombo.setText(config.getAttribute(ATTR_TARGET_NAME, "")); //$NON-NLS-1$
			pathText.setText(config.getAttribute(ATTR_FILE_PATH, "")); //$NON-NLS-1$
			modeCombo.setText(config.getAttribute(ATTR_LOG_MODE, DEFAULT_MODE));
			intervalSpinner.setSelection(config.getAttribute(ATTR_LOG_INTERVAL, 1));
			durationSpinner.setSelection(config.getAttribute(ATTR_LOG_DURATION, 60));
			// (List) null selects the List overload of getAttribute; a missing attribute gives
			// null, which toText shows as an empty field.
			keysText.setText(toText(config.getAttribute(ATTR_DATA_KEY_LIST, (List) null)));
			processText.setText(toText(config.getAttribute(ATTR_PROCESS_LIST, (List) null)));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ATTR_TARGET_NAME, targetCombo.getText());
		// The path is trimmed on save, matching isValid's check of the trimmed text.
		config.setAttribute(ATTR_FILE_PATH, pathText.getText().trim());
		config.setAttribute(ATTR_LOG_MODE, modeCombo.getText());
		config.setAttribute(ATTR_LOG_INTERVAL, intervalSpinner.getSelection());
		config.setAttribute(ATTR_LOG_DURATION, durationSpinner.getSelection());
		config.setAttribute(ATTR_DATA_KEY_LIST, toList(keysText.getText()));
		config.setAttribute(ATTR_PROCESS_LIST, toList(processText.getText()));
	}

	public boolean isValid(ILaunchConfiguration config) {
		setErrorMessage(null);
		// Only the first problem found is shown; the result is whether any message was set.
		if (targetCombo.getText().length() == 0) {
			setErrorMessage("Select a target to log.");
		} else if (pathText.getText().trim().length() == 0) {
			setErrorMessage("Enter the folder of the log files.");
		}
		return getErrorMessage() == null;
	}

	/**
	 * "a, b" gives [a, b]; an empty text gives null, which removes the attribute.
	 */
	private static List toList(String text) {
		// Copied into an ArrayList because Arrays.asList gives a fixed-size list whose items
		// cannot be removed.
		ArrayList list = new ArrayList(Arrays.asList(text.split(","))); //$NON-NLS-1$
		// Walks backward so that removing an entry does not shift the ones still to visit.
		// Example: " a, ,b " splits into [" a", " ", "b "] and becomes [a, b].
		for (int i = list.size() - 1; i >= 0; i--) {
			String item = ((String) list.get(i)).trim();
			if (item.length() == 0) {
				list.remove(i);
			} else {
				list.set(i, item);
			}
		}
		return list.isEmpty() ? null : list;
	}

	private static String toText(List list) {
		if (list == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			// A separator goes before every item but the first, so [a, b] gives "a, b", the form
			// toList parses back.
			sb.append(i == 0 ? "" : ", ").append(list.get(i)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}
}
