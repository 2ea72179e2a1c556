package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.projection.ProjectionDocument;

/**
 * Makefile elements. Allows a generic (base) model for creating
 * and managing elements such as if, define, macro, include and rule,
 * which share many of the same attributes.
 * <p>
 * In addition, each MakeFileElement has a position which is updated
 * as the document is modified.
 * </p>
 * 
 * @see QDEDocumentModel
 */
public class MakeFileElement implements IMakeFileElement {
	protected int nElementType;
	/**
	 * Registered with the root document, which shifts it as the text is edited.
	 */
	Position position;

	/**
	 * The master (parent) of a virtual element.
	 */
	private IMakeFileElement parentElement;

	protected IDocument document;

	/**
	 * Constructor for MakeFileElement.
	 */
	public MakeFileElement(IDocument doc, int nOffset, int nLength) {
		position= new Position(nOffset, nLength);
		document= doc;
		try {
			// If mapping or registration fails, the position is not added and will not follow
			// edits.
			updateToRootDocument();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	public int getElementType() {
		return nElementType; 
	}

	public int getElementOffset() {
		return position.getOffset(); 
	}
	public void setElementOffset(int nOffset) {
		position.setOffset(nOffset);
	}

	public int getElementLength() {
		return position.getLength(); 
	}
	public void setElementLength(int nLength) {
		position.setLength(nLength);
	}

	/**
	 * For complex elements only. Every simple element returns null.
	 */
	public IMakeFileElement[] getEmbeddedElements() {
		return null;
	}
	
	/**
	 * For virtual elements only. Real elements on top level return null.
	 */
	public IMakeFileElement getParent() {
		return parentElement;
	}

	public void setParent(IMakeFileElement parent) {
		parentElement= parent;
	}

	/**
	 * For every case that really makes sense, element-specific objects may override this method.
	 * However it is possible to "update" every element by overwriting the complete element. 
	 */
	public void update(String newValue) throws BadLocationException {
		document.replace(getElementOffset(), getElementLength(), newValue);
	}

	/**
	 * Combine the current element with the element in the argument to form a
	 * virtual element.  After being combined, the newElement should be thrown
	 * away.
	 */
	public void combineWith(IMakeFileElement newElement) {
		// The gap between the elements is included; e.g. this at 10 length 5 and the other at 20
		// length 4 give length 14.
		setElementLength(newElement.getElementOffset() + newElement.getElementLength() - getElementOffset());
		newElement.dispose();
	}

	/**
	 * Lines may be multiple due to EOL escapes (\). A trailing escape is removed from each line.
	 */
	public String[] getLines() throws BadLocationException {
		int nLine= document.getLineOfOffset(getElementOffset());
		int nOfLines= document.getNumberOfLines(getElementOffset(), getElementLength());
		IRegion region= document.getLineInformation(nLine+nOfLines-1);
		// An element ending exactly at the start of a line does not include that line, e.g. one
		// covering "a\n" only.
		if (region.getOffset() >= (getElementOffset()+getElementLength())) {
			nOfLines--;
		}
			
		String[] lines= new String[nOfLines];
		for(int i= 0; i < nOfLines; i++) {
			region= document.getLineInformation(nLine+i);
			lines[i]= document.get(region.getOffset(), region.getLength());
			// Only one trailing backslash is removed, and line information excludes the line
			// delimiter.
			if (lines[i].endsWith("\\")) {
				lines[i]= lines[i].substring(0, lines[i].length()-1);
			}
		}			
		return lines;
	}

	/**
	 * Return the first line of the element. This line will not be trimmed or 
	 * separated from possible EOL (\).
	 */
	public String getFirstLine() throws BadLocationException {
		int nLine= document.getLineOfOffset(getElementOffset());
		IRegion region= document.getLineInformation(nLine);
		return document.get(region.getOffset(), region.getLength());
	}

	public void dispose() {
		document.removePosition(position);
	}

	public void resetOnChange() {
		// overwrite for "cached" values
	}

	/**
	 * Returns the length of the first scanner delimiter that matches at i, or 0; a match cut off
	 * by the array end counts as none. The first match wins, so delimiter order decides between
	 * overlapping ones.
	 */
	protected static int checkEOL(char[] sArea, int i) {
		char[][] delimiters= MakePartitionScanner.fModDelimiters;
		for (int j= 0; j < delimiters.length; ++j) {
			int k= 0;
			for (; k < delimiters[j].length; ++k) {
				if (i+k == sArea.length || delimiters[j][k] != sArea[i+k]) {
					break;
				}
			}
			if (k < delimiters[j].length) {
				continue;
			}
			return k;
		}
		return 0;
	}

	/**
	 * Offsets are mapped through each projection to its master, so the position always lives in
	 * the root document and tracks edits made through any projection.
	 */
	private void updateToRootDocument() throws BadLocationException {
		while (document instanceof ProjectionDocument) {
			position.setOffset(((ProjectionDocument) document).getProjectionMapping().toOriginOffset(position.getOffset()));
			document = ((ProjectionDocument) document).getMasterDocument();
		}
		document.addPosition(position);
	}
}
