/*
 * Base for the CSV exporters. It wraps the output stream in a PrintStream, remembers whether a
 * header row is wanted and which session is being written, and joins rows with quoting.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class CsvExporter extends DataExporter{
	
	
	protected boolean headerRow;
	protected PrintStream exportStream;
	
	protected IMSession currentSession;

	public CsvExporter(OutputStream exportStream, IMSession[] sessions, boolean h){
		super(sessions);
		this.exportStream = new PrintStream(exportStream);
		headerRow=h;
	}
	
	/**
	 * Every element is followed by sep, including the last, so a row of a and b prints as a,b, and
	 * then a newline. Elements must be non-null Strings, since each is cast and then searched.
	 */
	protected void printJoin(ArrayList list,String sep){
		Iterator iter = list.iterator();
		while (iter.hasNext()){
			String element = (String)iter.next();
			exportStream.print(excelEscape(element));
			exportStream.print(sep);
		}
		exportStream.println();
	}
	
	public void printEnd(){
		// PrintStream swallows IOExceptions. checkError flushes and reports whether any write
		// failed, and that result is raised here once, at the end.
		if (exportStream.checkError()){
			throw new IllegalStateException("Writing the CSV export failed");
		}
	}
	public void printSessionEnd(){
	}
	
	public void printSessionStart(IMSession s) throws MException, DataCollectionException{
		// Subclasses read currentSession in printEvent, so this must run before a session's events
		// are printed.
		currentSession=s;
	}
	
	/**
	 * A double quote is replaced by a single quote and the value is quoted, so a"b becomes "a'b".
	 * A newline or a comma only triggers quoting.
	 */
	private String excelEscape(String element){
		if (element.indexOf('"')>=0){
			return "\"" + element.replace('"', '\'') + "\"";
		} else if (element.indexOf('\n')>=0){
			return "\"" + element + "\"";
		} else if (element.indexOf(',')>=0){
			return "\"" + element + "\"";
		} else {
			return element;
		}
	}

}
