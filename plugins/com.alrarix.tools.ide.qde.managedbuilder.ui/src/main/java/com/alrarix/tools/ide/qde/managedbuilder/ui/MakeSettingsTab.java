/*
 * Narrows the managed-build tool settings tab to a single option category, and shows the tab only
 * for projects that QdeProjectTypeDetector.isRegularMBSQNXProject accepts. The base class builds
 * the tool list, and the filter added after it hides every other entry. Applying copies the
 * tool-chain options of the source description onto the destination one.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui;

import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolSettingsTab;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;

public class MakeSettingsTab extends ToolSettingsTab {

	@Override
	public boolean canBeVisible() {
		return QdeProjectTypeDetector.isRegularMBSQNXProject(page.getProject());
	}

	protected void performApply(ICResourceDescription src,
			ICResourceDescription cfgd) {
		IResourceInfo riSrc = getResCfg(src);
		IResourceInfo riDst = getResCfg(cfgd);
		if (riSrc instanceof IFolderInfo) {
			IToolChain tchSrc = ((IFolderInfo) riSrc).getParent()
					.getToolChain();
			IToolChain tchDst = ((IFolderInfo) riDst).getParent()
					.getToolChain();
			IOption[] opSrc = tchSrc.getOptions();
			IOption[] opDst = tchDst.getOptions();
			// Options are paired by array position, so this relies on both tool chains listing the
			// same options in the same order. When the source info is not folder info, nothing is
			// copied.
			for (int i = 0; i < opSrc.length; i++) {
				setOption(opSrc[i], opDst[i], tchDst, riDst);
			}
		}
		// Runs on both branches, so the tab is marked clean even when nothing was copied.
		setDirty(false);
	}

	@Override
	protected void createSelectionArea(Composite parent) {
		super.createSelectionArea(parent);
		addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				ToolListElement tle = (ToolListElement) element;
				IOptionCategory category = tle.getOptionCategory();
				// Entries without any category are hidden, just like entries from every other
				// category.
				if (category == null)
					return false;
				return category.getId().equals(
						"com.alrarix.qcc.category.gen.target");
			}
		});
	}
}
