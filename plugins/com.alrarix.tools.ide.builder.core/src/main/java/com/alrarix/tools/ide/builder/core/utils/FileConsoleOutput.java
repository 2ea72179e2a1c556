package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.IConsoleOutput;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class used to direct console input (output from an executing build process)
 * to a file in the filesystem.
 * @see com.alrarix.tools.ide.builder.core.IConsoleOutput
 */
public class FileConsoleOutput implements IConsoleOutput {
	String filename;
	boolean appendToFile;

	/**
	 * Constructor
	 * @param filename the name of the file where the output will be written
	 */
	public FileConsoleOutput(String filename) {
		this.filename = filename;
		// Starts in append mode, so output is added to an existing file until clear() is called.
		appendToFile = true;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IConsoleOutput#println(java.lang.String)
	 */
	public void println(String line) {
		try {
			//@todo: optimize to open once (maybe use a BufferedOutputStream)
			FileOutputStream s = new FileOutputStream(filename,appendToFile);
			try {
				s.write(line.getBytes());
				s.write((int)'\n');
			} finally {
				s.close();
			}
			// Only the first write after clear() truncates. Later writes append again, so clear()
			// itself never touches the file.
			appendToFile = true;
		} catch (IOException e) {/*just keep on runnin'*/} 
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IConsoleOutput#write(int)
	 */
	public void write(int value) {
		try {
			//@todo: optimize to open once (maybe use a BufferedOutputStream)
			FileOutputStream s = new FileOutputStream(filename,appendToFile);
			try {
				s.write(value);
			} finally {
				s.close();
			}
			appendToFile = true;
		} catch (IOException e) {/*just keep on runnin'*/} 
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.core.IConsoleOutput#clear()
	 */
	public void clear() { appendToFile = false; }
}
