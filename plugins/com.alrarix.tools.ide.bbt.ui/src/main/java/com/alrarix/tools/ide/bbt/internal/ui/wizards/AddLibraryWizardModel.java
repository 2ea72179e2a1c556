package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.bbt.core.libraries.AddLibraryDependencyOperation;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.ui.datasources.ProjectsAndIncludeFoldersDataSource;
import com.alrarix.tools.ide.bbt.ui.datasources.ProjectsAndIncludeFoldersDataSource.FolderPresentationKind;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.Bean;
import com.alrarix.tools.utils.PathUtil;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CoreModelUtil;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.ui.internal.cheatsheets.views.ViewUtilities;
import org.eclipse.ui.part.FileEditorInput;

public class AddLibraryWizardModel {

	private final Bean bean = new Bean(this);

	/**
	 * Property for the selected target project.
	 */
	public static final String PROPERTY_PROJECT = "project"; //$NON-NLS-1$

	/**
	 * Property for the selected library origin kind.
	 */
	public static final String PROPERTY_ORIGIN = "origin"; //$NON-NLS-1$

	/**
	 * Property for the collection of library descriptors.
	 */
	public static final String PROPERTY_LIBRARY_DESCRIPTORS = "libraryDescriptors"; //$NON-NLS-1$

	/**
	 * Property for the collection of library project reference.
	 */
	public static final String PROPERTY_LIBRARY_PROJECTS = "libraryProjects"; //$NON-NLS-1$

	/**
	 * Property for the path to a library project.
	 */
	public static final String PROPERTY_LIBRARY_PATH = "libraryPath"; //$NON-NLS-1$

	/**
	 * Property for the collection of chosen library sub-directories names to add as
	 * include directories.
	 */
	public static final String PROPERTY_INCLUDE_DIRECTORIES = "includeDirectories"; //$NON-NLS-1$

	/**
	 * Property for the path to external libraries.
	 */
	public static final String PROPERTY_EXTERNAL_LIBRARIES = "externalLibraries"; //$NON-NLS-1$

	/**
	 * Property for the paths of external include directories.
	 */
	public static final String PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES = "externalIncludeDirectories"; //$NON-NLS-1$

	/**
	 * Property for the presentation of include directories containing sub-directories
	 * (which are then added as include directories).
	 */
	public static final String PROPERTY_INCLUDE_DIRS_PRESENTATION = "includeDirsPresentation"; //$NON-NLS-1$

	enum OriginKind {

		PLATFORM {

			IStatus validate(AddLibraryWizardModel model) {
				IStatus result = Status.OK_STATUS;
				// An empty selection gives CANCEL (severity 8). That is at least ERROR, so
				// createAddLibraryOperation refuses to proceed and getSummaryHTML returns null.
				if (model.getLibraryDescriptors().isEmpty()) {
					result = Status.CANCEL_STATUS;
				}
				return result;
			}

			List<AddLibraryDependencyOperation> createAddLibraryOperations(AddLibraryWizardModel model,
					LibraryDependencyManager mgr) throws CoreException {

				List<AddLibraryDependencyOperation> result = Lists
						.newArrayListWithCapacity(model.getLibraryDescriptors().size());
				for (LibraryDescriptor next : model.getLibraryDescriptors()) {
					result.add(mgr.createAddLibraryDependencyOperation(next));
				}

				return result;
			}

		},
		WORKSPACE {
			IStatus validate(AddLibraryWizardModel model) {
				IStatus result = Status.OK_STATUS;
				if (model.getLibraryProjects().isEmpty()) {
					result = Status.CANCEL_STATUS;
				}
				return result;
			}

			List<AddLibraryDependencyOperation> createAddLibraryOperations(AddLibraryWizardModel model,
					LibraryDependencyManager mgr) throws CoreException {

				List<AddLibraryDependencyOperation> result = Lists
						.newArrayListWithCapacity(model.getLibraryProjects().size());

				for (final IProject next : model.getLibraryProjects()) {
					Collection<IContainer> includeFolders = Lists.newArrayList();

					for (IPath dir : model.getIncludeDirectories()) {
						// Include directories start with the library project's name. Entries for
						// other projects, and empty paths, are skipped for this project.
						if ((dir.segmentCount() > 0) && dir.segment(0).equals(next.getName())) {
							// A single-segment path is the project root itself. Longer paths name
							// a folder inside it once the project segment is dropped.
							if (dir.segmentCount() == 1) {
								includeFolders.add(next);
							} else {
								includeFolders.add(next.getFolder(dir.removeFirstSegments(1)));
							}
						}
					}

					// A project with no matching include directories still gets an operation, with
					// an empty folder collection.
					result.add(mgr.createAddLibraryDependencyOperation(next, includeFolders));
				}

				return result;
			}
		},
		EXTERNAL {
			IStatus validate(AddLibraryWizardModel model) {
				IStatus result = Status.OK_STATUS;
				if (model.getExternalLibraries().isEmpty()) {
					result = Status.CANCEL_STATUS;
				} else {
					try {
						ICConfigExtensionReference[] binaryParsers = CCorePlugin.getDefault()
								.getDefaultBinaryParserExtensions(model.getProject());

						// check that the specified libraries are consistent with the selected
						// CPU architecture and are not SO_VERSIONed

						libCheck: for (Map.Entry<TargetCPU.Variant, IPath> next : model.getExternalLibraries()
								.entrySet()) {
							String cpu = null;

							// The first parser that recognises the file as a shared object or an
							// archive decides the CPU and stops the search. A file that no parser
							// recognises leaves cpu null and is reported as not a library.
							for (ICConfigExtensionReference ref : binaryParsers) {
								IBinaryParser.IBinaryFile lib = null;
								IBinaryParser parser = CoreModelUtil.getBinaryParser(ref);
								try {
									lib = parser.getBinary(next.getValue());
									if (lib instanceof IBinaryParser.IBinaryShared) {
										cpu = ((IBinaryParser.IBinaryShared) lib).getCPU();
										break;
									} else if (lib instanceof IBinaryParser.IBinaryArchive) {
										IBinaryParser.IBinaryObject[] objects = ((IBinaryParser.IBinaryArchive) lib)
												.getObjects();
										// An archive with no objects gives no CPU, so it fails
										// with the not-a-library error.
										if (objects.length > 0) {
											cpu = objects[0].getCPU();
										}
										break;
									}

								} catch (IOException e) {
									// try the next binary parser
								}
							}

							if (cpu == null) {
								result = BBTUIPlugin.status(IStatus.ERROR,
										NLS.bind(Messages.AddLibraryWizardModel_notLib, next.getValue().toOSString()),
										null);
								// Checking stops at the first error, so at most one library is
								// reported per validation.
								break libCheck;
							}

							// The variant's cpu key must match the CPU string reported by the
							// binary parser exactly.
							if (!next.getKey().cpu().key().equals(cpu)) {
								result = BBTUIPlugin.status(IStatus.ERROR,
										NLS.bind(Messages.AddLibraryWizardModel_wrongArch,
												next.getValue().toOSString()),
										null);
								break libCheck;
							}

							// Check for SO_VERSIONED library file name
							if (LibraryDependencyManager.hasSOVersionNumber(next.getValue().lastSegment())) {
								result = BBTUIPlugin.status(IStatus.ERROR,
										NLS.bind(Messages.AddLibraryWizardModel_versioned,
												next.getValue().toOSString()),
										null);
								break libCheck;
							}

							String libname = LibraryDependencyManager.getLibname(next.getValue().lastSegment());
							if (libname == null) {
								result = BBTUIPlugin.status(IStatus.ERROR,
										NLS.bind(Messages.AddLibraryWizardModel_libFilename, next.getValue().toOSString()),
										null);
								break libCheck;
							}

							if ("a".equals(next.getValue().getFileExtension())) { //$NON-NLS-1$
								IPath sharedObject = next.getValue().removeFileExtension().addFileExtension("so"); //$NON-NLS-1$
								if (sharedObject.toFile().exists()) {
									// This is only a warning and the loop continues. A later error
									// in another entry replaces it, but a later valid entry does
									// not clear it.
									result = BBTUIPlugin.status(IStatus.WARNING,
											NLS.bind(Messages.AddLibraryWizardModel_useSO, sharedObject.toOSString()),
											null);
								}
							}
						}
					} catch (CoreException e) {
						// Failure to get the project's binary parsers is reported with that
						// exception's own status.
						result = e.getStatus();
					}
				}

				// Severity order is OK 0 < INFO 1 < WARNING 2 < ERROR 4 < CANCEL 8. This check
				// therefore runs only when nothing worse was found. An error, the .so warning, or
				// the CANCEL for an empty map is never replaced by the missing-variant warning.
				if (result.getSeverity() < IStatus.WARNING) {
					// The NULL variant stands for "no variant missing". DEVICE is tested first, so
					// at most one missing variant is reported even when both are absent.
					TargetCPU.Variant missing = TargetCPU.NULL.le();
					if (PathUtil.isEmpty(model.getExternalLibrary(MBSUtil.DEVICE))) {
						missing = MBSUtil.DEVICE;
					} else if (PathUtil.isEmpty(model.getExternalLibrary(MBSUtil.SIMULATOR))) {
						missing = MBSUtil.SIMULATOR;
					}

					if (!missing.isNull()) {
						result = BBTUIPlugin.status(IStatus.WARNING,
								NLS.bind(Messages.AddLibraryWizardModel_needVariant, MBSUtil.getDisplayName(missing)),
								null);
					}
				}

				return result;
			}

			List<AddLibraryDependencyOperation> createAddLibraryOperations(AddLibraryWizardModel model,
					LibraryDependencyManager mgr) throws CoreException {

				List<AddLibraryDependencyOperation> result = Lists
						.newArrayListWithCapacity(model.getExternalLibraries().size());

				// Each platform becomes its own operation. The map is a HashMap, so the order of
				// operations is unspecified.
				for (TargetCPU.Variant platform : model.getExternalLibraries().keySet()) {
					IPath library = model.getExternalLibraries().get(platform);

					IPath libraryPath = library.removeLastSegments(1);
					String libname = LibraryDependencyManager.getLibname(library.lastSegment());

					LibraryDescriptor.Builder builder = LibraryDescriptor.builder();
					// For example, libfoo.so for a variant is listed as "libfoo.so (<variant>)".
					builder.addName(String.format("%s (%s)", library.lastSegment(), platform)); //$NON-NLS-1$
					builder.addLibname(libname);
					// The library directory and each include directory are normalised with this
					// platform's variant. A shared include path then gets a ${CPUVARDIR}
					// substitution matching each platform.
					builder.addLibraryDir(model.normalizePath(libraryPath, platform));
					for (IPath next : model.getExternalIncludeDirectories()) {
						builder.addIncludeDir(model.normalizePath(next, platform));
					}

					result.add(mgr.createAddLibraryDependencyOperation(platform, builder.build()));
				}

				return result;
			}

		},
		/**
		 * GITHUB has no overrides. Validation always gives an error, and creating operations
		 * always throws.
		 */
		GITHUB

		;

		IStatus validate(AddLibraryWizardModel model) {
			return unsupported();
		}

		List<AddLibraryDependencyOperation> createAddLibraryOperations(AddLibraryWizardModel model,
				LibraryDependencyManager mgr) throws CoreException {

			throw new CoreException(unsupported());
		}

		private final IStatus unsupported() {
			return BBTUIPlugin.status(IStatus.ERROR,
					new StringBuilder("Unsupported library origin: ").append(name()).toString(), null); //$NON-NLS-1$
		}
	}

	private ICProjectDescription projDesc;
	private boolean isQmakeProject;

	public AddLibraryWizardModel() {
		// Defaults are the PLATFORM origin, the NESTED presentation and empty collections, so
		// those getters never return null. The project and library path stay null until set.
		bean.set(PROPERTY_ORIGIN, OriginKind.PLATFORM);

		bean.set(PROPERTY_LIBRARY_DESCRIPTORS, Lists.<LibraryDescriptor>newArrayList());
		bean.set(PROPERTY_LIBRARY_PROJECTS, Lists.<IProject>newArrayList());
		bean.set(PROPERTY_INCLUDE_DIRECTORIES, Lists.<IPath>newArrayList());
		bean.set(PROPERTY_INCLUDE_DIRS_PRESENTATION, ProjectsAndIncludeFoldersDataSource.FolderPresentationKind.NESTED);
		bean.set(PROPERTY_EXTERNAL_LIBRARIES, Maps.<TargetCPU.Variant, IPath>newHashMap());
		bean.set(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, Lists.<IPath>newArrayList());
	}

	/**
	 * Obtains the target project to which libraries will be added.
	 *
	 * @return the current target project
	 */
	public IProject getProject() {
		return (IProject) bean.get(PROPERTY_PROJECT);
	}

	public boolean isQmakeProject() {
		return this.isQmakeProject;
	}

	/**
	 * Set the target project to which libraries will be added.
	 *
	 * @param newProject
	 *            a target project
	 * @return this model object
	 */
	public AddLibraryWizardModel setProject(IProject newProject) {
		bean.set(PROPERTY_PROJECT, newProject);
		// The flag is reset before each scan so it never carries over from a previous project.
		// Only Makefile-style projects are scanned, and only their top-level files. A .pro file
		// there marks the project as qmake.
		isQmakeProject = false;
		if (BuildStyle.MAKEFILE.matchesProject().apply(newProject)) {
			try {
				for (IResource resource : newProject.members()) {
					if (resource instanceof IFile && resource.getName().endsWith(".pro")) { //$NON-NLS-1$
						isQmakeProject = true;
						break;
					}
				}
			} catch (CoreException e) {
				// If the project members cannot be listed, the flag stays false and the failure is
				// only logged.
				BBTCorePlugin.error("Error while scanning project for qmake .pro file", e); //$NON-NLS-1$
			}
		}

		return this;
	}

	void setProjectDescription(ICProjectDescription projDesc) {
		// The description is stored before setProject so that later operations take the manager
		// from it rather than from the project.
		this.projDesc = projDesc;
		setProject(projDesc.getProject());
	}

	/**
	 * Obtains the library origin choice.
	 *
	 * @return the library origin
	 */
	public OriginKind getOrigin() {
		return (OriginKind) bean.get(PROPERTY_ORIGIN);
	}

	/**
	 * Store in the model the library origin choice.
	 *
	 * @param newOrigin
	 *            the library origin kind
	 * @return this model object
	 */
	public AddLibraryWizardModel setOrigin(OriginKind newOrigin) {
		bean.set(PROPERTY_ORIGIN, newOrigin);
		return this;
	}

	/**
	 * Obtains the selected library descriptors.
	 *
	 * @return the selected library descriptors
	 */
	public Collection<LibraryDescriptor> getLibraryDescriptors() {
		return (Collection<LibraryDescriptor>) bean.get(PROPERTY_LIBRARY_DESCRIPTORS);
	}

	/**
	 * Adds a library descriptor to the selection.
	 *
	 * @param newLibraryDescriptor
	 *            a library descriptor not currently in my collection
	 * @return this model object
	 */
	public AddLibraryWizardModel addLibraryDescriptor(LibraryDescriptor newLibraryDescriptor) {
		bean.add(PROPERTY_LIBRARY_DESCRIPTORS, newLibraryDescriptor);
		return this;
	}

	/**
	 * Removes a library descriptor from the selection.
	 *
	 * @param oldLibraryDescriptor
	 *            a library descriptor that I currently have in my collection
	 * @return this model object
	 */
	public AddLibraryWizardModel removeLibraryDescriptor(LibraryDescriptor oldLibraryDescriptor) {
		bean.remove(PROPERTY_LIBRARY_DESCRIPTORS, oldLibraryDescriptor);
		return this;
	}

	/**
	 * Obtains the selected library projects.
	 *
	 * @return the selected library projects
	 */
	public Collection<IProject> getLibraryProjects() {
		return (Collection<IProject>) bean.get(PROPERTY_LIBRARY_PROJECTS);
	}

	/**
	 * Adds a library project to the selection.
	 *
	 * @param newLibraryProject
	 *            a library project not currently in my collection
	 * @return this model object
	 */
	public AddLibraryWizardModel addLibraryProject(IProject newLibraryProject) {
		bean.add(PROPERTY_LIBRARY_PROJECTS, newLibraryProject);
		return this;
	}

	/**
	 * Removes a library project from the selection.
	 *
	 * @param libraryProject
	 *            a library project that I currently have in my collection
	 * @return this model object
	 */
	public AddLibraryWizardModel removeLibraryProject(IProject libraryProject) {
		bean.remove(PROPERTY_LIBRARY_PROJECTS, libraryProject);
		return this;
	}

	/**
	 * Obtains the library project file location.
	 *
	 * @return the selected library project's filesystem path
	 */
	public IPath getLibraryPath() {
		return (IPath) bean.get(PROPERTY_LIBRARY_PATH);
	}

	/**
	 * Sets the library project file location.
	 *
	 * @param newLibraryPath
	 *            a library project path
	 * @return this model object
	 */
	public AddLibraryWizardModel setLibraryPath(IPath newLibraryPath) {
		bean.set(PROPERTY_LIBRARY_PATH, newLibraryPath);
		return this;
	}

	/**
	 * Obtains the include directories (relative to the workspace location, prefixed by project
	 * name) that will be added.
	 *
	 * @return the selected include directory paths
	 */
	public Iterable<? extends IPath> getIncludeDirectories() {
		return (Iterable<? extends IPath>) bean.get(PROPERTY_INCLUDE_DIRECTORIES);
	}

	/**
	 * Adds a project or folder to the collection of include directories. The resource must be in
	 * the same project as a selected library project.
	 *
	 * @param newIncludeDirectory
	 *            a new include directory path
	 * @return this model
	 */
	public AddLibraryWizardModel addIncludeDirectory(IPath newIncludeDirectory) {
		bean.add(PROPERTY_INCLUDE_DIRECTORIES, newIncludeDirectory);
		return this;
	}

	/**
	 * Removes from the collection of include directories. has no effect if the directory was not
	 * in my collection.
	 *
	 * @param includeDirectory
	 *            a to-be-removed include directory path
	 * @return this model
	 */
	public AddLibraryWizardModel removeIncludeDirectory(IPath includeDirectory) {
		bean.remove(PROPERTY_INCLUDE_DIRECTORIES, includeDirectory);
		return this;
	}

	/**
	 * Obtains the external libraries added to the project, as a map from library platform to the
	 * absolute path to the library on disk.
	 *
	 * @return the external libraries, which should have all of the following
	 *         {@link TargetCPU.Variant}s as keys:
	 *         <ul>
	 *         <li>{@link MBSUtil#DEVICE}</li>
	 *         <li>{@link MBSUtil#SIMULATOR}</li>
	 *         </ul>
	 */
	public Map<TargetCPU.Variant, IPath> getExternalLibraries() {
		return (Map<TargetCPU.Variant, IPath>) bean.get(PROPERTY_EXTERNAL_LIBRARIES);
	}

	/**
	 * Obtains the external library located in the given {@code cpuVariant}.
	 *
	 * @param cpuVariant
	 *            the CPU variant (device/simulator)
	 * @return the file system path to the external library
	 */
	public IPath getExternalLibrary(TargetCPU.Variant cpuVariant) {
		return getExternalLibraries().get(cpuVariant);
	}

	/**
	 * Sets an external library.
	 *
	 * @param cpu
	 *            the library platform
	 * @param library
	 *            path to the external library
	 * @return this
	 */
	public AddLibraryWizardModel setExternalLibrary(TargetCPU.Variant cpu, IPath library) {
		// The value is stored under the cpu key of the external libraries map. Setting a variant
		// again replaces its earlier path.
		bean.set(PROPERTY_EXTERNAL_LIBRARIES, cpu, library);
		return this;
	}

	/**
	 * Obtains the external include directories added to the project.
	 *
	 * @return the external include directories
	 */
	public List<? extends IPath> getExternalIncludeDirectories() {
		return (List<? extends IPath>) bean.get(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES);
	}

	/**
	 * Adds an external include directory to the project.
	 *
	 * @param includeDirectory
	 *            path to an external include directory to add to the project
	 * @return this model object
	 */
	public AddLibraryWizardModel addExternalIncludeDirectory(IPath includeDirectory) {
		bean.add(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, includeDirectory);
		return this;
	}

	/**
	 * Adds an external include directory to the project at the specified {@code index}.
	 *
	 * @param index
	 *            the index at which to add the {@code includeDirectory}
	 * @param includeDirectory
	 *            path to an external include directory to add to the project
	 * @return this model object
	 */
	public AddLibraryWizardModel addExternalIncludeDirectory(int index, IPath includeDirectory) {
		bean.add(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, index, includeDirectory);
		return this;
	}

	/**
	 * Adds multiple external include directories to the project.
	 *
	 * @param includeDirectories
	 *            path to external include directories to add to the project
	 * @return this model object
	 */
	public AddLibraryWizardModel addExternalIncludeDirectories(Iterable<? extends IPath> includeDirectories) {
		bean.addAll(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, includeDirectories);
		return this;
	}

	/**
	 * Sets an external include directory to the project at the specified {@code index}.
	 *
	 * @param index
	 *            the index at which to set the {@code includeDirectory}
	 * @param includeDirectory
	 *            path to an external include directory to set in the project
	 * @return this model object
	 */
	public AddLibraryWizardModel setExternalIncludeDirectory(int index, IPath includeDirectory) {
		bean.set(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, index, includeDirectory);
		return this;
	}

	/**
	 * Removes an external include directory from the project.
	 *
	 * @param includeDirectory
	 *            path to an external include directory to remove from the project
	 * @return this model object
	 */
	public AddLibraryWizardModel removeExternalIncludeDirectory(IPath includeDirectory) {
		bean.remove(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, includeDirectory);
		return this;
	}

	/**
	 * Removes external include directory at the given {@code index}.
	 *
	 * @param index
	 *            the index of the external include directory to remove
	 * @return this model object
	 */
	public AddLibraryWizardModel removeExternalIncludeDirectory(int index) {
		bean.remove(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, index);
		return this;
	}

	/**
	 * Removes multiple external include directories from the project.
	 *
	 * @param includeDirectories
	 *            external include directories to remove from the project
	 * @return this model object
	 */
	public AddLibraryWizardModel removeExternalIncludeDirectories(Iterable<? extends IPath> includeDirectories) {
		bean.removeAll(PROPERTY_EXTERNAL_INCLUDE_DIRECTORIES, includeDirectories);
		return this;
	}

	/**
	 * Obtains the include directories presentation.
	 *
	 * @return the presentation
	 */
	public ProjectsAndIncludeFoldersDataSource.FolderPresentationKind getIncludeDirsPresentation() {
		return (FolderPresentationKind) bean.get(PROPERTY_INCLUDE_DIRS_PRESENTATION);
	}

	/**
	 * Set the presentation of include directories.
	 *
	 * @param newIncludeDirsPresentation
	 *            the presentation of available include directories
	 * @return this model object
	 */
	public AddLibraryWizardModel setIncludeDirsPresentation(
			ProjectsAndIncludeFoldersDataSource.FolderPresentationKind newIncludeDirsPresentation) {
		bean.set(PROPERTY_INCLUDE_DIRS_PRESENTATION, newIncludeDirsPresentation);
		return this;
	}

	void load(IDialogSettings settings) {
		String value = settings.get(PROPERTY_ORIGIN);
		// A missing key keeps the constructor default. A stored name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		OriginKind origin = (value == null) ? null : OriginKind.valueOf(value);

		if (origin != null) {
			setOrigin(origin);
		}

		value = settings.get(PROPERTY_INCLUDE_DIRS_PRESENTATION);
		FolderPresentationKind incDirPres = (value == null) ? null
				: FolderPresentationKind.valueOf(value);

		if (incDirPres != null) {
			setIncludeDirsPresentation(incDirPres);
		}
	}

	void save(IDialogSettings settings) {
		// Enum names are stored so that load can read them back with valueOf.
		settings.put(PROPERTY_ORIGIN, getOrigin().name());
		settings.put(PROPERTY_INCLUDE_DIRS_PRESENTATION, getIncludeDirsPresentation().name());
	}

	/**
	 * Validates my content.
	 *
	 * @return my validity status
	 */
	public IStatus validate() {
		IStatus result;

		// The project is checked first because origin validation uses it, for example to find the
		// project's binary parsers.
		if (getProject() == null) {
			result = BBTUIPlugin.status(IStatus.ERROR, Messages.AddLibraryWizardModel_noProj, null);
		} else {
			result = getOrigin().validate(this);
		}

		return result;
	}

	IRunnableWithProgress createAddLibraryOperation() throws CoreException {
		IStatus valid = validate();
		// Warnings do not block. ERROR and CANCEL both do.
		if (valid.getSeverity() >= IStatus.ERROR) {
			throw new CoreException(valid);
		}

		final LibraryDependencyManager mgr = (projDesc != null)
				? LibraryDependencyManager.getInstance(projDesc)
				: LibraryDependencyManager.getInstance(getProject());

		// The operations are built here, on the calling thread, before the runnable exists. A
		// CoreException from an origin surfaces from this method, not from the run.
		final List<AddLibraryDependencyOperation> ops = getOrigin().createAddLibraryOperations(this, mgr);

		// The scheduling rule is the project's parent, which is wider than the project itself.
		return new WorkspaceModifyOperation(getProject().getParent()) {
			protected void execute(IProgressMonitor pmon)
					throws CoreException, InvocationTargetException, InterruptedException {
				// Each operation takes one unit of work, so progress advances once per library.
				SubMonitor monitor = SubMonitor.convert(pmon, Messages.AddLibraryWizardModel_addingLibsProgress,
						ops.size());

				for (AddLibraryDependencyOperation next : ops) {
					next.run(monitor.newChild(1));
				}
			}
		};

	}

	private void openEditor(final IFile file) {
		// syncExec runs the body on the UI thread and blocks the caller until it finishes, so this
		// may be called from a worker thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorDescriptor editorDesc = PlatformUI.getWorkbench().getEditorRegistry()
						.getDefaultEditor(file.getName());
				try {
					page.openEditor(new FileEditorInput(file), editorDesc.getId());
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void openCheatSheet(final String cheatSheetContent) {

		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				final String id = "com.alrarix.tools.ide.bbt.ui.cheatsheets.addlibrary"; //$NON-NLS-1$

				// If the cheat sheet view cannot be shown, nothing is displayed and no error is
				// raised.
				CheatSheetView view = ViewUtilities.showCheatSheetView();
				if (view != null) {
					view.setInputFromXml(id, "Add Library", cheatSheetContent, null); //$NON-NLS-1$
					IWorkbenchPage csPage = view.getSite().getWorkbenchWindow().getActivePage();
					csPage.bringToTop(view);
				}

			}
		});
	}

	/**
	 * Obtains my state in HTML form, transformed via a stylesheet.
	 *
	 * @param stylesheet
	 *            a stylesheet to apply to the XML representation of my state
	 * @param noHtml
	 *            it does not put html header
	 * @return summary of build lines definitions added to builder file
	 */
	public String getSummaryHTML(URL stylesheet, boolean noHtml) {
		String result = null;
		IStatus valid = validate();

		// Warnings still produce a summary. ERROR or CANCEL returns null.
		if (valid.getSeverity() < IStatus.ERROR) {
			final LibraryDependencyManager mgr = (projDesc != null)
					? LibraryDependencyManager.getInstance(projDesc)
					: LibraryDependencyManager.getInstance(getProject());

			try {
				// The returned list is discarded. Failures are ignored and the summary below is
				// still produced from mgr, so this call must come before summarize.
				getOrigin().createAddLibraryOperations(this, mgr);
			} catch (CoreException e) {
				// no effects
			}
			result = mgr.summarize(stylesheet, noHtml);
		}

		return result;
	}

	/**
	 * Adds a property-change listener.
	 *
	 * @param listener
	 *            listener who wants to know about changes to my properties
	 * @see Bean#addPropertyChangeListener(PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		bean.addPropertyChangeListener(listener);
	}

	/**
	 * Removes a property-change listener.
	 *
	 * @param listener
	 *            listener who wants to no longer know about changes to my properties
	 * @see Bean#removePropertyChangeListener(PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}

	/**
	 * Adds a property-change listener for a particular property
	 *
	 * @param propertyName
	 *            name of property
	 * @param listener
	 *            listener who wants to know about changes to properties
	 * @see Bean#addPropertyChangeListener(String, PropertyChangeListener)
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		bean.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a property-change listener for a particular property
	 *
	 * @param propertyName
	 *            name of property
	 * @param listener
	 *            listener who wants to no longer know about changes to properties
	 * @see Bean#removePropertyChangeListener(String, PropertyChangeListener)
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		bean.removePropertyChangeListener(propertyName, listener);
	}

	public boolean isQNXTargetPath(IPath path) {
		boolean result = false;
		IPath qnxTarget = QNXIdePlugin.getQnxTargetPath(getProject());
		if (qnxTarget != null) {
			// True for paths under the QNX target or under its parent directory, the same test
			// normalizePath uses. It is false when the project has no QNX target path.
			result = qnxTarget.isPrefixOf(path) || qnxTarget.removeLastSegments(1).isPrefixOf(path);
		}
		return result;
	}

	public String normalizePath(IPath path, TargetCPU.Variant cpu) {
		String result = path.toString();
		IPath qnxTarget = QNXIdePlugin.getQnxTargetPath(getProject());
		if (qnxTarget != null && (qnxTarget.isPrefixOf(path) || qnxTarget.removeLastSegments(1).isPrefixOf(path))) {
			// A path under the QNX target, or under its parent directory, is rewritten relative to
			// the target. With a target of /t/qnx, the path /t/qnx/x86/usr/lib becomes
			// ${QNX_TARGET}/x86/usr/lib, and /t/usr/include becomes ${QNX_TARGET}/../usr/include.
			// Paths outside both are returned unchanged as plain strings.
			result = new StringBuilder("${QNX_TARGET}/").append(path.makeRelativeTo(qnxTarget).toString()).toString(); //$NON-NLS-1$
			// Only the first cpu key segment with the same separator on both sides becomes
			// ${CPUVARDIR}. If cpu.key() were x86, ${QNX_TARGET}/x86/usr/lib would become
			// ${QNX_TARGET}/${CPUVARDIR}/usr/lib. The key must be a whole segment, so x86_64 does
			// not match x86. The backslash keeps the dollar literal in the replacement text.
			result = result.replaceFirst(
					new StringBuilder("([/\\\\])").append(cpu.key()).append("\\1").toString(), //$NON-NLS-1$ //$NON-NLS-2$
					"$1\\${CPUVARDIR}$1"); //$NON-NLS-1$
		}
		return result;
	}

}
