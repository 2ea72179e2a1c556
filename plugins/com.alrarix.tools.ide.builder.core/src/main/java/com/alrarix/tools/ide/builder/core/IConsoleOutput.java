/*
 * Console sink for whole lines or single characters given as int, which can be cleared.
 */
package com.alrarix.tools.ide.builder.core;

public interface IConsoleOutput {
	
	public void println(String string);
	
	public void write(int ch);
	
	public void clear();

}
