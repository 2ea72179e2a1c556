package com.alrarix.tools.ide.bugreport.adapters;

public class QNXNamespaceErrorFilter implements IErrorFilter {
	public boolean accept(String statusMessage) {
		// Accepts only non-null messages that mention a com.alrarix. or com.brarovia. name.
		return statusMessage != null
			 && (statusMessage.indexOf("com.alrarix.") != -1 || statusMessage.indexOf("com.brarovia.") != -1);
	}
}
