package com.alrarix.tools.utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Creates statuses under the bundle's symbolic name and logs them to that bundle's log.
 */
public class StatusHelper {

	public StatusHelper(Bundle bundle) {
		this.bundle = bundle;
		this.pluginID = bundle.getSymbolicName();
	}

	public void log(IStatus status) {
		// OK statuses are never logged.
		if (!status.isOK())
			Platform.getLog(bundle).log(status);
	}

	public IStatus error(String message, Throwable t) {
		// A CoreException's status is nested here rather than passed as the exception. warning
		// does not do this.
		IStatus result = status(IStatus.ERROR, message, t);
		log(result);
		return result;
	}

	public IStatus warning(String message, Throwable t) {
		IStatus result = new Status(IStatus.WARNING, pluginID, message, t);
		log(result);
		return result;
	}

	private static Predicate<IStatus> lowerBound(final int severity) {
		return new Predicate<IStatus>() {
			@Override
			public boolean apply(IStatus input) {
				return input.getSeverity() >= severity ? true : false;
			}
		};
	}

	/**
	 * Summarizes the problems of warning severity or worse. A
	 * <code>MultiStatus</code> object is constructed when there are two or
	 * more of them.
	 * 
	 * @param message
	 * @param problems
	 * @return The problem, if only one, a summary problem if more then one, or
	 *         <code>OK_STATUS</code> if there are none.
	 */
	public IStatus summarize(String message, Iterable<? extends IStatus> problems) {
		IStatus result;
		// Only WARNING severity or higher counts, so INFO and OK are dropped. The filtered view is
		// read twice, so problems must be iterable more than once.
		problems = Iterables.filter(problems, lowerBound(IStatus.WARNING));
		switch (Iterables.size(problems)) {
		case 0:
			result = Status.OK_STATUS;
			break;
		case 1:
			result = Iterables.getOnlyElement(problems);
			break;
		default:
			result = multiStatus(message, problems);
		}
		return result;
	}



	/**
	 * Creates a <code>MultiStatus</code> holding the given problems.
	 * 
	 * @param message
	 * @param problems
	 */
public IStatus multiStatus(String message, IStatus... problems) {
	// Because it starts from OK, the MultiStatus takes the highest severity among its children.
	return new MultiStatus(pluginID, IStatus.OK, problems, message, null);
	}

	public IStatus multiStatus(String message,
			Iterable<? extends IStatus> problems) {
		return multiStatus(message, Iterables.toArray(problems, IStatus.class));
	}

	private IStatus status(final int severity,
			String message, Throwable t) {
		IStatus result;
		if (t instanceof CoreException) {
			IStatus status = ((CoreException) t).getStatus();
			// Otherwise the MultiStatus would take the child's lower severity, so the subclass
			// raises it to the requested one with setSeverity.
			if (status.getSeverity() < severity)
				result = new MultiStatus(pluginID, status.getCode(),
						new IStatus[] { status }, message, null) {
					{
						setSeverity(severity);
					}
				};
			else
				result = new MultiStatus(pluginID, status.getCode(),
						new IStatus[] { status }, message, null);
		} else
			result = new Status(severity, pluginID, message, t);
		return result;
	}

	/**
	 * Reads the symbolic name of com.alrarix.tools.utils when this class loads, so that bundle must be
	 * installed by then.
	 */
	public static StatusHelper DEFAULT = new StatusHelper(Platform.getBundle("com.alrarix.tools.utils"));
	
	private final Bundle bundle;
	private final String pluginID;
}
