package com.alrarix.tools.ide.systembuilder.core.build;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.util.Diagnostics;
import com.alrarix.tools.ide.systembuilder.internal.core.build.MissingHostFile;
import com.alrarix.tools.ide.systembuilder.internal.core.build.RequiredHostFile;
import com.alrarix.tools.ide.systembuilder.model.system.Image;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.ecore.EObject;

/**
 * Interprets messages from an input stream for relevance to build problems
 * reported by the mkxfs tools.
 */
public class ProblemParser extends BufferedReader {
	/**
	 * A handler is asked matches() first and then parse() for the same line. getSeverity() applies
	 * only to lines without an Error: or Warning: prefix.
	 */
	public interface IProblemHandler {
		boolean matches(String line);

		int getSeverity();
		
		Diagnostic parse(String line, int severity, SystemModel model);
	}

	/**
	 * A wrapper that simplifies handling by finding bindings in the messages to build problems.
	 */
	public static abstract class RegexProblemHandler implements IProblemHandler {
		private final String regex;

		/**
		 * Holds the state of the last matches() call, which parse() reads. A handler therefore
		 * handles one line at a time and is not safe to share between threads.
		 */
		private Matcher matcher;

		private int groupCount;

		protected RegexProblemHandler(String regex) {
			super();

			this.regex = regex;
		}            

        @Override
		public boolean matches(String line) {
			// find() lets the pattern match anywhere in the line, not only the whole line.
			getMatcher().reset(line);
			return matcher.find();
		}

        @Override
        public int getSeverity() {
            return Diagnostic.WARNING;
        }

        @Override
		public Diagnostic parse(String line, int severity, SystemModel model) {
			// Group 0 is the whole match, so the list has groupCount + 1 entries and index i is
			// group i. Unmatched optional groups are null.
			List<String> groups = new ArrayList<String>(groupCount);
			for (int i = 0; i <= groupCount; i++) {
				groups.add(matcher.group(i));
			}

			// The source is never null, so BuildProblemMarker treats the result as a build
			// problem.
			return new BasicDiagnostic(severity, "com.alrarix.tools.ide.systembuilder.core",
					1, extractMessage(line,
							groups), Iterables2.toArray(findElements(model,
							groups), EObject.class));
		}

		protected String extractMessage(String line,
				List<String> matchedGroups) {
			return line;
		}

		/**
		 * Obtains the model elements designated (at least in part) by the
		 * {@code messageGroups}.
		 * 
		 * @param model
		 *            the build model of the system image
		 * @param messageGroups the regex matched groups
		 * @return the model elements resolved from the {@code messageGroups}
		 */
		protected abstract Iterable<? extends EObject> findElements(
				SystemModel model, List<String> messageGroups);

		/**
		 * The pattern is compiled once per handler, on first use.
		 */
		protected final Matcher getMatcher() {
			if (matcher == null) {
				Pattern pattern = Pattern.compile(regex);
				matcher = pattern.matcher(""); //$NON-NLS-1$
				groupCount = matcher.groupCount();
			}

			return matcher;
		}
	}

	/**
	 * A single mutable instance is reused for every line; on() rebinds it, so it is not safe to
	 * share between threads.
	 */
	private static final class Matches implements
			Predicate<IProblemHandler> {
		private String line;

		Matches() {
			super();
		}
		
		Matches on(String line) {
		    this.line = line;
		    return this;
		}

        @Override
		public boolean apply(IProblemHandler input) {
			return input.matches(line);
		}
	};

	/**
	 * A trivial implementation that parses all lines as potential problems.
	 */
	private static final class DefaultProblemHandler implements
	IProblemHandler {

        @Override
        public boolean matches(String line) {
			return true;
		}

        @Override
        public int getSeverity() {
            return Diagnostic.WARNING;
        }

        @Override
		public Diagnostic parse(String line, int severity, SystemModel model) {
			Image image = model.getImage();
			// Problems with no specific binding are attached to the whole image.
			return new BasicDiagnostic(severity, "com.alrarix.tools.ide.systembuilder.core", 1, line, new Object[]{image});
		}
	}

	private static final String PREFIX_ERROR = "Error:"; //$NON-NLS-1$

    private static final int OFFSET_ERROR = PREFIX_ERROR.length();
	
    private static final String PREFIX_WARNING = "Warning:"; //$NON-NLS-1$

    private static final int OFFSET_WARNING = PREFIX_WARNING.length();

    private final SystemModel model;

    private final Diagnostics diagnostics;

    private final IProblemHandler defaultHandler = new DefaultProblemHandler();

    /**
     * The first matching handler wins, so specific handlers must come before the catch-all
     * default, which stays last.
     */
    private final List<IProblemHandler> handlers = Lists.newArrayList(
            new MissingHostFile(),
            new RequiredHostFile(),
            defaultHandler
    );

    private final Matches matches = new Matches();

    /**
     * Initializes me with a build system model for parsing image file references.
     * 
     * @param in the stream to read from
     * @param model the build model
     */
	public ProblemParser(InputStream in, SystemModel model) {
		this(in, model, new Diagnostics());
	}

    /**
     * Initializes me with a build system model for parsing image file references.
     * 
     * @param in the stream to read from
     * @param model the build model
     * @param diagnostics collects problems detected in the output stream
     */
	public ProblemParser(InputStream in, SystemModel model, Diagnostics diagnostics) {
		super(new InputStreamReader(in));

		this.model = model;
		this.diagnostics = diagnostics;
	}

	/**
	 * Obtains the problems detected in the output stream.
	 * 
	 * @return the warnings and errors detected
	 */
	public final Diagnostic getProblems() {
		return diagnostics.get();
	}

	public final void addProblemHandler(IProblemHandler handler) {
        if (!handlers.contains(handler)) {
            // New handlers go just before the default so it keeps matching only what the others
            // miss. A handler already present is not added again.
            handlers.add(handlers.size() - 1, handler);
        }
	}

	public final void removeProblemHandler(IProblemHandler handler) {
		handlers.remove(handler);
	}

    @Override
	public String readLine() throws IOException {
		// The line is returned unchanged; problems are collected as a side effect, so the output
		// must be read through readLine or asInputStream.
		String result = super.readLine();
		if (result != null) {
			// parse error & warning message strings with their severity; other
			// lines count only if a specific handler matches them
			if (result.startsWith(PREFIX_ERROR)) {
				// "Error:  missing file" is recorded as "missing file" with ERROR severity.
				parseProblem(result.substring(OFFSET_ERROR).trim(), Diagnostic.ERROR);
			} else if (result.startsWith(PREFIX_WARNING)) {
				parseProblem(result.substring(OFFSET_WARNING).trim(), Diagnostic.WARNING);
            } else {
                // some problems do not have a prefix
                String line = result.trim();
                if (!StringUtil.isBlank(line)) {
                    // An unprefixed line is recorded only if a specific handler matches it.
                    parseProblem(line);
                }
			}
		}

		return result;
	}

	private void parseProblem(String line, int severity) {
	    // Prefixed lines always produce a diagnostic, because the default handler matches
	    // anything.
	    IProblemHandler handler = Iterables2.any(handlers, matches.on(line));
	    if (handler != null) {
	        diagnostics.add(handler.parse(line, severity, model));
	    }
	}

	private void parseProblem(String line) {
	    IProblemHandler handler = Iterables2.any(handlers, matches.on(line));
	    if (handler != defaultHandler) {
	        // unprefixed lines take the handler's own severity
    	    int severity = handler.getSeverity();

    	    diagnostics.add(handler.parse(line, severity, model));
	    }
	}

	/**
	 * Obtains the parsed lines as a stream for specialized input facilities.
	 * 
	 * @return an input stream for me
	 */
	public InputStream asInputStream() {
		// Replays the lines through readLine, so problems are still parsed. Every line, the last
		// included, is followed by StringUtil.NEWLINE.
		return new InputStream() {
			private String buf;
			private byte[] bytes;
			private int index;
			private boolean endl;
			private boolean done;

            @Override
			public int read() throws IOException {
				int result;

				if (buf == null) {
					nextLine();
				}

				// An empty line has no characters to emit, so the flag moves straight to its
				// separator.
				if (!done && buf.length() == 0) {
					// an empty line contributes only its line separator
					endl = !endl;
					nextLine();
				}

				if (done) {
					result = -1;
				} else {
					result = advance();
				}

				return result;
			}

			private void nextLine() throws IOException {
				// The flag alternates between a line's text and its separator.
				if (endl) {
					buf = StringUtil.NEWLINE;
				} else {
					buf = readLine();
					done = buf == null;
				}

				bytes = (buf == null) ? null : buf.getBytes();
				index = 0;
			}

			private int advance() {
				int result = bytes[index++] & 0xFF;

				// After the last byte, clearing buf makes the next read fetch the separator
				// or the next line.
				if (index >= bytes.length) {
					endl = !endl;
					buf = null;
				}

				return result;
			}

            @Override
			public void close() throws IOException {
				// Closing the stream closes the parser and the stream it reads from.
				ProblemParser.this.close();
			}			
		};
	}
}
