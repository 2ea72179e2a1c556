/*
 * Stand-in for CDT's GeneratePDOM application (CDT is not served). Options: -target <file> (the
 * index file to write), -pprovider <class> (an export-project provider registered on the CIndex
 * ExportProjectProvider element; default ExternalExportProjectProvider, which reads -source and
 * -id), -id <id>. It asks the provider for its project and writes the stand-in's index file (see
 * PDOM): each C/C++ file of the project with the names it declares, found by a plain scan of the
 * text (macros, struct/union/enum tags, typedef names, function prototypes). Exit code 1 on an error.
 */
package org.eclipse.cdt.internal.core.pdom.export;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.export.ExternalExportProjectProvider;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.core.pdom.PDOM;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class GeneratePDOMApplication implements IApplication {
	private static final Pattern COMMENTS = Pattern.compile("/\\*.*?\\*/|//[^\\n]*", Pattern.DOTALL); //$NON-NLS-1$
	private static final Pattern DECLARED = Pattern.compile("^\\s*#\\s*define\\s+(\\w+)" //$NON-NLS-1$
			+ "|\\b(?:struct|union|enum)\\s+(\\w+)\\s*\\{" //$NON-NLS-1$
			+ "|\\btypedef\\b[^;{}]*?(\\w+)\\s*;|\\}\\s*(\\w+)\\s*;" //$NON-NLS-1$
			+ "|^[ \\t]*(?:extern\\s+)?[A-Za-z_][\\w \\t\\*]*?[\\s\\*](\\w+)\\s*\\([^;{}()]*\\)\\s*;", Pattern.MULTILINE); //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		List<String> args = Arrays.asList(Platform.getApplicationArgs());
		String target = option(args, "-target"), providerName = option(args, "-pprovider"); //$NON-NLS-1$ //$NON-NLS-2$
		ExternalExportProjectProvider provider = provider(providerName);
		if (target == null || provider == null) {
			System.err.println(target == null ? "GeneratePDOM: -target <file> is required" //$NON-NLS-1$
					: "GeneratePDOM: no export project provider " + providerName); //$NON-NLS-1$
			return Integer.valueOf(1);
		}
		String source = option(args, "-source"); //$NON-NLS-1$
		File dotProject = source != null ? new File(source, IProjectDescription.DESCRIPTION_FILE_NAME) : null;
		boolean hadDotProject = dotProject != null && dotProject.exists();
		IProject project = provider.createProject().getProject();
		try {
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			List<IResource> files = new ArrayList<>();
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && CoreModel.isValidSourceUnitName(project, resource.getName()))
					files.add(resource);
				return true;
			});
			Map<String, Set<String>> names = new TreeMap<>();
			for (IResource file : files)
				names.put(file.getProjectRelativePath().toString(), scan(file.getLocation().toFile()));
			PDOM.writeIndex(new File(target), option(args, "-id"), names); //$NON-NLS-1$
			System.out.println("GeneratePDOM: " + names.size() + " files indexed into " + target); //$NON-NLS-1$ //$NON-NLS-2$
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return Integer.valueOf(1);
		} finally {
			// the export project only lent its folder: its content stays
			project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			if (dotProject != null && !hadDotProject)
				dotProject.delete();
		}
	}

	@Override
	public void stop() {
	}

	private static String option(List<String> args, String name) {
		int at = args.indexOf(name);
		return at >= 0 && at + 1 < args.size() ? args.get(at + 1) : null;
	}

	/** The provider registered under the class name, or the default one when none is named. */
	private static ExternalExportProjectProvider provider(String className) throws Exception {
		if (className == null)
			return new ExternalExportProjectProvider();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "CIndex")) //$NON-NLS-1$
			if ("ExportProjectProvider".equals(e.getName()) && className.equals(e.getAttribute("class"))) //$NON-NLS-1$ //$NON-NLS-2$
				return (ExternalExportProjectProvider) e.createExecutableExtension("class"); //$NON-NLS-1$
		return null;
	}

	/** The names a C/C++ file declares, by a plain scan of its text without comments. */
	static Set<String> scan(File file) throws java.io.IOException {
		String text = COMMENTS.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)).replaceAll(" "); //$NON-NLS-1$
		Set<String> names = new TreeSet<>();
		for (Matcher m = DECLARED.matcher(text); m.find();)
			for (int g = 1; g <= m.groupCount(); g++)
				if (m.group(g) != null)
					names.add(m.group(g));
		return names;
	}
}
