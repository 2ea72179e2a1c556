package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

/**
 * This interface provides definition information about the data
 * interpreted from a defined SystemProfile event.
 */
public interface IDataDefinition {
	/** The definition's associated data is not readily available
	 * as a string or a number.  The value, as returned by {@link IDataResult#getData()},
	 * is a higher level object to describe the data.
	 */
	public static final int	DATA_TYPE_UNKNOWN	= 0;
	/** The definition's associated data is a string.  The data,
	 * as returned by {@link IDataResult#getData()} is an instance of a string.
	 */
	public static final int	DATA_TYPE_STRING	= 1;
	/** The definition's associated data is a numeric.  The data,
	 * as returned by {@link IDataResult#getData()} is an instance of a number.
	 */
	public static final int	DATA_TYPE_NUMBER	= 2;
	
	/**
	 * Returns the key associated with the definition.
	 * @return the key associated with the definition
	 */
	public String getKey();
	
	/**
	 * One of {@link #DATA_TYPE_UNKNOWN}, {@link #DATA_TYPE_STRING}, 
	 * or {@link #DATA_TYPE_NUMBER}.
	 * @return the type of the definition's associated data
	 */
	public int getType();
	
	/**
	 * One entry of a list result (type 3): its own type and data.
	 */
	public interface DataListEntry {
		public int getType();
		public Object getData();
	}
}
