package com.alrarix.tools.utils;

/**
 * <P>
 * I represent a single segment of a {@link Version}, which can be either a
 * string or an integer (the one-argument {@link VersionSegment} constructor
 * checks which type it is). These are the only types I implement - other
 * instances of this interface can be written by third party code but won't be
 * compared properly.
 * 
 * Immutable like the Version class itself - identical version strings should
 * generate identical objects where possible, although this is not enforced,
 * since clients probably don't test equality.
 * </P>
 * 
 */
public interface IVersionSegment extends Comparable<VersionSegment> {
	
	String getSegment();
	
	/**
	 * Interface constants are implicitly public, static and final, so all implementors share this
	 * one instance.
	 */
	public static final VersionSegment ZERO = new VersionSegment("0"); //$NON-NLS-1$
}
