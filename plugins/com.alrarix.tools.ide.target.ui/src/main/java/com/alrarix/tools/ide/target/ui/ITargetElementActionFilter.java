package com.alrarix.tools.ide.target.ui;

import org.eclipse.ui.IActionFilter;

/**
 *  Adapters should provide an IActionfilter that defines information on connection, 
 *  type and source.
 */
public interface ITargetElementActionFilter extends IActionFilter {
	// filters for a given element
	public static final String TYPE = "type"; //$NON-NLS-1$
	/**
	 * QCONN and SOURCE name further attributes an adapter's filter can be asked to test.
	 */
	public static final String QCONN = "qconn"; //$NON-NLS-1$
	public static final String SOURCE = "source"; //$NON-NLS-1$

}
