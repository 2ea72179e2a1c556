/*
 * Holds the property ids and the category name that the coverage property sources share. Each id
 * is the plugin's unique identifier followed by a suffix, and the sources compare ids with equals.
 * Interface fields are implicitly public, static and final, so the explicit modifiers on some of
 * them change nothing.
 */
package com.alrarix.tools.ide.coverage.internal.ui.properties;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

public interface ICoveragePropertyConstants {
	 public final String P_COVERAGE_CATEGORY = "Coverage Info";
	 /**
	  * The field is declared as Object but holds a String, so equals comparisons against it work
	  * as they do for the other ids.
	  */
	 public final Object P_COVERAGE_NAME=CoverageUIPlugin.getUniqueIdentifier() + ".name";
	 public final String P_LINES_NOT_COVERED=CoverageUIPlugin.getUniqueIdentifier() + ".lines.not_covered";
	 public final String P_LINES_PARTIAL_COVERED=CoverageUIPlugin.getUniqueIdentifier() + ".lines.partial_covered";
	 public final String P_LINES_COVERED=CoverageUIPlugin.getUniqueIdentifier() + ".lines.total_covered";
	 public final String P_BLOCKS_NOT_COVERED=CoverageUIPlugin.getUniqueIdentifier() + ".blocks.not_covered";
	 public final String P_BLOCKS_COVERED=CoverageUIPlugin.getUniqueIdentifier() + ".blocks.total_covered";
	 public final String P_LINE_TOTAL_COVERAGE=CoverageUIPlugin.getUniqueIdentifier() + ".line_total_coverage";
	 public final String P_BLOCK_TOTAL_COVERAGE=CoverageUIPlugin.getUniqueIdentifier() + ".block_total_coverage";
	 
	 public static final String P_SESSION_TIME=CoverageUIPlugin.getUniqueIdentifier() + ".session_time";
	 public static final String P_SESSION_DURATION=CoverageUIPlugin.getUniqueIdentifier() + ".session_duration";
	 public static final String P_SESSION_COMMENT=CoverageUIPlugin.getUniqueIdentifier() + ".session_comment";
	 
}
