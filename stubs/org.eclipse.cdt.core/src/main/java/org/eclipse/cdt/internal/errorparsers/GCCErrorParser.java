/*
 * Part of the stand-in for CDT's error parsers (CDT is not served): problems in the output of gcc
 * and of make (contributed as org.eclipse.cdt.core.GCCErrorParser and .MakeErrorParser).
 */
package org.eclipse.cdt.internal.errorparsers;

import java.util.regex.Matcher;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.core.runtime.Path;

/**
 * Matches gcc diagnostics plus linker and make lines; CDT handles make and linker lines in
 * separate parsers (MakeErrorParser, GLDErrorParser), not in GCCErrorParser.
 */
public class GCCErrorParser extends AbstractErrorParser {
	private static final ErrorPattern[] PATTERNS = {
			new ErrorPattern("^(.*?):(\\d+):(?:\\d+:)? *(?:fatal )?error: (.*)$", 1, 2, 3, 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE), //$NON-NLS-1$
			new ErrorPattern("^(.*?):(\\d+):(?:\\d+:)? *warning: (.*)$", 1, 2, 3, 0, IMarkerGenerator.SEVERITY_WARNING), //$NON-NLS-1$
			new ErrorPattern("^(.*?):(\\d+):(?:\\d+:)? *note: (.*)$", 1, 2, 3, 0, IMarkerGenerator.SEVERITY_INFO), //$NON-NLS-1$
			new ErrorPattern("^(.*?):(?:\\(\\.\\w+\\+0x[0-9a-f]+\\)|(\\d+)):? *(undefined reference to .*)$", 1, 2, 3, 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE), //$NON-NLS-1$
			new ErrorPattern("^(?:\\S*ld|collect2): (.*)$", 1, IMarkerGenerator.SEVERITY_ERROR_BUILD), //$NON-NLS-1$
			new ErrorPattern("^\\S*make(?:\\[\\d+\\])?: Entering directory [`'](.*)'$", 1, 0) { //$NON-NLS-1$
				@Override
				protected boolean recordError(Matcher matcher, ErrorParserManager eoParser) {
					eoParser.pushDirectory(new Path(matcher.group(1)));
					return true;
				}
			},
			new ErrorPattern("^\\S*make(?:\\[\\d+\\])?: Leaving directory", 0, 0) { //$NON-NLS-1$
				@Override
				protected boolean recordError(Matcher matcher, ErrorParserManager eoParser) {
					eoParser.popDirectory();
					return true;
				}
			},
			new ErrorPattern("^\\S*make(?:\\[\\d+\\])?: \\*\\*\\* (.*)$", 1, IMarkerGenerator.SEVERITY_ERROR_BUILD), //$NON-NLS-1$
	};

	public GCCErrorParser() {
		super(PATTERNS);
	}
}
