/*
 * Stand-in for CDT's ErrorParserManager (CDT is not served): an output stream that echoes build
 * output, splits it into lines and hands each line to the error parsers named by id (contributed to
 * the org.eclipse.cdt.core.ErrorParser extension point); the parsers' problems go to the marker
 * generator.
 */
package org.eclipse.cdt.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.resources.ACBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Output is split into lines at each newline byte, and carriage returns are dropped. Each line
 * goes to the parsers in contribution order until one claims it. Problems wait in a list until
 * reportProblems hands them to the marker generator, with a missing file replaced by the project.
 */
public class ErrorParserManager extends OutputStream {
	public static final String POINT = "ErrorParser"; //$NON-NLS-1$
	private final IProject project;
	private final IMarkerGenerator markerGenerator;
	private final List<IErrorParser> parsers = new ArrayList<>();
	private final List<ProblemMarkerInfo> problems = new ArrayList<>();
	private final List<IPath> directories = new ArrayList<>();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private Map<String, List<IFile>> filesByName;
	private OutputStream out;
	private boolean hasErrors;

	public ErrorParserManager(ACBuilder builder) {
		this(builder.getProject(), builder);
	}

	public ErrorParserManager(IProject project, IMarkerGenerator markerGenerator) {
		this(project, markerGenerator, null);
	}

	public ErrorParserManager(IProject project, IMarkerGenerator markerGenerator, String[] parserIDs) {
		this(project, project.getLocation(), markerGenerator, parserIDs);
	}

	public ErrorParserManager(IProject project, IPath workingDirectory, IMarkerGenerator markerGenerator, String[] parserIDs) {
		this.project = project;
		this.markerGenerator = markerGenerator;
		if (workingDirectory != null)
			directories.add(workingDirectory);
		for (Map.Entry<String, IErrorParser> e : loadParsers().entrySet())
			if (parserIDs == null || java.util.Arrays.asList(parserIDs).contains(e.getKey()))
				parsers.add(e.getValue());
	}

	/** The contributed error parsers by id, in contribution order. */
	static Map<String, IErrorParser> loadParsers() {
		Map<String, IErrorParser> out = new LinkedHashMap<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, POINT)) {
			try {
				out.put(e.getDeclaringExtension().getUniqueIdentifier(), (IErrorParser) e.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException ex) {
				CCorePlugin.log(ex);
			}
		}
		return out;
	}

	public IProject getProject() {
		return project;
	}

	public IPath getWorkingDirectory() {
		return directories.isEmpty() ? project.getLocation() : directories.get(directories.size() - 1);
	}

	public void pushDirectory(IPath dir) {
		if (dir != null)
			directories.add(dir.isAbsolute() ? dir : getWorkingDirectory().append(dir));
	}

	public IPath popDirectory() {
		return directories.size() > 1 ? directories.remove(directories.size() - 1) : getWorkingDirectory();
	}

	public void setOutputStream(OutputStream os) {
		out = os;
	}

	public OutputStream getOutputStream() {
		return this;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		if (out != null)
			out.write(b);
		if (b == '\n') {
			processLine(line.toString().replace("\r", "")); //$NON-NLS-1$ //$NON-NLS-2$
			line.reset();
		} else {
			line.write(b);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++)
			write(b[i]);
	}

	@Override
	public synchronized void flush() throws IOException {
		if (out != null)
			out.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		if (line.size() > 0) {
			processLine(line.toString());
			line.reset();
		}
		flush();
	}

	public void processLine(String text) {
		for (IErrorParser p : parsers) {
			try {
				if (p.processLine(text, this))
					return;
			} catch (RuntimeException e) {
				CCorePlugin.log(e);
			}
		}
	}

	/** A workspace file for a path relative to the current directory or absolute. */
	public IFile findFilePath(String filePath) {
		IPath path = new Path(filePath);
		if (!path.isAbsolute())
			path = getWorkingDirectory().append(path);
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(path.toFile().toURI());
		for (IFile f : files)
			if (f.getProject().equals(project) && f.exists())
				return f;
		return files.length > 0 && files[0].exists() ? files[0] : null;
	}

	private synchronized List<IFile> filesNamed(String name) {
		if (filesByName == null) {
			filesByName = new java.util.HashMap<>();
			try {
				project.accept((IResourceProxy proxy) -> {
					if (proxy.getType() == IResource.FILE)
						filesByName.computeIfAbsent(proxy.getName(), k -> new ArrayList<>()).add((IFile) proxy.requestResource());
					return true;
				}, IResource.NONE);
			} catch (CoreException e) {
				CCorePlugin.log(e);
			}
		}
		// Only the last path segment counts, so "src/a/foo.c" and "b/foo.c" find the same file.
		// CDT uses the rest of a partial path to tell same-named files apart.
		return filesByName.getOrDefault(new Path(name).lastSegment(), new ArrayList<>());
	}

	/** A project file with the same name (the first one, if several). */
	public IFile findFileName(String fileName) {
		List<IFile> files = filesNamed(fileName);
		return files.isEmpty() ? null : files.get(0);
	}

	public boolean isConflictingName(String fileName) {
		return filesNamed(fileName).size() > 1;
	}

	public void generateMarker(IResource file, int lineNumber, String desc, int severity, String varName) {
		generateExternalMarker(file, lineNumber, desc, severity, varName, null);
	}

	public void generateExternalMarker(IResource file, int lineNumber, String desc, int severity, String varName, IPath externalPath) {
		problems.add(new ProblemMarkerInfo(file, lineNumber, desc, severity, varName, externalPath));
		if (severity == IMarkerGenerator.SEVERITY_ERROR_RESOURCE || severity == IMarkerGenerator.SEVERITY_ERROR_BUILD)
			hasErrors = true;
	}

	public boolean hasErrors() {
		return hasErrors;
	}

	/** Hands the problems found so far to the marker generator. */
	public boolean reportProblems() {
		boolean reset = false;
		for (ProblemMarkerInfo p : problems) {
			if (p.file == null)
				p.file = project;
			markerGenerator.addMarker(p);
			reset |= p.severity == IMarkerGenerator.SEVERITY_ERROR_BUILD;
		}
		problems.clear();
		return reset;
	}
}
