/*
 * Migrates projects from the old builder model: for each project it reads the old model through
 * ExportXFS and creates the new project structure. It then removes the old builder and nature,
 * writes one build script per image and writes one makefile per image combination. When deletion
 * is requested, the old model files of every project go to a shared delete prompter, which deletes
 * them in one pass after all projects are done.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.migration;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateProjectOperation;
import com.alrarix.tools.ide.systembuilder.model.system.RecordFormatKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.MemorySize;
import com.alrarix.tools.utils.StringUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

public class MigrateSBProjectOperation extends AbstractAdvisableOperation<IFile, MigrateSBProjectOperation.Args> {

	/**
	 * The projects to migrate, whether the old model files are deleted afterwards, and an optional
	 * prompter for those files.
	 */
	public interface Args extends IArguments<Args> {

		Collection<IProject> getProjects();

		void setProjects(Collection<IProject> projects);

		@IArguments.Name("projects")
		void addProject(IProject project);

		boolean isDeleteModelFiles();

		void setDeleteModelFiles(boolean delete);

		IDeletePrompter getDeletePrompter();

		void setDeletePrompter(IDeletePrompter deletePrompter);
	}

	public MigrateSBProjectOperation() {
		super(Args.class);
	}

	@Override
	protected IFile doExecute(Args arguments, IProgressMonitor monitor) throws CoreException {
		IFile result = null;
		Collection<IProject> projects = arguments.getProjects();
		IDeletePrompter deletePrompter;
		int deleteWork;
		// Without deletion no prompter is used; with deletion a headless prompter stands in when
		// none is supplied. Progress reserves one unit per project plus one for the final
		// deletion.
		if (!arguments.isDeleteModelFiles()) {
			deletePrompter = null;
			deleteWork = 1;
		} else {
			IDeletePrompter prompter = arguments.getDeletePrompter();
			deletePrompter = prompter != null? prompter : new IDeletePrompter.Headless();
			deleteWork = 1;
		}
		SubMonitor sub = SubMonitor.convert(monitor, projects.size() + deleteWork);
		try {
			// Only a single-project run returns a result, its first build script; with zero or
			// several projects the result is null.
			if (projects.size() != 1) {
				for (IProject next : projects) {
					doExecute(next, deletePrompter, sub.newChild(1));
				}
			} else {
				result = doExecute(Iterables.getOnlyElement(projects), deletePrompter, sub.newChild(1));
			}
			// The batched deletion runs once, after every project is migrated; a failure is
			// reported as a warning status.
			if (deletePrompter != null) {
				try {
					deletePrompter.delete(sub.newChild(deleteWork));
				} catch (CoreException e) {
					throw new CoreException(CorePlugin.warning("Failed to delete original model files.", e));
				}
			}
		} finally {
			sub.done();
		}
		return result;
	}

	private IFile doExecute(IProject project, IDeletePrompter deletePrompter, IProgressMonitor monitor) throws CoreException {
		IFile result = null;
		ExportXFS export = new ExportXFS(project);
		List<String> imageNames = Lists.newArrayList(export.getImageNames());
		List<ImageCombineProperties> combinations = Lists.newArrayList(export.getImageCombinations());
		// Example: two images, one combination and a prompter give 2 + 4 + 1 + 1 = 8 units, two
		// per image for generating and writing its script.
		int totalWork = 2; // 1 for CreateProjectOp, 1 for old nature removal
		totalWork += 2 * imageNames.size();
		totalWork += combinations.size();
		if (deletePrompter != null) {
			++totalWork;
		}
		SubMonitor sub = SubMonitor.convert(monitor, totalWork);
		try {
			// Create project
			CreateProjectOperation createOp = new CreateProjectOperation();
			CreateProjectOperation.Args createArgs = createOp.createArguments();
			createArgs.setProject(project);
			// The project takes the CPU of its first image.
			createArgs.setCPUVariant(export.getCPU(Iterables.getFirst(imageNames, null)));
			CreateProjectOperation.Result createResult = createOp.execute(createArgs, sub.newChild(1));
			// When creation returns no result, no scripts or makefiles are written, but the old
			// model is still handed to the prompter below.
			if (createResult != null) {
				// Remove the old builder and nature from the project description
				removeOldSBNature(project, sub.newChild(1));
				// Recreate image build scripts
				Map<String, IFile> buildFiles = Maps.newHashMap();
				for (String next : imageNames) {
					// Image foo becomes foo.build in the source container; an existing file stops
					// the migration instead of being overwritten.
					IFile buildFile = createResult.getSourceContainer().getFile(new Path(next).addFileExtension("build"));
					if (buildFile.exists()) {
						throw new CoreException(CorePlugin.error(
								"Build file already exists: " + buildFile.getFullPath(),
								null));
					}
					InputStream input = export.toBuildScript(next, sub.newChild(1));
					buildFile.create(input, false, sub.newChild(1));
					if (result == null) {
						result = buildFile;
					}
					// Keyed by image name so fill can find the build files for a combination's own
					// image and for the images combined with it.
					buildFiles.put(next, buildFile);
				}
				// Recreate image combination makefiles
				for (ImageCombineProperties combo : combinations) {
					// A lone combination is named Makefile; several combinations get one .mk file
					// each, named after their image, in the images container.
					IPath filename = (combinations.size() == 1) ?
							new Path("Makefile") : new Path(combo.ifsName).addFileExtension("mk");
					IFile makefile = createResult.getImagesContainer().getFile(filename);
					if (makefile.exists()) {
						throw new CoreException(CorePlugin.error(
								"Image combination makefile already exists: " + makefile.getFullPath(),
								null));
					}
					CreateImageMakefileOperation mkOp = new CreateImageMakefileOperation();
					CreateImageMakefileOperation.Args mkArgs = mkOp.createArguments();
					fill(mkArgs, combo, buildFiles);
					mkArgs.setContainer(makefile.getParent());
					mkArgs.setFilename(makefile.getName());
					mkOp.execute(mkArgs, sub.newChild(1));
				}
			}
			if (deletePrompter != null) {
				try {
					// Failures here are rewrapped as a warning status, as in the caller's final
					// deletion step.
					export.deleteSourceModel(deletePrompter);
					sub.worked(1);
				} catch (CoreException e) {
					throw new CoreException(CorePlugin.warning("Failed to delete obsolete model files.", e));
				}
			}
		} finally {
			sub.done();
		}
		return result;
	}

	static final String OLD_NATURE_ID = "com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature";

	static final String OLD_BUILDER_ID = "com.alrarix.tools.ide.builder.core.SystemBuilder";

	/**
	 * Drops every build command with the old builder ID and the old nature, and writes the
	 * description back only if something changed; otherwise the monitor is marked done so its
	 * progress unit is still used.
	 */
	private void removeOldSBNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription desc = project.getDescription();
		List<String> natures = Lists.newArrayList(desc.getNatureIds());
		List<ICommand> builders = Lists.newArrayList(desc.getBuildSpec());
		boolean changed = false;
		for (Iterator<ICommand> iter = builders.iterator(); iter.hasNext();) {
			if (OLD_BUILDER_ID.equals(iter.next().getBuilderName())) {
				iter.remove();
				changed = true;
			}
		}
		if (changed) {
			desc.setBuildSpec(Iterables.toArray(builders, ICommand.class));
		}
		if (natures.remove(OLD_NATURE_ID)) {
			desc.setNatureIds(Iterables.toArray(natures, String.class));
			changed = true;
		}
		if (changed) {
			project.setDescription(desc, monitor);
		} else {
			monitor.done();
		}
	}

	/**
	 * ifsName and each name in imagesToCombineWith are looked up in buildFiles, so they must be
	 * images migrated in the same run. Stages that are not enabled set nothing, and blank pad,
	 * alignment or offset strings leave those arguments unset.
	 */
	private void fill(
			CreateImageMakefileOperation.Args makefileArgs,
			ImageCombineProperties combination,
			Map<String, IFile> buildFiles) {
		makefileArgs.setImageName(combination.ifsName);
		makefileArgs.setCPU(combination.cpu);
		makefileArgs.setBuildFile(buildFiles.get(combination.ifsName).getFullPath());
		// IPL settings
		{
			if (combination.iplEnable) {
				makefileArgs.setIPLFile(new Path(combination.iplFileName));
				if (!StringUtil.isBlank(combination.iplPadSize)) {
					makefileArgs.setIPLPadding(new MemorySize(combination.iplPadSize));
				}
			}
		}
		// EFS settings
		{
			if (combination.enableCombineWithOtherImages) {
				for (String next : combination.imagesToCombineWith) {
					CreateImageMakefileOperation.EFSImage efs = new CreateImageMakefileOperation.EFSImage(buildFiles.get(next));
					efs.setImageName(next);
					makefileArgs.addImageToCombine(efs);
				}
				if (!StringUtil.isBlank(combination.efsAlignment)) {
					makefileArgs.setImageAlignment(new MemorySize(combination.efsAlignment));
				}
			}
		}
		// Final image settings
		{
			if (combination.finalEnable) {
				makefileArgs.setROMFormat(RecordFormatKind.get(combination.finalFormat));
				if (!StringUtil.isBlank(combination.finalOffset)) {
					makefileArgs.setROMOffset(new MemorySize(combination.finalOffset));
				}
			}
		}
	}
}
