package com.alrarix.tools.bbt.xml.core.commands;

import org.eclipse.core.runtime.IStatus;

/**
 * The status of an operation together with what it produced.
 */
public interface IStatusWithResult<T> extends IStatus {

	/**
	 * @return what the operation produced, or null when it produced nothing
	 */
	T getResult();
}
