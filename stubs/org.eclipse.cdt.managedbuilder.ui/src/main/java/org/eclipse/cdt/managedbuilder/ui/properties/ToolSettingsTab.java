/*
 * Stand-in for CDT's ToolSettingsTab (CDT is not served): the Tool Settings tab of C/C++ build properties: the tools and option categories of a configuration, and applying option values from one configuration to another.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ToolSettingsTab {
	protected ICPropertyProvider page;
	protected TableViewer optionList;
	private boolean dirty;

	public void setPage(ICPropertyProvider page) {
		this.page = page;
	}

	public boolean canBeVisible() {
		return true;
	}

	/** Lists the configuration's tools and tool chain with their option categories. */
	protected void createSelectionArea(Composite parent) {
		optionList = new TableViewer(parent, SWT.SINGLE | SWT.BORDER);
		optionList.setContentProvider(ArrayContentProvider.getInstance());
		optionList.setLabelProvider(new LabelProvider());
		IConfiguration cfg = ToolSettingsPrefStore.getDefault().getSelectedConfig();
		List<ToolListElement> elements = new ArrayList<>();
		if (cfg != null && cfg.getToolChain() != null) {
			add(elements, cfg.getToolChain());
			for (ITool t : cfg.getFilteredTools())
				add(elements, t);
		}
		optionList.setInput(elements);
	}

	private static void add(List<ToolListElement> out, IHoldsOptions holder) {
		out.add(new ToolListElement(holder, null));
		for (IOptionCategory c : holder.getChildCategories())
			out.add(new ToolListElement(holder, c));
	}

	protected void addFilter(ViewerFilter filter) {
		if (optionList != null)
			optionList.addFilter(filter);
	}

	protected IResourceInfo getResCfg(ICResourceDescription rd) {
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(rd.getConfiguration());
		return cfg == null ? null : cfg.getResourceInfo(rd.getPath(), false);
	}

	/** Gives the destination option the source option's value. */
	protected void setOption(IOption src, IOption dst, IHoldsOptions dstHolder, IResourceInfo res) {
		Object value = src.getValue();
		if (value instanceof Boolean)
			ManagedBuildManager.setOption(res, dstHolder, dst, ((Boolean) value).booleanValue());
		else if (value instanceof List)
			ManagedBuildManager.setOption(res, dstHolder, dst, ((List<?>) value).stream().map(String::valueOf).toArray(String[]::new));
		else if (value != null)
			ManagedBuildManager.setOption(res, dstHolder, dst, value.toString());
	}

	protected void performApply(ICResourceDescription src, ICResourceDescription dst) {
	}

	protected void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}
}
