/*
 * Stand-in for CDT's ErrorPattern (CDT is not served): a regular expression over a build output
 * line whose groups give file, line, description and variable of a problem.
 */
package org.eclipse.cdt.internal.errorparsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.core.resources.IFile;

public class ErrorPattern {
	private final Pattern pattern;
	private final int groupFileName;
	private final int groupLineNum;
	private final int groupDesc;
	private final int groupVarName;
	private final int severity;

	public ErrorPattern(String pattern, int groupFileName, int groupLineNum, int groupDesc, int groupVarName, int severity) {
		this.pattern = Pattern.compile(pattern);
		this.groupFileName = groupFileName;
		this.groupLineNum = groupLineNum;
		this.groupDesc = groupDesc;
		this.groupVarName = groupVarName;
		this.severity = severity;
	}

	/** A pattern that only gives a description (no file). */
	public ErrorPattern(String pattern, int groupDesc, int severity) {
		this(pattern, 0, 0, groupDesc, 0, severity);
	}

	public String getFileName(Matcher matcher) {
		return groupFileName != 0 ? matcher.group(groupFileName) : null;
	}

	public int getLineNum(Matcher matcher) {
		try {
			return groupLineNum != 0 ? Integer.parseInt(matcher.group(groupLineNum)) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getDesc(Matcher matcher) {
		return groupDesc != 0 ? matcher.group(groupDesc) : matcher.group();
	}

	public String getVarName(Matcher matcher) {
		return groupVarName != 0 ? matcher.group(groupVarName) : null;
	}

	public int getSeverity(Matcher matcher) {
		return severity;
	}

	public boolean processLine(String line, ErrorParserManager eoParser) {
		Matcher matcher = pattern.matcher(line);
		return matcher.find() && recordError(matcher, eoParser);
	}

	protected boolean recordError(Matcher matcher, ErrorParserManager eoParser) {
		String fileName = getFileName(matcher);
		IFile file = null;
		if (fileName != null) {
			file = eoParser.findFilePath(fileName);
			if (file == null)
				file = eoParser.findFileName(fileName);
		}
		eoParser.generateMarker(file, getLineNum(matcher), getDesc(matcher), getSeverity(matcher), getVarName(matcher));
		return true;
	}
}
