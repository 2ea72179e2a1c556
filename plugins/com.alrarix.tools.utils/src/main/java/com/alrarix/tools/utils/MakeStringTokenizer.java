/*
 * Splits a string into tokens at delimiter characters, keeping escaped characters, double-quoted
 * runs and $( ) or ${ } variable references (with nested brackets) inside one token, in the style
 * of makefile and shell text. Fluent setters configure the tokenizer before tokens are read.
 * continueLinesWith rewrites the text by folding continuation sequences into single spaces, and
 * records a table that Token uses to map positions back to original line, column and offset;
 * origin shifts those values. Tokens are scanned through a chain of Scanner objects: an optional
 * comment scanner, then an optional break scanner, then a plain or break-aware token scanner.
 * Every scanner shares the outer escape, quote and macro flags that isDelimiter updates, and those
 * flags are snapshotted before each token and restored after it.
 */
package com.alrarix.tools.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Iterating with hasNext and next consumes tokens from the current position, while tokenize reads
 * the rest without moving it.
 */
public class MakeStringTokenizer implements Iterator<String> {
	public static final String DEFAULT_DELIMITERS = " \n\r\t\f";
	public static final char   DEFAULT_ESCAPE     = '\\';
	public static final char   COMMON_COMMENT     = '#';

	/**
	 * Characters that can be broken out as separate tokens even when they are not separated by whitespace.
	 */
	public static final String MAKEFILE_BREAK_CHARS     = ":;+=";
	/**
	 * Shell redirection characters, used by shellDefaults; each run of them becomes its own token.
	 */
	public static final String SHELL_SCRIPT_BREAK_CHARS = "<>";

	/**
	 * Passing this to grabCommentWith turns comment grabbing off.
	 */
	private static final char NONE = ('\0');

	/*
	 * set of delimiters (terminators) for this tokenizer.
	 */
	private String delim     = DEFAULT_DELIMITERS;
	/**
	 * The character after the escape is never treated as a delimiter, a quote or a variable start.
	 */
	private char   esc       = DEFAULT_ESCAPE;
	/**
	 * Bracket pair that must follow '$' to open a variable reference; makefileVariables and
	 * shellVariables switch between () and {}.
	 */
	private char   openVar   = '(';
	private char   closeVar  = ')';
	/**
	 * continueLinesWith may replace this with a translated copy, after which every offset refers
	 * to the copy.
	 */
	private String str;
	/**
	 * Where scanning resumes; startPosition holds the start of the last token returned.
	 */
	private int    currentPosition;
	private int    startPosition     = 0;
	/**
	 * Length of str, refreshed when the text is translated.
	 */
	private int    maxPosition;
	// each entry: {offset in the translated string, line, column, offset delta to the original string}
	private List<int[]> lines;
	/**
	 * Origin record in the same layout as the lines entries. It is used directly when no
	 * continuation was found, and its slot 0 doubles as the binary-search key.
	 */
	private int[] dummyLine = new int[4];
	private Comparator<int[]> lineSearch;

	/**
	 * Scan state read and updated by isDelimiter: inside a variable reference, inside double
	 * quotes, just after an escape, and the current bracket depth.
	 */
	private boolean bMacroOn        = false;
	private boolean bQuotedStringOn = false;
	private boolean bEscOn          = false;
	private int nBrackets           = 0;
	
	/**
	 * Head of the scanner chain; breakOn and grabCommentWith replace it with whatever the current
	 * head returns.
	 */
	private Scanner scanner = new SimpleTokenScanner();

	public MakeStringTokenizer(String str) {
		this.str       = str;
		this.maxPosition = str.length();
	}

	/**
	 * Breaking on '$' or the variable brackets would cut variable references apart, so such sets
	 * are rejected; null passes.
	 */
	private void checkBreakChars(String breakChars, char openVar, char closeVar) {
		if(breakChars != null  && (breakChars.indexOf('$') >= 0 || breakChars.indexOf(openVar) >= 0 || breakChars.indexOf(closeVar) >= 0))
			throw new IllegalArgumentException(String.format("Cannot break on variable/function call delimiters '%c', '%c', or '%c'.", '$', openVar, closeVar)); 
	}
	
	public static MakeStringTokenizer on(String str) {
		return new MakeStringTokenizer(str);
	}

	public MakeStringTokenizer delimitBy(String delimiters) {
		delim = delimiters;
		return this;
	}
	
	/**
	 * A null or empty string removes break handling. The check uses the brackets set at call time,
	 * and a later makefileVariables or shellVariables call checks again against its own brackets.
	 */
	public MakeStringTokenizer breakOn(String breakChars) {
		checkBreakChars(breakChars, openVar, closeVar);
		scanner = StringUtil.isNullOrEmpty(breakChars) ? scanner.noBreaks() : scanner.breaks(breakChars);
		return this;
	}
	
	public MakeStringTokenizer escapeWith(char escape) {
		esc = escape;
		return this;
	}

	/**
	 * Only the first continuation found starts the rewrite, and the inner loop handles all later
	 * ones. Afterwards pos already exceeds the new, shorter maxPosition, so the outer loop ends.
	 * Text without a continuation is left as is, and lines stays null.
	 */
	public MakeStringTokenizer continueLinesWith(final char lineContinuation) {
		for(int pos = 0; pos < maxPosition; ++pos) {
			char ch = str.charAt(pos);
			if(ch == lineContinuation && lookingAtEOL(pos + 1)) {
				// this is a line continuation sequence.
				// translate the string by replacing line continuation sequences with a single space.
				// each pair of line continuation with leading indentation replaces characters > 1,
				// so build lookup tables to handle the mapping between positions.
				lines = Lists.newArrayList();
				lineSearch = new Comparator<int[]>() {
						public int compare(int[] o1, int[] o2) {
							return (o1[0] - o2[0]);
						}
				};
				int line = dummyLine[1];
				int column = dummyLine[2];
				int offsetDelta = dummyLine[3];
				// The first entry covers the text before the first continuation, using the origin
				// line, column and offset.
				lines.add(new int[] {0, line++, column, offsetDelta});
				StringBuilder buf = new StringBuilder(str.length());
				buf.append(str, 0, pos++);
				buf.append(' ');
				// offset is the translated index of the next content character, one past the
				// inserted space.
				int offset = pos;
				pos += skipEOL(pos);
                column = 0;
				// Indentation (whitespace other than line ends) on the continued line is dropped
				// from the text but kept as that line's starting column.
				while(pos < maxPosition && Character.isWhitespace(str.charAt(pos)) && str.charAt(pos) != '\n' && str.charAt(pos) != '\r') {
					++pos;
					++column;
				}
				lines.add(new int[] {offset, line++, column, pos - offset + offsetDelta});
				int start = pos;
				while(pos < maxPosition) {
					ch = str.charAt(pos);
					if(ch == lineContinuation && lookingAtEOL(pos + 1)) {
						buf.append(str, start, pos++);
						buf.append(' ');
						// Counts the space that replaces this continuation, keeping offset equal
						// to the translated index of pos.
						offset += 1;
						pos += skipEOL(pos);
                        column = 0;
						while(pos < maxPosition && Character.isWhitespace(str.charAt(pos)) && str.charAt(pos) != '\n' && str.charAt(pos) != '\r') {
							++pos;
							++column;
						}
						lines.add(new int[] {offset, line++, column, pos - offset + offsetDelta});
						start = pos;
					} else {
						// Ordinary characters advance both indexes together.
						offset += 1;
						++pos;
					}
				}
				buf.append(str, start, maxPosition);
				str = buf.toString();
				maxPosition = str.length();
			}
		}
		return this;
	}
	
	/**
	 * True for \r\n at pos, or for \n at pos when not preceded by \r; a lone \r does not count.
	 */
	private boolean lookingAtEOL(int pos) {
		boolean result = false;
		if(pos < maxPosition) {
			char c = str.charAt(pos);
            if('\r' == c) {
            	++pos;
            	if(pos < maxPosition)
            		c = str.charAt(pos);
            	result = '\n' == c;
            } else if('\n' == c) {
            	result = pos <= 0 || '\r' != str.charAt(pos - 1);
            }
		}
		return result;
	}
	
	/**
	 * Returns how many characters form the line end at pos: 2 for \r\n, 1 for a lone \r or \n, 0
	 * otherwise.
	 */
	private int skipEOL(int pos) {
		int result = 0;
		if(pos < maxPosition) {
			char c = str.charAt(pos);
            if('\r' == c) {
            	++result;
            	++pos;
            	if(pos < maxPosition)
            		c = str.charAt(pos);
            }
            
            if('\n' == c)
            	++result;
		}
		return result;
	}

	/**
	 * Any character other than NONE makes a token that starts with it run to the end of its line.
	 */
	public MakeStringTokenizer grabCommentWith(char comment) {
		scanner = comment == NONE ? scanner.noComments() : scanner.comments(String.valueOf(comment));
		return this;
	}
	
	public MakeStringTokenizer makefileVariables() {
		checkBreakChars(scanner.breakChars(), '(', ')');
		openVar = '(';
		closeVar = ')';
		return this;
	}
	
	public MakeStringTokenizer shellVariables() {
		checkBreakChars(scanner.breakChars(), '{', '}');
		openVar = '{';
		closeVar = '}';
		return this;
	}
	
	/**
	 * Existing line entries are shifted: the first takes the new values outright, and later ones
	 * add originLine and originOffset while keeping their own indentation column.
	 */
	public MakeStringTokenizer origin(int originLine, int originColumn, int originOffset) {
		dummyLine[1] = originLine;
		dummyLine[2] = originColumn;
		dummyLine[3] = originOffset;
		if(lines != null) {
			// we have a line change specified from the start, adjust the entries
			lines.get(0)[1] = originLine;
			lines.get(0)[2] = originColumn;
			lines.get(0)[3] = originOffset;
			for(int i = 1; i < lines.size(); ++i) {
				lines.get(i)[1] += originLine;
				lines.get(i)[3] += originOffset;
			}
		}
		return this;
	}
	
	public MakeStringTokenizer origin(Token token) {
		return origin(token.startLine(), token.startColumn(), token.startOffset());
	}
	
	/**
	 * The text is rewritten for backslash line continuations here, before any token is read.
	 */
	public MakeStringTokenizer makefileDefaults() {
		return	delimitBy(DEFAULT_DELIMITERS)
				.escapeWith(DEFAULT_ESCAPE)
				.continueLinesWith(DEFAULT_ESCAPE)
				.breakOn(null)
				.grabCommentWith(COMMON_COMMENT)
				.makefileVariables();
	}
	
	/**
	 * breakOn runs before shellVariables, so "<>" is checked against both the () and the {}
	 * bracket pairs.
	 */
	public MakeStringTokenizer shellDefaults() {
		return	delimitBy(DEFAULT_DELIMITERS)
				.escapeWith(DEFAULT_ESCAPE)
				.continueLinesWith(DEFAULT_ESCAPE)
				.breakOn(SHELL_SCRIPT_BREAK_CHARS)
				.grabCommentWith(COMMON_COMMENT)
				.shellVariables();
	}
	
	/**
	 * Restores both positions in finally, so the iterator can still read the same tokens
	 * afterwards.
	 */
	public List<Token> tokenize() {
		List<Token> result = Lists.newArrayList();
		int oldPosition = currentPosition;
		int oldStart = startPosition;
		try {
			while(hasMoreTokens()) {
				// startPosition is read after nextToken has set it for this token, since Java
				// evaluates arguments left to right.
				result.add(new Token(nextToken(), startPosition));
			}
			return result;
		} finally {
			currentPosition = oldPosition;
			startPosition = oldStart;
		}
	}
	
	public boolean hasNext() {
		return hasMoreTokens();
	}

	/**
	 * At the end of the text this returns an empty string instead of throwing.
	 */
	public String next() {
		return nextToken();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	public String nextToken() {
        return nextToken(delim);
	}

	/**
	 * The delimiter set given here applies to this call only. With nothing left, start and end
	 * both sit at maxPosition and the result is empty.
	 */
	public String nextToken(String tmpDelim) {
		currentPosition = skipDelimiters(currentPosition, tmpDelim);
		startPosition = currentPosition;
		currentPosition = scanToken(currentPosition, tmpDelim);
		return str.substring(startPosition, currentPosition);
	}

	/**
	 * Offset in the text as it is now, which may be the translated copy.
	 */
	int getCurrentTokenPosition() {
		return startPosition;
	}

	/**
	 * Counts the tokens remaining from the current position using the
	 * current delimiter set. The current position is not advanced.
	 * 
	 * @return the number of tokens remaining in the string using the current
	 *         delimiter set.
	 */
	public int countTokens() {
		int count = 0;
		int currpos = currentPosition;

		while (currpos < maxPosition) {
			currpos = skipDelimiters(currpos, delim);
			if (currpos >= maxPosition)
				break;

			// scanToken restores the scan flags after each token, so counting leaves the
			// tokenizer's state unchanged.
			currpos = scanToken(currpos, delim);
			count++;
		}
		return count;
	}

	/**
	 * Only looks ahead; currentPosition is not moved.
	 */
	public boolean hasMoreTokens() {
		int newPosition = skipDelimiters(currentPosition, delim);
		if (newPosition < maxPosition) {
			return true;
		}

		return false;
	}

	protected int scanToken(int pos, String delimiters) {
		if (pos < maxPosition) {
        	// Snapshot taken before the chain runs and applied afterwards, so escape, quote and
        	// macro state never carries from one token into the next.
        	LAState la = new LAState();
        	int result = scanner.scanToken(pos, delimiters, la);
        	
        	la.apply();
			return result;
			
		} else {
			return maxPosition;
		}
	}
	
	/**
	 * Feeds one character through the state machine and reports whether it ends a token. The
	 * escape test comes first, so an escaped quote, '$' or delimiter is taken literally, and
	 * delimiters are ignored inside quotes or a variable reference. Example: in $(a (b) c) the
	 * depth goes 1, 2, 1, 0, so both spaces stay inside one token.
	 */
	boolean isDelimiter(int pos, String delimiters) {
		char c = str.charAt(pos);
		if (c == esc && !bEscOn) {
            bEscOn = true;
		} else if (bEscOn) {
            bEscOn = false;
		} else if (bMacroOn) {
            if (c == closeVar)
            	nBrackets--;
            else if (c == openVar)
            	nBrackets++;
            // This test runs on every character, but the depth reaches 0 only at the closing
            // bracket, because the bracket right after '$' raises it to 1.
            if (nBrackets == 0)
                bMacroOn = false;
		} else if (bQuotedStringOn) {
            if (c == '\"')
                bQuotedStringOn = false;
		} else if (delimiters.indexOf(c) >= 0) {
			return true;
		} else if (c == '\"') {
            bQuotedStringOn = true;
		} else if (c == '$' && ((pos < maxPosition - 1)
        		&& (str.charAt(pos + 1) == openVar))) {
            bMacroOn = true;
            nBrackets = 0;
		}
		return false;
	}
	
	/**
	 * Skips delimiters starting from the specified position. Returns the index
	 * of the first non-delimiter character at or after <code>startPos</code>.
	 */
	private int skipDelimiters(int startPos, String delimiters) {
		// A plain character test, so escape, quote and macro state play no part between tokens.
		int position = startPos;
		while (position < maxPosition) {
			char c = str.charAt(position);
			if (delimiters.indexOf(c) >= 0) {
				position++;
			} else {
				break;
			}
		}
		return position;
	}

	/**
	 * Returns the entry of the line holding offset: an exact match, or else the entry just before
	 * the insertion point. The first entry starts at 0, so for a non-negative offset the index is
	 * never negative.
	 */
	private int[] lineInfoForOffset(int offset) {
		int[] result = dummyLine;
		if(lines != null) {
			int[] searchLine = dummyLine;
			// Only slot 0 is written, and dummyLine is returned as a result only while lines is
			// null, when this branch is not taken.
			searchLine[0] = offset;
			int index = Collections.binarySearch(lines, dummyLine, lineSearch);
			if(index < 0) index = -index - 2;
			result = lines.get(index);
		}
		return result;
	}
	
	int lineOfOffset(int offset) {
		return lineInfoForOffset(offset)[1];
	}

	/**
	 * The entry's starting column plus the distance from its offset; without a table this is the
	 * origin column plus offset, because dummyLine[0] stays 0.
	 */
	int columnOfOffset(int offset) {
		int[] lineInfo = lineInfoForOffset(offset);
		return lineInfo[2] + (offset - lineInfo[0]);
	}
	
	/**
	 * Maps a translated offset to one in the original text, including the origin offset.
	 */
	int normalizeOffset(int offset) {
		return offset + lineInfoForOffset(offset)[3];
	}
	
	/**
	 * An inner class whose position methods read the tokenizer's current tables, so a later origin
	 * call changes what an existing Token reports.
	 */
	public final class Token {
		private final String text;
		private final int offset;
		
		private Token(String text, int offset) {
			this.text = text;
			this.offset = offset;
		}

		public String text() { return text; }
		public int startLine() { return lineOfOffset(offset); }
		public int startColumn() { return columnOfOffset(offset); }
		public int startOffset() { return normalizeOffset(offset); }
		/**
		 * End positions use the offset just past the last character.
		 */
		public int endLine() { return lineOfOffset(offset + length()); }
		public int endColumn() { return columnOfOffset(offset + length()); }
		public int endOffset() { return normalizeOffset(offset + length()); }
		public int length() { return text.length(); }
		/**
		 * Without a CommentScanner in the chain, commentChars is null and this returns false.
		 */
		public boolean isComment() { 
			String commentChars = scanner.commentChars();
        	if(commentChars != null && text.length() > 0 && commentChars.indexOf(text.charAt(0)) >= 0)
        		return true;
        	return false;
		} 

		public String toString() { return text(); }
	}
	
	/**
	 * Snapshot of the four scan flags; apply writes them back, letting a scanner undo what a
	 * probing isDelimiter call changed.
	 */
	private final class LAState {
		private boolean macro = false;
		private boolean quoted = false;
		private boolean esc = false;
		private int brackets = 0;
		
		LAState() {
			macro = bMacroOn;
	        quoted = bQuotedStringOn;
	        esc = bEscOn;
	        brackets = nBrackets;	
		}
		
		void apply() {
			bMacroOn = macro;
	        bQuotedStringOn = quoted;
	        bEscOn = esc;
	        nBrackets = brackets;			
		}
	}
	
	/**
	 * comments, noComments, breaks and noBreaks each return the scanner that becomes the new head.
	 * Some update this scanner in place and return it, while others return a new scanner or the
	 * next one. The default commentChars and breakChars delegate down the chain.
	 */
	private abstract class Scanner {
		Scanner next;
		
		Scanner() {
			this(null);
		}
		
		Scanner(Scanner next) {
			this.next = next;
		}
		
		abstract int scanToken(int pos, String delimiters, LAState la);
		
		abstract Scanner comments(String commentChars);
		
		String commentChars() {
			return next != null ? next.commentChars() : null;
		}
		
		abstract Scanner noComments();
		
		abstract Scanner breaks(String breakChars);
		
		String breakChars() {
			return next != null ? next.breakChars() : null;
		}

		abstract Scanner noBreaks();
	}
	
	/**
	 * Claims a token only when its first character is a comment character. The token runs up to,
	 * not including, the next \n, so with \r\n line ends the \r stays in it. Otherwise the probe
	 * is rolled back and next scans.
	 */
	private class CommentScanner extends Scanner {
		private String commentChars;
		
		CommentScanner(String commentChars, Scanner next) {
			super(next);
			this.commentChars = commentChars;
		}

		int scanToken(int pos, String delimiters, LAState la) {
			if(pos >= maxPosition) 
				return maxPosition;
			
			int result = -1;
			if(isDelimiter(pos, commentChars)) {
				int endl = str.indexOf('\n', pos);
				result = endl >= pos ? endl : maxPosition;
			} else {
				la.apply();
			}
			return result >= 0 ? result : next.scanToken(pos, delimiters, la);			
		}
		
		String commentChars() {
			return commentChars;
		}
		
		Scanner comments(String commentChars) {
			this.commentChars = commentChars;
			return this;
		}

		Scanner noComments() {
			return next;
		}
		
		Scanner breaks(String breakChars) {
			next = next.breaks(breakChars);
			return this;
		}

		Scanner noBreaks() {
			next = next.noBreaks();
			return this;
		}
	}
	
	/**
	 * Puts a run of consecutive break characters into one token, such as <<. Any other start goes
	 * to its TokenScannerWithBreak, which also stops ordinary tokens at break characters.
	 */
	private class BreakScanner extends Scanner {
		private String breakChars;

		BreakScanner(String breakChars) {
			super(new TokenScannerWithBreak(breakChars));
			this.breakChars = breakChars;
		}
		
		int scanToken(int pos, String delimiters, LAState la) {
			if(pos >= maxPosition) 
				return maxPosition;
			
			int result = -1;
			if(isDelimiter(pos, breakChars)) {
				// The run is measured with a plain character test, so escapes do not apply inside
				// it.
				while(pos < maxPosition && breakChars.indexOf(str.charAt(pos)) >= 0)
					++pos;
				result = pos;
			} else {
				la.apply();
			}
			return result >= 0 ? result : next.scanToken(pos, delimiters, la);			
		}
		
		Scanner comments(String commentChars) {
			return new CommentScanner(commentChars, this);
		}

		Scanner noComments() {
			return this;
		}
		
		String breakChars() {
			return breakChars;
		}
		
		Scanner breaks(String breakChars) {
			this.breakChars = breakChars;
			this.next = next.breaks(breakChars);
			return this;
		}

		/**
		 * Dropping breaks discards both this scanner and its TokenScannerWithBreak.
		 */
		Scanner noBreaks() {
			return new SimpleTokenScanner();
		}
	}
	
	private class SimpleTokenScanner extends Scanner {
		SimpleTokenScanner() {
			super();
		}
		
		/**
		 * Stops at the first delimiter that is unescaped, unquoted and outside a variable
		 * reference.
		 */
		int scanToken(int pos, String delimiters, LAState la) {
			if(pos >= maxPosition) 
				return maxPosition;
			
			while (pos < maxPosition && !isDelimiter(pos, delimiters)) {
				pos++;
			}
			return pos;			
		}
		
		Scanner comments(String commentChars) {
			return new CommentScanner(commentChars, this);
		}

		Scanner noComments() {
			return this;
		}
		
		/**
		 * Adding breaks replaces the plain scanner with a BreakScanner and its own break-aware
		 * token scanner.
		 */
		Scanner breaks(String breakChars) {
			return new BreakScanner(breakChars);
		}

		Scanner noBreaks() {
			return this;
		}
	}
	
	/**
	 * With "<>" as breaks, the text a>b yields a (ended here by >), then > from BreakScanner, then
	 * b.
	 */
	private class TokenScannerWithBreak extends Scanner {
		private String breakChars;
		/**
		 * Delimiter sets with breakChars appended, keyed by the set passed in and cleared when
		 * breakChars change.
		 */
		private Map<String, String> delimsWithBreaks = Maps.newHashMap();

		TokenScannerWithBreak(String breakChars) {
			super();
			this.breakChars = breakChars;
		}
		
		int scanToken(int pos, String delimiters, LAState la) {
			if(pos >= maxPosition) 
				return maxPosition;
			
			delimiters = addBreaks(delimiters);
			while (pos < maxPosition && !isDelimiter(pos, delimiters)) {
				pos++;
			}
			return pos;			
		}
		
		private String addBreaks(String delimiters) {
			String result = delimsWithBreaks.get(delimiters);
			if(result == null) {
				result = new StringBuilder(delimiters).append(breakChars).toString();
				delimsWithBreaks.put(delimiters, result);
			}
			return result;			
		}
		
		Scanner comments(String commentChars) {
			return new CommentScanner(commentChars, this);
		}

		Scanner noComments() {
			return this;
		}
		
		String breakChars() {
			return breakChars;
		}
		
		Scanner breaks(String breakChars) {
			if(!breakChars.equals(this.breakChars)) {
				this.breakChars = breakChars;
				delimsWithBreaks.clear();
			}
			return this;
		}

		Scanner noBreaks() {
			return new SimpleTokenScanner();
		}
	}
}
