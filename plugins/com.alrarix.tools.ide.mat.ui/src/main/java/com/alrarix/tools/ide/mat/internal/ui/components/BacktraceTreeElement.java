/*
 * Mutable holder that pairs a row's item with its parent and relationship tag for the backtrace
 * providers.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

public class BacktraceTreeElement
{
	public Object parent;
	public Object item;
	public Object relationship;
	
	public BacktraceTreeElement(Object parent, Object item, Object relationship)
	{
		this.parent = parent;
		this.item = item;
		this.relationship = relationship;
	}
}
