/*
 * Recognizes make failure lines such as "make[2]: *** [all] Error 1 " and records them as a make
 * error marker, but only while the manager has no errors yet and, through MakeErrorPattern, the
 * project has no error marker.
 */
package com.alrarix.tools.ide.qde.core.internal.errorparsers;

import java.util.regex.Matcher;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.internal.errorparsers.AbstractErrorParser;
import org.eclipse.cdt.internal.errorparsers.ErrorPattern;

/**
 * The error parser for Make error messages.
 */
public class QdeExtraMakeErrorParser extends AbstractErrorParser {
	private static final ErrorPattern[] patterns = {
		new MakeErrorPattern("make\\[.*\\]: (.*) Error ([0-9]*) ", 0, IMarkerGenerator.SEVERITY_ERROR_RESOURCE) { //$NON-NLS-1$

			protected boolean recordError(Matcher matcher, ErrorParserManager eoParser) {
				if( !eoParser.hasErrors() ) {
					super.recordError(matcher, eoParser);
				}
				// Returning true even when nothing was recorded still marks the line as consumed
				// by this parser.
				return true;
			} 
		}
    };

	/**
	 * Constructor
	 */
	public QdeExtraMakeErrorParser() {
		super(patterns);
	}
}
