/*
 * Builder script text, set whole, appended line by line, or read by line number.
 */
package com.alrarix.tools.ide.builder.core;

public interface IBuilderScript {
	
	public String getFullText();
	public void setFullText(String lines);
	public void addLine(String line);
	public String getLine(int lineNumber);
}
