package com.alrarix.tools.utils.ui.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wrappers around the workbench StatusManager. Every method returns the status it was given, so a
 * call can sit inside a return statement.
 */
public class StatusUtil {

	private StatusUtil () {
		//Empty
	}
	
	public static IStatus errorDialog (String title, String message, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, message);
		StatusManager.getManager().handle(statusAdapter, StatusManager.SHOW);
		return status;
	}

	/**
	 * Title and timestamp are always set. The explanation is set only for a non-null message, so
	 * the two-argument overloads leave it unset.
	 */
	private static StatusAdapter adapt (IStatus status, String title, String message) {
		StatusAdapter rc= new StatusAdapter(status);
		rc.setProperty (IStatusAdapterConstants.TITLE_PROPERTY, title);
		rc.setProperty (IStatusAdapterConstants.TIMESTAMP_PROPERTY, System.currentTimeMillis ());
		if (message!= null)
			rc.setProperty (IStatusAdapterConstants.EXPLANATION_PROPERTY, message);
		return rc;
	}
	
	public static IStatus errorDialog (String title, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, null);
		StatusManager.getManager().handle(statusAdapter,StatusManager.SHOW);
		return status;
	}

	public static IStatus blockingDialog (String title, String message, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, message);
		// BLOCK asks the status handler to block the calling thread until the user has dealt with
		// the status.
		StatusManager.getManager().handle(statusAdapter,StatusManager.BLOCK);
		return status;
	}

	public static IStatus blockingDialog (String title, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, null);
		StatusManager.getManager().handle(statusAdapter,StatusManager.BLOCK);
		return status;
	}

	public static IStatus log (String title, String message, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, message);
		StatusManager.getManager().handle(statusAdapter, StatusManager.LOG);
		return status;
	}

	public static IStatus log (String title, IStatus status) {
		StatusAdapter statusAdapter= adapt (status, title, null);
		StatusManager.getManager().handle(statusAdapter, StatusManager.LOG);
		return status;
	}

	/**
	 * Maps IStatus severities to IMessageProvider levels. CANCEL has no equivalent level and is
	 * shown as ERROR; OK and any unknown value give NONE.
	 */
	public static int toMessageProviderSeverity (int statusSeverity) {
		switch (statusSeverity) {
		//These do not have a direct translation
		case IStatus.CANCEL:
			return IMessageProvider.ERROR;
		case IStatus.ERROR:
			return IMessageProvider.ERROR;
		case IStatus.INFO:
			return IMessageProvider.INFORMATION;
		case IStatus.WARNING:
			return IMessageProvider.WARNING;			
		case IStatus.OK:  
		default:
			return IMessageProvider.NONE;						
		}
	}
	
	/**
	 * If child is OK, status is returned unchanged.
	 * If status is null, child is returned.
	 * If status is not a MultiStatus it is promoted to a parent MultiStatus.
	 * If status is MultiStatus child is simply added as a child.
	 *  
	 * @param status The status object to adapt. May be null.
	 * @param child The child status to add
	 * @return A status tree containing the new child
	 */
	public static IStatus addStatus (IStatus status, IStatus child) {
		IStatus rc= status;
		// An OK child never changes anything, so the result may still be null when status was
		// null.
		if (!child.isOK()) {
			if (rc== null) 
				rc= child;
			else if (rc.isMultiStatus()) 
				((MultiStatus)rc).add(child);
			else {
				// The new parent copies plugin, code and message from the original status.
				// MultiStatus takes the worst severity of its two children. An existing
				// MultiStatus is changed in place instead.
				rc = new MultiStatus (status.getPlugin(), status.getCode(), new IStatus [] {status, child}, status.getMessage(), null);
			}
		}
		return rc;
	}


}
