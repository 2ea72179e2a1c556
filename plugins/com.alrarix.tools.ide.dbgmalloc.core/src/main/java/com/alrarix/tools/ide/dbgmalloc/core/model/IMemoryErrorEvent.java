package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Represents a memory error event.
 */
public interface IMemoryErrorEvent extends IMemoryEvent {

	/** Error severity constants */
	public static final int
		SEVERITY_WARNING = 0,
		SEVERITY_ERROR = 1,
		SEVERITY_LEAK = 2;

	/**
	 * Returns the severity of this error event.
	 * The severity is one of warning, error, or memory leak.
	 * @return error severity kind
	 */
	public int getSeverity();
	/**
	 * Returns the error message associated with this error event.
	 * @return error message
	 */
	public String getMessage();
	/**
	 * Returns whether this error event represents a fatal error.
	 * @return <code>true</code> if it is fatal
	 */
	public boolean isFatal();
}
