/*
 * Stand-in for CDT's Page_BuildSettings (CDT is not served): the C/C++ Build Settings property page of
 * managed build projects. It shows, on the tool settings of the project's active configuration, the
 * tabs contributed to org.eclipse.cdt.ui.cPropertyTab with this page as parent (in weight order,
 * those that can be visible); OK applies each tab and saves the project description.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.CDTPropertyManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

public class Page_BuildSettings extends PropertyPage implements ICPropertyProvider {
	public static final String ID = "org.eclipse.cdt.managedbuilder.ui.properties.Page_BuildSettings"; //$NON-NLS-1$
	private final List<ToolSettingsTab> tabs = new ArrayList<>();
	private ICConfigurationDescription cfgDes;

	@Override
	public IProject getProject() {
		return getElement().getAdapter(IProject.class);
	}

	@Override
	protected Control createContents(Composite parent) {
		ICProjectDescription des = CDTPropertyManager.getProjectDescription(getProject());
		// Only the active configuration is edited here; CDT's page lets the user choose any
		// configuration, or all of them, in a selector.
		cfgDes = des == null ? null : des.getActiveConfiguration();
		ToolSettingsPrefStore.getDefault().setSelection(ManagedBuildManager.getConfigurationForDescription(cfgDes));
		TabFolder folder = new TabFolder(parent, SWT.NONE);
		List<IConfigurationElement> contributed = new ArrayList<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.ui", "cPropertyTab")) //$NON-NLS-1$ //$NON-NLS-2$
			if (ID.equals(e.getAttribute("parent"))) //$NON-NLS-1$
				contributed.add(e);
		contributed.sort(Comparator.comparing(e -> String.valueOf(e.getAttribute("weight")))); //$NON-NLS-1$
		for (IConfigurationElement e : contributed) {
			try {
				// Only ToolSettingsTab contributions are shown. Other tab classes, which CDT's
				// page takes as any ICPropertyTab, end up logged and skipped.
				ToolSettingsTab tab = (ToolSettingsTab) e.createExecutableExtension("class"); //$NON-NLS-1$
				tab.setPage(this);
				if (cfgDes == null || !tab.canBeVisible())
					continue;
				TabItem item = new TabItem(folder, SWT.NONE);
				item.setText(e.getAttribute("name")); //$NON-NLS-1$
				Composite area = new Composite(folder, SWT.NONE);
				area.setLayout(new FillLayout());
				tab.createControls(area);
				item.setControl(area);
				tabs.add(tab);
			} catch (CoreException | ClassCastException ex) {
				CCorePlugin.log(ex);
			}
		}
		return folder;
	}

	@Override
	public boolean performOk() {
		if (cfgDes != null) {
			ICResourceDescription root = new ICResourceDescription() {
				@Override
				public IPath getPath() {
					return Path.EMPTY;
				}

				@Override
				public ICConfigurationDescription getConfiguration() {
					return cfgDes;
				}
			};
			for (ToolSettingsTab tab : tabs)
				tab.performApply(root, root);
			CDTPropertyManager.performOk(this);
		}
		return true;
	}
}
