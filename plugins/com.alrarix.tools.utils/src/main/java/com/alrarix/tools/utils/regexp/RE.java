package com.alrarix.tools.utils.regexp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression in the style of the Jakarta Regexp <code>RE</code> class, over
 * {@link java.util.regex}. {@link #match(String)} looks for the expression anywhere in the text;
 * after a successful match {@link #getParen(int)} gives the groups.
 */
public class RE {

	/** No special matching. */
	public static final int MATCH_NORMAL = 0x0000;
	/** Ignore letter case. */
	public static final int MATCH_CASEINDEPENDENT = 0x0001;
	/** ^ and $ match at line breaks too. */
	public static final int MATCH_MULTILINE = 0x0002;
	/** . matches line breaks too. */
	public static final int MATCH_SINGLELINE = 0x0004;

	private final Pattern pattern;
	private final int matchFlags;
	private Matcher lastMatch;

	/**
	 * @throws RESyntaxException
	 *             when the expression is not valid
	 */
	public RE(String expression, int matchFlags) throws RESyntaxException {
		this.matchFlags = matchFlags;
		int flags = 0;
		if ((matchFlags & MATCH_CASEINDEPENDENT) != 0)
			flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		if ((matchFlags & MATCH_MULTILINE) != 0)
			flags |= Pattern.MULTILINE;
		if ((matchFlags & MATCH_SINGLELINE) != 0)
			flags |= Pattern.DOTALL;
		try {
			this.pattern = Pattern.compile(expression, flags);
		} catch (PatternSyntaxException e) {
			throw new RESyntaxException(e.getDescription());
		}
	}

	public RE(String expression) throws RESyntaxException {
		this(expression, MATCH_NORMAL);
	}

	public int getMatchFlags() {
		return matchFlags;
	}

	/**
	 * True when the expression matches somewhere in the text.
	 */
	public boolean match(String text) {
		return match(text, 0);
	}

	/**
	 * True when the expression matches somewhere in the text at or after index i.
	 */
	public boolean match(String text, int i) {
		if (text == null || i < 0 || i > text.length()) {
			lastMatch = null;
			return false;
		}
		Matcher m = pattern.matcher(text);
		if (m.find(i)) {
			lastMatch = m;
			return true;
		}
		lastMatch = null;
		return false;
	}

	/** Number of groups of the last match, counting the whole match as group 0. */
	public int getParenCount() {
		return lastMatch != null ? lastMatch.groupCount() + 1 : 0;
	}

	/** Text of a group of the last match, or null. */
	public String getParen(int which) {
		return lastMatch != null && which <= lastMatch.groupCount() ? lastMatch.group(which) : null;
	}

	public int getParenStart(int which) {
		return lastMatch != null && which <= lastMatch.groupCount() ? lastMatch.start(which) : -1;
	}

	public int getParenEnd(int which) {
		return lastMatch != null && which <= lastMatch.groupCount() ? lastMatch.end(which) : -1;
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}
