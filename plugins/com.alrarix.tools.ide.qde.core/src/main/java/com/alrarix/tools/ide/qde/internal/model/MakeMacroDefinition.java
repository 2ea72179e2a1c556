/*
 * Stores a define ... endef macro as a list of body lines and renders it back as an optional
 * comment header, the define line, the body and endef. The body comes from a MakeDefineElement or
 * from strings added later, and addNewString and resetNew control when old lines are replaced.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;

public class MakeMacroDefinition extends MakeMacro {

	private List strings = new ArrayList();
	
	public MakeMacroDefinition( String key ) {
		super( key );
	}
	
	/**
	 * Keeps every line except the first (define line) and last (endef); a two-line block leaves
	 * the body empty.
	 */
	public MakeMacroDefinition(MakeDefineElement element) throws BadLocationException {
		this(element.getKey());
		String[] lines = element.getLines();
		// first line is the define line
		// last line is "endef"
		lines = element.getLines();
		setOverriding(element.isOverride());
		for (int i = 1; i < (lines.length-1); i++) {
			strings.add(lines[i]);
		}
	}

	public void addString( String newStr ) {
		// StringTokenizer treats each separator character as a delimiter and skips empty tokens,
		// so blank lines in newStr are dropped.
		StringTokenizer st = new StringTokenizer( newStr, System.getProperty( "line.separator" ) ); //$NON-NLS-1$
		while( st.hasMoreTokens() ) strings.add( st.nextToken() );
	}
	
	public String[] getLines(boolean bUseComment) {
		// An empty, non-mandatory system macro renders as nothing, so it is left out of the
		// output.
		if (strings.size()== 0 && MakeMacro.isSystemVar(getKey()) && !MakeMacroVariable.isMandatory(getKey())) {
			return new String[0];
		}

		List lines = new ArrayList();
		
		if (bUseComment) {
			for( int i = 0; i < comments.length; ++i ) {
				if (key.startsWith(comments[i][0])) {
					lines.add("#===== " + comments[i][0] + " - " + comments[i][1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$			
					break;
				}
			}
		}

		lines.add((isOverriding() ? "override " : "") + "define " + key); //$NON-NLS-1$ //$NON-NLS-2$
	
		for (Iterator i = strings.iterator(); i.hasNext();) {
			lines.add(i.next());
		}
	
		lines.add("endef"); //$NON-NLS-1$

		return (String[]) lines.toArray(new String[lines.size()]);
	}

	public void reset() {
		strings.clear();
	}

	public void addNewString(String newStr) {
		// Only the first call after resetNew clears the old body; later calls append.
		if (!bUpdated) {
			reset();
			bUpdated = true;
		}
		addString(newStr);
	}
	
	public String[] getValues() {
		return (String[]) strings.toArray( new String[ strings.size() ] );
	}

	public void resetNew() {
		bUpdated = false;		
	}

	public void fixUpdates() {
		resetNew();
	}

}
