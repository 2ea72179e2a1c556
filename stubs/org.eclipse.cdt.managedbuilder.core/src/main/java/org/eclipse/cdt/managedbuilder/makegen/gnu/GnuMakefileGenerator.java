/*
 * Stand-in for CDT's GnuMakefileGenerator (CDT is not served): writes the makefile of a managed
 * configuration into the configuration's build folder (named as the configuration). Each source
 * file of the project that a tool of the configuration takes as input (its input types' "sources"
 * extensions) is compiled by that tool into an object file; the objects are linked into the
 * artifact by the tool that takes no sources, or archived with ar when the artifact's extension is
 * "a"; a library's file name is the output prefix of the tool chain's target tool, its name and
 * extension, a program's its name. Tool command lines carry the option values of the
 * configuration, build macros resolved; a compile also carries the options of its tool's
 * dependency calculator, and the makefile includes the dependency files they make.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGeneratorType;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;

public class GnuMakefileGenerator implements IManagedBuilderMakefileGenerator2 {
	private static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	private IProject project;
	private IConfiguration config;
	private IProgressMonitor monitor;

	@Override
	public void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor) {
		this.config = cfg;
		this.project = cfg.getOwner().getProject();
		this.monitor = monitor;
	}

	@Override
	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		this.project = project;
		this.config = info.getDefaultConfiguration();
		this.monitor = monitor;
	}

	@Override
	public IPath getBuildWorkingDir() {
		return config == null ? null : new Path(config.getName());
	}

	@Override
	public String getMakefileName() {
		return MAKEFILE_NAME;
	}

	@Override
	public void generateDependencies() {
	}

	@Override
	public void regenerateDependencies(boolean force) {
	}

	@Override
	public boolean isGeneratedResource(IResource resource) {
		IPath path = resource.getProjectRelativePath();
		return config != null && path.segmentCount() > 0 && path.segment(0).equals(config.getName());
	}

	@Override
	public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException {
		MultiStatus status = regenerateMakefiles();
		// a removed source takes its object and dependency file with it (the shorter object list links the artifact again)
		File out = project.getLocation().append(config.getName()).toFile();
		delta.accept(d -> {
			IPath base = d.getProjectRelativePath().removeFileExtension();
			if (d.getKind() == IResourceDelta.REMOVED && d.getResource() instanceof IFile && compilerOf(Arrays.asList(config.getTools()), (IFile) d.getResource()) != null
					&& new File(out, base.addFileExtension("o").toString()).delete()) //$NON-NLS-1$
				new File(out, base.addFileExtension("d").toString()).delete(); //$NON-NLS-1$
			return true;
		});
		return status;
	}

	@Override
	public MultiStatus regenerateMakefiles() throws CoreException {
		ITool linker = null;
		List<ITool> compilers = new ArrayList<>();
		for (ITool tool : config.getFilteredTools()) {
			if (sources(tool).isEmpty())
				linker = linker == null ? tool : linker;
			else
				compilers.add(tool);
		}
		List<IFile> files = new ArrayList<>();
		collect(project, compilers, files);
		StringBuilder objects = new StringBuilder();
		StringBuilder rules = new StringBuilder();
		for (IFile file : files) {
			ITool tool = compilerOf(compilers, file);
			String object = file.getProjectRelativePath().removeFileExtension().addFileExtension("o").toString(); //$NON-NLS-1$
			objects.append(' ').append(object);
			rules.append(object).append(": ../").append(file.getProjectRelativePath()).append("\n\t@mkdir -p $(dir $@)\n\t") //$NON-NLS-1$ //$NON-NLS-2$
					.append(tool.getToolCommand()).append(flags(tool)).append(dependencyOptions(tool, file)).append(" -c -o $@ $<\n\n"); //$NON-NLS-1$
		}
		String ext = config.getArtifactExtension() == null ? "" : config.getArtifactExtension(); //$NON-NLS-1$
		String name = resolve(config.getArtifactName() == null ? "${ProjName}" : config.getArtifactName()); //$NON-NLS-1$
		ITool target = config.calculateTargetTool();
		String artifact = ext.isEmpty() ? name : (target == null ? "" : target.getOutputPrefix()) + name + '.' + ext; //$NON-NLS-1$
		StringBuilder make = new StringBuilder("# Generated by the managed build for the configuration ").append(config.getName()).append("; do not edit.\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		make.append("OBJS :=").append(objects).append("\n\nall: ").append(artifact).append("\n\n").append(artifact).append(": $(OBJS) ").append(MAKEFILE_NAME).append("\n\t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		if ("a".equals(ext)) //$NON-NLS-1$
			make.append("$(AR) rcs $@ $(OBJS)\n\n"); //$NON-NLS-1$
		else if (linker != null)
			make.append(linker.getToolCommand()).append("so".equals(ext) ? " -shared" : "").append(" -o $@ $(OBJS)").append(flags(linker)).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		make.append(rules).append("clean:\n\trm -f ").append(artifact).append(" $(OBJS) $(OBJS:.o=.d)\n\n-include $(OBJS:.o=.d)\n\n.PHONY: all clean\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IFolder folder = project.getFolder(config.getName());
		if (!folder.exists())
			folder.create(IResource.FORCE | IResource.DERIVED, true, monitor);
		IFile makefile = folder.getFile(MAKEFILE_NAME);
		ByteArrayInputStream in = new ByteArrayInputStream(make.toString().getBytes(StandardCharsets.UTF_8));
		// the artifact depends on the makefile, written only when it changed: a shorter object list (a source
		// removed while another configuration was built) links the artifact again
		if (!makefile.exists())
			makefile.create(in, IResource.FORCE | IResource.DERIVED, monitor);
		else if (!make.toString().equals(read(makefile)))
			makefile.setContents(in, IResource.FORCE, monitor);
		return new MultiStatus(PLUGIN_ID, IStatus.OK, "Makefile generation completed.", null); //$NON-NLS-1$
	}

	/** The text of a file, empty when it cannot be read. */
	private static String read(IFile file) {
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException | CoreException e) {
			return ""; //$NON-NLS-1$
		}
	}

	/** The options of the tool's dependency calculator that make the compile of a source write its dependency (.d) file. */
	private String dependencyOptions(ITool tool, IFile file) {
		StringBuilder result = new StringBuilder();
		IManagedDependencyGeneratorType type = tool.getDependencyGeneratorForExtension(file.getFileExtension());
		if (type instanceof IManagedDependencyGenerator2) {
			IManagedDependencyInfo info = ((IManagedDependencyGenerator2) type).getDependencySourceInfo(file.getProjectRelativePath(), file, config, tool,
					project.getLocation().append(config.getName()));
			if (info instanceof IManagedDependencyCommands)
				for (String option : ((IManagedDependencyCommands) info).getDependencyCommandOptions())
					result.append(' ').append(option);
		}
		return result.toString();
	}

	/** The file extensions a tool takes as sources. */
	private static List<String> sources(ITool tool) {
		List<String> result = new ArrayList<>();
		for (IInputType type : tool.getInputTypes()) {
			String value = ((BuildObject) type).attr("sources"); //$NON-NLS-1$
			if (value != null)
				result.addAll(Arrays.asList(value.split(","))); //$NON-NLS-1$
		}
		return result;
	}

	private static ITool compilerOf(List<ITool> compilers, IFile file) {
		for (ITool tool : compilers)
			if (sources(tool).contains(file.getFileExtension()))
				return tool;
		return null;
	}

	/** The source files of the project outside the build folders of its configurations. */
	private void collect(IResource resource, List<ITool> compilers, List<IFile> files) throws CoreException {
		if (resource instanceof IFile) {
			if (compilerOf(compilers, (IFile) resource) != null)
				files.add((IFile) resource);
			return;
		}
		if (resource.getName().startsWith(".") || resource.isDerived() //$NON-NLS-1$
				|| (resource instanceof IFolder && config.getManagedProject() != null && isBuildFolder(resource.getName())))
			return;
		for (IResource member : ((org.eclipse.core.resources.IContainer) resource).members())
			collect(member, compilers, files);
	}

	private boolean isBuildFolder(String name) {
		for (IConfiguration c : config.getManagedProject().getConfigurations())
			if (c.getName().equals(name))
				return true;
		return false;
	}

	/** The options of a tool on its command line: boolean ones by their command, lists one command per value. */
	private String flags(ITool tool) {
		StringBuilder result = new StringBuilder();
		for (IOption option : tool.getOptions()) {
			try {
				String command = option.getCommand() == null ? "" : option.getCommand(); //$NON-NLS-1$
				switch (option.getValueType()) {
				case IOption.BOOLEAN:
					String flag = option.getBooleanValue() ? command : option.getCommandFalse();
					if (flag != null && !flag.isEmpty())
						result.append(' ').append(flag);
					break;
				case IOption.ENUMERATED:
					String selected = option.getEnumCommand(option.getSelectedEnum());
					if (selected != null && !selected.isEmpty())
						result.append(' ').append(selected);
					break;
				case IOption.STRING:
					String value = option.getStringValue();
					if (value != null && !value.isEmpty())
						result.append(' ').append(command).append(resolve(value));
					break;
				default:
					for (String next : option.getStringListValue())
						result.append(' ').append(command).append(resolve(next));
				}
			} catch (BuildException e) {
				// an option without a value of its type gives no flag
			}
		}
		return result.toString();
	}

	private String resolve(String value) {
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, config); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (BuildMacroException e) {
			return value;
		}
	}
}
