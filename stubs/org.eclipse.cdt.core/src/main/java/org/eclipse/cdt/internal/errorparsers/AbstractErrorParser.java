/*
 * Stand-in for CDT's AbstractErrorParser (CDT is not served): an error parser made of patterns,
 * tried in order.
 */
package org.eclipse.cdt.internal.errorparsers;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;

public class AbstractErrorParser implements IErrorParser {
	private final ErrorPattern[] patterns;

	protected AbstractErrorParser(ErrorPattern[] patterns) {
		this.patterns = patterns;
	}

	@Override
	public boolean processLine(String line, ErrorParserManager eoParser) {
		for (ErrorPattern p : patterns)
			if (p.processLine(line, eoParser))
				return true;
		return false;
	}
}
