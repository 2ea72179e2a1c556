/*
 * The sink the parser calls with each finished violation and each parse error.
 */
package com.alrarix.tools.ide.mudflap.core.parser;

import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;

public interface IViolationHook {
	void addViolation(IMudflapViolation violation);
	void addParseError(ParseError error);
	
}
