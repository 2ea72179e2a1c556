/*
 * Holds a macro as a make define block, with the body lines kept in strings. getLines renders it
 * back as an optional comment header, "[override ]define key", the body and "endef". It is built
 * either from a key alone or from a MakeDefineElement whose inner lines are copied.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;

public class MakeMacroDefinition extends MakeMacro {

	
	private List strings = new ArrayList();
	
	public MakeMacroDefinition(String key){
		super(key);
	}
	
	public MakeMacroDefinition(MakeDefineElement element) throws BadLocationException{
		// Skips the element's header and endef lines; if the element did not parse, its empty line
		// array copies nothing.
		this(element.getKey());
		String[] lines = element.getLines();
		lines = element.getLines();
		setOverriding(element.isOverride());
		for(int i=1; i<lines.length-1; i++)
			strings.add(lines[i]);
	}

	public void addString(String newStr) {
		// StringTokenizer splits on each character of the separator and drops empty tokens, so
		// blank lines are not stored.
		StringTokenizer st = new StringTokenizer( newStr, System.getProperty("line.separator") ); //$NON-NLS-1$
		while(st.hasMoreTokens()){
			strings.add(st.nextToken());
		}		
	}

	public String[] getLines(boolean bUseComment) {
		// An empty, known system macro that is not mandatory renders as no lines, which drops it
		// from the output.
		if (strings.size()==0 && MakeMacro.isSystemVar(getKey())
				&& !(MakeMacroVariable.isMandatory(getKey())))
			return new String[0];
		List lines = new ArrayList();
		if (bUseComment)
		for(int i=0;i<comments.length;i++){
			// Only the first matching table entry produces a header comment.
			if (key.startsWith(comments[i][0])) { 		
				lines.add("#===== " + comments[i][0] + " - " + comments[i][1]); //$NON-NLS-1$ //$NON-NLS-2$
				break; 		   
			}			
		}
		lines.add(  ((isOverriding()) ? OVERRIDE+" " : "")    //$NON-NLS-1$ //$NON-NLS-2$
			+"define "+key);     //$NON-NLS-1$  
		for(Iterator i =strings.iterator(); i.hasNext(); ) {
			lines.add((String)i.next());			
		}
		lines.add("endef"); //$NON-NLS-1$
		return (String[])lines.toArray(new String[lines.size()]);
	}

	public void reset() {
		strings.clear();
	}

	/**
	 * The first call after resetNew replaces the existing body; later calls append.
	 */
	public void addNewString(String newStr) {
		if (!bUpdated) {
			reset();
			bUpdated = true;
		}
		this.addString(newStr);
	}
	
	
	public String[] getValues(){
		return (String[])strings.toArray(new String[strings.size()]);
	}
	
	public void resetNew() {
	  bUpdated=false;			
	}

	public void fixUpdates() {
		resetNew();
	}
}
