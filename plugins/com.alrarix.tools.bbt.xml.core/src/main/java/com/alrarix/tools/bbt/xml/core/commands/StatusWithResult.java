/*
 * Pairs an Eclipse status with a typed result. The static factories build OK statuses that carry a
 * result, and cancel and error statuses whose result is null.
 */
package com.alrarix.tools.bbt.xml.core.commands;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusWithResult<T> extends Status implements IStatusWithResult<T> {

	private static final String PLUGIN_ID = "com.alrarix.tools.bbt.xml.core"; //$NON-NLS-1$

	/**
	 * Shared OK statuses for boolean results. Because they come from ok, they carry this bundle's
	 * plug-in id and an empty message.
	 */
	public static final IStatusWithResult<Boolean> TRUE = ok(Boolean.TRUE);

	public static final IStatusWithResult<Boolean> FALSE = ok(Boolean.FALSE);

	private final T result;

	public StatusWithResult(int severity, String pluginId, String message, T result) {
		super(severity, pluginId, message);
		this.result = result;
	}

	public T getResult() {
		return result;
	}

	public static <T> IStatusWithResult<T> ok(T result) {
		return new StatusWithResult<T>(IStatus.OK, PLUGIN_ID, "", result); //$NON-NLS-1$
	}

	public static <T> IStatusWithResult<T> cancel() {
		return new StatusWithResult<T>(IStatus.CANCEL, PLUGIN_ID, "", null); //$NON-NLS-1$
	}

	/**
	 * Unlike ok and cancel, the caller supplies the plug-in id, so the status names the caller's
	 * bundle rather than this one.
	 */
	public static <T> IStatusWithResult<T> error(String pluginId, String message) {
		return new StatusWithResult<T>(IStatus.ERROR, pluginId, message, null);
	}
}
