/*
 * Checked exception type that adds no fields or constructors.
 */
package com.alrarix.tools.utils;

public class UpgradeNotAllowed extends Exception 
{
	private static final long serialVersionUID = 1L;
}
