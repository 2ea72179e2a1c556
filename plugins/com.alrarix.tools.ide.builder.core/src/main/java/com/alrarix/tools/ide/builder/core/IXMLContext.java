/*
 * Escapes string values separately for XML attribute values and for XML text content.
 */
package com.alrarix.tools.ide.builder.core;

public interface IXMLContext {
	public String escapeAttribute(String value);
	public String escapeText(String value);
}
