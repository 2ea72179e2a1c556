package com.alrarix.tools.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

;

public class CsvDecoder {
	protected char sep;

	private static CsvDecoder instance = new CsvDecoder();

	public static CsvDecoder getInstance() {
		return instance;
	}
	
	public CsvDecoder() {
		sep=',';
	}
	
	public CsvDecoder(char sep) {
		this.sep=sep;
	}
	
	public String encodeList(Collection<String> list) {
		StringBuffer buf= new StringBuffer();
		Iterator iter= list.iterator();
		while(iter.hasNext()) {
			// A null element throws inside excelEscape.
			String element= (String) iter.next();
			buf.append(excelEscape(element));
			if (iter.hasNext()) {
				buf.append(sep);
			}
    	}
		return buf.toString();
	}
	
	private String excelEscape(String element) {
		// Quotes are checked first and doubled, so a"b encodes as "a""b". Newlines and separators
		// only need wrapping.
		if(element.indexOf('\"') >= 0) {
    		return "\"" + element.replaceAll("\"", "\"\"") + "\"";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
    	}
    	else if(element.indexOf('\n') >= 0 || element.indexOf('\r') >= 0) {
    		return "\"" + element + "\"";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    	}
    	else if(element.indexOf(sep) >= 0) {
    		return "\"" + element + "\"";  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    	}
    	else return element;
	}
	
	/**
	 * read in a line of csv text and turn it into a list
	 * there are some escaping and weirdness factors at work.
	 * 
	 * @param line a line of comma separated text
	 * @return  a list of all fields in the line.
	 */
	public Collection<String> decodeList(String line) {
		ArrayList res= new ArrayList();
		// An empty line gives no fields, while "," gives two empty fields.
		if (line.equals("")) return res; //$NON-NLS-1$
		
		// excel outputs " as ""
		int state=0;
		StringBuffer curField= new StringBuffer();
		char[] bytes= new char[line.length()];
		line.getChars(0, line.length(), bytes, 0);
		
		// state 0 means outside quotes, 1 inside quotes, and 2 means a quote was just seen inside
		// quotes.
		for(char c : bytes) {
			switch(state) {
			case 0:
				if (c == '"') state=1;
				else if (c == sep) {
					res.add(curField.toString());
					curField=new StringBuffer();
				}
				else {
					curField.append(c);
				}
				break;
			case 1:
				if (c == '"') state=2;
				else curField.append(c);
				break;
			case 2:
				// A doubled quote inside quotes gives one literal quote: "a""b" decodes to a"b.
				if (c=='"') {
					curField.append(c);
					state=1;
				}
				else {
					state=0;
					if (c == sep) {
						res.add(curField.toString());
						curField=new StringBuffer();
					}
					else {
						curField.append(c);
					}	
				}
				break;
			}
		}
		
		// A trailing separator leaves an empty open field, so "a," gives a and an empty field.
		switch(state) {
		case 0:
		case 2:
			res.add(curField.toString());
		}
		
		return res;
	}
}
