/*
 * Stand-in for CDT's SettingsBlock (CDT is not served): the make builder option page: build command and the targets of incremental and clean builds.
 */
package org.eclipse.cdt.make.ui.dialogs;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingsBlock extends AbstractCOptionPage {
	private final Preferences prefs;
	private final String builderID;
	private Text command;
	private Text incremental;
	private Text clean;

	public SettingsBlock(Preferences prefs, String builderID) {
		super("Make Builder"); //$NON-NLS-1$
		this.prefs = prefs;
		this.builderID = builderID;
	}

	private IMakeBuilderInfo info() throws CoreException {
		return getContainer() != null && getContainer().getProject() != null ? MakeCorePlugin.createBuildInfo(getContainer().getProject(), builderID)
				: MakeCorePlugin.createBuildInfo(prefs, builderID, false);
	}

	private Text field(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text t = new Text(parent, SWT.SINGLE | SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		t.setText(value == null ? "" : value); //$NON-NLS-1$
		return t;
	}

	/**
	 * Only the build command and the incremental and clean targets are shown and applied in this
	 * stub; CDT's page also offers stop-on-error, parallel build and which build kinds are
	 * enabled.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		IMakeBuilderInfo info;
		try {
			info = info();
		} catch (CoreException e) {
			info = MakeCorePlugin.createBuildInfo(prefs, builderID, true);
		}
		command = field(c, "Build command:", info.getBuildCommand().toString()); //$NON-NLS-1$
		incremental = field(c, "Build target:", info.getIncrementalBuildTarget()); //$NON-NLS-1$
		clean = field(c, "Clean target:", info.getCleanBuildTarget()); //$NON-NLS-1$
		setControl(c);
	}

	@Override
	public void performApply(IProgressMonitor monitor) throws CoreException {
		if (command == null)
			return;
		IMakeBuilderInfo info = info();
		info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, command.getText().trim());
		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, incremental.getText().trim());
		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_CLEAN, clean.getText().trim());
	}

	@Override
	public void performDefaults() {
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(prefs, builderID, true);
		if (command != null) {
			command.setText(info.getBuildCommand().toString());
			incremental.setText(info.getIncrementalBuildTarget());
			clean.setText(info.getCleanBuildTarget());
		}
	}
}
