/*
 * Decides which open projects this conversion wizard page offers and converts the chosen ones into
 * multi-platform make projects. A project qualifies only if all its natures are CDT ones and it
 * either has a common.mk, has a makefile whose first non-blank line starts with LIST=, or keeps
 * its C/C++ sources in at most one folder. Conversion first asks about an existing common.mk and
 * finds a compiler-info provider for the project's host. It then runs one workspace operation: the
 * base conversion, optional .bak renames and build-config activation by compiler availability.
 * That operation also sets the make type from the radio buttons, strips competing builder natures
 * and .cproject, creates the project and copies builder defaults.
 */
package com.alrarix.tools.ide.qde.ui.wizards.conversion;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.build.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.ui.wizards.conversion.ConversionWizard;
import org.eclipse.cdt.ui.wizards.conversion.ConvertProjectWizardPage;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Overrides the base CDT conversion page's candidate filter, conversion step, main-page controls
 * and the hooks that add C and C++ natures.
 */
public class ConvertToMPProjectWizardPage extends ConvertProjectWizardPage {
	/**
	 * These are keys looked up through Messages, not the displayed text itself.
	 */
	private static final String WZ_TITLE = "ConvertToMPConversionWizard.title";//$NON-NLS-1$

	private static final String WZ_DESC = "ConvertToMPConversionWizard.description";//$NON-NLS-1$

	/**
	 * hasValidMakefile tries these three names in this order; one valid file is enough.
	 */
	private static final String GNU_MAKEFILE_NAME = "GNUmakefile";//$NON-NLS-1$

	private static final String MAKEFILE_NAME_1 = "makefile";//$NON-NLS-1$

	private static final String MAKEFILE_NAME_2 = "Makefile";//$NON-NLS-1$

	/**
	 * The root-level common.mk is either deleted (isValidCommonMk) or renamed to common.mk.bak
	 * during conversion.
	 */
	private static final String COMMON_MK_NAME = "common.mk";//$NON-NLS-1$

	protected static final String NEW_CDT_BUILDER_ID = "org.eclipse.cdt.core.cbuilder";//$NON-NLS-1$

	/**
	 * A makefile counts as valid only if its first non-blank line, trimmed, starts with this
	 * prefix.
	 */
	private static final String LIST_STRING = "LIST=";//$NON-NLS-1$
	/**
	 * Both flags are rewritten together by the radio-button listener; the conversion reads only
	 * the library flag to choose the make type.
	 */
	protected boolean convertToQnxAppProject = true;
	protected boolean convertToQnxLibProject = false;
	/**
	 * Set in addToMainPage and nulled when their group is disposed, so they are usable only while
	 * the page's controls exist.
	 */
	protected Button appRadioButton;
	protected Button libRadioButton;

	public ConvertToMPProjectWizardPage(String pageName) {
		super(pageName);
	}

	protected String getWzTitleResource() {
		return Messages.getString(WZ_TITLE);
	}

	protected String getWzDescriptionResource() {
		return Messages.getString(WZ_DESC);
	}

	/**
	 * The checks run cheapest first and stop at the first success: common.mk lookup, then reading
	 * up to three makefiles, then a full walk of the resource tree. A CoreException from the
	 * common.mk lookup propagates to the caller.
	 */
	protected boolean canBeConverted(IProject project) throws CoreException {
		IFile[] mkFiles = MakeInfo.hasCommonMkFile(project, null);
		if ((mkFiles != null && mkFiles.length > 0) || hasValidMakefile(project) || isAllSourceAtOneLevel(project))
			return true;
		return false;
	}

	/**
	 * Closed projects and projects with other natures are rejected without reading any files; a
	 * CoreException while testing is logged and treated as not convertible.
	 */
	public boolean isCandidate(IProject project) {
		if (project.isOpen() && hasOnlyValidNatures(project)) {
			try {
				return (canBeConverted(project));
			} catch (CoreException e) {
				QdeUiPlugin.log(e);
			}
		}
		return false;
	}

	/**
	 * Any nature starting with com.alrarix., or any nature outside org.eclipse.cdt., rules the project
	 * out. A project with no natures passes. For example, cnature alone gives true, while cnature
	 * plus a JDT nature gives false.
	 */
	protected boolean hasOnlyValidNatures(IProject project) {
		// If the description cannot be read, the failure is logged and the project is rejected.
		IProjectDescription projectDesc = null;
		try {
			projectDesc = project.getDescription();
		} catch (CoreException ce) {
			QdeUiPlugin.log(ce);
			return false;
		}
		String[] natureIDs = projectDesc.getNatureIds();
		for (int i = 0; i < natureIDs.length; i++) {
			if (natureIDs[i].startsWith("com.alrarix.")) {
				return false;
			}
			if (!natureIDs[i].startsWith("org.eclipse.cdt.")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when any one of GNUmakefile, makefile or Makefile passes makefileIsValid; the remaining
	 * names are not read once one passes.
	 */
	protected boolean hasValidMakefile(IProject project) {
		if (!makefileIsValid(project, GNU_MAKEFILE_NAME) && !makefileIsValid(project, MAKEFILE_NAME_1) && !makefileIsValid(project, MAKEFILE_NAME_2)) {
			return false;
		}
		return true;
	}

	/**
	 * Reads the file's first line, then skips blank lines while the reader reports more data. For
	 * example, a file of "\n  LIST=VARIANT" passes, while "all:" or an empty file fails. A file of
	 * only blank lines stops on a blank line, which fails the prefix test. A missing file, or any
	 * read or resource error, gives false; errors are logged, and the reader is closed in every
	 * case.
	 */
	protected boolean makefileIsValid(IProject project, String name) {
		String filenamePath = name;
		IFile makefile = project.getFile(filenamePath);
		if (makefile != null && makefile.exists()) {
			BufferedReader contents = null;
			try {
				// InputStreamReader without a charset decodes with the platform default encoding.
				contents = new BufferedReader(new InputStreamReader(makefile.getContents()));
				String stringContents = null;
				stringContents = contents.readLine();
				if (stringContents != null) {
					while ((stringContents.trim().length() == 0) && (contents.ready())) {
						stringContents = contents.readLine();
					}
					if (!stringContents.trim().startsWith(LIST_STRING)) {
						return false;
					}
				} else {
					return false;
				}
			} catch (IOException ioe) {
				QdeUiPlugin.log(ioe);
				return false;
			} catch (CoreException e) {
				QdeUiPlugin.log(e);
				return false;
			} finally {
				if (contents != null) {
					try {
						contents.close();
					} catch (IOException ioe) {
						QdeUiPlugin.log(ioe);
					}
				}
			}
			return true;
		} else
			return false;
	}

	/**
	 * An empty tree gives size 0, so a project with no sources at all counts as one level and is
	 * convertible.
	 */
	protected boolean isAllSourceAtOneLevel(IProject project) {
		Vector levelsHavingSource = containsSourceFiles(project, 0, null);
		int totalLevelsWithSource = levelsHavingSource.size();
		if (levelsHavingSource != null && totalLevelsWithSource <= 1)
			return true;
		else
			return false;
	}

	/**
	 * Walks the tree depth first, sharing one vector through the recursion. Each container adds at
	 * most one entry, on its first direct source file. Because entries are counted rather than
	 * distinct levels, sources directly in the root and in any subfolder give two entries, and
	 * isAllSourceAtOneLevel then returns false. On a CoreException from members the walk logs it
	 * and returns what was gathered so far.
	 */
	protected Vector containsSourceFiles(IContainer container, int level, Vector levels) {
		Vector levelsWithSource;
		if (levels == null)
			levelsWithSource = new Vector();
		else
			levelsWithSource = levels;
		try {
			IResource[] members = container.members();
			int totalMembers = members.length;
			IContainer subContainer = null;
			boolean sourceFound = false;
			for (int i = 0; i < totalMembers; i++) {
				if (members[i] instanceof IContainer) {
					subContainer = (IContainer) members[i];
					// The level passed down grows by one before each sub-container visited in this
					// loop, not only once per depth.
					level++;
					levelsWithSource = containsSourceFiles(subContainer, level, levelsWithSource);
				} else
				{
					if (!sourceFound) {
						if (isSourceFile(members[i])) {
							levelsWithSource.addElement(new Integer(level));
							sourceFound = true;
						}
					}
				}
				subContainer = null;
			}
			return levelsWithSource;
		} catch (CoreException ce) {
			QdeUiPlugin.log(ce);
		}
		return levelsWithSource;
	}

	/**
	 * Only files count, and the extension test ignores case. For example, main.CPP and a.cc pass,
	 * while x.h and a file with no extension (null extension) fail.
	 */
	protected boolean isSourceFile(Object element) {
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			if (file != null) {
				String ext = file.getFileExtension();
				if (ext != null && (ext.equalsIgnoreCase("c") || ext.equalsIgnoreCase("cc") || ext.equalsIgnoreCase("cpp")))//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * Overridable hook; the conversion sets the variant it returns to null when a project has
	 * several common.mk files.
	 */
	protected IAddVariant getAddVariant(IProject p, IProgressMonitor m) {
		return QdeCorePlugin.getAddVariant(p, null, m);
	}

	/**
	 * Asks only when a LIST= makefile exists; otherwise it returns true with no dialog. Yes
	 * deletes the root common.mk with force and continues, and No continues keeping it. Cancel, or
	 * closing the dialog (any other return code), returns false and stops conversion. A failed
	 * delete shows an error dialog and also returns false.
	 */
	protected boolean isValidCommonMk(IProject project) throws CoreException {
		boolean rc = true;
		if (hasValidMakefile(project)) {
			String[] options = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
			MessageDialog dialog = new MessageDialog(getShell(), Messages.getString("ConvertToMPProjectWizardPage.msg_title"), null, //$NON-NLS-1$
					Messages.getString("ConvertToMPProjectWizardPage.msg_text"), MessageDialog.QUESTION, options, 0);//$NON-NLS-1$
			dialog.open();
			switch (dialog.getReturnCode()) {
			case 0: // "Yes"
				IResource makeFile = project.getFile(COMMON_MK_NAME);
				try {
					makeFile.delete(true, null);
					rc = true;
				} catch (CoreException e) {
					rc = false;
					MessageDialog.openError(getShell(), Messages.getString("ConvertToMPProjectWizardPage.error_title"), e.getMessage()); //$NON-NLS-1$
				}
				break;
			case 1: // "No"
				rc = true;
				break;
			default:
				rc = false;
				break;
			}
		}
		return rc;
	}

	public void convertProject(final IProject project, String projectID, IProgressMonitor monitor) throws CoreException {
		convertProject(project, monitor, projectID);
	}

	/**
	 * A null project, or a false result from isValidCommonMk, returns without changing anything.
	 */
	public void convertProject(final IProject project, final IProgressMonitor monitor, final String projectID) throws CoreException {
		if (project != null && isValidCommonMk(project)) {
			ICompilerInfoProvider cip = null;
			try {
				// The provider is looked up once, before the operation, and captured as a final
				// local so the runnable can test each build config against it; lookup failure
				// becomes a CoreException.
				cip = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project));
			} catch (CompInfoException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", "Faled to get information about availabl compilers", e));
			}
			final ICompilerInfoProvider compilerInfoProvider = cip;
			IWorkspace workspace = QdeUiPlugin.getWorkspace();
			// Running the steps through IWorkspace.run batches their resource-change notifications
			// into one operation.
			IWorkspaceRunnable operation = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// Several common.mk files mark a non-standard project; the question defaults
					// to No, and anything but Yes returns before the base conversion makes any
					// change.
					IFile[] commonMKs = MakeInfo.hasCommonMkFile(project, null);
					if (commonMKs != null && commonMKs.length > 1) {
						String question = MessageFormat.format(Messages.getString("ConvertToMPProjectWizardPage.nonStdProject"), new String[]{project.getName()}); //$NON-NLS-1$
						MessageDialog dialog = new MessageDialog(getShell(), Messages.getString("ConvertToMPProjectWizardPage.dlgTitle"), null, question, //$NON-NLS-1$					
								MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
						if (dialog.open() != 0) // "No"
							return;
					}
					// The base page's conversion runs first, before any make-specific setup below.
					ConvertToMPProjectWizardPage.super.convertProject(project, monitor, projectID);
					IMakeInfo makeInfo = null;

					IAddVariant addVariant = getAddVariant(project, monitor);
					if (commonMKs != null) {
						// With exactly one common.mk the user is offered a rename to
						// common.mk.bak, then the same for makefile, falling back to Makefile.
						// Each question defaults to No, and each move uses force, keeps local
						// history and takes a one-tick sub-monitor.
						if (commonMKs.length == 1) {

							MessageDialog dialog = new MessageDialog(getShell(), Messages.getString("ConvertToMPProjectWizardPage.dlgTitle"), null, //$NON-NLS-1$
									COMMON_MK_NAME + Messages.getString("ConvertToMPProjectWizardPage.msg1") //$NON-NLS-1$
											+ Messages.getString("ConvertToMPProjectWizardPage.msg2") + COMMON_MK_NAME + ".bak)", //$NON-NLS-1$
									MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
							if (dialog.open() == 0) // "Yes"
							{
								IFile file = project.getFile(COMMON_MK_NAME);
								IPath location = file.getFullPath();
								// The backup path swaps the last segment, e.g. /proj/common.mk
								// becomes /proj/common.mk.bak in the same folder.
								location = location.removeLastSegments(1);
								location = location.append(COMMON_MK_NAME + ".bak"); //$NON-NLS-1$
								file.move(location, true, true, new SubProgressMonitor(monitor, 1));
							}
							String makeFileName = MAKEFILE_NAME_1;
							IFile makefile = project.getFile(makeFileName);
							if (makefile == null || !makefile.exists()) {
								makeFileName = MAKEFILE_NAME_2;
								makefile = project.getFile(makeFileName);
							}
							if (makefile != null && makefile.exists()) {
								dialog = new MessageDialog(getShell(), Messages.getString("ConvertToMPProjectWizardPage.dlgTitle"), null, //$NON-NLS-1$
										makeFileName + Messages.getString("ConvertToMPProjectWizardPage.msg1") //$NON-NLS-1$
												+ Messages.getString("ConvertToMPProjectWizardPage.msg2") //$NON-NLS-1$
												+ makeFileName + ".bak)", //$NON-NLS-1$
										MessageDialog.QUESTION, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
								if (dialog.open() == 0) // "Yes"
								{
									IPath location = makefile.getFullPath();
									location = location.removeLastSegments(1);
									location = location.append(makeFileName + ".bak"); //$NON-NLS-1$
									makefile.move(location, true, true, new SubProgressMonitor(monitor, 1));
								}
							}
						} else if (commonMKs.length > 1) {
							addVariant = null;
						}
					}
					// Each config ends up active exactly when a compiler exists for its OS, CPU,
					// endianness and CPU variant. The XOR makes the setter run only on a mismatch.
					// For example, an active config with no compiler gives false ^ true = true, so
					// it is set inactive; an inactive config with a compiler is set active.
					makeInfo = QNXProjectNature.getMakeInfo(project);
					BuildConfig[] configs = makeInfo.getBuildConfigs();
					if (configs.length != 0) {
						for (BuildConfig config : configs) {
							boolean acceptConfig = true;
							if (!compilerInfoProvider.doesCompilerExist(config.getOs(), config.getCPU(), config.getEndian(), config
									.getCPUVariant())) {
								acceptConfig = false;
							}
							if (acceptConfig ^ config.isActive()) {
								makeInfo.setVariantActiveState("*", config, acceptConfig);
							}
						}
					} else {
						// With no build configs, the project's make info is replaced by the
						// default one before the type is set.
						makeInfo = QNXProjectNature.getDefaultMakeInfo();
					}
					// The library choice keeps any type already defined and sets shared-object
					// only when undefined; otherwise the type is always forced to executable.
					if (convertToQnxLibProject) {
						if (makeInfo.getType() == IMakeInfo.MAKE_FORMAT_UNDEFINED) {
							makeInfo.setType(IMakeInfo.MAKE_FORMAT_SO);
						}
					} else {
						makeInfo.setType(IMakeInfo.MAKE_FORMAT_EXEC);
					}
					// The cast requires the make info to be the MakeInfo implementation; any
					// common.mk found raises the irregularity level to 2.
					if (commonMKs != null && commonMKs.length > 0)
						((MakeInfo) makeInfo).setIrregularityLevel(2);
					// Competing builder natures, the scanner-config nature and the managed-build
					// nature are removed before the multi-platform project is created.
					removeOtherBuilderNatures(project, monitor);
					if (project.hasNature(ScannerConfigNature.NATURE_ID))
						ScannerConfigNature.removeScannerConfigNature(project);
					if (project.hasNature(ManagedCProjectNature.MNG_NATURE_ID))
						ManagedCProjectNature.removeManagedNature(project, monitor);
					// The project is closed around deleting its .cproject file on disk and
					// reopened, so the following calls work on an open project.
					File c = new File(project.getLocation().append(".cproject").toString());
					if (c.exists()) {
						project.close(null);
						c.delete();
						project.open(null);
					}
					// The variant passed here may be null when several common.mk files were found;
					// the builder settings are copied only after the project is created.
					QdeCorePlugin.getDefault().createMPProject(project, monitor, makeInfo, addVariant, false);
					updateBuildSpec(project, monitor);
				}
			};

			workspace.run(operation, monitor);
		}
	}

	/**
	 * Copies the builder defaults stored in the core plugin's preferences onto the project's build
	 * info for the same builder id. The explicit command and arguments (fallbacks "make" and "")
	 * are copied only when the defaults do not use the default command. Auto, incremental and full
	 * targets each fall back to "all". The build location is copied only when the defaults define
	 * one.
	 */
	protected void updateBuildSpec(IProject project, IProgressMonitor monitor) throws CoreException {
		String builderID = QNXProjectNature.getBuilderID();

		monitor.beginTask(Messages.getString("ConvertToMPProjectWizardPage.msgUpdateBuildSpec"), 1); //$NON-NLS-1$
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(project, builderID);
		IMakeBuilderInfo defInfo = MakeCorePlugin.createBuildInfo(QdeCorePlugin.getDefault().getPluginPreferences(), builderID, false);
		info.setStopOnError(defInfo.isStopOnError());

		info.setUseDefaultBuildCmd(defInfo.isDefaultBuildCmd());
		if (!defInfo.isDefaultBuildCmd()) {
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, defInfo.getBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, "make"));//$NON-NLS-1$
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS, defInfo.getBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS, ""));//$NON-NLS-1$
		}

		info.setAutoBuildEnable(defInfo.isAutoBuildEnable());

		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_AUTO, defInfo.getBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_AUTO, "all"));//$NON-NLS-1$

		info.setIncrementalBuildEnable(defInfo.isIncrementalBuildEnabled());
		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, defInfo.getBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREAMENTAL,
				"all"));//$NON-NLS-1$

		info.setFullBuildEnable(defInfo.isFullBuildEnabled());
		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_FULL, defInfo.getBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_FULL, "all"));//$NON-NLS-1$

		IPath buildLocation = defInfo.getBuildLocation();
		if (buildLocation != null)
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_LOCATION, defInfo.getBuildAttribute(IMakeCommonBuildInfo.BUILD_LOCATION, ""));//$NON-NLS-1$	

		info.setErrorParsers(defInfo.getErrorParsers());
	}

	/**
	 * Wraps the base page's controls in a one-column composite, then adds a group with two radio
	 * buttons. Their listener copies both selections into the conversion flags and revalidates the
	 * page. Initial selections come from the flags, so the application choice starts selected.
	 */
	protected void addToMainPage(Composite container) {
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		super.addToMainPage(composite);
		Composite qnxArea = ControlFactory.createGroup(composite, Messages.getString("ConvertToMPProjectWizardPage.convert_grp"), 2); //$NON-NLS-1$
		SelectionListener qnxListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				convertToQnxAppProject = appRadioButton.getSelection();
				convertToQnxLibProject = libRadioButton.getSelection();
				validatePage();
			}
		};

		appRadioButton = ControlFactory.createRadioButton(qnxArea, Messages.getString("ConvertToMPProjectWizardPage.radio_project"), //$NON-NLS-1$
				Messages.getString("ConvertToMPProjectWizardPage.radio_app"), qnxListener); //$NON-NLS-1$
		appRadioButton.setSelection(convertToQnxAppProject);

		libRadioButton = ControlFactory.createRadioButton(qnxArea, Messages.getString("ConvertToMPProjectWizardPage.radio_lib_proj"), //$NON-NLS-1$
				Messages.getString("ConvertToMPProjectWizardPage.radio_lib"), qnxListener); //$NON-NLS-1$
		libRadioButton.setSelection(convertToQnxLibProject);

		// Nulling the fields on dispose keeps the page from holding disposed widgets.
		qnxArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				appRadioButton = null;
				libRadioButton = null;
			}
		});
	}

	/**
	 * For each registered nature extension that the project has, looks at its first builder
	 * element. The nature is removed when that builder's id is set and differs from the project
	 * builder id. For example, a nature declaring another builder is dropped, while one declaring
	 * no builder is kept. The description is written back only if at least one nature was removed.
	 */
	protected void removeOtherBuilderNatures(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription projectDescription = project.getDescription();
		List natures = new ArrayList(Arrays.asList(projectDescription.getNatureIds()));
		String QNXBuilderID = QNXProjectNature.getBuilderID();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.core.resources", "natures");
		IExtension[] extensions = point.getExtensions();
		int imax = extensions.length;
		for (int i = 0; i < imax; i++) {
			String natureID = extensions[i].getUniqueIdentifier();
			if (natures.contains(natureID)) {
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					if (elements[j].getName().equals("builder")) {
						String builderID = elements[j].getAttribute("id");
						if (builderID != null) {
							if (!builderID.equals(QNXBuilderID))
								natures.remove(natureID);
						}
						// Only the first builder element of a nature is considered.
						break;
					}
				}
			}
		}
		if (projectDescription.getNatureIds().length > natures.size()) {
			projectDescription.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
			project.setDescription(projectDescription, monitor);
		}
	}

	/**
	 * Pre-checks the wizard's selected resources in the table; the cast requires the wizard to be
	 * a BasicNewResourceWizard. The page is marked complete only when the selection is non-empty
	 * and validatePage passes.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		IStructuredSelection sel = ((BasicNewResourceWizard) getWizard()).getSelection();
		if (sel != null) {
			tableViewer.setCheckedElements(sel.toArray());
			if (sel.size() > 0) {
				if (validatePage())
					setPageComplete(true);
			}
		}
	}

	/**
	 * The project id comes from the wizard, which must be a ConversionWizard; addMakeBuilder has
	 * no effect here.
	 */
	protected void addCNature(IProject project, IProgressMonitor monitor, boolean addMakeBuilder) throws CoreException {
		//TODO figure out what to do about the makeBuilder option
		CCorePlugin.getDefault().convertProjectToC(project, monitor, ((ConversionWizard) getWizard()).getProjectID());
	}

	/**
	 * A project that already has the C nature is upgraded from C to C++; any other project is
	 * converted straight to C++ with the wizard's project id.
	 */
	protected void addCCNature(IProject project, IProgressMonitor monitor, boolean addMakeBuilder) throws CoreException {
		//TODO figure out what to do about the makeBuilder option
		if (project.hasNature("org.eclipse.cdt.core.cnature")) {
			CCorePlugin.getDefault().convertProjectFromCtoCC(project, monitor);
		} else {
			CCorePlugin.getDefault().convertProjectToCC(project, monitor, ((ConversionWizard) getWizard()).getProjectID());
		}
	}
}
