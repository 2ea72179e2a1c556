package com.alrarix.tools.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class StatusHelper {

	/**
	 * This is available as a default helper for logging status, if another
	 * helper cannot be constructed for any reason.
	 */
	public static StatusHelper DEFAULT = new StatusHelper(
			Platform.getBundle("com.alrarix.tools.utils"));

	private final String pluginID;
	private final Bundle bundle;

	public StatusHelper(Bundle bundle) {
		this.bundle = bundle;
		this.pluginID = bundle.getSymbolicName();
	}

	public void log(IStatus status) {
		// OK statuses are never logged.
		if (!status.isOK()) {
			Platform.getLog(bundle).log(status);
		}
	}

	public IStatus error(String message, Throwable t) {
		IStatus result = status(IStatus.ERROR, message, t);
		log(result);
		return result;
	}

	/**
	 * Unlike error, this does not unwrap a CoreException; it is only attached as the exception.
	 */
	public IStatus warning(String message, Throwable t) {
		IStatus result = new Status(IStatus.WARNING, pluginID, message, t);
		log(result);
		return result;
	}

	private static Predicate<IStatus> lowerBound(final int severity) {
		return new Predicate<IStatus>() {
			@Override
			public boolean apply(IStatus input) {
				return input.getSeverity() >= severity;
			}
		};
	}

	/**
	 * Helper to deal with status handling when following a pattern where a sub
	 * entity that generates status may or may not fail.
	 */
	public IStatus summarize(String message, Iterable<? extends IStatus> problems) {
		// Keeps WARNING, ERROR and CANCEL, and drops OK and INFO. The filtered view is lazy and is
		// iterated more than once below, so problems must be re-iterable.
		problems = Iterables.filter(problems, lowerBound(IStatus.WARNING));
		IStatus result;
		switch (Iterables.size(problems)) {
		case 0:
			result = Status.OK_STATUS;
			break;
		case 1:
			// A single problem is returned as-is and the message is discarded.
			result = Iterables.getOnlyElement(problems);
			break;
		default:
			result = multiStatus(message, problems);
			break;
		}
		return result;
	}

	public IStatus multiStatus(String message, IStatus... problems) {
		return new MultiStatus(pluginID, 0, problems, message, null);
	}

	public IStatus multiStatus(String message,
			Iterable<? extends IStatus> problems) {
		return multiStatus(message,
				Iterables.toArray(problems, IStatus.class));
	}

	private IStatus status(int severity, String message, Throwable t) {
		IStatus result;
		if (t instanceof CoreException) {
			/*
			 * For a core exception, wrap its status in a multi-status, raising
			 * the severity to the desired level if the status' is less.
			 */
			final IStatus status = ((CoreException) t).getStatus();
			// A MultiStatus takes the highest severity of its children, so raising it needs the
			// protected setSeverity, reached through this subclass initializer. For example, an
			// INFO child wrapped by error() reports ERROR.
			if (status.getSeverity() < severity) {
				result = new MultiStatus(pluginID, status.getCode(),
						new IStatus[] { status }, message, null) {
					{
						setSeverity(severity);
					}
				};
			} else {
				// The child's severity carries through here, even when it is above the requested
				// one, such as CANCEL.
				result = new MultiStatus(pluginID, status.getCode(),
						new IStatus[] { status }, message, null);
			}
		} else {
			result = new Status(severity, pluginID, message, t);
		}
		return result;
	}
}
