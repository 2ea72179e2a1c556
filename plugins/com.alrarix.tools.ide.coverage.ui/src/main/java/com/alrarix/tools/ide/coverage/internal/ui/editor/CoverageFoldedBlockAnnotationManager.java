/*
 * Merges line annotations into the folded blocks that the listener yields. Construction resets
 * every block's coverage. Then check is called for each line annotation, and it either lets the
 * annotation through or folds its coverage into the enclosing block. Finally addFoldedAnnotations
 * emits one annotation per block at the block's start line.
 */
package com.alrarix.tools.ide.coverage.internal.ui.editor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Main class in order to deal with folded block.
 * When a block of lines is folded, the annotations have to be added on the starting line of the block
 */
public class CoverageFoldedBlockAnnotationManager {
	
	private CoverageAnnotationModelListener fListener;
	
	public CoverageFoldedBlockAnnotationManager(CoverageAnnotationModelListener listener){
		this.fListener = listener;
		// reset all folded blocks covered level 
		listener.resetCoverage();
	}
	
	public boolean check(CoverageLineAnnotation la){
		
		// Annotation line numbers are one-based, while blocks use zero-based lines.
		int lineN = la.getLineNumber()-1;
		CoverageFoldedBlock fb = find(lineN);
		// True means the line lies outside every block and its annotation stays; false means a
		// block absorbed it.
		if (fb == null){
			return true;
		} else {
			setCoverageLevel(fb, la);
			return false;
		}
	}

	public boolean addFoldedAnnotations(Map<Integer, CoverageLineAnnotation> oldAnno,
									List<CoverageLineAnnotation> newAnno){
		
		boolean hasChangedAnno = false;
		for (Iterator<CoverageFoldedBlock> fbi = fListener.iterator(); fbi.hasNext();) {
			CoverageFoldedBlock fb = fbi.next();
			// annotation line numbers are one-based, block lines are zero-based
			int startLine = fb.getStartLine()+1;
			String type = null;
			
			switch (fb.coverage) {
				case CoverageFoldedBlock.NO_COVERED:
					type = CoverageLineAnnotation.NO_COVERAGE;
					break;
				case CoverageFoldedBlock.PARTIAL_COVERED:
					type = CoverageLineAnnotation.PARTIAL_COVERAGE;
					break;
				case CoverageFoldedBlock.FULL_COVERED:
					type = CoverageLineAnnotation.FULL_COVERAGE;
					break;
				default:
		    		type = null;
			}
			
			CoverageLineAnnotation la = oldAnno.get(startLine);
			// A block whose start line lacked a folded annotation of the same type marks the set
			// as changed; once that is true, later blocks are not compared.
			if (!hasChangedAnno 
					&& (!(la instanceof CoverageFoldedBlockAnnotation) || !la.getType().equals(type))){
				hasChangedAnno = true;
			}
			
			// A block whose lines had no annotation keeps level zero and gets no annotation.
			if (type != null){
				la = new CoverageFoldedBlockAnnotation(startLine, type);
				newAnno.add(la);
			}
		}
		return hasChangedAnno;
	}

	private CoverageFoldedBlock find(int line){
		for (Iterator i = fListener.iterator(); i.hasNext(); ) {
			CoverageFoldedBlock fa = (CoverageFoldedBlock) i.next();
			if (fa.in(line)) {
				return fa;
			}
		}
		return null;
	}
	
	private void setCoverageLevel(CoverageFoldedBlock fa, CoverageLineAnnotation la){
	
		String level = la.getType();
		int coverage = fa.getCoverage();
		int newCoverage = decodeFoldedCoverageLevel(level);
		// Levels only move toward partial. A block at no coverage that meets a partial or full
		// line becomes partial, and a full block that meets a no or partial line becomes partial.
		// For example, levels full and then no give partial. A block with no level yet takes the
		// level of its first line.
		switch (coverage) {
			case CoverageFoldedBlock.NO_COVERED:
				if (newCoverage > coverage) {
					coverage = CoverageFoldedBlock.PARTIAL_COVERED;
				}
				break;
			case CoverageFoldedBlock.PARTIAL_COVERED:
				break;
			case CoverageFoldedBlock.FULL_COVERED:
				if (newCoverage > 0 && newCoverage < coverage) {
					coverage = CoverageFoldedBlock.PARTIAL_COVERED;
				}
				break;
			default:
				coverage = newCoverage;
		}
		fa.setCoverage(coverage);
	}
	
	private int decodeFoldedCoverageLevel(String lineCoverageLevel) {
		if (CoverageLineAnnotation.PARTIAL_COVERAGE.equals(lineCoverageLevel)) {
			return CoverageFoldedBlock.PARTIAL_COVERED;
		} else if (CoverageLineAnnotation.NO_COVERAGE.equals(lineCoverageLevel)) {
			return CoverageFoldedBlock.NO_COVERED;
		} else if (CoverageLineAnnotation.FULL_COVERAGE.equals(lineCoverageLevel)) {
			return CoverageFoldedBlock.FULL_COVERED;
		}
		return 0;
	}
	
}
