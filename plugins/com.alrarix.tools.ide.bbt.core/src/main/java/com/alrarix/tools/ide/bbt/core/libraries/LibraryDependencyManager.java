package com.alrarix.tools.ide.bbt.core.libraries;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.PathUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Makes the operations that add library dependencies to one project, lists the
 * libraries it can depend on, and sums up the operations made so far.
 */
public class LibraryDependencyManager {

	private static final Pattern LIBNAME = Pattern.compile("^lib(.+)\\.(so|a)$"); //$NON-NLS-1$
	private static final Pattern SO_VERSION = Pattern.compile("^.+\\.so\\.[0-9].*$"); //$NON-NLS-1$
	private static final String[] LIBRARY_FOLDERS = { "lib", "usr/lib" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final IProject project;
	private final ICProjectDescription projDesc;
	private final boolean saving;
	private final List<AddLibraryDependencyOperation> operations = new ArrayList<AddLibraryDependencyOperation>();

	private LibraryDependencyManager(IProject project, ICProjectDescription projDesc, boolean saving) {
		this.project = project;
		this.projDesc = projDesc;
		this.saving = saving;
	}

	/**
	 * A manager working on a writable description of the project, which its operations store.
	 */
	public static LibraryDependencyManager getInstance(IProject project) {
		return new LibraryDependencyManager(project, CoreModel.getDefault().getProjectDescription(project, true), true);
	}

	/**
	 * A manager working on a description being edited elsewhere (e.g. project properties), which
	 * its operations change but do not store.
	 */
	public static LibraryDependencyManager getInstance(ICProjectDescription projDesc) {
		return new LibraryDependencyManager(projDesc.getProject(), projDesc, false);
	}

	ICProjectDescription getProjectDescription() {
		return projDesc;
	}

	boolean isSaving() {
		return saving;
	}

	/**
	 * Whether a library file name carries an SO version, e.g. libfoo.so.1.
	 */
	public static boolean hasSOVersionNumber(String fileName) {
		return SO_VERSION.matcher(fileName).matches();
	}

	/**
	 * The name a library file is given to the linker by (libfoo.so and libfoo.a give foo), or null
	 * when the file name is not one of a library.
	 */
	public static String getLibname(String fileName) {
		Matcher m = LIBNAME.matcher(fileName);
		return m.matches() ? m.group(1) : null;
	}

	/**
	 * The libraries of the SDK's target for the device and the simulator, one category per
	 * library folder of the target.
	 */
	public Collection<LibraryCategory> getCategories(IBlackBerryTabletSDKDescriptor sdk) {
		Map<String, LibraryCategory> result = new TreeMap<String, LibraryCategory>();
		IPath target = QNXIdePlugin.getQnxTargetPath(project);
		Map<String, LibraryDescriptor.Builder> libraries = new TreeMap<String, LibraryDescriptor.Builder>();
		for (String folder : LIBRARY_FOLDERS) {
			for (TargetCPU.Variant cpu : new TargetCPU.Variant[] { MBSUtil.DEVICE, MBSUtil.SIMULATOR }) {
				File[] files = (target == null) ? null : target.append(cpu.key()).append(folder).toFile().listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					String libname = getLibname(files[i].getName());
					if (libname != null && !libraries.containsKey(libname)) {
						LibraryCategory category = result.get(folder);
						if (category == null) {
							result.put(folder, category = new LibraryCategory(folder, false));
						}
						libraries.put(libname, LibraryDescriptor.builder().addName(libname).addLibname(libname)
								.addLibraryDir("${QNX_TARGET}/${CPUVARDIR}/" + folder).addCategory(category)); //$NON-NLS-1$
					}
				}
			}
		}
		return result.values();
	}

	/**
	 * The other open projects of the workspace whose active configuration builds a library.
	 */
	public Collection<IProject> getCompatibleLibraryProjects() {
		List<IProject> result = new ArrayList<IProject>();
		for (IProject next : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			IConfiguration config = next.isOpen() && !next.equals(project) ? MBSUtil.getActiveConfiguration(next) : null;
			if (config != null && ("so".equals(config.getArtifactExtension()) || "a".equals(config.getArtifactExtension()))) { //$NON-NLS-1$ //$NON-NLS-2$
				result.add(next);
			}
		}
		return result;
	}

	public AddLibraryDependencyOperation createAddLibraryDependencyOperation(LibraryDescriptor library) {
		return add(new AddLibraryDependencyOperation(this, library, null));
	}

	/**
	 * The library a workspace project builds in its active configuration, found in that
	 * configuration's build folder, with the given folders of it as include directories.
	 */
	public AddLibraryDependencyOperation createAddLibraryDependencyOperation(IProject libraryProject, Collection<IContainer> includeFolders) {
		IConfiguration config = MBSUtil.getActiveConfiguration(libraryProject);
		LibraryDescriptor.Builder builder = LibraryDescriptor.builder().addName(libraryProject.getName());
		if (config != null) {
			builder.addLibname(MBSUtil.getResolvedArtifactName(config));
			builder.addLibraryDir(PathUtil.workspaceLoc(libraryProject.getFullPath().append(config.getName()).toString()));
		}
		for (IContainer next : includeFolders) {
			builder.addIncludeDir(PathUtil.workspaceLoc(next.getFullPath().toString()));
		}
		return add(new AddLibraryDependencyOperation(this, builder.build(), null));
	}

	/**
	 * A library for the configurations of one CPU variant only.
	 */
	public AddLibraryDependencyOperation createAddLibraryDependencyOperation(TargetCPU.Variant cpu, LibraryDescriptor library) {
		return add(new AddLibraryDependencyOperation(this, library, cpu));
	}

	private AddLibraryDependencyOperation add(AddLibraryDependencyOperation operation) {
		operations.add(operation);
		return operation;
	}

	/**
	 * What the operations made so far will do, as an HTML page (using the stylesheet when given)
	 * or as plain text.
	 */
	public String summarize(URL stylesheet, boolean noHtml) {
		StringBuilder result = new StringBuilder();
		if (!noHtml) {
			result.append("<html><head>"); //$NON-NLS-1$
			if (stylesheet != null) {
				result.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(stylesheet).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			result.append("</head><body><p>The following will be added to project ").append(escape(project.getName())).append(":</p><ul>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			result.append("The following will be added to project ").append(project.getName()).append(":\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (AddLibraryDependencyOperation next : operations) {
			result.append(noHtml ? "  " : "<li>").append(noHtml ? next.describe() : escape(next.describe())).append(noHtml ? "\n" : "</li>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (!noHtml) {
			result.append("</ul></body></html>"); //$NON-NLS-1$
		}
		return result.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
