/*
 * Wizard page that picks how a new build file gets its initial contents. The choices are a generic
 * file for a chosen platform, a copy of a file on disk, a build file found in a BSP project's
 * source folder, or, when the component wizard preference is on, a blank file. createControl
 * builds one radio section per choice through UIFactory, restores the last mode from dialog
 * settings, and sends every control change to dialogChanged. dialogChanged saves the mode, checks
 * the chosen source and sets the target platform, reading a copied or BSP file's "virtual"
 * attribute with results cached per file. The public accessors hand mode, source and platform to
 * the wizard.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.util.BSPProjectRegistry;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.model.build.Attribute;
import com.alrarix.tools.ide.systembuilder.model.build.Attributed;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.parser.BuildParsingFacade;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Ordering2;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.IRadioGroup;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

/**
 * First page of a build file creation wizard which selects a source for
 * initializing the contents of the new file.
 * 
 */
public class BuildFileImportSourcePage extends WizardPage {

	/**
	 * Creation mode, saved in the dialog settings under the "creationMode" key so the next wizard
	 * opening restores it.
	 */
	private enum CreationMode {
		GENERIC, COPY, BSP, BLANK;

		/**
		 * Falls back to GENERIC when nothing is stored, and also when BLANK is stored but the
		 * component wizard preference is off, because then no BLANK radio button exists to show
		 * it.
		 */
		static CreationMode get(IDialogSettings dialogSettings) {
			String name = dialogSettings.get("creationMode"); //$NON-NLS-1$
			// valueOf never returns null, so result is null here only when no name was stored.
			CreationMode result = name == null ? null : valueOf(name);

			if (result == null) {
				result = GENERIC;
			} else if (result == BLANK
					&& !UIPreferences.isComponentWizardEnabled()) {
				result = GENERIC;
			}

			return result;
		}

		void set(IDialogSettings dialogSettings) {
			dialogSettings.put("creationMode", name()); //$NON-NLS-1$
		}
	}

	/**
	 * Current mode that the is* accessors read; it is first set from the settings in
	 * createControl, then from the radio group on each change.
	 */
	private CreationMode creationMode;
	private IRadioGroup<CreationMode> creationModeGroup;

	private ComboViewer platformCombo;
	/**
	 * Starts as little-endian x86 and is the platform first selected in the platform combo;
	 * dialogChanged replaces it for every mode.
	 */
	private TargetCPU.Variant selectedPlatform = TargetCPU.X86.le();
	/**
	 * Platforms already parsed, keyed by file, so a dialogChanged run on each edit does not parse
	 * again. NULL results are cached too, and an entry is kept for the page's lifetime even if the
	 * file changes on disk.
	 */
	private Map<File, TargetCPU.Variant> parsedVariants = Maps.newHashMap();

	private ComboViewer bspCombo;
	private IFile selectedBSPBuildFile;

	private Text copyText;
	/**
	 * Trimmed text of the location field, captured by dialogChanged in COPY mode.
	 */
	private String selectedFile;

	/**
	 * Per-class dialog settings section, loaded in createControl and written by CreationMode.set.
	 */
	private IDialogSettings settings;

	/** Constructs a new wizard page */
	public BuildFileImportSourcePage() {
		super("importSourcePage");//$NON-NLS-1$
		setTitle("Build File Initialization");
		setDescription("Select the means by which to initialize the new build file.");
	}

	// Initialization
	// ==============

	// from IDialogPage
	// ~~~~~~~~~~~~~~~~

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// import dialog settings
		settings = UIPlugin.getDialogSettings(BuildFileImportSourcePage.class
				.getName());

		// Every control the factory creates reports its changes through this block, so all
		// validation runs in dialogChanged.
		UIFactory factory = UIFactory.on(parent, new Block<Control>() {
			public void apply(Control input) {
				dialogChanged();
			}
		});
		// The one-column composite becomes the page control; each radio section nests inside it
		// until the matching pop.
		setControl(factory.composite(1));

		// default build file creation
		final Button createNew = UIFactory
				.getRadioButton(factory
						.radioSection("Create &default build file",
								CreationMode.GENERIC, 2));
		factory.label("&Platform:");
		platformCombo = factory.combo(getAvailablePlatforms());
		// The platform combo is tied to the GENERIC radio button, so it only takes part while that
		// mode is chosen.
		UIFactory.tieEnablement(createNew, platformCombo.getControl());
		factory.pop();

		// import from BSP
		final Button importBSP = UIFactory
				.getRadioButton(factory
						.radioSection("Import from a &BSP project",
								CreationMode.BSP, 2));
		factory.label("&Build file:");
		// Entries are labelled and given an icon by BSPBuildFileDataSource.
		bspCombo = factory.combo(new BSPBuildFileDataSource(), null, true);
		UIFactory.tieEnablement(importBSP, bspCombo.getControl());

		// choose the first one for the default selection
		Iterable<IFile> bspBuildFiles = getAvailableBSPBuildFiles();
		bspCombo.setInput(bspBuildFiles);
		// Picks an entry from the sorted BSP list as the default; it is null when the workspace
		// has no BSP build files, which the check further down handles.
		IFile defaultBSP = Iterables2.any(bspBuildFiles,
				Predicates.<IFile> alwaysTrue());
		factory.pop();

		// copy existing build file
		final Button copyExisting = UIFactory
				.getRadioButton(factory.radioSection(
						"&Copy an existing build file", CreationMode.COPY, 3));
		factory.label("&Location:");
		copyText = factory.text("");
		Button copyBrowseButton = factory.button("Browse...",
				new Block<Button>() {
					public void apply(Button input) {
						handleBrowse();
					}
				});
		UIFactory.tieEnablement(copyExisting, copyText, copyBrowseButton);
		factory.pop();

		// initialize variables
		creationMode = CreationMode.get(settings);

		// The BLANK option is added only under the same preference that CreationMode.get checks,
		// so a restored BLANK always has a button.
		if (UIPreferences.isComponentWizardEnabled()) {
			// component wizard - add a blank option
			Button createBlank = factory.radio(
					"Create build file from &scratch", CreationMode.BLANK, null);

			creationModeGroup = UIFactory.radioGroup(creationMode, new Button[] {
					createBlank, createNew, importBSP, copyExisting });
		} else {
			creationModeGroup = UIFactory.radioGroup(creationMode, new Button[] {
					createNew, importBSP, copyExisting });
		}

		// Closes the top-level composite opened for the page control.
		factory.pop();

		// Initial selections are applied after the radio group exists.
		platformCombo.setSelection(new StructuredSelection(selectedPlatform));

		// With no BSP build files the combo stays without a selection, and choosing BSP mode then
		// reports the missing selection.
		if (defaultBSP != null) {
			bspCombo.setSelection(new StructuredSelection(defaultBSP));
		}
	}

	/**
	 * Supported platforms sorted by their display name for the combo.
	 */
	private Iterable<TargetCPU.Variant> getAvailablePlatforms() {
		return Ordering2.orderBy(IEnumerator.DISPLAY_NAME_FUNCTION)
				.sortedCopy(QNXIdePlugin.getSupportedTargetPlatforms(null));
	}

	/**
	 * Collects IFS build files, leaving out image makefiles, from the source folder of each
	 * workspace project that the BSP registry knows. They are sorted by file name, then by parent
	 * folder path, so two "x.build" files in /a/src and /b/src list /a first.
	 */
	private Iterable<IFile> getAvailableBSPBuildFiles() {
		List<IFile> result = Lists.newArrayList();

		SystemBuilderFileFinder<IFile> finder = SystemBuilderFileFinder
				.getInstance().notMatching(
						SystemBuilderNature.IMAGE_MAKEFILE_CONTENT_TYPE)
				.matching(SystemBuilderNature.IFS_BUILDFILE_CONTENT_TYPE);

		// only recognize source folders from BSPs in the workspace
		for (IProject next : ResourcesPlugin.getWorkspace().getRoot()
				.getProjects()) {
			IFolder sourceFolder = BSPProjectRegistry.getInstance()
					.getSourceFolder(next);

			// Projects with no registered source folder, or whose folder is missing, add nothing.
			if (sourceFolder != null && sourceFolder.exists()) {
				Iterables.addAll(result, finder.find(sourceFolder));
			}
		}

		// Compound ordering: the path string only decides between files with equal names.
		Ordering<IFile> ordering = Ordering.natural().onResultOf(
				new Function<IFile, String>() {
					public String apply(IFile from) {
						return from.getName();
					}
				}).compound(
				Ordering.usingToString().onResultOf(new Function<IFile, IPath>() {
					public IPath apply(IFile from) {
						return from.getParent().getFullPath();
					}
				}));

		return ordering.sortedCopy(result);
	}

	/**
	 * Puts the chosen path into the location field; a cancelled dialog returns null and leaves the
	 * field as it was.
	 */
	private void handleBrowse() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);

		String folder = dialog.open();
		if (folder != null) {
			copyText.setText(folder);
		}
	}

	// Responsiveness
	// ==============

	private void dialogChanged() {

		// update dialog settings

		creationMode = creationModeGroup.getSelection();
		// The mode is saved on every change, not just on finish, so the last choice shown is the
		// one restored.
		creationMode.set(settings);

		// COPY mode: the location must name an existing regular file whose platform can be read;
		// each failure sets an error and stops.
		if (isCopyExisting()) {
			selectedFile = copyText.getText().trim();

			String existing = getFileToCopy();

			// getFileToCopy returns selectedFile here because COPY mode is active, so it is the
			// trimmed field text and is never null.
			if (existing.length() == 0) {
				updateStatus("Location of build file to copy must be specified");
				return;
			} else {
				File file = new File(existing);

				if (!file.exists()) {
					updateStatus("Build file location does not exist");
					return;
				} else if (!file.isFile()) {
					updateStatus("Build file is not a file");
					return;
				} else {
					// get the platform from the file
					selectedPlatform = parsePlatform(file);

					// A NULL variant means no usable "virtual" attribute was found or the file
					// could not be read.
					if (selectedPlatform.isNull()) {
						updateStatus("File is not a valid image build file: cannot determine target CPU.");
						return;
					}
				}
			}
		} else if (isImportFromBSP()) {
			// BSP mode: the platform comes from the selected workspace file's local location.
			selectedBSPBuildFile = UIFactory.getValue(bspCombo,
					IFile.class);

			if (getBSPBuildFile() == null) {
				updateStatus("No BSP image buildfile is selected.");
				return;
			} else {
				// get the platform from the file
				selectedPlatform = parsePlatform(getBSPBuildFile().getLocation()
						.toFile());

				if (selectedPlatform.isNull()) {
					updateStatus("File is not a valid image build file: cannot determine target CPU.");
					return;
				}
			}
		} else {
			// GENERIC mode needs no file checks; the platform is simply the combo's selection.
			selectedPlatform = UIFactory.getValue(
					platformCombo, TargetCPU.Variant.class);
		}

		// Reached only when every check for the current mode passed.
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

	// Accessing
	// =========

	/** Check if the user wants to create a blank build file */
	public boolean isCreateBlank() {
		if (creationMode == CreationMode.BLANK) {
			return true;
		}
		return false;
	}

	/** Check if the user wants to create a brand-new generic build file */
	public boolean isCreateGeneric() {
		if (creationMode == CreationMode.GENERIC) {
			return true;
		}
		return false;
	}

	/** Check if the user wants to import a sample BSP build file */
	public boolean isImportFromBSP() {
		if (creationMode == CreationMode.BSP) {
			return true;
		}
		return false;
	}

	/** If isImportFromBSP() is <code>true</code>, the source build file thereof */
	public IFile getBSPBuildFile() {
		// Null outside BSP mode, even if a BSP file was selected earlier.
		return isImportFromBSP() ? selectedBSPBuildFile : null;
	}

	/**
	 * If isImportFromBSP() is <code>true</code>, then the project of the
	 * source build file
	 */
	public IProject getSourceBSP() {
		IFile bspFile = getBSPBuildFile();
		return bspFile != null ? bspFile.getProject() : null;
	}

	/** Check if the user wants to copy an existing build file */
	public boolean isCopyExisting() {
		if (creationMode == CreationMode.COPY) {
			return true;
		}
		return false;
	}

	/** If isCopyExisting() is <code>true</code>, the location of the file */
	public String getFileToCopy() {
		return isCopyExisting() ? selectedFile : null;
	}

	/** The target platform */
	public TargetCPU.Variant getPlatform() {
		return selectedPlatform;
	}

	/**
	 * Finds the first entry in the parsed model with a "virtual" attribute that has a string
	 * value. It uses the text before the first comma, trimmed, as a platform key, so "abc , def"
	 * looks up "abc". The result is cached per file, including NULL on failure.
	 */
	private TargetCPU.Variant parsePlatform(File buildFile) {
		// parse the build file and look for a "virtual" attribute naming the
		// CPU

		TargetCPU.Variant result = parsedVariants.get(buildFile);
		if (result == null) {
			// Default when no attribute matches or reading fails.
			result = TargetCPU.NULL.le();

			InputStream input = null;
			try {
				input = new FileInputStream(buildFile);
				BuildModel model = BuildParsingFacade.parse(input)
						.getResult();

				// The labelled break leaves the search at the first usable attribute; later
				// entries are ignored.
				search: for (Attributed next : model.getFile()) {
					Attribute virtual = next.getAttribute("virtual"); //$NON-NLS-1$

					if (virtual != null) {
						String value = virtual.stringValue();
						if (value != null) {
							// use only the first comma-separated entry
							int comma = value.indexOf(',');
							value = comma < 0 ? value.trim() : value.substring(
									0, comma).trim();

							result = TargetCPU.variantForKey(value);
							break search;
						}
					}
				}
			} catch (IOException e) {
				// use NULL
			} finally {
				// Closing is in finally so the stream is released whether parsing succeeds or
				// throws.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}

			// The cache keys on the File object passed in, so a copied path and a BSP location are
			// cached separately.
			parsedVariants.put(buildFile, result);
		}

		return result;
	}

	// Support
	// =======

	private static class BSPBuildFileDataSource extends
			IDataSource.Array<IFile> {

		/**
		 * Same icon URL for every entry, looked up once when the data source is built.
		 */
		private final URL iconURL;

		BSPBuildFileDataSource() {
			super(IFile.class);

			Bundle editBundle = Platform
					.getBundle("com.alrarix.tools.ide.systembuilder.model.edit"); //$NON-NLS-1$
			iconURL = editBundle.getEntry("icons/full/obj16/IFSImage.gif"); //$NON-NLS-1$
		}

		@Override
		public String getLabel(IFile element) {
			// Label pairs file and project name, e.g. "ifs.build - mybsp", so same-named files
			// from different BSPs can be told apart.
			return NLS.bind("{0} - {1}", element.getName(), element
					.getProject().getName());
		}

		@Override
		public Object getImage(IFile element) {
			return iconURL;
		}
	}
}
