/*
 * A wizard page where the user picks target operating systems and CPU variants for a new project;
 * the choice is handed to the template engine as page data. The selections live in two sets. The
 * constructor seeds them from the template engine's shared defaults, createControl copies them
 * into checkbox lists, and check-state listeners keep them up to date. getPageData joins each
 * set's keys with "|" and reports whether the CPU list applies, which holds only when Neutrino is
 * the single selected OS. The OS list is built only when more than one OS is supported.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.Messages;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.ui.views.EnumeratorLabelProvider;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("deprecation")
public class TargetPlatformPage extends WizardPage implements IWizardDataPage {
	private IWizardPage nextPage;
	/**
	 * EnumSet iterates in enum declaration order, so the joined OS keys keep a stable order. The
	 * variants use a hash set, so their joined order is unspecified.
	 */
	private Set<TargetOS> selectedOSes = EnumSet.noneOf(TargetOS.class);
	private Set<TargetCPU.Variant> selectedVariants = Sets.newHashSet();
	/**
	 * Stays null when at most one OS is supported, because no OS list is created then.
	 */
	private CheckboxTableViewer osList;
	private CheckboxTableViewer cpuList;
	
	public TargetPlatformPage() {
		super("targetPlatform", Messages.TargetPlatformPage_title, null); //$NON-NLS-1$
		
		setDescription(Messages.TargetPlatformPage_desc);
		
		// Allow default values to be set from the shared template engine
		initializeDefaults(TemplateEngine.getSharedDefaults());
	}

	@Override
	public Map<String, String> getPageData() {
		Joiner joiner = Joiner.on("|"); //$NON-NLS-1$
		Map<String, String> result = Maps.newHashMap();
		
		// Example: selected OSes {NEUTRINO} give "CPU"; any other set, including an empty one,
		// gives "OS".
		result.put("list", isCPUList() ? "CPU" : "OS"); //$NON-NLS-1$ //$NON-NLS-2$
		// Keys are joined in set order, so two OSes give "key1|key2" and an empty set gives an
		// empty string.
		result.put("com.alrarix.QNXProject.os", joiner.join(Iterables.transform(selectedOSes, IEnumerator.KEY_FUNCTION))); //$NON-NLS-1$
		result.put("com.alrarix.QNXProject.cpu", joiner.join(Iterables.transform(selectedVariants, IEnumerator.KEY_FUNCTION))); //$NON-NLS-1$
		
		return result;
	}

	@Override
	public void setNextPage(IWizardPage page) {
		nextPage = page;
	}

	@Override
	public IWizardPage getNextPage() {
		return nextPage;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		// With at most one supported OS, the list is skipped, and initializeDefaults has already
		// selected every supported OS.
		if (TargetOS.supportedValues().size() > 1) {
			osList = createChecklist(composite, Messages.TargetPlatformPage_oses, false);
			osList.setInput(TargetOS.supportedValues());
			osList.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					if (event.getChecked())
						selectedOSes.add((TargetOS) event.getElement());
					else
						selectedOSes.remove(event.getElement());	
				}
			});
					
		}
		
		// Unlike the OS list, the CPU list is sorted and is always created.
		cpuList = createChecklist(composite, Messages.TargetPlatformPage_cpus, true);
		cpuList.setInput(QNXIdePlugin.getSupportedTargetPlatforms(null));
		cpuList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getChecked())
					selectedVariants.add((TargetCPU.Variant) event.getElement());
				else
					selectedVariants.remove(event.getElement());	
			}
		});
		
		// Initialize the user interface to the user-modifiable defaults
		initializeUIDefaults();
		
		setControl(composite);
	}

	/**
	 * Builds a labelled checkbox table in its own cell of the page's two-column grid. The table
	 * grows vertically. When sorting is on, the default ViewerComparator orders rows by their
	 * label text.
	 */
	private CheckboxTableViewer createChecklist(Composite parent, String label, boolean sorted) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		composite.setLayout(new GridLayout(1, false));
		
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(createLabel(composite, label));
		CheckboxTableViewer result = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(result.getControl());
		result.setContentProvider(new ArrayContentProvider());
		result.setLabelProvider(new EnumeratorLabelProvider());
		if (sorted) result.setComparator(new ViewerComparator());
		
		return result;
	}

	private Label createLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.NONE);
		result.setText(text);
		
		return result;
	}

	private boolean isCPUList() {
		// Use the CPU list only when Neutrino is the sole selected OS
		return selectedOSes.equals(EnumSet.of(TargetOS.NEUTRINO));
	}

	/**
	 * Reads "|"-separated keys and trims each one, so "k1 | k2" yields k1 and k2. Keys that map to
	 * a null object are dropped.
	 */
	private void initializeDefaults(Map<String, String> valueStore) {
		String defaultOSes = valueStore.get("com.alrarix.QNXProject.os"); //$NON-NLS-1$
		
		// With at most one supported OS, the stored default is ignored and every supported OS is
		// selected.
		if (TargetOS.supportedValues().size() <= 1) {
			selectedOSes.addAll(TargetOS.supportedValues());
		} else if (!StringUtil.isBlank(defaultOSes)) {
			for (String next : defaultOSes.split("\\|")) { //$NON-NLS-1$
				TargetOS os = TargetOS.forKey(next.trim());
				if (!os.isNull()) selectedOSes.add(os);
			}
		} else {
			// By default, we create Neutrino projects
			selectedOSes.add(TargetOS.NEUTRINO);
		}
			
		String defaultVariants = valueStore.get("com.alrarix.QNXProject.cpu"); //$NON-NLS-1$

		// As with the OSes, a value whose keys are all unknown leaves selectedVariants empty; the
		// x86 fallback applies only when the value is blank.
		if (!StringUtil.isBlank(defaultVariants)) {
			for (String next : defaultVariants.split("\\|")) {
				TargetCPU.Variant variant = TargetCPU.variantForKey(next.trim());
				if (!variant.isNull()) selectedVariants.add(variant);
			}
		} else {
			// The default CPU is little-endian x86
			selectedVariants.add(TargetCPU.X86.le());
		}
	}

	/**
	 * Checks each preselected element in its list by calling ICheckable.setChecked(element, true)
	 * through reflection and Blocks. If the method can't be found, the error is logged and both
	 * lists stay unchecked.
	 */
	private void initializeUIDefaults() {
		final Method method;
		
		try {
			method = ICheckable.class.getMethod("setChecked", Object.class, boolean.class); //$NON-NLS-1$
		} catch (Exception e) {
			Activator.error("Linkage error: cannot access method ICheckable.setChecked(Object, boolean)", e); //$NON-NLS-1$
			return;
		}
		
		if (osList != null) {
			Iterables2.apply(
					selectedOSes,
					Blocks.forMethod(
						method, TargetOS.class,
						osList, Blocks.VARIABLE, true));
		}
		
		// No null check is needed here because createControl always creates cpuList before calling
		// this method.
		Iterables2.apply(
				selectedVariants,
				Blocks.forMethod(
					method, TargetCPU.Variant.class,
					cpuList, Blocks.VARIABLE, true));
	}
}
