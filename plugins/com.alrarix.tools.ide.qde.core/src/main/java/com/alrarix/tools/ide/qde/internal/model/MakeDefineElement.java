/*
 * Models a makefile define ... endef block and splits its text into the header line, the logical
 * body lines with backslash continuations joined, and the endef line. The result is cached until
 * resetOnChange. The header also gives the variable name and shows whether an override prefix is
 * present.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeDefineElement extends MakeComplexFileElement {

	private String[] lines;
	/**
	 * Cached override flag; it stays null until isOverride or decomposition first computes it, and
	 * resetOnChange does not clear it.
	 */
	Boolean bIsOverride;
	
	public MakeDefineElement(IMakeFileElement parentElement, IDocument doc, int nOffset, int nLength) {
		super(parentElement, doc, nOffset, nLength);
		nElementType= MakeFileElement.DEF_BLOCK;
	}

	public String getKey() {
		if (lines == null)
			decomposeElement();
		if (lines != null) {
			String line= lines[0].trim();
			// The key is the last space-separated word of the header; e.g. "define FOO" gives
			// "FOO", while a bare "define" gives "".
			int nPos= line.lastIndexOf(' ');
			if (nPos > 0) {
				return line.substring(nPos + 1);
			}
		}
		return "";
	}

	public String[] getLines() {
		if (lines == null)
			decomposeElement();
		if (lines != null)
			return lines;
		// Empty when the block is not a well-formed define ... endef.
		return new String[0];
	}

	public boolean isOverride() {
		if (bIsOverride == null) {
			try { 
				// Reads at most eight characters, fewer for a shorter element, so the read never
				// runs past the element.
				String string= document.get(getElementOffset(), Math.min("override".length(), getElementLength()));
				bIsOverride= new Boolean(string.startsWith("override"));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		return bIsOverride != null ? bIsOverride.booleanValue() : false;
	}
	
	public void resetOnChange() {
		super.resetOnChange();
		lines= null;
	}

	private void decomposeElement() {
		try {
			boolean bOverride= false;
			String sArea= document.get(getElementOffset(), getElementLength());
			String[] tmpLines= splitLines(sArea);
			if (tmpLines.length <= 0)
				return;

			if (tmpLines[0].startsWith("override")) {
				bOverride= true;
				// The override keyword is removed so the define check that follows sees the start
				// of the header.
				tmpLines[0]= tmpLines[0].substring("override".length()).trim();
			}
			if (bIsOverride == null) {
				bIsOverride= new Boolean(bOverride);
			}
			
			// A malformed block leaves lines null, so getLines and getKey return empty results and
			// decomposition is tried again on the next call.
			if (! tmpLines[0].startsWith("define"))
				return;
			
			if (! tmpLines[tmpLines.length-1].startsWith("endef"))
				return;
			
			List lLines= new ArrayList();
			lLines.add(tmpLines[0]);
			
			StringBuffer line= new StringBuffer();
			
			for(int i= 1; i < (tmpLines.length-1); i++) {
				line.append(tmpLines[i].trim());
				if (line.length() > 0) {
					// A trailing backslash becomes a space and the next line is appended; e.g.
					// "a\" then "b" gives "a b". Blank lines are skipped.
					if (line.charAt(line.length()-1) != '\\') {
						lLines.add(line.toString());
						line.setLength(0);
					} else {
						line.setCharAt(line.length()-1, ' ');
					}
				} 
			}
			if (line.length() > 0) {
				lLines.add(line.toString());
			}
			
			lLines.add(tmpLines[tmpLines.length-1]);
			lines= (String[])lLines.toArray(new String[lLines.size()]);
		} catch (BadLocationException e) {
		}
	}
	
	private static String[] splitLines(String sArea) {
		char[] cArea= sArea.toCharArray();
		List lStrings= new ArrayList();
		int j;
		int nStart= 0;
		int i= 0;
		for(; i < cArea.length; i++) {
			if ( (j= checkEOL(cArea, i)) > 0) {
				lStrings.add(new String(cArea, nStart, i - nStart));
				// checkEOL returns the delimiter's length, so the scan resumes right after a
				// multi-character delimiter; i is set one short because the loop increments it.
				nStart= i+j;
				i= nStart - 1;
			}
		}
		// Text after the last delimiter forms a final line, and a trailing delimiter adds no empty
		// line.
		if (i > nStart) {
			lStrings.add(new String(cArea, nStart, i - nStart));
		}
		return (String[])lStrings.toArray(new String[lStrings.size()]);
	}

}
