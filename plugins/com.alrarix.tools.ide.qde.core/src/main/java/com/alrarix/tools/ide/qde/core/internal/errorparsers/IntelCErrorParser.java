package com.alrarix.tools.ide.qde.core.internal.errorparsers;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.core.resources.IFile;

/**
 * The error parser for Intel C/C++ build output messages.
 */
public class IntelCErrorParser implements IErrorParser {

	/**
	 * @see org.eclipse.cdt.core.IErrorParser#processLine(String,ErrorParserManager)
	 */
    public boolean processLine(String line, ErrorParserManager eoParser) {
		// This banner line is consumed without creating a marker.
		if (line.startsWith("Edison Design Group")) //$NON-NLS-1$
			return true;

		// find the first colon such that we are not misled by a drive letter.
	    int firstColon= line.indexOf ( ':' );
		// A Windows drive letter puts a colon at index 1: for "C:\src\a.c(12): error: msg" the
		// search restarts at index 2.
		if (firstColon == 1) {		//check the case like "Z: system_something_with_colon"
		    try {
		        String os= System.getProperty("os.name"); //$NON-NLS-1$
				if (os != null && os.startsWith("Win")) { // if we are under windows //$NON-NLS-1$
					try {
						if (Character.isLetter(line.charAt(0))) {
					    	//we find the case like "Z: system_something_with_colon"
				    		firstColon = line.indexOf (':', 2);
					 	}
					} catch (StringIndexOutOfBoundsException e) {
					}
		    	}
		    } catch (java.lang.SecurityException e) {
		    }
		}


	    if (firstColon < 0)
	    	return false;

        // Get the path to the file.
        String fileName= line.substring( 0, firstColon );
        // The file part must end with "(line)": "a.c(12)" gives line 12 and file "a.c".
        int nLeftBracket= fileName.lastIndexOf('(');
        int nRightBracket= fileName.indexOf (')', nLeftBracket);

        if( nLeftBracket < 0 || nRightBracket < 0 )
        	return false;
        int errLineNumber= -1;
        try {
        	errLineNumber = Integer.parseInt(fileName.substring(nLeftBracket + 1, nRightBracket));
        } catch (NumberFormatException e) {
        	// it's not an error format, since line number is not integer.
        	return false;
        }
        fileName= fileName.substring(0, nLeftBracket).trim();


        // find the second colon
        int secondColon = line.indexOf (':', firstColon + 1);
        if (secondColon < 0)
        	return false;

        // Determine the severity and filter out remarks.
        String severity = line.substring (firstColon + 1, secondColon).trim();
        // Strips an id suffix: "error #20" becomes "error". nPos > 0 keeps a bare "#20".
        int nPos = severity.lastIndexOf('#');
        if (nPos > 0 && severity.substring(nPos + 1).matches("\\d+")) { //$NON-NLS-1$
        	// sometimes, # and error id follows the severity keyword.
        	severity = severity.substring(0, nPos).trim();
        }
        int errSeverityCode = IMarkerGenerator.SEVERITY_ERROR_RESOURCE;
        // Text such as "warning" or "(col. 5) warning" matches, and
        // anything else stays an error.
        if (severity.equals("warning") || severity.endsWith(" warning")) //$NON-NLS-1$ //$NON-NLS-2$
            errSeverityCode = IMarkerGenerator.SEVERITY_WARNING;
        else if (severity.equals("remark") || severity.endsWith(" remark")) //$NON-NLS-1$ //$NON-NLS-2$
        	errSeverityCode = IMarkerGenerator.SEVERITY_INFO;

        // error description.
        String errDescription = line.substring (secondColon + 1).trim();

        // Determine the column number from the severity.
        if (severity.startsWith("(col.")){ //$NON-NLS-1$
        	nRightBracket= severity.lastIndexOf (')');
        	// The column is parsed but not used.
        	if (nRightBracket > 5) {  // ignore the case like (col.)
            	String colNumber = severity.substring(5, nRightBracket);
            	try {
	            	Integer.parseInt(colNumber);
	            	// FIXME: not currently supported to add column number to error/warning data.
        	    } catch (NumberFormatException e) {
        	    }
        	}
        }


		// First check and see if the filePath is actually pointing to a file.
        IFile file = eoParser.findFilePath(fileName);
        // If the file is not valid try the filename/line data.
        if( file == null ) {
        	// A match by bare name may be ambiguous. A conflicting match gets a '*' prefix and no
        	// file.
        	file = eoParser.findFileName(fileName);
        	// If we found what may be a bad match mark the message with a *
        	if( file != null && eoParser.isConflictingName(fileName) ) {
        		errDescription = '*' + errDescription;
        		// Drop the file since we reported the error on the bad file.
        		file = null;
        	}
        }

        // Without a file the path goes into the message, e.g. "msg[a.c]".
        if( file == null ) {
        	// Indicate that we couldn't find the file by puting the
        	// file path on the message.
        	errDescription += new StringBuilder("[").append(fileName).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }

        eoParser.generateMarker( file, errLineNumber, errDescription, errSeverityCode, null );

		return true;
    }
}
