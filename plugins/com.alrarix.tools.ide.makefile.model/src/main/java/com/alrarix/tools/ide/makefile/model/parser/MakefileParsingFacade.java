/*
 * Parses makefiles from a URI, a string or a stream with LineOrientedMakefileParser, optionally
 * recording locations from a provider's ILocationInfo. When the main parse yields a model,
 * parseScripts takes each shell-script call in its rules, resolves the path against the makefile,
 * parses that file in script state and links the resulting ShellScript back to the makefile.
 * Problems from those nested parses are merged into the makefile's diagnostic. Each location
 * collector is committed after its own parse. An IOException from reading any file replaces the
 * whole result with an error result whose model is null.
 */
package com.alrarix.tools.ide.makefile.model.parser;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.IParsingFacade;
import com.alrarix.tools.ide.emf.parser.ParseResult;
import com.alrarix.tools.ide.emf.util.EcoreUtil2;
import com.alrarix.tools.ide.makefile.model.CommandLine;
import com.alrarix.tools.ide.makefile.model.MakefileModel;
import com.alrarix.tools.ide.makefile.model.Rule;
import com.alrarix.tools.ide.makefile.model.ShellScript;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.DiagnosticChain;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.osgi.util.NLS;

/**
 * A high-level simplifying facade for parsing makefiles.
 * 
 */
public class MakefileParsingFacade {
	private MakefileParsingFacade() {
		// not to be instantiated
	}
	
	/**
	 * Uses the global URIConverter.INSTANCE both to open the makefile and to open the scripts it
	 * calls.
	 */
	public static ParseResult<MakefileModel> parse(URI uri) {
		return parse(uri, URIConverter.INSTANCE);
	}
	
	public static ParseResult<MakefileModel> parse(URI uri,
			URIConverter uriConverter) {
		
		ParseResult<MakefileModel> result;
		
		try {
			// No location info is collected here, and the false flag starts the parser in
			// definition state rather than script state.
			result = parse(uriConverter.createInputStream(uri), null, false);
			
			// Scripts are only looked for when a model came back; if opening one of them throws,
			// the catch below discards the makefile model as well.
			if (result.getResult() != null) {
				parseScripts(uri, uriConverter, null, result);
			}
		} catch (IOException e) {
			// return a failed result with an error
			result = fail(e);
		}
		
		return result;
	}

	public static ParseResult<MakefileModel> parse(URI uri, String text) {
		return parse(uri, URIConverter.INSTANCE, text);
	}
	
	/**
	 * The parser here has no location info, and parseScripts receives a null provider, so script
	 * parses record no locations either.
	 */
	public static ParseResult<MakefileModel> parse(URI uri,
			URIConverter uriConverter, String text) {
		
		IParsingFacade<MakefileModel> parser = new LineOrientedMakefileParser();
		
		ParseResult<MakefileModel> result =
				parser.parse(text);
		
		if (result.getResult() != null) {
			try {
				parseScripts(uri, uriConverter, null, result);
			} catch (IOException e) {
				// return a failed result with an error
				result = fail(e);
			}
		}
		
		return result;
	}

	private static ParseResult<MakefileModel> parse(InputStream input,
			ILocationInfo locations, boolean shellScript) {
		
		// Script state makes the parser treat every non-blank, non-comment line as a command of a
		// single ShellScript instead of as a makefile definition.
		int initialState = shellScript
				? LineOrientedMakefileParser.STATE_SCRIPT
				: LineOrientedMakefileParser.STATE_DEFINITION;
		
		IParsingFacade<MakefileModel> parser = (locations == null)
				? new LineOrientedMakefileParser(initialState)
				: new LineOrientedMakefileParser(initialState, locations);
		
		return parser.parse(input);
	}
	
	public static ParseResult<MakefileModel> parse(URI uri, String text,
			ILocationInfo.Provider locationProvider) {
		
		return parse(uri, URIConverter.INSTANCE, text, locationProvider);
	}
	
	/**
	 * Returns null when there is no provider, which makes createParser choose the plain parser; a
	 * null from normalize keeps the URI as given.
	 */
	private static ILocationInfo getLocations(URI uri,
			URIConverter uriConverter, ILocationInfo.Provider locationProvider) {
		
		ILocationInfo result = null;
		
		if (locationProvider != null) {
			URI normalized = uriConverter.normalize(uri);
			if (normalized != null) {
				uri = normalized;
			}
			
			result = locationProvider.getLocationInfo(uri);
		}
		
		return result;
	}
	
	private static IParsingFacade<MakefileModel> createParser(
			ILocationInfo locations) {
		
		return (locations == null)
				? new LineOrientedMakefileParser()
				: new LineOrientedMakefileParser(locations);
	}
	
	public static ParseResult<MakefileModel> parse(URI uri,
			URIConverter uriConverter, String text,
			ILocationInfo.Provider locationProvider) {
		
		ILocationInfo locations =
				getLocations(uri, uriConverter, locationProvider);
		
		IParsingFacade<MakefileModel> parser = createParser(locations);
		
		ParseResult<MakefileModel> result =
				parser.parse(text);
		
		if (result.getResult() != null) {
			try {
				parseScripts(uri, uriConverter, locationProvider, result);
			} catch (IOException e) {
				// return a failed result with an error
				result = fail(e);
			}
		}
		
		// Commits even when an IOException has replaced the result, so locations gathered for the
		// makefile are kept.
		if (locations != null) {
			locations.commit();
		}
		
		return result;
	}

	public static ParseResult<MakefileModel> parse(URI uri,
			URIConverter uriConverter, InputStream input,
			ILocationInfo.Provider locationProvider) {
		
		ILocationInfo locations =
				getLocations(uri, uriConverter, locationProvider);
		
		IParsingFacade<MakefileModel> parser = createParser(locations);
		
		ParseResult<MakefileModel> result =
				parser.parse(input);
		
		if (result.getResult() != null) {
			try {
				parseScripts(uri, uriConverter, locationProvider, result);
			} catch (IOException e) {
				// return a failed result with an error
				result = fail(e);
			}
		}
		
		if (locations != null) {
			locations.commit();
		}
		
		return result;
	}

	private static void parseScripts(URI uri, URIConverter uriConverter,
			ILocationInfo.Provider locationProvider,
			ParseResult<MakefileModel> result) throws IOException {
		
		MakefileModel makefile = result.getResult();
		
		makefile.setUri(uri);
		
		// The URIs come straight from command arguments, so a script called from two commands is
		// parsed twice.
		for (URI next : getShellScriptURIs(makefile)) {
			URI resolved = makefile.resolve(next);
			// An unresolvable path only adds a warning; the remaining scripts are still parsed.
			if (resolved == null) {
				unresolvedShellScript(result, next);
				continue;
			}
			
			ILocationInfo locations =
					getLocations(resolved, uriConverter, locationProvider);
			// The stream is opened on the resolved URI, and its locations are looked up under that
			// same URI.
			ParseResult<MakefileModel> nested = parse(
					uriConverter.createInputStream(resolved),
					locations, true);
			
			if (locations != null) {
				locations.commit();
			}
			
			if (nested.getResult() == null) {
				appendProblems(result, nested);
				continue;
			}

			// The parser adds at most one ShellScript to the model per parse, so the predicate
			// simply takes it; null means the file had no command lines.
			ShellScript script = Iterables2.any(
					nested.getResult().getScript(), Predicates.alwaysTrue());
			if (script == null) {
				emptyShellScript(result, resolved);
				continue;
			}
			
			script.setInvokingMakefile(makefile);
			
			// steal the script definition out of the strange little
			// model we created for it
			EcoreUtil2.destroy(nested.getResult());
			
			// Replaces the URI that createScript copied from the nested model with the resolved
			// script location.
			script.setUri(resolved);
			
			appendProblems(result, nested);
		}
	}
	
	private static ParseResult<MakefileModel> fail(Throwable t) {
		// The throwable is attached as the diagnostic's data, and the null model tells callers
		// that nothing was parsed.
		return new ParseResult<MakefileModel>(
				null,
				new BasicDiagnostic(Diagnostic.ERROR,
						"com.alrarix.tools.ide.makefile.model", //$NON-NLS-1$
						1,
						"Failed to parse makefile.",  //$NON-NLS-1$
						new Object[] { t }));
	}
	
	private static Iterable<URI> getShellScriptURIs(MakefileModel makefile) {
		List<URI> result = Lists.newArrayList();

		// Only Rule definitions are scanned, because command lines hang off rules and not off
		// variables or macros.
		for (Rule rule : Iterables.filter(
				makefile.getDefinition(), Rule.class)) {
			
			for (CommandLine next : rule.getCommand()) {
				// the first argument of a shell script call is the script path
				if (next.isShellScriptCall()) {
					result.add(URI.createFileURI(
							next.getArgument().get(0).resolveText()));
				}
			}
		}
		
		return result;
	}

	private static void appendProblems(ParseResult<?> result,
			ParseResult<?> nested) {
		
		// Diagnostic.OK is the lowest severity, so any info, warning, error or cancel result from
		// the script is copied over.
		if (nested.getDiagnostic().getSeverity() > Diagnostic.OK) {
			appendDiagnostic(result, nested.getDiagnostic());
		}
	}

	private static void appendDiagnostic(ParseResult<?> result,
			Diagnostic diagnostic) {
		
		((DiagnosticChain)result.getDiagnostic()).add(diagnostic);
	}
	
	private static void unresolvedShellScript(ParseResult<?> result,
			URI scriptURI) {
		
		appendDiagnostic(result,
				warning(NLS.bind("Could not find shell script: {0}", scriptURI))); //$NON-NLS-1$
	}
	
	private static void emptyShellScript(ParseResult<?> result,
			URI scriptURI) {
		
		appendDiagnostic(result,
				warning(NLS.bind("Shell script is empty: {0}", scriptURI))); //$NON-NLS-1$
	}
	
	private static Diagnostic warning(String message) {
		// Uses the same source and code as fail, with WARNING severity, so script problems do not
		// turn the makefile parse into an error.
		return new BasicDiagnostic(
				Diagnostic.WARNING,
				"com.alrarix.tools.ide.makefile.model", //$NON-NLS-1$
				1,
				message,
				null);
	}
}
