/*
 * Builds a file from a template resource and writes it to a target path, either a workspace file
 * in a project (IFile) or a local file (File). createFile renders the template first, then opens
 * any existing target and compares the two texts. It writes the target only when the target is
 * new, or when the texts differ materially and the overwrite predicate accepts the file. The with*
 * setters configure the variable resolver, the overwrite predicate and a hook for new files, and
 * should be called before createFile. The subclasses supply only how to resolve, read and write
 * the target.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.utils.TemplateInputStream;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.collect.Functions2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Class defining a template file for managed build projects. Template
 * files are created from a template resource represented by the URL
 * passed to our constructor, into the location defined by the target
 * path given.
 * <p>
 * File creation replaces all occurrences of the sequence <tt>{{xxx}}</tt>
 * in the template with the corresponding value from the variable resolver.
 * </p>
 * <p>
 * Instances are obtained from {@link #createWorkspaceFile(IProject, IPath, URL)}
 * for files in the workspace and {@link #createLocalFile(IPath, URL)} for
 * files in the local file system.
 * </p>
 */
public abstract class TemplateFile<T> {
	/**
	 * Matches {{name}} and captures name; no captured character may be followed by "{{", so in
	 * "{{a{{b}}" only "{{b}}" matches, and since '.' excludes line breaks a variable cannot span
	 * lines.
	 */
	private static final String VARIABLE_PATTERN = "\\{\\{((?:.(?!\\{\\{))+)\\}\\}";
	private final URL source;
	private final IPath path;

	/**
	 * Target inside a project, resolved relative to that project and read and written with the
	 * file's own charset.
	 */
	private static class WorkspaceFile extends TemplateFile<IFile> {
		private final IProject project;

		WorkspaceFile(IProject project, IPath path, URL source) {
			super(path, source);
			this.project = project;
		}

		@Override
		protected IFile getFile(IPath path) {
			return project.getFile(path);
		}

		@Override
		protected Reader openFile(IFile f) throws CoreException {
			try {
				// A null return tells createFile the target does not exist yet, so it is treated
				// as new and no comparison is made.
				return (f.exists()) ? new InputStreamReader(f.getContents(), f.getCharset()) : null;
			} catch (UnsupportedEncodingException e) {
				throw new CoreException(Activator.status(IStatus.ERROR, "Failed to open existing file " + f.getFullPath(), e));
			}
		}

		@Override
		protected void createFile(IFile f, String contents) throws CoreException {
			try {
				// Contents are encoded with the target's charset, the same one openFile decodes
				// with, so a file rewritten unchanged compares equal.
				InputStream input = new ByteArrayInputStream(contents.getBytes(f.getCharset()));
				if(!f.exists()) {
					f.create(input, false, null);
				} else {
					// An existing file is replaced rather than created again, with force off and
					// local history kept.
					f.setContents(input, false, true, null);
				}
				input.close();
			} catch (IOException e) {
				throw new CoreException(Activator.status(IStatus.ERROR, "Failed to create file " + f.getFullPath(), e));
			}
		}
	}

	/**
	 * Target on the local file system; the path is used as given, not relative to any project.
	 */
	private static class LocalFile extends TemplateFile<File> {
		LocalFile(IPath path, URL source) {
			super(path, source);
		}

		@Override
		protected File getFile(IPath path) {
			return path.toFile();
		}

		@Override
		protected Reader openFile(File f) throws CoreException {
			try {
				// FileReader decodes with the platform default charset.
				return (f.exists()) ? new FileReader(f) : null;
			} catch (IOException e) {
				throw new CoreException(Activator.status(IStatus.ERROR, "Failed to open existing file " + f.getAbsolutePath(), e));
			}
		}

		@Override
		protected void createFile(File f, String contents) throws CoreException {
			FileWriter output = null;

			try {
				output = new FileWriter(f);
				output.write(contents);
				output.close();
			} catch (IOException e) {
				throw new CoreException(Activator.status(IStatus.ERROR, "Failed to create file " + f.getAbsolutePath(), e));
			} finally {
				if(output != null) {
					try {
						output.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Defaults: variables resolve to their own names, existing files are always overwritten, and
	 * nothing runs for new files.
	 */
	private Function<String, String> variableResolver = Functions.identity();
	private Predicate<? super T> overwrite = Predicates.alwaysTrue();
	private Block<? super T> newFileHook = Blocks.pass();

	private TemplateFile(IPath path, URL source) {
		this.path = path;

		this.source = source;
	}

	public static TemplateFile<IFile> createWorkspaceFile(IProject project, IPath path, URL source) {
		return new WorkspaceFile(project, path, source);
	}

	public static TemplateFile<File> createLocalFile(IPath path, URL source) {
		return new LocalFile(path, source);
	}

	public TemplateFile<T> withVariableResolver(Function<String, String> variables) {
		// Passing null restores the identity resolver instead of leaving the field null; each
		// with* method returns this so the calls can be chained.
		this.variableResolver = (variables != null) ? variables : Functions.<String>identity();
		return this;
	}

	public TemplateFile<T> withVariables(Map<String, String> variables) {
		return withVariableResolver(Functions.forMap(variables));
	}

	public TemplateFile<T> withComputedVariables(Map<String, ? extends Function<? super IPath, String>> variables) {
		// Each variable name is looked up in the map to get a function, which
		// Functions2.applyFunction(path) then applies with this file's target path; Guava's forMap
		// throws IllegalArgumentException for a name not in the map.
		return withVariableResolver(Functions.compose(Functions2.applyFunction(path), Functions.forMap(variables)));
	}

	public TemplateFile<T> withOverwritePredicate(Predicate<? super T> overwrite) {
		// Null restores the always-true predicate, so existing files are overwritten again.
		this.overwrite = (overwrite != null) ? overwrite : Predicates.<T>alwaysTrue();
		return this;
	}

	public TemplateFile<T> withNewFileHook(Block<? super T> newFileHook) {
		this.newFileHook = (newFileHook != null) ? newFileHook : Blocks.<T>pass();
		return this;
	}

	/**
	 * Create the file from our contents template.
	 * @return Our target file.
	 * @throws CoreException On failure.
	 */
	public final T createFile() throws CoreException {
		// create stays true for a new target and isNew marks that case, which is the only one
		// where the hook runs.
		boolean create = true;
		boolean isNew = false;
		TemplateInputStream template = new TemplateInputStream(source, variableResolver, VARIABLE_PATTERN);
		String contents;

		try {
			// The template is rendered before the target is opened, so a rendering failure leaves
			// the target untouched.
			contents = getContents(template);
		} catch (IOException e) {
			throw new CoreException(Activator.status(IStatus.ERROR, "Failed to create file from template.", e));
		}

		T result = getFile(path);
		Reader input = openFile(result);

		if(input == null) {
			isNew = true;
		} else {
			String existing;

			try {
				existing = getContents(input);
			} catch (IOException e) {
				throw new CoreException(Activator.status(IStatus.ERROR, "Failed to open existing file for replacement.", e));
			}

			// Because of the short-circuit, the overwrite predicate is consulted only when the
			// contents really differ; identical content is never rewritten.
			create = differMaterially(existing, contents) && shouldOverwrite(result);
		}

		if(create) {
			createFile(result, contents);

			// The hook runs only after a new file has been written, never after an update.
			if(isNew) {
				newFileHook.apply(result);
			}
		}

		return result;
	}

	// compare contents, ignoring leading and trailing whitespace on lines,
	// as well as lines that begin with a hash
	private boolean differMaterially(String oldContents, String newContents) {
		// Example: "a\n# note\n  b  " and "a\nb" both reduce to the lines a, b, so they do not
		// differ; the loop stops at the first unequal pair or when both texts run out together.
		boolean result = false;

		BufferedReader oldReader = new BufferedReader(new StringReader(oldContents));
		BufferedReader newReader = new BufferedReader(new StringReader(newContents));
		String oldLine;

		do {
			oldLine = advance(oldReader);
			String newLine = advance(newReader);

			if(!Objects.equal(oldLine, newLine)) {
				result = true;
				break;
			}
		} while(oldLine != null); // we already know newLine is null as well

		return result;
	}

	private static String advance(BufferedReader reader) {
		String result;

		// Returns the next line trimmed, skipping blank lines and lines starting with '#', or null
		// at the end of input.
		do {
			try {
				result = reader.readLine();
			} catch (IOException e) {
				// A read error is treated as the end of input.
				result = null;
			}

			if(result == null) {
				break;
			} else {
				result = result.trim();
			}
		} while((result.length() <= 0) || result.startsWith("#"));

		return result;
	}

	protected abstract Reader openFile(T f) throws CoreException;

	protected abstract void createFile(T f, String contents) throws CoreException;

	protected abstract T getFile(IPath path) throws CoreException;

	/**
	 * Subclasses can override this to decide whether to overwrite without using the predicate.
	 */
	protected boolean shouldOverwrite(T f) {
		return overwrite.apply(f);
	}

	private static String getContents(Reader input) throws IOException {
		StringBuilder result = new StringBuilder();
		CharBuffer buf = CharBuffer.allocate(2048);

		try {
			// Reads in blocks of 2048 characters; flip makes each filled block readable for
			// append, and clear resets it for the next read until read returns -1.
			while(input.read(buf) > 0) {
				buf.flip();
				result.append(buf);
				buf.clear();
			}
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}

		return result.toString();
	}

	private static String getContents(InputStream input) throws IOException {
		// The template stream is decoded with the platform default charset.
		return getContents(new InputStreamReader(input));
	}
}
