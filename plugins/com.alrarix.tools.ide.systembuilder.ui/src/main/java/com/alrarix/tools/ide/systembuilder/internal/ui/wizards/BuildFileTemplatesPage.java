/*
 * Wizard page that chooses a template for the new build file. It offers a file from the target's
 * boot/build directory, or "(no template)", which builds a generic file from a boot file and a
 * startup file found in boot/sys. These directories sit under the target path for the wizard's
 * project and platform. The lists are built lazily and cached, and a page-changing listener clears
 * them and reloads when the platform has changed since the page was last shown. dialogChanged
 * requires boot and startup choices for the generic case and writes them into the generic
 * FileTemplate; getGenericTemplate adds the processor and loader names when it is called.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.internal.core.FileTemplate;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that allows selection of a build file creation template.
 * 
 */
public class BuildFileTemplatesPage extends WizardPage {

	/**
	 * Source of the project and platform used to find the target directories.
	 */
	private final BuildFileWizardBlock wizard;

	private ListViewer templateList;
	private Text descriptionText;

	private ComboViewer bootfileList;
	private ComboViewer startupList;

	// instance cache
	private List<TemplateNode> templates;
	/**
	 * Null or a node without a file both mean the generic build file.
	 */
	private TemplateNode selectedTemplate;
	private List<String> bootfiles;
	private String selectedBootfile;
	private List<String> startups;
	private String selectedStartup;
	/**
	 * Generic template whose variables are filled in by dialogChanged and getGenericTemplate; a
	 * new one is created on each initialize.
	 */
	private FileTemplate genericTemplate;

	/**
	 * Kept so dispose can unregister it; stays null when the container is not a WizardDialog.
	 */
	private IPageChangingListener pageListener;

	/**
	 * Constructs a new page.
	 */
	public BuildFileTemplatesPage(BuildFileWizardBlock wizard) {
		super("templatesPage");//$NON-NLS-1$
		this.wizard = wizard;

		setTitle("Build File Template");
		setDescription("Select which template to use to create the new build file.");
	}

	// Initialization
	// ==============

	// from IDialogPage
	// ~~~~~~~~~~~~~~~~

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		UIFactory factory = UIFactory.on(parent, new Block<Control>() {
			public void apply(Control input) {
				dialogChanged();
			}
		});

		factory.composite(1);

		// template list

		final SashForm sash = factory.sashForm(true);
		UIFactory.spacing(factory.composite(1), -1, 9); // no bottom margin
		factory.label("&Templates:");
		// An empty selection leaves the previous template in place, but validation runs either
		// way.
		templateList = factory.list(
				IDataSource.Array.ofType(TemplateNode.class),
				UIFactory.NO_FILTER, UIFactory.SINGLE_SELECT,
				new Block<List<? extends TemplateNode>>() {
					public void apply(List<? extends TemplateNode> input) {
						if (!input.isEmpty()) {
							templateSelected(input.get(0));
						}

						dialogChanged();
					}
				});
		factory.pop();

		// description

		UIFactory.spacing(factory.composite(1), -1, 9); // no bottom margin
		factory.label("&Description:");
		descriptionText = factory
				.textArea("Select a component to show its description.");
		// Disabled so the description is only displayed, never edited.
		descriptionText.setEnabled(false);
		factory.pop();

		factory.pop();

		// The template list gets three quarters of the sash, the description one quarter.
		sash.setWeights(new int[] { 3, 1 });

		// generic build file
		factory.section("Generic build file", 2);

		// boot file
		factory.label("&Boot file:");
		// Selection changes store the boot file name, which dialogChanged copies into the BOOT
		// variable.
		bootfileList = factory.combo(IDataSource.Array.ofType(String.class),
				UIFactory.NO_FILTER, UIFactory.READ_ONLY,
				new Block<String>() {
					public void apply(String input) {
						selectedBootfile = input;

						dialogChanged();
					}
				}, null);

		// startup
		factory.label("&Startup:");
		startupList = factory.combo(IDataSource.Array.ofType(String.class),
				UIFactory.NO_FILTER, UIFactory.READ_ONLY,
				new Block<String>() {
					public void apply(String input) {
						selectedStartup = input;
						dialogChanged();
					}
				}, null);

		factory.pop();

		// initialize inputs and selections
		initialize();

		// register page changing listener
		initializePageListener();

		// perform initial update
		dialogChanged();

		// After the last pop the outermost composite becomes the page control.
		setControl(factory.pop());
	}

	/**
	 * Accepts files whose suffix after the last dot is a build suffix and whose dot is not at
	 * position 0. "foo.build" becomes template "foo", while "foo.build.bak" and ".build" are
	 * rejected. The "(no template)" node is always added last, even if the directory is missing,
	 * so the list is never empty.
	 */
	private List<TemplateNode> getTemplates() {
		if (templates == null) {
			templates = Lists.newArrayList();

			File buildDir = getTemplateDirectory();
			if (buildDir.exists()) {
				File[] buildFiles = buildDir.listFiles(new FilenameFilter() {

					private final Set<String> suffixes = Sets.newHashSet(
							".build", ".bld", ".mkifs", ".mkefs", ".mketfs"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

					public boolean accept(File dir, String name) {
						int dot = name.lastIndexOf('.');
						if (dot > 0 && this.suffixes.contains(name.substring(dot))) {
							return true;
						}
						return false;
					}

				});
				// listFiles returns null on an I/O error; the directory then adds no templates.
				if (buildFiles != null) {
					for (File next : buildFiles) {
						String name = next.getName();
						// strip extension
						name = name.substring(0, name.lastIndexOf('.'));

						templates.add(new TemplateNode(name, next));
					}
				}
			}

			// add generic/no template
			templates.add(new TemplateNode("(no template)", null,
					"Create a generic minimal build file for the selected platform."));
		}

		return templates;
	}

	/**
	 * Lists boot file names without the ".boot" suffix, e.g. "bios.boot" gives "bios". The "raw"
	 * fallback applies only when boot/sys exists; with no such directory the list stays empty and
	 * dialogChanged asks for a boot file.
	 */
	private List<String> getBootfiles() {
		if (bootfiles == null) {
			bootfiles = Lists.newArrayList();

			File sysDir = getSystemDirectory();
			if (sysDir.exists()) {
				File[] matches = sysDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".boot"); //$NON-NLS-1$
					}
				});
				if (matches != null) {
					for (File next : matches) {
						String name = next.getName();
						// strip extension
						name = name.substring(0, name.lastIndexOf('.'));

						bootfiles.add(name);
					}
				}

				if (bootfiles.isEmpty()) {
					// default - this should never happen
					bootfiles.add("raw"); //$NON-NLS-1$
				}
			}
		}

		return bootfiles;
	}

	/**
	 * Keeps each full file name starting with "startup". The "startup" fallback applies whenever
	 * nothing matched, including when boot/sys is missing.
	 */
	private List<String> getStartups() {
		if (startups == null) {
			startups = Lists.newArrayList();

			File sysDir = getSystemDirectory();
			if (sysDir.exists()) {
				File[] matches = sysDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.startsWith("startup"); //$NON-NLS-1$
					}
				});
				if (matches != null) {
					for (File next : matches) {
						startups.add(next.getName());
					}
				}
			}

			if (startups.isEmpty()) {
				// default - this should never happen
				startups.add("startup"); //$NON-NLS-1$
			}
		}

		return startups;
	}

	/**
	 * Sets the inputs and default selections; it runs at creation and again after the listener
	 * clears the caches for a new platform.
	 */
	private void initialize() {
		templateList.setInput(getTemplates());
		bootfileList.setInput(getBootfiles());
		startupList.setInput(getStartups());

		genericTemplate = new FileTemplate(FileTemplate.Kind.BUILDFILE,
				"generic/build"); //$NON-NLS-1$

		// getTemplates always ends with the generic node, so the first entry is the first template
		// file found, or "(no template)" when there is none.
		TemplateNode templateNode = getTemplates().isEmpty() ? null
				: getTemplates().get(0);

		if (templateNode != null) {
			templateList.setSelection(new StructuredSelection(templateNode));
		}
		// Makes the first entry the selected template, so the page starts out on the entry that is
		// shown as selected.
		templateSelected(templateNode);

		// The first boot file and startup become the defaults whenever the lists have entries.
		if (!getBootfiles().isEmpty()) {
			bootfileList.setSelection(new StructuredSelection(getBootfiles()
					.get(0)));
		}
		if (!getStartups().isEmpty()) {
			startupList.setSelection(new StructuredSelection(getStartups()
					.get(0)));
		}
	}

	/**
	 * Returns the last "ldqnx.so.*" name in the target's usr/lib in string order, or "ldqnx.so.2"
	 * if none exists. For example "ldqnx.so.2" and "ldqnx.so.3" give "ldqnx.so.3", but
	 * "ldqnx.so.10" sorts before "ldqnx.so.2".
	 */
	private String getLDQNX() {
		// /x86/usr/lib/ldqnx*

		String result = "ldqnx.so.2";

		File usrLibDir = getUsrLibDirectory();
		if (usrLibDir.exists()) {
			String[] candidates = usrLibDir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith("ldqnx.so."); //$NON-NLS-1$
				}
			});

			if (candidates != null && candidates.length > 0) {
				Arrays.sort(candidates);

				result = candidates[candidates.length - 1];
			}
		}

		return result;
	}

	/**
	 * The boot and startup combos are enabled only for the generic case; a null template leaves
	 * the description text unchanged.
	 */
	private void templateSelected(TemplateNode template) {
		this.selectedTemplate = template;

		if (template != null) {
			descriptionText.setText(template.getDescription());
		}

		boolean generic = template == null || template.isGeneric();

		bootfileList.getControl().setEnabled(generic);
		startupList.getControl().setEnabled(generic);
	}

	/**
	 * Per-platform root under the project's target path, e.g. a platform key "x86" gives
	 * <target>/x86, with boot/build, boot/sys and usr/lib below it.
	 */
	private IPath getTargetDirectory() {
		return QNXIdePlugin.getQnxTargetPath(this.wizard.getProject()).append(this.wizard.getPlatform().key());
	}

	private File getTemplateDirectory() {
		return getTargetDirectory().append("boot/build").toFile(); //$NON-NLS-1$
	}

	private File getSystemDirectory() {
		return getTargetDirectory().append("boot/sys").toFile(); //$NON-NLS-1$
	}

	private File getUsrLibDirectory() {
		return getTargetDirectory().append("usr/lib").toFile(); //$NON-NLS-1$
	}

	// Responsiveness
	// ==============

	public File getTemplateFile() {
		// Null for the generic node, which makes getGenericTemplate and dialogChanged take the
		// generic path.
		return selectedTemplate == null ? null : selectedTemplate.getFile();
	}

	/**
	 * Returns null when a template file is chosen. PROCESSOR and LDQNX_SO are set on each call so
	 * they match the wizard's current platform; BOOT and STARTUP are already set by dialogChanged.
	 */
	public FileTemplate getGenericTemplate() {
		if (getTemplateFile() != null) {
			return null;
		}

		genericTemplate.setVariable("PROCESSOR", wizard.getPlatform().key());//$NON-NLS-1$
		genericTemplate.setVariable("LDQNX_SO", getLDQNX());//$NON-NLS-1$
		return genericTemplate;
	}

	/**
	 * A template file needs no further input. The generic case needs non-blank boot and startup
	 * choices, which are written into the template only once both are present.
	 */
	private void dialogChanged() {

		// validate that a template or a generic configuration is chosen

		if (getTemplateFile() == null) {
			// have to choose boot and startup files

			if (StringUtil.isBlank(selectedBootfile)) {
				updateStatus("Select a boot file for the generic build file.");
				return;
			} else if (StringUtil.isBlank(selectedStartup)) {
				updateStatus("Select a startup file for the generic build file.");
				return;
			} else {
				genericTemplate.setVariable("BOOT", selectedBootfile);//$NON-NLS-1$
				genericTemplate.setVariable("STARTUP", selectedStartup);//$NON-NLS-1$
			}
		}

		// we're all set
		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page complete; any message leaves it
	 * incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	// Wizard support
	// ==============

	private void initializePageListener() {
		// The listener can only be registered on a WizardDialog; in other containers the lists
		// stay tied to the platform at creation.
		IWizardContainer container = getContainer();

		if (container instanceof WizardDialog) {
			// contribute a page changing listener
			pageListener = new IPageChangingListener() {
				// Platform the current lists were built for, first captured when the listener is
				// created.
				private TargetCPU.Variant lastPlatform;

				{
					lastPlatform = wizard.getPlatform();
				}

				public void handlePageChanging(PageChangingEvent event) {
					// Reacts only when this page is about to be shown and its controls exist,
					// since initialize needs them.
					if (event.getTargetPage() == BuildFileTemplatesPage.this
							&& getControl() != null) {
						TargetCPU.Variant platform = wizard.getPlatform();

						// Platforms are compared by identity, so only a different Variant object
						// triggers a reload.
						if (platform != lastPlatform) {
							// replace input
							templates = null;
							bootfiles = null;
							startups = null;
							initialize();

							lastPlatform = wizard.getPlatform();
						}
					}
				}
			};
			((WizardDialog) container).addPageChangingListener(pageListener);
		}
	}

	// from IDialogPage
	// ~~~~~~~~~~~~~~~~

	@Override
	public void dispose() {
		// unregister the page changing listener
		if (pageListener != null) {
			((WizardDialog) getContainer())
					.removePageChangingListener(pageListener);
			// Cleared so a second dispose does not try to remove the listener again.
			pageListener = null;
		}

		super.dispose();
	}

	// Support
	// =======

	private static class TemplateNode {
		/**
		 * List entry whose toString returns the name, paired with an optional template file and a
		 * description.
		 */
		private String name;
		private File file;
		private String description;

		TemplateNode(String name, File file) {
			this(name, file, "(no description)");
		}

		TemplateNode(String name, File file, String description) {
			this.name = name;
			this.file = file;
			this.description = description;
		}

		String getName() {
			return this.name;
		}

		File getFile() {
			return this.file;
		}

		/**
		 * Only the "(no template)" node is created without a file.
		 */
		boolean isGeneric() {
			return this.file == null;
		}

		String getDescription() {
			return this.description;
		}

		@Override
		public String toString() {
			return getName();
		}
	}
}
