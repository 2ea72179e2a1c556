/*
 * Stand-in for CDT's ToolSettingsTab (CDT is not served): the Tool Settings tab of C/C++ build properties: the tools and option categories of a configuration, and applying option values from one configuration to another; the options of the selected tool or category are edited on the configuration itself, those with a contributed field editor in it.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.newui.ICPropertyProvider;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ToolSettingsTab {
	protected ICPropertyProvider page;
	protected TableViewer optionList;
	private Composite settings;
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

	/** A holder and its option categories: its own and those its options name. */
	private static void add(List<ToolListElement> out, IHoldsOptions holder) {
		out.add(new ToolListElement(holder, null));
		List<String> ids = new ArrayList<>();
		List<IOptionCategory> categories = new ArrayList<>(java.util.Arrays.asList(holder.getChildCategories()));
		for (IOption option : holder.getOptions())
			if (option.getCategory() != null)
				categories.add(option.getCategory());
		for (IOptionCategory c : categories)
			if (!ids.contains(c.getId())) {
				ids.add(c.getId());
				out.add(new ToolListElement(holder, c));
			}
	}

	/** The tab's controls: the tools and categories of the configuration, and the options of the one selected. */
	public void createControls(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		createSelectionArea(sash);
		settings = new Composite(sash, SWT.NONE);
		settings.setLayout(new GridLayout(2, false));
		sash.setWeights(1, 2);
		optionList.addSelectionChangedListener(e -> showOptions((ToolListElement) e.getStructuredSelection().getFirstElement()));
		Object first = optionList.getElementAt(0);
		if (first != null)
			optionList.setSelection(new StructuredSelection(first));
	}

	/**
	 * A check box, a choice or a text per visible option of the element (list options are not shown);
	 * a change sets the option. An option that names a field editor contributed to buildDefinitionsUI
	 * gets that editor instead, on a tool settings page.
	 */
	private void showOptions(ToolListElement element) {
		for (Control c : settings.getChildren())
			c.dispose();
		IConfiguration cfg = ToolSettingsPrefStore.getDefault().getSelectedConfig();
		if (element != null && cfg != null) {
			IHoldsOptions holder = element.getHoldOptions();
			String category = element.getOptionCategory() == null ? null : element.getOptionCategory().getId();
			List<IOption> custom = new ArrayList<>();
			for (IOption o : holder.getOptions()) {
				IOption[] option = { o };
				if (!java.util.Objects.equals(category, o.getCategory() == null ? null : o.getCategory().getId()))
					continue;
				IOptionApplicability applicability = o.getApplicabilityCalculator();
				if (applicability != null && !applicability.isOptionVisible(cfg, holder, o))
					continue;
				if (o.getFieldEditorId() != null) {
					custom.add(o);
					continue;
				}
				try {
					switch (o.getValueType()) {
					case IOption.BOOLEAN:
						Button check = new Button(settings, SWT.CHECK);
						check.setText(o.getName());
						check.setSelection(o.getBooleanValue());
						check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
						check.addListener(SWT.Selection, e -> option[0] = ManagedBuildManager.setOption(cfg.getRootFolderInfo(), holder, option[0], check.getSelection()));
						break;
					case IOption.ENUMERATED:
						new Label(settings, SWT.NONE).setText(o.getName());
						Combo combo = new Combo(settings, SWT.READ_ONLY);
						combo.setItems(o.getApplicableValues());
						combo.setText(String.valueOf(o.getEnumName(o.getSelectedEnum())));
						combo.addListener(SWT.Selection, e -> {
							try {
								option[0] = ManagedBuildManager.setOption(cfg.getRootFolderInfo(), holder, option[0], option[0].getEnumeratedId(combo.getText()));
							} catch (BuildException ex) {
								// a name the option lists always has its id
							}
						});
						break;
					case IOption.STRING:
						new Label(settings, SWT.NONE).setText(o.getName());
						Text text = new Text(settings, SWT.BORDER);
						text.setText(o.getStringValue() == null ? "" : o.getStringValue()); //$NON-NLS-1$
						text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
						text.addListener(SWT.Modify, e -> option[0] = ManagedBuildManager.setOption(cfg.getRootFolderInfo(), holder, option[0], text.getText()));
						break;
					default:
						break;
					}
				} catch (BuildException e) {
					// an option without a value of its type is not shown
				}
			}
			if (!custom.isEmpty())
				showEditors(custom);
		}
		settings.layout(true, true);
	}

	private void showEditors(List<IOption> options) {
		AbstractToolSettingUI ui = new AbstractToolSettingUI() {
			{
				noDefaultAndApplyButton();
			}

			@Override
			protected void createFieldEditors() {
				for (IOption o : options)
					for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.ui", "buildDefinitionsUI")) //$NON-NLS-1$ //$NON-NLS-2$
						if (o.getFieldEditorId().equals(e.getAttribute("id"))) { //$NON-NLS-1$
							try {
								ICustomBuildOptionEditor editor = (ICustomBuildOptionEditor) e.createExecutableExtension("class"); //$NON-NLS-1$
								if (editor.init(o, o.getFieldEditorExtraArgument(), o.getId(), getFieldEditorParent()))
									addField((FieldEditor) editor);
							} catch (CoreException ex) {
								Platform.getLog(ToolSettingsTab.class).log(ex.getStatus());
							}
						}
			}
		};
		ui.createControl(settings);
		ui.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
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
