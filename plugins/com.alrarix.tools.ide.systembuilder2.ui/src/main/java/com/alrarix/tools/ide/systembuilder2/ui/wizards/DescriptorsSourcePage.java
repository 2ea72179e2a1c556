/*
 * Collects the product, template, platform, BSP project and config choices that start a deployment
 * setup, and validates them against each other. createControl builds the combos in a fixed order,
 * and every control change runs dialogChanged. dialogChanged reads each combo back into the
 * selected* fields, refreshes the template and config lists for the current product, derives the
 * platform from the template, and ends in validatePage. The BSP list comes from scanning each
 * workspace project's source folder, with the workspace root placed first as the "no BSP" entry.
 * parsePlatform reads a BSP build file's "virtual" attribute so its platform can be compared with
 * the template's, and caches the result per file.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.parser.BuildParsingFacade;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Ordering2;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

public class DescriptorsSourcePage extends WizardPage {
	
	/**
	 * Combo data source for plain string items; labels and images come from the base Array
	 * behaviour.
	 */
	private static class StringDataSource extends IDataSource.Array<String> {
		
		StringDataSource() {
			super(String.class);
		}

	}
	
	/**
	 * Labels each BSP build file with its project's name; the workspace-root entry has no project,
	 * so it shows as "Not selected".
	 */
	private static class BSPBuildFileDataSource extends IDataSource.Array<IResource> {
		
		BSPBuildFileDataSource() {
			super(IResource.class);
		}
	
		@Override
		public String getLabel(IResource element) {
			if (element.getProject() == null) {
				return "Not selected";
			}
			return NLS.bind("{0}", element.getProject().getName());
		}

		@Override
		public Object getImage(IResource element) {
			return null;
		}
		
	}
	
	private ComboViewer productCombo;
	private ComboViewer templCombo;
	private ComboViewer bspCombo;
	private ComboViewer platformCombo;
	private ComboViewer configCombo;

	/**
	 * These mirror the combos and are re-read from them at the start of every dialogChanged.
	 */
	private String selectedProduct;
	private String selectedTemplate;
	private String selectedConfig;

	/**
	 * Parse cache keyed by build file location, so each file is read at most once per page
	 * instance, even if it changes on disk afterwards.
	 */
	private Map<File, Variant> parsedVariants = Maps.newHashMap();
    // selected platform is either after BSP selection or user selects one of the templates
    // this can lead to a situation when template selected is different than selected platform
    // page validation will detect this and report error
	private IResource selectedBSPBuildFile;
	/**
	 * Default platform, kept whenever no supported platform matches the selected template in
	 * dialogChanged.
	 */
	private Variant selectedPlatform = TargetCPU.X86.le();
	
	private IDialogSettings settings;

	/**
	 * Workspace root used as the "no BSP" combo entry; getBSPBuildFile compares against it by
	 * identity, and getAvailableBSPBuildFiles reassigns it on each call.
	 */
	private IWorkspaceRoot bspNotSelected;

	public DescriptorsSourcePage() {
		super("importSourcePage");
		setTitle("Deployment Initialization");
		setDescription("Select parameters to initialize deployment setup");
	}


	@Override
	public void createControl(Composite parent) {
		// Combos are created in order and templCombo is the guard in dialogChanged, so change
		// events fired before it exists are ignored.
		initializeDialogUnits(parent);
		settings = UIPlugin.getDialogSettings(DescriptorsSourcePage.class.getName());
		final UIFactory factory = UIFactory.on(parent, new Block<Control>() {
			@Override
			public void apply(Control input) {
				dialogChanged();
			}
		});
		// Two columns pair each label with its control; factory.blank later fills the label column
		// beside the import link.
		setControl(factory.composite(2));

		factory.label("Using:");
		factory.label(DeploymentHelper.getProductDeployment().getPath());
		
		factory.label("&Product:");
		productCombo = factory.combo(new StringDataSource(), null, true);
		List<String> products = getAvailableProducts();
		productCombo.setInput(products);
		// With no products, the page stops here with an error and templCombo stays null, so
		// dialogChanged never runs and the page stays incomplete.
		if (products.size() == 0) {
			// no products found, e.g. when QNX_TARGET is not set up correctly
			updateStatus("QNX_TARGET does not point to installation that contains deployment descriptors." +
					" Install App and Media, Car or Wireless Framework products");
			return;
		}
		selectedProduct = products.get(0);
		productCombo.setSelection(new StructuredSelection(selectedProduct));
		
		factory.label("&Template:");
		templCombo = factory.combo(new StringDataSource(), null, true);
		// "vmware.ext" is preselected when the product offers it; otherwise refreshSelection falls
		// back to the first template.
		selectedTemplate = refreshSelection(templCombo, getAvailableTemplates(), "vmware.ext"); //$NON-NLS-1$		

		factory.label("&Platform:");
		// The input is every supported platform, sorted by display name.
		platformCombo = factory.combo(getAvailablePlatforms(null));
		platformCombo.setSelection(new StructuredSelection(selectedPlatform));
		// this control doesn't select anything, the platform is derived from the selected template
		platformCombo.getControl().setEnabled(false);

		factory.label("&BSP Project:");
		bspCombo = factory.combo(new BSPBuildFileDataSource(), null, true);
		refreshBspSelection();
		factory.blank();
		// WizardDialog.open blocks until the import wizard closes, so the refresh afterwards sees
		// a newly imported BSP; the selection resets to "Not selected".
		factory.link("<a href=\"i\">Import BSP into workspace...</a>", new Block<String>() {

			@Override
			public void apply(String input) {
				openWizard("com.alrarix.tools.ide.remotepackage.ui.zip.wizard2");
				refreshBspSelection();
			}
		});
		factory.label("&Config:");
		configCombo = factory.combo(new StringDataSource(), null, true);
		factory.pop();
		// First full pass to sync the fields with the initial combo state and set the page status.
		dialogChanged();
	}

	/**
	 * Looks the id up in the import wizard registry and returns null if the id is unknown or
	 * creating the wizard fails; the failure is logged.
	 */
	protected IWizard openWizard(String id) {
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getImportWizardRegistry().
			findWizard(id);
	    try {
	        if (descriptor != null) {
	        	IWizard wizard = descriptor.createWizard();
	        	WizardDialog wd = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
			    wd.setTitle(wizard.getWindowTitle());
			    wd.open();
	        	return wizard;
	        }
	    } catch (CoreException e) {
	    	Activator.log(e);
	    }
	    return null;
	}

	private void dialogChanged() {
		// Also skips work once the page's widgets are disposed.
		if (templCombo == null || templCombo.getCombo().isDisposed()) {
			return;
		}
		selectedBSPBuildFile = UIFactory.getValue(bspCombo, IResource.class);
		selectedProduct = UIFactory.getValue(productCombo, String.class);
		selectedTemplate = UIFactory.getValue(templCombo, String.class);
		selectedConfig = UIFactory.getValue(configCombo, String.class);
        // refresh templates as product changes
        selectedTemplate = refreshSelection(templCombo, getAvailableTemplates(), selectedTemplate);
        Iterable<Variant> platforms = getAvailablePlatforms(null);
        // now preselect platform that is compatible with template
        for (Variant variant : platforms) {
            if (DeploymentHelper.isVariantOf(selectedProduct, selectedTemplate, Collections.singletonList(variant))) {
            	selectedPlatform = variant;
            	break;
            }
        }
        platformCombo.setSelection(new StructuredSelection(selectedPlatform), true);
        Collection<String> configs = getAvailableConfigs();
        selectedConfig = refreshSelection(configCombo, configs, selectedConfig);
        // With one config there is nothing to choose, so the combo is disabled and its only entry
        // stays selected.
        configCombo.getControl().setEnabled(configs.size() >= 2);
		validatePage();
	}

	/**
	 * Works for any string combo despite the parameter name. Example: list [a, b] with selected
	 * "c" gives "a", selected "b" stays "b", and an empty list gives null with an empty selection.
	 */
	private String refreshSelection(ComboViewer templCombo, Collection<String> list, String selected) {
		templCombo.setInput(list);
        if (list.size() == 0) {
        	selected = null;
        } else if (selected == null || !list.contains(selected)) {
        	selected = list.iterator().next();
        }
		if (selected != null) {
			templCombo.setSelection(new StructuredSelection(selected));
		} else {
			templCombo.setSelection(new StructuredSelection());
		}
		return selected;
	}

	private void refreshBspSelection() {
		Iterable<IResource>  bspBuildFiles = getAvailableBSPBuildFiles();
		bspCombo.setInput(bspBuildFiles);
        bspCombo.setSelection(new StructuredSelection(bspNotSelected));
	}

	private Collection<String> getAvailableConfigs() {
		// getTemplate yields "" rather than null when no template is selected.
		return DeploymentHelper.getMkSysImageConfigs(getProduct(), getTemplate());
	}

	public List<String> getAvailableTemplates() {
		return DeploymentHelper.getAvailableTemplates(
            selectedProduct, QNXIdePlugin.getSupportedTargetPlatforms(null));
	}

	private void validatePage() {
		// Clears the error first, then later checks overwrite earlier ones, so a missing template
		// outranks a BSP mismatch.
		updateStatus(null);
		if (getBSPBuildFile() != null) {
			final Variant bspPlatform = parsePlatform(getBSPBuildFile().getLocation().toFile());
			// A BSP whose platform can't be read parses to the NULL variant and is not reported.
			if (!bspPlatform.isNull() && selectedPlatform != null &&
					!(selectedPlatform.equals(bspPlatform))) {
				updateStatus(
					"BSP platform " + bspPlatform.key() +
					" is not compatible with template platform " + selectedPlatform.key());
			}
		}
		if (getTemplate().isEmpty()) {
			updateStatus("Template must be selected, if no template templates are available try diffrent platform");
		}
	}

	/**
	 * Returns all possible platforms for images supported
	 * @return all possible platforms for which BSP images can be created
	 */
	private Iterable<Variant> getAvailablePlatforms(IProject project) {
		// Sorted copy by display name; callers here pass a null project.
		return Ordering2.orderBy(IEnumerator.DISPLAY_NAME_FUNCTION).sortedCopy(
            QNXIdePlugin.getSupportedTargetPlatforms(project));
	}

	private List<String> getAvailableProducts() {
		return DeploymentHelper.getAvailableProducts();
	}

	private Iterable<IResource> getAvailableBSPBuildFiles() {
		List<IResource> result = Lists.newArrayList();
		// Accepts files of the IFS buildfile content type, excluding those of the image makefile
		// content type.
		SystemBuilderFileFinder<IFile> finder =
				SystemBuilderFileFinder.getInstance().
				notMatching(SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE).
				matching(SystemBuilderNature.IFS_BUILDFILE_CONTENT_TYPE);
		for (IProject next : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// locate all IFS buildfiles in a projects' source folder
			// they could possibly be marked with some of the nested virtuals so we
			// assume that in a single project there can only be one IFS buildfile
			IFolder sourceFolder = BSPProjectRegistry.getInstance().getSourceFolder(next);
			if (sourceFolder != null && sourceFolder.exists()) {
				Iterable<IFile> buildFiles = finder.find(sourceFolder);
				// Only one build file per project is kept, whatever the finder returns.
				IResource buildFile = Iterables2.any(buildFiles, Predicates.alwaysTrue());
				if (buildFile != null) {
					result.add(buildFile);
				}
			}
		}
		// Sort by buildfile name, then by parent path
		Ordering<IResource> ordering =
				Ordering.natural().onResultOf(new Function<IResource, String>() {
					public String apply(IResource from) {
						return from.getName();
					}
				}).compound(Ordering.usingToString().onResultOf(new Function<IResource, IPath>() {
					public IPath apply(IResource from) {
						return from.getParent().getFullPath();
					}
				}));
		List<IResource> res = ordering.sortedCopy(result);
		// give the possibility for the user to not build BSP
		bspNotSelected = ResourcesPlugin.getWorkspace().getRoot();
		// Inserted after sorting, so the "no BSP" entry is always first.
		res.add(0, bspNotSelected);
		return res;
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means no error, and only then is the page complete.
		setPageComplete(message == null);
	}

	public IResource getBSPBuildFile() {
		if (selectedBSPBuildFile == bspNotSelected) {
			return null;
		}
		return selectedBSPBuildFile;
	}

	public IProject getSourceBSP() {
		IResource bspFile = getBSPBuildFile();
		return bspFile != null ?  bspFile.getProject() : null;
	}

	public Variant getPlatform() {
		return selectedPlatform;
	}

	/**
	 * Returns the platform named by the first element whose "virtual" attribute has a string
	 * value. Example: " abc , def" becomes "abc", the text before the first comma, trimmed. Read
	 * errors leave the NULL variant, which is cached too, so a failed file is not retried.
	 */
	private Variant parsePlatform(File buildFile) {
		Variant result = parsedVariants.get(buildFile);
		if (result != null)
			return result;
		
		result = TargetCPU.NULL.le();
		InputStream input = null;
		try {
			input = new FileInputStream(buildFile);
			BuildModel model = BuildParsingFacade.parse(input).getResult();
			for (Attributed next : model.getFile()) {
				Attribute virtual = next.getAttribute("virtual");
				if (virtual != null) {
					String value = virtual.stringValue();
					if (value != null) {
						int comma = value.indexOf(',');
						if (comma < 0) {
							value = value.trim();
						} else {
							value = value.substring(0, comma).trim();
						}
						result = TargetCPU.variantForKey(value);
						break;
					}
				}
			}
		} catch (IOException e) {
			// ignore
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		parsedVariants.put(buildFile, result);
		return result;
	}

	public String getTemplate() {
		// Never returns null, so callers can call isEmpty and string methods directly.
		return selectedTemplate == null ? "" : selectedTemplate;
	}

	/**
	 * Everything before the last dot: "vmware.ext" gives "vmware"; with no dot, or a dot only at
	 * index 0, the whole template is returned.
	 */
	public String getTemplatePlatform() {
		String template = getTemplate();
		int i = template.lastIndexOf('.');
		if (i > 0) {
			return template.substring(0, i);
		}
		return template;
	}

	/**
	 * Everything after the last dot: "vmware.ext" gives "ext"; without a dot, or when the dot is
	 * last, the default "ext" is returned.
	 */
	public String getTemplateVariant() {
		String template = getTemplate();
		int i = template.lastIndexOf('.');
		if (i > 0 && i + 1 < template.length()) {
			return template.substring(i + 1);
		}
		return "ext";
	}

	public String getProduct() {
		return selectedProduct;
	}

	public String getImProduct() {
		return DeploymentHelper.getImProduct(selectedProduct);
	}

	public String getConfig() {
		return selectedConfig;
	}
	
}
