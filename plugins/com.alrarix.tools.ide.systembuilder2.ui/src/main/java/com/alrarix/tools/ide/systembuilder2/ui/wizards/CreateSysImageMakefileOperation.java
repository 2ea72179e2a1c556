/*
 * Writes two makefiles into the container named by the arguments, each from a named template: the
 * images makefile under the caller's filename and a per-platform "make-<platform>.mk", which is
 * returned. createArguments presets the platform to "vmware" and the CPU variant to little-endian
 * x86. createTemplate fills template variables from the arguments. It also derives a staging
 * folder from the BSP project when none is given, rewrites workspace paths relative to the
 * container, and picks the platform segment. generateTemplate then overwrites or creates each
 * file.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

import com.alrarix.tools.ide.systembuilder.core.operations.AbstractAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder2.ui.Activator;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CreateSysImageMakefileOperation extends AbstractAdvisableOperation<IFile, CreateSysImageMakefileOperation.Args> {

	/**
	 * Typed argument set for the operation; getCpu/setCPU differ in case, and each pair carries
	 * the same explicit Name annotation.
	 */
	public interface Args extends IArguments<Args> {
		
		public IContainer getContainer();
		public void setContainer(IContainer container);
		
		public IPath getStagingFolder();
		public void setStagingFolder(IPath container);
		
		@IArguments.Name("cpu") public TargetCPU getCpu();
		@IArguments.Name("cpu") public void setCPU(TargetCPU cpu);
		
		public TargetCPU.Variant getCpuVariant();
		public void setCpuVariant(TargetCPU.Variant cpuVariant);
		
		@IArguments.Name("iplFile") public IPath getIPLFile();
		@IArguments.Name("iplFile") public void setIPLFile(IPath iplFile);
		
		public void setFilename(String filename);
		public String getFilename();
		
		public String getImPlatform();
		public void setImPlatform(String imPlatform);
		
		public void setBspProject(String bspProject);
		public String getBspProject();
		
		public String getImVariant();
		public void setImVariant(String imVariant);
		
		public String getImProduct();
		public void setImProduct(String imProduct);
		
		public String getProduct();
		public void setProduct(String product);
		
		public String getConfig();
		public void setConfig(String config);
		
	}
	/**
	 * Matches a {{NAME}} placeholder and captures NAME; no captured character may be followed by
	 * "{{", so in "{{a{{b}}" only "{{b}}" matches.
	 */
	static final String VARIABLE_PATTERN = "\\{\\{((?:.(?!\\{\\{))+)\\}\\}";
	public CreateSysImageMakefileOperation() {
		super(Args.class);
	}

	@Override
	protected IFile doExecute(Args args, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Creating makefiles", 100);
		
		String filename = args.getFilename();
		IFile imagesMake = args.getContainer().getFile(new Path(filename));
		// For example, platform "vmware" gives "make-vmware.mk".
		IFile singleMake = args.getContainer().getFile(new Path("make-" + args.getImPlatform() + ".mk"));
		
		// The images template is built first; createTemplate may store a derived staging folder in
		// args during that call, so the second template sees the same value.
		generateTemplate(createTemplate("images", args), imagesMake, new SubProgressMonitor(monitor, 50));
		generateTemplate(createTemplate("mksysimage", args), singleMake, new SubProgressMonitor(monitor, 50));
		
		monitor.done();
		
		// The platform makefile is the result, not the images makefile.
		return singleMake;
	}
	
	/**
	 * Overwrites an existing file or creates a new one. An IOException is logged and rethrown
	 * as a CoreException. A CoreException propagates.
	 */
	private void generateTemplate(FileTemplate2 template, IFile result, IProgressMonitor monitor) throws CoreException {
		try {
			InputStream stream = template.open();
			try {
				if(result.exists()) {
					result.setContents(stream, true, true, monitor);
				} else {
					result.create(stream, true, monitor);
				}
			} finally {
				// Closing in finally releases the stream even when create or setContents fails; an
				// IOException from close is also turned into a CoreException.
				stream.close();
			}
		} catch (IOException e) {
			Activator.log("Cannot open template: " + e);
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, "Cannot open template: " + e, e));
		}
	}

	@Override
	public Args createArguments() {
		Args result = super.createArguments();
		result.setImPlatform("vmware");
		// Both defaults matter: createTemplate reads the platform with equals() and the variant
		// key without null checks.
		result.setCpuVariant(TargetCPU.X86.le());
		return result;
	}

	
	@Override
	protected PrivateArguments<Args> createPrivateArguments() {
		return null;
	}

	private FileTemplate2 createTemplate(String name, Args args) {
		FileTemplate2 result = new FileTemplate2(name);
		result.setVariable("NAME", "image");
		// The variant must be set, or getCpuVariant().key() throws.
		result.setVariable("CPUVARDIR", args.getCpuVariant().key());
		result.setVariable("IM_PLATFORM", args.getImPlatform());
		result.setVariable("IM_VARIANT", args.getImVariant());
		result.setVariable("IM_PRODUCT", args.getImProduct());
		result.setVariable("CONFIG", args.getConfig());
		
		String bspProject = args.getBspProject();
		result.setVariable("BSP_PROJECT", bspProject);
		
		IPath container = args.getContainer().getFullPath();
		
		// Default staging folder is the install folder of the BSP project
		if(args.getStagingFolder() == null && bspProject != null) {
			// For example, BSP project "mybsp" gives "/mybsp/install".
			args.setStagingFolder(new Path("/" + bspProject +  "/install"));
		}
		if(args.getStagingFolder() != null) {
			// For example, staging "/mybsp/install" and container "/img/images" give
			// "../../mybsp/install".
			IPath stagePath = relativize(args.getStagingFolder(), container);
			
			result.setVariable("STAGING", stagePath.toPortableString());
		}
		
		String tmpname;
		if(args.getIPLFile() != null) {
			result.setVariable("IM_IPL_ORIG", relativize(args.getIPLFile(), container).toPortableString());
		}
		if(args.getImPlatform().equals("vmware")) {
			tmpname = "vmware";
		} else if(args.getImPlatform().equals("imx61sabresmart")) {
			tmpname = "imx61sabresmart";
		} else {
			// getCpu() is read only for platforms other than the two named ones, so it must be set
			// there; a key beginning with "x86" picks "hardware-x86".
			if(args.getCpu().key().startsWith("x86")) {
				tmpname = "hardware-x86";
			} else {
				tmpname = "hardware";
			}
		}
		
		result.setVariable("PLATFORM_SEGMENT", TemplateVariable.fragment(tmpname));
		return result;
	}

	private IPath relativize(IPath from, IPath container) {
		// Tries in turn a workspace path, then files at that filesystem location, then containers
		// at that location, taking the first match of the first lookup that finds one.
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(from);
		if(res == null) {
			IFile [] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(from);
			if(files.length != 0) {
				res = files[0];
			}
		}			
		if(res == null) {
			IContainer[] cons = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocation(from);
			if(cons.length != 0) {
				res = cons[0];
			}
		}			
		// Not in the workspace: keep the path as given
		if(res == null) {
			return from;
		}
		// Workspace full paths are made relative to the container, so the makefile can refer to
		// them from its own folder.
		IPath path = res.getFullPath();
		return path.makeRelativeTo(container);
	}
}
