/*
 * Wizard page where the user ticks target operating systems and CPU variants, handing the choice
 * to the template engine as page data. The constructor seeds two selection sets from the engine's
 * shared defaults. createControl builds the checklists, adds listeners that keep those sets in
 * step with the user's ticks, and then ticks the seeded entries. getPageData turns the sets into
 * pipe-joined key strings plus a flag naming which list applies. The sets are the state every
 * method shares; the viewers only mirror them.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.Messages;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.target.TargetCPU;
import com.alrarix.tools.utils.target.TargetOS;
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

/**
	Wizard page for choosing the target operating systems and CPU variants
	of a new project. The OS list is only shown when more than one target OS
	is supported.
*/
public class TargetPlatformPage extends WizardPage implements IWizardDataPage {
	/**
	 * Holds whatever setNextPage supplied; getNextPage returns it, so it is null until the
	 * template engine sets it.
	 */
	private IWizardPage nextPage;
	/**
	 * An EnumSet iterates in enum declaration order, so the joined OS string has a fixed order;
	 * the HashSet of variants gives no order guarantee for the CPU string.
	 */
	private Set<TargetOS> selectedOSes = EnumSet.noneOf(TargetOS.class);
	private Set<TargetCPU.Variant> selectedVariants = Sets.newHashSet();
	private CheckboxTableViewer osList;
	private CheckboxTableViewer cpuList;

	public TargetPlatformPage() {
		super("targetPlatform", Messages.TargetPlatformPage_title, null); //$NON-NLS-1$
		setDescription(Messages.TargetPlatformPage_desc);
		initializeDefaults(TemplateEngine.getSharedDefaults());
	}
	
	/**
	 * The OS and CPU values are the selected elements' keys joined with "|"; an empty selection
	 * yields an empty string. With only NEUTRINO chosen, "list" is "CPU".
	 */
	public Map<String, String> getPageData() {
		Joiner joiner = Joiner.on("|"); //$NON-NLS-1$
		Map<String, String> result = Maps.newHashMap();
		// "CPU" is produced only when the OS set is exactly {NEUTRINO}; an empty set or NEUTRINO
		// together with another OS gives "OS".
		result.put("list", isCPUList() ? "CPU" : "OS");  //$NON-NLS-1$//$NON-NLS-2$
		result.put("com.alrarix.QNXProject.os", joiner.join( //$NON-NLS-1$
				Iterables.transform(selectedOSes, IEnumerator.KEY_FUNCTION)));
		result.put("com.alrarix.QNXProject.cpu", joiner.join( //$NON-NLS-1$
				Iterables.transform(selectedVariants, IEnumerator.KEY_FUNCTION)));
		return result;
	}

	public void setNextPage(IWizardPage next) {
		this.nextPage = next;
	}
	
	public IWizardPage getNextPage() {
		return this.nextPage;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		// With zero or one supported OS, osList stays null and no OS choice is shown;
		// initializeDefaults has already put every supported OS into the set, and
		// initializeUIDefaults skips the null list.
		if (TargetOS.supportedValues().size() > 1) {
			this.osList = createChecklist(composite, Messages.TargetPlatformPage_oses, false);
			this.osList.setInput(TargetOS.supportedValues());
			this.osList.addCheckStateListener(new ICheckStateListener() {
				public void checkStateChanged(CheckStateChangedEvent event) {
					if (event.getChecked()) {
						selectedOSes.add((TargetOS) event.getElement());
					} else {
						selectedOSes.remove(event.getElement());
					}
				}
			});
		}
		
		// The CPU list is always created and sorted by ViewerComparator, which orders rows by
		// their label text.
		this.cpuList = createChecklist(composite, Messages.TargetPlatformPage_cpus, true);
		this.cpuList.setInput(QNXIdePlugin.getSupportedTargetPlatforms(null));
		this.cpuList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getChecked()) {
					selectedVariants.add((TargetCPU.Variant) event.getElement());
				} else {
					selectedVariants.remove(event.getElement());
				}
			}
		});
		
		// Runs after setInput so the elements to tick already exist in the viewers. A default that
		// is not among a list's items stays in the selection set without a visible tick.
		initializeUIDefaults();
		
		setControl(composite);
	}

	/**
	 * Builds a one-column block with the label at the top left and a bordered, vertically
	 * scrolling checklist that grows to fill the available height.
	 */
	private CheckboxTableViewer createChecklist(Composite parent, String label, boolean sorted) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
		composite.setLayout(new GridLayout(1, false));
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(
				createLabel(composite, label));
		CheckboxTableViewer result = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(result.getControl());
		result.setContentProvider(new ArrayContentProvider());
		result.setLabelProvider(new EnumeratorLabelProvider());
		if (sorted) {
			result.setComparator(new ViewerComparator());
		}
		return result;
	}

	private Label createLabel(Composite parent, String text) {
		Label result = new Label(parent, SWT.NONE);
		result.setText(text);
		return result;
	}

	private boolean isCPUList() {
		return this.selectedOSes.equals(EnumSet.of(TargetOS.NEUTRINO));
	}

	/**
	 * OS precedence: with one or no supported OS, all supported values are taken and any stored
	 * keys are ignored. Otherwise a stored list is used, and only if none is stored does NEUTRINO
	 * apply. For example, a stored value of "a | b" splits on "|", is trimmed to "a" and "b", and
	 * any key that maps to a null object is skipped. If every key is unknown the set stays empty,
	 * with no fallback.
	 */
	private void initializeDefaults(Map<String,String> valueStore) {
		String defaultOSes = valueStore.get("com.alrarix.QNXProject.os"); //$NON-NLS-1$
		if (TargetOS.supportedValues().size() <= 1) {
			this.selectedOSes.addAll(TargetOS.supportedValues());
		} else if (!StringUtil.isBlank(defaultOSes)) {
			for (String next : defaultOSes.split("\\|")) { //$NON-NLS-1$
				TargetOS os = TargetOS.forKey(next.trim());
				if (!os.isNull()) {
					this.selectedOSes.add(os);
				}
			}
		} else {
			selectedOSes.add(TargetOS.NEUTRINO);
		}
		
		String defaultVariants = valueStore.get("com.alrarix.QNXProject.cpu"); //$NON-NLS-1$
		// Same parsing for variants; only a missing or blank stored value falls back to the
		// little-endian X86 variant.
		if (!StringUtil.isBlank(defaultVariants)) {
			for (String next : defaultVariants.split("\\|")) { //$NON-NLS-1$
				TargetCPU.Variant variant = TargetCPU.variantForKey(next.trim());
				if (!variant.isNull()) {
					this.selectedVariants.add(variant);
				}
			}
		} else {
			this.selectedVariants.add(TargetCPU.X86.le());
		}
	}

	/**
	 * setChecked is looked up once by reflection and then invoked on the matching viewer for each
	 * selected element, with true as the state. If the lookup fails, an error is logged and
	 * nothing is ticked, though the sets keep their defaults and still appear in the page data.
	 */
	private void initializeUIDefaults() {
		Method method;
		try {
			method = ICheckable.class.getMethod("setChecked", Object.class, Boolean.TYPE); //$NON-NLS-1$
		} catch (Exception e) {
			Activator.error("Linkage error: cannot access method ICheckable.setChecked(Object, boolean)", e); //$NON-NLS-1$
			return;
		}
		if (this.osList != null) {
			Iterables2.apply(this.selectedOSes, Blocks.forMethod(
					method, TargetOS.class, this.osList, Blocks.VARIABLE, true));
		}
		Iterables2.apply(this.selectedVariants, Blocks.forMethod(
				method, TargetCPU.Variant.class, this.cpuList, Blocks.VARIABLE, true));
	}
}
