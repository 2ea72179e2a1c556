/*
 * Command-line entry point that opens the image at the fixed path in filename. It points an
 * EfsReader at a new EfsModel and runs processData, which prints what it parses. Any exception is
 * printed as a stack trace.
 */
package com.alrarix.tools.ide.builder.core.efs;

import java.io.FileInputStream;

public class DumpEfs {
	public static String filename = "g:/home/sample/simple.efs";
		
	public static void main(String[] args) {
		try {
			FileInputStream input = new FileInputStream(filename);
			
			System.out.println("Dumping File: " + filename);
			
			EfsModel efs = new EfsModel();
	 		EfsReader reader = new EfsReader();
	 		reader.setModel(efs);
	 		reader.setInputStream(input);
	 		reader.processData();
	 		
		} catch( Exception e ){
			e.printStackTrace();
			
		}

	}

}
