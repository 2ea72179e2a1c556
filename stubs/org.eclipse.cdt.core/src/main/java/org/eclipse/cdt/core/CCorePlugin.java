/*
 * Stand-in for CDT's core plug-in (CDT is not served): the bundle activator and the entry points the
 * IDE calls: project descriptions, binary parsers (contributed to org.eclipse.cdt.core.BinaryParser),
 * the build console (contributed to org.eclipse.cdt.core.CBuildConsole), scanner info from path
 * entries, natures, the build environment and error parser ids.
 */
package org.eclipse.cdt.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.envvar.IEnvironmentVariableManager;
import org.eclipse.cdt.core.filetype.ICFileType;
import org.eclipse.cdt.core.filetype.ICFileTypeResolver;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.CoreSupport;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;

/**
 * Binary parsers, the console, error parsers and content types are looked up in the extension
 * registry or content-type manager on each call. Scanner info, the index and the build environment
 * come from CoreSupport whatever the project is.
 */
public class CCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$
	public static final String BINARY_PARSER_SIMPLE_ID = "BinaryParser"; //$NON-NLS-1$
	public static final String BINARY_PARSER_UNIQ_ID = PLUGIN_ID + "." + BINARY_PARSER_SIMPLE_ID; //$NON-NLS-1$
	public static final String DEFAULT_BINARY_PARSER_UNIQ_ID = PLUGIN_ID + ".ELF"; //$NON-NLS-1$
	private static CCorePlugin plugin;

	public CCorePlugin() {
		plugin = this;
	}

	/**
	 * Creates an instance when none exists yet, so this never returns null. CDT's getDefault
	 * returns the activator instance and is null before the bundle is constructed.
	 */
	public static CCorePlugin getDefault() {
		if (plugin == null)
			plugin = new CCorePlugin();
		return plugin;
	}

	public static void log(Throwable e) {
		IStatus status = e instanceof CoreException ? ((CoreException) e).getStatus() : new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e);
		Platform.getLog(CCorePlugin.class).log(status);
	}

	public CoreModel getCoreModel() {
		return CoreModel.getDefault();
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescriptionManager().getProjectDescription(project);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return getProjectDescriptionManager().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		getProjectDescriptionManager().setProjectDescription(project, des);
	}

	public ICDescriptor getCProjectDescription(IProject project, boolean create) throws CoreException {
		return CoreSupport.getDescriptor(project, create);
	}

	/** Binary parser ids of the project's active configuration, else the default parser. */
	private static List<String> binaryParserIds(IProject project) {
		List<String> ids = new ArrayList<>();
		ICProjectDescription des = project == null ? null : CProjectDescriptionManager.getInstance().getCurrent(project);
		ICConfigurationDescription cfg = des == null ? null : des.getActiveConfiguration();
		if (cfg != null)
			for (ICConfigExtensionReference r : cfg.get(BINARY_PARSER_UNIQ_ID))
				ids.add(r.getID());
		if (ids.isEmpty())
			ids.add(DEFAULT_BINARY_PARSER_UNIQ_ID);
		return ids;
	}

	public ICExtensionReference[] getBinaryParserExtensions(IProject project) throws CoreException {
		List<ICExtensionReference> out = new ArrayList<>();
		for (String id : binaryParserIds(project)) {
			IConfigurationElement run = CoreSupport.findExtension(BINARY_PARSER_SIMPLE_ID, id);
			if (run != null)
				out.add(CoreSupport.reference(id, run));
		}
		return out.toArray(new ICExtensionReference[0]);
	}

	public ICConfigExtensionReference[] getDefaultBinaryParserExtensions(IProject project) throws CoreException {
		ICProjectDescription des = CProjectDescriptionManager.getInstance().getCurrent(project);
		ICConfigurationDescription cfg = des == null ? null : des.getActiveConfiguration();
		ICConfigExtensionReference[] refs = cfg == null ? new ICConfigExtensionReference[0] : cfg.get(BINARY_PARSER_UNIQ_ID);
		if (refs.length == 0)
			refs = new ICConfigExtensionReference[] { CoreSupport.configReference(BINARY_PARSER_UNIQ_ID, DEFAULT_BINARY_PARSER_UNIQ_ID) };
		return refs;
	}

	public IBinaryParser[] getBinaryParser(IProject project) throws CoreException {
		List<IBinaryParser> out = new ArrayList<>();
		for (ICExtensionReference r : getBinaryParserExtensions(project))
			out.add((IBinaryParser) r.createExtension());
		return out.toArray(new IBinaryParser[0]);
	}

	public IBinaryParser getDefaultBinaryParser() throws CoreException {
		IConfigurationElement run = CoreSupport.findExtension(BINARY_PARSER_SIMPLE_ID, DEFAULT_BINARY_PARSER_UNIQ_ID);
		if (run == null)
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No binary parser " + DEFAULT_BINARY_PARSER_UNIQ_ID)); //$NON-NLS-1$
		return (IBinaryParser) run.createExecutableExtension("class"); //$NON-NLS-1$
	}

	/** The build console contributed to org.eclipse.cdt.core.CBuildConsole, else standard output. */
	public IConsole getConsole() {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "CBuildConsole")) { //$NON-NLS-1$
			try {
				return (IConsole) e.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException ex) {
				log(ex);
			}
		}
		return CoreSupport.systemConsole();
	}

	public IScannerInfoProvider getScannerInfoProvider(IProject project) {
		// The project is ignored and every project gets the same provider, whereas CDT picks the
		// provider that the project's build settings name.
		return CoreSupport.scannerInfoProvider();
	}

	public static IIndexManager getIndexManager() {
		return CoreSupport.indexManager();
	}

	public IEnvironmentVariableManager getBuildEnvironmentManager() {
		return CoreSupport.environmentManager();
	}

	public String[] getAllErrorParsersIDs() {
		return ErrorParserManager.loadParsers().keySet().toArray(new String[0]);
	}

	/** The C/C++ content type of a file name (cSource, cHeader, cxxSource, cxxHeader, asmSource). */
	public static IContentType getContentType(IProject project, String filename) {
		// The project is ignored, so project-specific content type settings have no effect here as
		// they do in CDT. The first platform type whose id begins with the plug-in id is taken,
		// else null.
		for (IContentType t : Platform.getContentTypeManager().findContentTypesFor(filename))
			if (t.getId().startsWith(PLUGIN_ID))
				return t;
		return null;
	}

	/** The C/C++ kind of a file name, from the platform's content types. */
	public ICFileType getFileType(IProject project, String filename) {
		IContentType t = getContentType(project, filename);
		final int type = t == null ? ICFileType.TYPE_UNKNOWN : t.getId().endsWith("Header") ? ICFileType.TYPE_HEADER : ICFileType.TYPE_SOURCE; //$NON-NLS-1$
		return new ICFileType() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public boolean isSource() {
				return type == TYPE_SOURCE;
			}

			@Override
			public boolean isHeader() {
				return type == TYPE_HEADER;
			}
		};
	}

	public ICFileTypeResolver getFileTypeResolver(final IProject project) {
		return name -> getFileType(project, name);
	}

	public CCorePlugin getResolverModel() {
		return this;
	}

	public ICFileTypeResolver getResolver() {
		return getFileTypeResolver(null);
	}

	public IProject createCDTProject(IProjectDescription description, IProject projectHandle, IProgressMonitor monitor) throws CoreException {
		if (!projectHandle.exists())
			projectHandle.create(description, monitor);
		if (!projectHandle.isOpen())
			projectHandle.open(monitor);
		CProjectNature.addCNature(projectHandle, monitor);
		return projectHandle;
	}

	public void convertProjectToC(IProject project, IProgressMonitor monitor, String projectID) throws CoreException {
		CProjectNature.addCNature(project, monitor);
		CoreSupport.setOwner(project, projectID);
	}

	public void convertProjectToCC(IProject project, IProgressMonitor monitor, String projectID) throws CoreException {
		convertProjectToC(project, monitor, projectID);
		CCProjectNature.addCCNature(project, monitor);
	}

	public void convertProjectFromCtoCC(IProject project, IProgressMonitor monitor) throws CoreException {
		CCProjectNature.addCCNature(project, monitor);
	}
}
