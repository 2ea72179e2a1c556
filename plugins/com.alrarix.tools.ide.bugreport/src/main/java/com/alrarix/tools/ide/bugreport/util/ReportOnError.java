/*
 * Three constants, PROMPT, BACKGROUND and NEVER, with no behaviour of their own.
 */
package com.alrarix.tools.ide.bugreport.util;

public enum ReportOnError {
	PROMPT,
	BACKGROUND,
	NEVER
}
