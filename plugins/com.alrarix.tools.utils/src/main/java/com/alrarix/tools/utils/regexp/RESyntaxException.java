package com.alrarix.tools.utils.regexp;

/**
 * This is an unchecked exception for invalid syntax encountered while
 * parsing a regular expression.
 *
 */
public class RESyntaxException extends RuntimeException {
    /**
     * The message always carries the "Syntax error: " prefix.
     */
    public RESyntaxException(String s) {
	super("Syntax error: " + s);
    }
}
