/*
 * Static helpers that read int, long and boolean values from DOM node values and escape text for
 * XML output; the numeric readers return 0 when the value does not parse.
 */
package com.alrarix.tools.ide.builder.core.utils;

import org.w3c.dom.Node;

public abstract class XmlHelper {
	
	/**
	 * A value that fails to parse, such as 12a in radix 10, gives 0, the same result as a real 0.
	 */
	public static int
	nodeValueAsInt(Node node, int radix) {
		int ret = 0;
		try {
			ret = Integer.parseInt(node.getNodeValue(), radix);
		} catch(NumberFormatException e) {}
		return ret;
	}
	
	public static long
	nodeValueAsLong(Node node, int radix) {
		long ret = 0;
		try {
			ret = Long.parseLong(node.getNodeValue(), radix);
		} catch(NumberFormatException e) {}
		return ret;
	}

	public static int
	nodeValueAsInt(Node node) {
		return nodeValueAsInt(node, 10);
	}

	/**
	 * Only the exact, case-sensitive string true gives true; True and 1 give false.
	 */
	public static boolean
	nodeValueAsBool(Node node) {
		if(node.getNodeValue().compareTo("true") == 0)
			return(true);
		return(false);
	}

	public static String
	cleanRawText(String raw) {
		char[] data = raw.toCharArray();
		StringBuffer clean = new StringBuffer(data.length);
       
		for(int i = 0; i < data.length; i++){
        	switch(data[i]) {
				case '"' :
					clean.append("&quot;");
					break;
				case '&' :
					clean.append("&amp;");
					break;
				case '\'':
					clean.append("&apos;");
					break;
				case '<' :
					clean.append("&lt;");
					break;
				case '>' :
					clean.append("&gt;");
					break;
				default :
					clean.append(data[i]);
    		} 
        }
        return(clean.toString());
    }

	public static String
    textNodeToString(Node node) {
		StringBuffer text = new StringBuffer(); 
        if(node == null)
            return(null);
        if(node.getNodeType() != Node.TEXT_NODE)
          return(null);

        String val = node.getNodeValue();
        if(val == null)
            return(null);
       	text.append(val);

        if(text.charAt(0) == '\n')
            text.deleteCharAt(0);

        return(text.toString().trim());
   }
}
