package com.alrarix.tools.ide.target.core;

/**
 * Return values from agent action calls, usually provided as a list (XML)
 * Entities are generally identified based on the name and their path to the root
 */
public interface IRequestReturn {
	String getId(); // gdb names
	/**
	 * Paired with getId to identify an entity returned by an agent call.
	 */
	String getInfo();
}
