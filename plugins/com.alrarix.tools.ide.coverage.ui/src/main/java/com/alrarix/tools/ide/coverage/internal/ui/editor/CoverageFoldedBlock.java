/*
 * Holds a range of zero-based editor lines that is folded, plus one coverage level for the whole
 * range, so the folded block can be shown with a single marker. Identity comes from the range
 * alone, so coverage can change while the block sits in a collection.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

/**
 * Folded block of lines with the coverage level of the whole block.
 */
public class CoverageFoldedBlock {
		
	/**
	 * Levels are ordered from no coverage to full coverage; zero, the field's default, means no
	 * level has been set yet.
	 */
	static final int NO_COVERED =		0x01; //"com.alrarix.tools.ide.coverage.ui.line.no.coverage"
	static final int PARTIAL_COVERED = 	0x02; //"com.alrarix.tools.ide.coverage.ui.line.partial.coverage"
	static final int FULL_COVERED =		0x03; //"com.alrarix.tools.ide.coverage.ui.line.full.coverage"
	// line number
	int startLine;
	int endLine;
	// coverage level of the whole block
	int coverage;
	
	public CoverageFoldedBlock(int start, int end) {
		startLine = start;
		endLine = end;
	}
	
	public boolean in(int line) {
		if (line >= startLine && line < endLine) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		CoverageFoldedBlock that = (CoverageFoldedBlock) obj;
		
		if(that.startLine == startLine && that.endLine == endLine){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + startLine;
		result = 37 * result + endLine;
		
		return result;
	}

	public int getCoverage() {
		return coverage;
	}

	public void setCoverage(int c) {
		this.coverage = c;
	}
	
	public int getStartLine(){
		return startLine;
	}
	
}
