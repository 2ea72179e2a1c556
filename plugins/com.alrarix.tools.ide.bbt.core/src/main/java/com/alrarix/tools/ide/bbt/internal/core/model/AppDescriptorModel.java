package com.alrarix.tools.ide.bbt.internal.core.model;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorFactory;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Container;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.packaging.BBTAsset.BBTAssetType;
import com.alrarix.tools.bbt.xml.core.commands.IStatusWithResult;
import com.alrarix.tools.bbt.xml.core.commands.StatusWithResult;
import com.alrarix.tools.bbt.xml.core.model.AppDescriptorUtil;
import com.alrarix.tools.bbt.xml.core.model.IPathResolver;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;

import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The project side of a C/C++ project's descriptor: asset types read from the files, the build
 * output of managed configurations as entry points, the descriptor configurations matched to the
 * project's configurations by name, and the shared libraries an executable needs.
 */
public class AppDescriptorModel {

	private static final String ELF_TYPE = "Qnx/Elf"; //$NON-NLS-1$

	private final Supplier<IProject> project;
	private final IPathResolver pathResolver;

	public AppDescriptorModel(Supplier<IProject> project, IPathResolver pathResolver) {
		this.project = project;
		this.pathResolver = pathResolver;
	}

	private ICProjectDescription getProjectDescription() {
		IProject proj = project.get();
		return (proj == null) ? null : CoreModel.getDefault().getProjectDescription(proj, false);
	}

	/**
	 * @return executables and shared libraries by their ELF type; any other file is OTHER
	 */
	public BBTAssetType discoverAssetType(File file) {
		BBTAssetType result = BBTAssetType.OTHER;
		if (file != null && file.isFile()) {
			try {
				switch (Elf.getAttributes(file.getPath()).getType()) {
					case Elf.Attribute.ELF_TYPE_EXE:
						result = BBTAssetType.EXECUTABLE;
						break;
					case Elf.Attribute.ELF_TYPE_SHLIB:
						result = BBTAssetType.SHARED_LIBRARY;
						break;
				}
			} catch (IOException e) {
				// not an ELF file
			}
		}
		return result;
	}

	public boolean isManagedBuildProject() {
		ICProjectDescription desc = getProjectDescription();
		return desc != null && MBSUtil.isManagedBuild(desc.getActiveConfiguration());
	}

	/**
	 * Adds an asset of this type to the container: shared libraries go to the package's lib
	 * folder, anything else to its top folder.
	 */
	public Asset createAsset(Container container, String sourcePath, BBTAssetType type) {
		Asset result = AppDescriptorFactory.eINSTANCE.createAsset();
		String name = new Path(sourcePath).lastSegment();
		result.setSourcePath(sourcePath);
		result.setTargetPath(type == BBTAssetType.SHARED_LIBRARY ? BBTAsset.SHARED_LIBRARY_TARGET_PATH + '/' + name : name);
		result.setEntry(type == BBTAssetType.ENTRY_POINT);
		result.setType(type == BBTAssetType.OTHER ? null : ELF_TYPE);
		container.getAssets().add(result);
		return result;
	}

	/**
	 * Adds an asset of the type read from its file, as adjusted by the function.
	 */
	public IStatusWithResult<Asset> createAsset(Container container, String sourcePath, Function<BBTAssetType, BBTAssetType> adjustType) {
		IPath file = pathResolver.resolve(sourcePath);
		BBTAssetType type = adjustType.apply(discoverAssetType(file == null ? null : file.toFile()));
		return StatusWithResult.ok(createAsset(container, sourcePath, type));
	}

	public IStatusWithResult<Iterable<? extends Asset>> createAssets(Container container, Iterable<String> sourcePaths, Function<BBTAssetType, BBTAssetType> adjustType) {
		List<Asset> result = new ArrayList<Asset>();
		for (String next : sourcePaths) {
			result.add(createAsset(container, next, adjustType).getResult());
		}
		return StatusWithResult.<Iterable<? extends Asset>>ok(result);
	}

	/**
	 * @return the managed configuration whose output the container packages: the one of the same
	 *         name for a descriptor configuration, else the active one; null when not managed
	 */
	private IConfiguration getManagedConfiguration(Container container) {
		ICProjectDescription desc = getProjectDescription();
		if (desc == null) {
			return null;
		}
		ICConfigurationDescription config = (container instanceof Configuration)
				? desc.getConfigurationByName(((Configuration) container).getName())
				: desc.getActiveConfiguration();
		return MBSUtil.isManagedBuild(config) ? ManagedBuildManager.getConfigurationForDescription(config) : null;
	}

	/**
	 * @return the project path of the executable a managed configuration builds, e.g.
	 *         Device-Debug/hello, or null
	 */
	private static String getArtifactPath(IConfiguration config) {
		String name = MBSUtil.getResolvedArtifactName(config);
		if (name == null) {
			return null;
		}
		String ext = config.getArtifactExtension();
		return config.getName() + '/' + name + ((ext == null || ext.length() == 0) ? "" : '.' + ext); //$NON-NLS-1$
	}

	/**
	 * @return whether the container's entry point is not the executable its managed configuration
	 *         builds
	 */
	public boolean needToReconcileAssets(Container container) {
		IConfiguration config = getManagedConfiguration(container);
		String artifact = (config == null) ? null : getArtifactPath(config);
		if (artifact == null) {
			return false;
		}
		Asset entry = AppDescriptorUtil.getEntryPoint(container);
		return entry == null || !artifact.equals(entry.getSourcePath());
	}

	public void reconcileAssets(Container container) {
		IConfiguration config = getManagedConfiguration(container);
		String artifact = (config == null) ? null : getArtifactPath(config);
		if (artifact != null) {
			Asset entry = AppDescriptorUtil.getEntryPoint(container);
			if (entry == null) {
				createAsset(container, artifact, BBTAssetType.ENTRY_POINT);
			} else {
				entry.setSourcePath(artifact);
			}
		}
	}

	private Set<String> getProjectConfigurationNames() {
		Set<String> result = new HashSet<String>();
		ICProjectDescription desc = getProjectDescription();
		if (desc != null) {
			for (ICConfigurationDescription next : desc.getConfigurations()) {
				result.add(next.getName());
			}
		}
		return result;
	}

	private static Set<String> getNames(Collection<Configuration> configurations) {
		Set<String> result = new HashSet<String>();
		for (Configuration next : configurations) {
			result.add(next.getName());
		}
		return result;
	}

	/**
	 * @return whether the descriptor configurations are named otherwise than the project's
	 */
	public boolean needToReconcileConfigurations(Collection<Configuration> configurations) {
		return getProjectDescription() != null && !getProjectConfigurationNames().equals(getNames(configurations));
	}

	/**
	 * Adds a descriptor configuration for each project configuration that has none and removes those
	 * the project no longer has.
	 */
	public void reconcileConfigurations(Collection<Configuration> configurations) {
		Set<String> projectNames = getProjectConfigurationNames();
		for (Iterator<Configuration> it = configurations.iterator(); it.hasNext();) {
			if (!projectNames.contains(it.next().getName())) {
				it.remove();
			}
		}
		projectNames.removeAll(getNames(configurations));
		for (String next : projectNames) {
			Configuration config = AppDescriptorFactory.eINSTANCE.createConfiguration();
			config.setName(next);
			configurations.add(config);
		}
	}

	public AssetDependencyAnalyzer getAssetDependencyAnalyzer() {
		return new AssetDependencyAnalyzer();
	}

	/**
	 * Adds the libraries as shared-library assets of the container.
	 */
	public Iterable<? extends Asset> addRequiredDependencies(Iterable<IFile> libraries, Container container) {
		List<Asset> result = new ArrayList<Asset>();
		for (IFile next : libraries) {
			result.add(createAsset(container, next.getProjectRelativePath().toString(), BBTAssetType.SHARED_LIBRARY));
		}
		return result;
	}

	/**
	 * Finds the shared libraries an executable asset needs (its ELF NEEDED entries) that the
	 * descriptor does not package and the project holds.
	 */
	public class AssetDependencyAnalyzer {

		/**
		 * @param found
		 *            the project's files by name, filled on the first search and kept for later ones
		 */
		public Iterable<IFile> findMissingDependencies(Asset asset, Container container, Map<String, IFile> found) {
			List<IFile> result = new ArrayList<IFile>();
			IPath file = pathResolver.resolve(asset.getSourcePath());
			if (file == null || !file.toFile().isFile()) {
				return result;
			}
			Set<String> packaged = getPackagedNames(container);
			try {
				ElfHelper elf = new ElfHelper(file.toOSString());
				try {
					for (Elf.Dynamic next : elf.getNeeded()) {
						String name = next.toString();
						if (!packaged.contains(name)) {
							IFile library = findInProject(name, found);
							if (library != null) {
								result.add(library);
							}
						}
					}
				} finally {
					elf.dispose();
				}
			} catch (IOException e) {
				BBTCorePlugin.error("Cannot read " + file, e); //$NON-NLS-1$
			}
			return result;
		}

		private Set<String> getPackagedNames(Container container) {
			Set<String> result = new HashSet<String>();
			List<Container> containers = new ArrayList<Container>();
			containers.add(container);
			AppDescriptor app = AppDescriptorUtil.getAppDescriptor(container);
			if (app != null && app != container) {
				containers.add(app);
			}
			for (Container next : containers) {
				for (Asset asset : next.getAssets()) {
					if (asset.getTargetPath() != null) {
						result.add(new Path(asset.getTargetPath()).lastSegment());
					}
				}
			}
			return result;
		}

		private IFile findInProject(String name, final Map<String, IFile> found) {
			IProject proj = project.get();
			if (found.isEmpty() && proj != null && proj.isAccessible()) {
				try {
					proj.accept(new IResourceProxyVisitor() {
						public boolean visit(IResourceProxy proxy) throws CoreException {
							if (proxy.getType() == IResource.FILE && !found.containsKey(proxy.getName())) {
								found.put(proxy.getName(), (IFile) proxy.requestResource());
							}
							return true;
						}
					}, IResource.NONE);
				} catch (CoreException e) {
					BBTCorePlugin.error(e.getMessage(), e);
				}
			}
			return found.get(name);
		}
	}
}
