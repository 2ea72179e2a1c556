/*
 * Models one makefile variable assignment as a list of parsed options and writes it back as text.
 * Options read from the existing file go into the old list through setElement or addOldString, and
 * options set by the editor go into the new list through addNewString. merge combines the two
 * lists whenever lines are produced or fixUpdates commits them. The assignment operator is kept as
 * a type code that getLines writes after the key. The static tables decide, by key prefix, which
 * variables hold one value, which are replaced outright, which are mandatory, and which option
 * letters take a value.
 */
package com.alrarix.tools.ide.qde.internal.model;

import com.alrarix.tools.utils.MakeStringTokenizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

public class MakeMacroVariable extends MakeMacro {
	// assignement types
	public static final int	nASSIGN              = 1;
	public static final int	nASSIGN_AND_PLUS     = 2;
	public static final int	nASSIGN_AND_COLON    = 3;
	/**
	 * This is the highest code on purpose. setElement keeps the smallest code it sees, so any real
	 * operator replaces this one, and addNewString turns it into '+='.
	 */
	public static final int	nASSIGN_NOT_DEFINED  = 4;

	// option lists

	private List<KeyValuePair> oldOpts;
	/**
	 * Options added by the editor since the last fixUpdates. They count in output only while
	 * bUpdated is set.
	 */
	private List<KeyValuePair> newOpts;
	/**
	 * Old options that survive a merge even when no new option shares their key.
	 */
	private List<KeyValuePair> notSupportedKeys;

	// Fields
	private int    lineSize = 60;
	private int    nAssignType;
	
	// some static values
	private static final char optKeyChar = '-';
	/**
	 * Matched by prefix in isMandatory but by exact name in merge. There, an exactly matching key
	 * with no options gets one empty option, so its line is still written.
	 */
	private static String[] mandatoryVars = {"USEFILE"};
	/**
	 * Keys starting with one of these names hold a single value. They default to '=', write '+='
	 * as ':=', and in merge take only the new options.
	 */
	private static String[] singleVars = {"USEFILE", "NAME", "SONAME_SO", "SONAME_DLL", "SO_VERSION", "VERSION_TAG_SO", "DEFCOMPILER_TYPE", "GCC_VERSION", "INSTALLDIR", "INSTALL_DIRECTORY", "BUILDNAME"};
	/**
	 * In merge, keys starting with any of these names are rebuilt from the new options alone,
	 * dropping all old ones.
	 */
	private static String[] replaceVars = {"LIBS", "USEFILE", "NAME", "EXTRA_INCVPATH", "EXTRA_SRCVPATH", "EXTRA_LIBVPATH", "EXTRA_OBJS", "BUILDNAME", "EXTRA_SILENT_VARIANTS", "INSTALLDIR", "INSTALL_DIRECTORY", "EXTRA_CLEAN"};
	/**
	 * Each row holds a variable-name prefix, the letters of options that take a value, and the
	 * letters of options with no value. Only the first row whose name prefixes the key is
	 * consulted.
	 */
	private static String[][] hintsForVars = {{"CCFLAGS", "DUIY", ""}, { "LDFLAGS", "LlNY", ""}};
	
	// constructors
	
	public MakeMacroVariable(String key) {
		super(key);
		oldOpts = new ArrayList<KeyValuePair>();
		newOpts = new ArrayList<KeyValuePair>();
		notSupportedKeys = new ArrayList<KeyValuePair>();
		
		// Single-value variables default to plain assignment; all others default to appending.
		if( isSingleVar( key ) )
			nAssignType = nASSIGN;
		else
			nAssignType = nASSIGN_AND_PLUS;
	}

	public MakeMacroVariable(String key, int nAssignType) {
		this(key);
		setAssignmentType(nAssignType);
	}

	public MakeMacroVariable(String key, String sAssign) {
		this(key);
		setAssignment(sAssign);
	}

	public MakeMacroVariable(MakeMacroElement element)
			throws BadLocationException {
		this(element.getKey());

		// Starting from the highest code lets the first assignment line's operator win in
		// setElement.
		setAssignmentType(nASSIGN_NOT_DEFINED);

		setElement(element);
	}

	public void setElement(MakeMacroElement element) throws BadLocationException {
		String[] lines = element.getLines();
		// The leading 'override' word is dropped so the key test below sees the key at the start
		// of the line.
		if (lines[0].startsWith("override")) {
			lines[0] = lines[0].substring("override".length()).trim();
		}
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();

			int nAssignment;

			// A line starting with the key carries the operator. Other lines are continuation text
			// and are tokenized whole.
			if (line.startsWith(getKey())) {
				int nPos = line.indexOf('=');

				// Takes the two characters ending at '='. For 'CCFLAGS+=-O2' the '=' is at 8, so
				// sAssign is '+='. For 'NAME=x' it is 'E=', which the check below turns into '='.
				String sAssign = line.substring(nPos - 1, nPos + 1);

				
				// Any operator other than '+=' replaces what earlier lines set, so the options and
				// type collected so far are cleared.
				if (('+' != line.charAt(nPos - 1))) { //then reset macro
					reset();
				}
	
				if (sAssign.charAt(0) != '+' && sAssign.charAt(0) != ':') {
					sAssign = "=";
				}
				nAssignment = getAssignmentType(sAssign);
				// Keeps the smallest code. After a reset the type is nASSIGN_NOT_DEFINED, so this
				// line's type is taken.
				if(nAssignment <getAssignmentType())
					setAssignmentType(nAssignment);

				addOldString(line.substring(nPos + 1));
			} else {
				addOldString(line);
			}
		}
	}

	public void setAssignment(String sAssign) {
		nAssignType = getAssignmentType(sAssign);
	}

	public void setAssignmentType(int nAssignType) {
		this.nAssignType = nAssignType;
	}

	public int getAssignmentType() {
		return nAssignType;
	}

	public static String getAssignment(int nAssignType) {
		switch (nAssignType) {
			case nASSIGN:
				return "=";
			case nASSIGN_AND_COLON:
				return ":=";
			case nASSIGN_AND_PLUS:
				return "+=";
		}
		return "";
	}
	
	public String getAssignment() {
		int n = nAssignType;
		// Single-value variables are never appended to, so an append type is written as ':='.
		if( isSingleVar(getKey()) && (nASSIGN_AND_PLUS == n))
			n = nASSIGN_AND_COLON;
		return getAssignment(n);
	}

	public static int getAssignmentType(String sAssign) {
		if (":=".equals(sAssign)) {
			return nASSIGN_AND_COLON;
		} else if ("=".equals(sAssign)) {
			return nASSIGN;
		} else if ("+=".equals(sAssign)) {
			return nASSIGN_AND_PLUS;
		}
		return nASSIGN_NOT_DEFINED;
	}

	@Override
	public void addString(String newStr) {
		addOldString(newStr);
	}

	public void addOldString(String oldStr) {
		bDeleted = false;
		List<KeyValuePair> opts = new ArrayList<KeyValuePair>();

		tokenize(oldStr, opts);

		// remove all notSupportedOptions
		Iterator<KeyValuePair> i = notSupportedKeys.iterator();
		while (i.hasNext()) {
			KeyValuePair opt = i.next();
			if (!notInOptionList(opts, opt)) {
				i.remove();
			}
		}

		oldOpts.addAll(opts);
	}

	@Override
	public void addNewString(String newStr) {
		bDeleted = false;
		bUpdated = true;
		// An editor value added to a variable with no operator is written as '+='.
		if(this.getAssignmentType() == nASSIGN_NOT_DEFINED)
			setAssignmentType(MakeMacroVariable.nASSIGN_AND_PLUS);
		// tokenize appends, so repeated calls add to the new options until they are cleared.
		tokenize(newStr, newOpts);
	}

	public void addNotSupportedOption(KeyValuePair option) {
		bDeleted = false;
		// A not-supported option is recorded only once, and only if it is among the old options.
		if (!notSupportedKeys.contains(option) && !notInOptionList(oldOpts, option)) {
			notSupportedKeys.add(option);
		}
	}

	@Override
	public String[] getLines(boolean bUseComment) {
		return getLines(bUseComment, true);
	}

	public String[] getLines(boolean bUseComment, boolean bUseSlash) {
		List<String> lines = new ArrayList<String>();
		List<KeyValuePair> opts = merge();
		
		// If it is not mandatory and doesn't have any options in it return
		// an empty array
		if(opts.size() == 0 && isSystemVar(getKey()) && !isMandatory() && !isOverriding()) {
			return new String[0];
		}
		
		// default comment
		if (bUseComment) {
			for (int i = 0; i < comments.length; i++) {
				// Only the first comments entry whose name prefixes the key adds a header line.
				if (key.startsWith(comments[i][0])) {
					lines.add( "#===== " + comments[i][0] + " - " +
									comments[i][1]);
					break;
				}
			}
		}

		String line = key;

		// process options
		int nItems = opts.size();
		
		line += getAssignment();
		
		// total is the length of the whole assignment on one line: key, operator, and each option
		// plus one space. For CCFLAGS+= with options -O2 and -g it is 9 + 4 + 3 = 16. That is
		// below the default lineSize of 60, so one line results.
		int total = line.length();

		for (int i = 0; i < nItems; i++) {
			total += opts.get(i).toString().length() + 1;
		}
		
		for (int i = 0; i < nItems; i++) {
			if (i > 0) {
				line += " ";
			}
			String opt = opts.get(i).toString();

			// Once total exceeds lineSize and there are two or more options, a break is made
			// before every option, the first one included, so each option sits on its own line. A
			// lineSize of Integer.MAX_VALUE turns wrapping off.
			if (nItems > 1 && lineSize < Integer.MAX_VALUE && total > lineSize) {
				if (bUseSlash) {
					lines.add(line + " \\");
					line = "\t"; 
				} else {
					lines.add(line);
					// Without backslash continuation, each further line repeats the key with '+='
					// so make appends it.
					line = key + "+=";					
				}
			}
			line += opt;
		}
		
		if(isOverriding()) {
			line = "override " + line;
		}
		
		lines.add(line);
		String[] result = new String[lines.size()];
		return lines.toArray(result);
	}

	public String getAsLine( boolean bNoKey ) {
		int curLineSize = lineSize;
		// Wrapping is off for this call so the result is one line; the previous width is restored
		// afterwards.
		setLineSize(Integer.MAX_VALUE);
		String[] strings = getLines(false, false);
		setLineSize(curLineSize);
		// With comments off and wrapping off, getLines returns one line or none. No lines gives an
		// empty string.
		if(strings.length == 1) {
			if(bNoKey) {
				// bNoKey cuts everything up to and including the first '=', leaving only the
				// options.
				int nStartPos = strings[0].indexOf("=");
				return strings[0].substring(nStartPos + 1);
			}
			
			return strings[0];
		}
		return "";
	}
	
	public void setLineSize(int newLineSize) {
		lineSize = newLineSize;
	}

	@Override
	public void reset() {
		oldOpts.clear();
		setAssignmentType(nASSIGN_NOT_DEFINED);
		newOpts.clear();
		notSupportedKeys.clear();
	}

	public void resetNewValues() {
		// Unlike resetNew, this leaves bUpdated set, so merge still prefers the now empty new
		// list.
		newOpts.clear();
	}
	
	@Override
	public void resetNew() {
		bUpdated = false;
		newOpts.clear();
	}

	protected List<KeyValuePair> getOldTokens() {
		return oldOpts;
	}

	protected List<KeyValuePair> getNewTokens() {
		return newOpts;
	}

	public List<KeyValuePair> getMergedTokens() {
		return merge();
	}
	
	private List<KeyValuePair> merge() {
		// Without editor changes, the result is a copy of the old options.
		if (!bUpdated) {
			List<KeyValuePair> result = (List<KeyValuePair>)((ArrayList<KeyValuePair>)oldOpts).clone();
			return result;
		}

		// Copied because the loop below removes matched entries from it.
		List<KeyValuePair> news = (List<KeyValuePair>)((ArrayList<KeyValuePair>)newOpts).clone();
		if (isSingleVar(getKey())) {
			return news;
		} else {
			for (int i = 0; i < replaceVars.length; i++) {
				if(key.startsWith(replaceVars[i])) {
					return news;
				}
			}
		}
		List<KeyValuePair> result = new ArrayList<KeyValuePair>();

		Iterator<KeyValuePair> i = oldOpts.iterator();
		nextElement: while (i.hasNext()) {
			KeyValuePair oldElement = i.next();
			Iterator<KeyValuePair> j = news.iterator();
			while (j.hasNext()) {
				KeyValuePair newElement = j.next();
				// An old option whose key reappears among the new options is replaced by the new
				// one, keeping the old order. Old options with no match are kept only if they are
				// recorded as not supported.
				if (oldElement.hasSameKey(newElement)) {
					String optKey = oldElement.getKey();
					// For single-letter options that take a value, the new option copies the old
					// one's spacing, so '-I path' stays spaced.
					if( optKey != null && optKey.length() == 1 &&
						isOptionValueMandatory(getKey(), optKey.charAt(0)))
					{
						// sync space separation info 
						newElement.separateWithSpace(oldElement.separatedWithSpace());
					}

					result.add(newElement);
					j.remove();
					continue nextElement;
				}
			}
			if (notSupportedKeys.contains(oldElement)) {
				result.add(oldElement);
			}
		}
		// New options with no old counterpart go at the end.
		result.addAll(news);
		if( result.size() == 0) {
			for (int nIdx = 0; nIdx < mandatoryVars.length; nIdx++) {
				if ( mandatoryVars[nIdx].equals(key)){
					result.add(new KeyValuePair(null, null));
					break;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void fixUpdates () {
		// Commits the merged list as the old options, then clears the new options and the updated
		// flag.
		oldOpts = merge();
		resetNew();
	}	

	private void tokenize(String text, List<KeyValuePair> tokens) {
		MakeStringTokenizer tok = new MakeStringTokenizer(text);

		String element = null;

		// element holds a token read ahead while looking for an option value. When it is not
		// consumed, it is processed as the next token.
		while (null != element || tok.hasMoreTokens()) {
			boolean spaceSeparated = false;
			String s;
			if ( null != element ) {
				s = element;
				element = null;
			} else {
				s = ( tok.nextToken() ).trim();
			}

			// parse option
			String optKey = null;
			String value = null;

			// tokenize short and short value options with space delimeter e.g. -I path
			if (s.charAt(0) == optKeyChar) {
				// optChar is 0 for a bare '-'.
				char optChar = s.length() > 1 ? s.charAt(1) : 0;
				// Both rows of the current table have an empty third column, so this test is false
				// for every key.
				if( isSingleOptionKey( getKey(), optChar ) ) {
					// keys with no values
					optKey = s.substring(1);
				} else {
					// other options
					boolean needValue = isOptionValueMandatory(getKey(), optChar);
	
					if (s.length() > 2) {
						if( isSpaceSeparator(s.charAt(2))) {
							// e.g. "-D value1 value2"
							// key is:value is: space + tail
	
							value = s.substring(3).trim();
							optKey = s.substring(1,2);
							spaceSeparated = true;
						} else if( needValue ) {
							// mandatory space is missed e.g. -M$MAGIC
							// key is: substring
							// value is: tail
							
							value = s.substring(2).trim();
							optKey = s.substring(1, 2);
						} else {
							// long invalid. treating as long key.
							optKey = s.substring(1);
						}
					} else {
						// short invalid or long key
						optKey = s.substring(1);
					}
	
					if( null == value && tok.hasMoreTokens()) {
						// check next for value
						element = tok.nextToken().trim();
						if( needValue ) {
							value = element;
							element = null;
							spaceSeparated = true;
						}
					}
				}
			} else {
				// treat as value
				value = s;
			}

			// set values
			tokens.add(new KeyValuePair(optKey, value, spaceSeparated));
		}
	}


	private static boolean isSpaceSeparator(char c) {
		if ( ' ' == c || '\t' == c ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isMandatory(String varName) {
		for (int nIdx = 0; nIdx < mandatoryVars.length; nIdx++) {
			if (varName.startsWith(mandatoryVars[nIdx])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the first matching row only. For CCFLAGS and 'I' it is true; for LDFLAGS and 'I' it
	 * is false.
	 */
	public static boolean isOptionValueMandatory(String key, char optKey) {
		boolean yes = false;
			for (int i = 0; i < hintsForVars.length; i++) {
				if (key.startsWith(hintsForVars[i][0])) {
					yes = hintsForVars[i][1].indexOf(optKey) >= 0;
					break;
				}
			}
		return yes;
	}

	public static boolean isSingleOptionKey(String key, char optKey) {
		boolean yes = false;
		for (int i = 0; i < hintsForVars.length; i++) {
			if (key.startsWith(hintsForVars[i][0])) {
				yes = hintsForVars[i][2].indexOf(optKey) >= 0;
				break;
			}
		}
		return yes;
	}
	
	@Override
	public String[] getValues() {
		return new String[]{getAsLine(true)};
	}

	public static boolean isSingleVar( String key ) {
		for (int i = 0; i < singleVars.length; i++) {
			if (key.startsWith(singleVars[i])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isMandatory() {
		// The non-short-circuit '|' runs the static check even when the parent already reports
		// mandatory.
		return super.isMandatory() | isMandatory(getKey());
	}

	/**
	 * True when no element of opts equals opt.
	 */
	private boolean notInOptionList(List<KeyValuePair> opts, KeyValuePair opt) {
		boolean m = true;
		Iterator<KeyValuePair> j = opts.iterator(); 
		while (j.hasNext()) {
			if (j.next().equals(opt)) {
				m = false;
				break;
			}
		}
		return m;
	}
	
	

}
