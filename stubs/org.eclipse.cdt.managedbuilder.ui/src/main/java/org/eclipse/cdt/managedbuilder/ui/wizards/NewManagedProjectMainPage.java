/*
 * Stand-in for the main page of CDT's New C/C++ Project wizard (CDT is not served): the project
 * name and location, the project templates contributed to org.eclipse.cdt.core.templates under the
 * build artefact type they make, and the tool chains of the chosen template. A template applies to
 * the tool chains it names that have build configurations: those of its project type (when it
 * names a managed build project type), or those of no project type (when it names an artefact
 * type), whose tool chain is or derives from the tool chain.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NewManagedProjectMainPage extends CDTMainWizardPage {
	private static final Map<String, String> ARTEFACT_TYPES = Map.of(
			"org.eclipse.cdt.build.core.buildArtefactType.exe", "Executable", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.cdt.build.core.buildArtefactType.sharedLib", "Shared Library", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.cdt.build.core.buildArtefactType.staticLib", "Static Library"); //$NON-NLS-1$ //$NON-NLS-2$

	private final Map<TemplateInfo, TemplateCore> templates = new LinkedHashMap<>();
	private TemplateInfo template;
	private IToolChain toolChain;
	private TableViewer toolChainViewer;

	public NewManagedProjectMainPage() {
		super("cdtMainPage"); //$NON-NLS-1$
		setTitle("C/C++ Project"); //$NON-NLS-1$
		setDescription("Create a C/C++ project of the selected type and tool chain."); //$NON-NLS-1$
		// loading the build definitions first adds the tool chains that definitions give to templates
		ManagedBuildManager.getExtensionToolChainMap();
		for (TemplateInfo info : TemplateEngine.getDefault().getTemplateInfos()) {
			try {
				templates.put(info, new TemplateCore(info));
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite composite = new Composite((Composite) getControl(), SWT.NONE);
		composite.setLayout(new GridLayout(2, true));
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		new Label(composite, SWT.NONE).setText("Project type:"); //$NON-NLS-1$
		new Label(composite, SWT.NONE).setText("Tool chains:"); //$NON-NLS-1$

		Map<String, List<TemplateInfo>> byArtefact = new LinkedHashMap<>();
		for (TemplateInfo info : templates.keySet())
			byArtefact.computeIfAbsent(artefactType(info), k -> new ArrayList<>()).add(info);
		TreeViewer types = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).applyTo(types.getControl());
		types.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return byArtefact.keySet().toArray();
			}

			@Override
			public Object[] getChildren(Object parent) {
				return parent instanceof String ? byArtefact.get(parent).toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof TemplateInfo ? artefactType((TemplateInfo) element) : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof String;
			}
		});
		types.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof TemplateInfo)
					return templates.get(element).getLabel();
				return ARTEFACT_TYPES.getOrDefault(element, String.valueOf(element));
			}
		});
		types.setInput(byArtefact);
		types.expandAll();

		toolChainViewer = new TableViewer(composite, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(toolChainViewer.getControl());
		toolChainViewer.setContentProvider(ArrayContentProvider.getInstance());
		toolChainViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((IToolChain) element).getName();
			}
		});
		types.addSelectionChangedListener(event -> {
			Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			template = selected instanceof TemplateInfo ? (TemplateInfo) selected : null;
			List<IToolChain> toolChains = getToolChains(template);
			toolChainViewer.setInput(toolChains);
			toolChain = toolChains.isEmpty() ? null : toolChains.get(0);
			toolChainViewer.setSelection(toolChain == null ? StructuredSelection.EMPTY : new StructuredSelection(toolChain));
			setPageComplete(validatePage());
		});
		toolChainViewer.addSelectionChangedListener(event -> {
			toolChain = (IToolChain) ((IStructuredSelection) event.getSelection()).getFirstElement();
			setPageComplete(validatePage());
		});
		setPageComplete(validatePage());
	}

	@Override
	protected boolean validatePage() {
		if (!super.validatePage())
			return false;
		if (template == null) {
			setMessage("Select a project type."); //$NON-NLS-1$
			return false;
		}
		if (toolChain == null) {
			setMessage("Select a tool chain."); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/** The template chosen, or null. */
	public TemplateInfo getTemplate() {
		return template;
	}

	public TemplateCore getTemplateCore(TemplateInfo info) {
		return templates.get(info);
	}

	/** The build configurations of the chosen template on the chosen tool chain. */
	public List<IConfiguration> getConfigurations() {
		return template == null || toolChain == null ? new ArrayList<>() : getConfigurations(template, toolChain);
	}

	private static String artefactType(TemplateInfo info) {
		IProjectType type = projectType(info);
		return type == null ? info.getProjectType() : ManagedBuildManager.getConfigElement(type).getAttribute("buildArtefactType"); //$NON-NLS-1$
	}

	private static IProjectType projectType(TemplateInfo info) {
		return info.getProjectType() == null ? null : ManagedBuildManager.getExtensionProjectType(info.getProjectType());
	}

	private static List<IToolChain> getToolChains(TemplateInfo info) {
		List<IToolChain> result = new ArrayList<>();
		if (info != null) {
			for (String id : info.getToolChainIds()) {
				IToolChain tc = ManagedBuildManager.getExtensionToolChain(id);
				if (tc != null && !getConfigurations(info, tc).isEmpty())
					result.add(tc);
			}
		}
		result.sort(Comparator.comparing(IToolChain::getName));
		return result;
	}

	private static List<IConfiguration> getConfigurations(TemplateInfo info, IToolChain toolChain) {
		IProjectType type = projectType(info);
		List<IConfiguration> result = new ArrayList<>();
		for (IConfiguration config : type != null ? Arrays.asList(type.getConfigurations()) : ManagedBuildManager.getExtensionConfigurationMap().values()) {
			if (config.getProjectType() != type)
				continue;
			for (IToolChain tc = config.getToolChain(); tc != null; tc = tc.getSuperClass()) {
				if (tc.getId().equals(toolChain.getId())) {
					result.add(config);
					break;
				}
			}
		}
		return result;
	}
}
