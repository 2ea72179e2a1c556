/*
 * Constants for report kinds, compared by identity; toString returns the key given to the
 * constructor, for example "typeErrors" for ERRORS.
 */
package com.alrarix.tools.ide.mat.core.export;

public class ReportType {

	public ReportType(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
	
	private final String name;

	public static final ReportType MEM_EVENTS = new ReportType("typeMemEvents");
	public static final ReportType ERRORS = new ReportType("typeErrors");
	public static final ReportType BINS = new ReportType("typeBins");
	public static final ReportType BANDS = new ReportType("typeBands");
	public static final ReportType XML = new ReportType("typeXml");
	
}
