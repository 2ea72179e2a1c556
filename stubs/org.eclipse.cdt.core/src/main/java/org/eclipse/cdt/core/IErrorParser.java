/*
 * Stand-in for CDT's IErrorParser (CDT is not served): reads one line of build output and reports
 * problems to the ErrorParserManager; contributed through org.eclipse.cdt.core.ErrorParser.
 */
package org.eclipse.cdt.core;

public interface IErrorParser {
	boolean processLine(String line, ErrorParserManager eoParser);
}
