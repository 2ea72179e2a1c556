/*
 * Marks the first line of a folded block with the block's overall coverage type instead of one
 * line's coverage. It passes no coverage line to its parent and overrides each method that would
 * read that line, taking the line number and type from its own fields.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;

import org.eclipse.swt.graphics.Image;

public class CoverageFoldedBlockAnnotation extends CoverageLineAnnotation {

	private int lineNumber;
	private String type;

	public CoverageFoldedBlockAnnotation(int line, String type) {
		super(null);
		this.lineNumber = line;
		this.type = type;
	}
	
	@Override
	public String getText() {
		
		// A type other than the three known ones yields empty text here and no image in
		// getBasicBlockImage.
		if (FULL_COVERAGE.equals(type)){
			return "Folded block completely covered";
		} else if (PARTIAL_COVERAGE.equals(type)){
			return "Folded block partially covered";
		} else if (NO_COVERAGE.equals(type)){
			return "Folded block not covered";
		}
		
		return "";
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
		CoverageFoldedBlockAnnotation that = (CoverageFoldedBlockAnnotation) obj;
		
		// Two annotations match when they sit on the same line with the same type; hashCode uses
		// the same two fields.
		if(that.lineNumber == lineNumber && that.type.equals(type)){
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + lineNumber;
		result = 37 * result + type.hashCode();

		return result;
	}
	
	@Override
	public String getType(){
		return type;
	}
	
	/**
	 * The type takes part in equals and hashCode, so changing it changes both.
	 */
	public void setType(String type){
		this.type = type;
	}
	
	@Override
	public int getLineNumber(){
		return lineNumber;
	}
	
	@Override
	protected Image getBasicBlockImage(){
		
		if (FULL_COVERAGE.equals(type)){
			return CoverageImages.getImage("IMG_OBJS_COVERAGE_LINE_COVERAGED");
		} else if (NO_COVERAGE.equals(type)){
			return CoverageImages.getImage("IMG_OBJS_COVERAGE_LINE_NOT_COVERED");
		} else if (PARTIAL_COVERAGE.equals(type)){
			return CoverageImages.getImage("IMG_OBJS_COVERAGE_LINE_PARTIAL_COVERED");
		}
		
		return null;
	}
}
