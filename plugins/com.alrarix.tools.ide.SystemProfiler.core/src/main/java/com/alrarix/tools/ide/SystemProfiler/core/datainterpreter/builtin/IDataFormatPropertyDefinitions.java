/*
 * Property names under which an event's fast mode and wide mode format strings are stored.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

public interface IDataFormatPropertyDefinitions {
	static final String FAST_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY = "fmode-dataformat";

	static final String WIDE_MODE_STRING_FORMAT_DATA_DEFINITION_PROPERTY = "wmode-dataformat";
}
