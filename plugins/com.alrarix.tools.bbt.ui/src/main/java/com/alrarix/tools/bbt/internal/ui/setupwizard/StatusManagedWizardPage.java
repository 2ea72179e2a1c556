/*
 * Base class for wizard pages that keep one status per control, plus one page-wide status under
 * the null key. Each status on a control is shown as a field decoration, and the most severe
 * status becomes the page message and the page-complete flag. Changes flow from set/add/remove
 * through updateMessage, when autoUpdate is on, into the setErrorMessage and setMessage overrides.
 * These rebuild a navigation status, prefixed with the page title, and pass it to every registered
 * IStatusListener. setAutoUpdate(false) lets callers batch several changes and get a single update
 * when they switch it back. setDecorationParent should be called before the first decorated
 * status, because a decoration takes its parent when it is created.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.navbar.IStatusListener;
import com.alrarix.tools.bbt.internal.ui.navbar.IStatusProvider;
import com.alrarix.tools.bbt.internal.ui.navbar.StatusChangedEvent;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class StatusManagedWizardPage extends WizardPage implements IStatusProvider {

	
	protected static final FieldDecoration standardError = FieldDecorationRegistry.getDefault().getFieldDecoration(
		      FieldDecorationRegistry.DEC_ERROR);
	protected static final FieldDecoration standardWarning = FieldDecorationRegistry.getDefault().getFieldDecoration(
		      FieldDecorationRegistry.DEC_WARNING);
	protected static final FieldDecoration standardInformation = FieldDecorationRegistry.getDefault().getFieldDecoration(
		    FieldDecorationRegistry.DEC_INFORMATION);
	
	/**
	 * Insertion order decides ties in getMostSevereStatus. Putting a status for the same control
	 * again, including the null key, replaces the earlier one.
	 */
	private LinkedHashMap<Control,IStatus> statuses = new LinkedHashMap<Control,IStatus>();
	private int decorationPosition = SWT.BOTTOM | SWT.LEFT;
	/**
	 * Holds one decoration per control, created on first use. removeStatus only hides a
	 * decoration, and a later addStatus reuses it.
	 */
	private HashMap<Control,ControlDecoration> decorations = new HashMap<Control, ControlDecoration>();
	private Composite decorationParent;
	private boolean autoUpdate = true; 
	private ListenerList statusListeners = new ListenerList();
	/**
	 * Until the first message change, listeners asking for a status get an empty INFO status.
	 */
	private IStatus navStatus = createStatus("", IStatus.INFO); // initially, nothing to report
	
	protected StatusManagedWizardPage(String pageName) {
		super(pageName);
	}

	protected StatusManagedWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	protected void setDecorationParent(Composite composite)
	{
		this.decorationParent = composite;
	}
	
	/**
	 * Decorations are hidden, disposed and forgotten; later statuses create new ones.
	 */
	private void doClearStatus()
	{
		this.statuses.clear();
		
		for (ControlDecoration decoration : this.decorations.values())
		{
			decoration.hide();
			decoration.dispose();
		}
		this.decorations.clear();
	}
	
	protected void clearStatus()
	{
		doClearStatus();
		if (autoUpdate) updateMessage();
	}

	protected void setErrorStatus(String message)
	{
		setErrorStatus(null,message);
	}

	protected void setErrorStatus(Control c, String message)
	{
		setStatus(c,createStatus(message,IStatus.ERROR));
	}

	protected void setStatus(String message)
	{
		setStatus(createStatus(message,IStatus.OK));
	}
	
	protected void setStatus(IStatus status)
	{
		setStatus(null,status);
	}
	
	protected void setStatus(Control c, IStatus status)
	{
		// Replaces everything: all statuses and decorations are dropped before the single new
		// status is added.
		doClearStatus();
		addStatus(c,status);
	}
	
	protected void addStatus(Control c, String message)
	{
		addStatus(c,createStatus(message,IStatus.OK));
	}
	
	protected void addErrorStatus(Control c, String message)
	{
	  addStatus(c,createStatus(message,IStatus.ERROR));	
	}
	
	protected void addStatus(Control c,IStatus status)
	{
		// A null control gets no decoration, so its status affects only the page message.
		this.statuses.put(c, status);
		
		if (c != null)
		{
			ControlDecoration decoration = this.decorations.get(c);
			if (decoration == null)
			{
				decoration = new ControlDecoration(c,decorationPosition,decorationParent);
				this.decorations.put(c,decoration);	
			}
			
			decoration.setDescriptionText(status.getMessage());
			switch (status.getSeverity())
			{
			case IStatus.INFO:
				decoration.setImage(standardInformation.getImage());
				break;
			case IStatus.ERROR:
				decoration.setImage(standardError.getImage());
				break;
			case IStatus.WARNING:
				decoration.setImage(standardWarning.getImage());
				break;
			// OK and CANCEL statuses leave the decoration visible but with no image.
			default:
				decoration.setImage(null);
			}
			
			decoration.show();	
		}
		
		if (autoUpdate) updateMessage();
	}
	
	protected void removeStatus(Control c)
	{
		ControlDecoration decoration = this.decorations.get(c);
		if (decoration != null)
		{
			decoration.setDescriptionText(null);
			decoration.setImage(null);
			decoration.hide();
		}
		
		// The message is refreshed only when a status was actually stored for the control.
		if (this.statuses.remove(c) != null && autoUpdate) updateMessage();
	}
	
	
	protected void updateMessage()
	{
		// Messages are always shown through setMessage with a type, so any earlier error message
		// is cleared first.
		setErrorMessage(null);
		if (this.statuses.size() > 0)
		{
			IStatus status = getMostSevereStatus();
			// This is an identity check, so only the shared OK_STATUS instance clears the message.
			// An OK status from createStatus, such as setStatus("Ready"), goes to the else branch
			// and shows "Ready" with type NONE while the page stays complete.
			if (status == Status.OK_STATUS)
			{
				setMessage(null);
				setPageComplete(true);
			}
			else
			{	
				setMessage(status.getMessage(), convertStatusSeverityToMessageType(status.getSeverity()));
				// Only ERROR blocks completion; warnings and infos still let the user continue.
				setPageComplete(status.getSeverity() != IStatus.ERROR);
			}
		}
		else
		{
			setMessage(null);
			setPageComplete(true);
		}
	}
	
	protected void setAutoUpdate(boolean autoUpdate)
	{
		// Either switch runs one update, so turning autoUpdate back on shows the changes batched
		// while it was off.
		if (this.autoUpdate != autoUpdate)
		{
			this.autoUpdate = autoUpdate;
			updateMessage();
		}
	}
	
	protected boolean isAutoUpdate()
	{
		return this.autoUpdate;
	}

	/**
	 * Creates an org.eclipse.core.runtime Status object using the appropriate plugin
	 * identifier
	 * 
	 * @param message
	 * @param sev
	 * @return status
	 */
	protected static IStatus createStatus(String message, int sev) {
		return new Status(sev, "com.alrarix.tools.bbt.ui", message);
	}

	/**
	 * Converts an org.eclipse.core.runtime IStatus code into an
	 * IMessageProvider code. 
	 * 
	 * @param code
	 * @return messageType
	 */
	protected static int convertStatusSeverityToMessageType(int code) {
		// CANCEL is shown as information, and OK or any other value maps to NONE.
		switch (code) {
		case IStatus.INFO:
		case IStatus.CANCEL:
			return IMessageProvider.INFORMATION;
		case IStatus.WARNING:
			return IMessageProvider.WARNING;
		case IStatus.ERROR:
			return IMessageProvider.ERROR;
		default:
			return IMessageProvider.NONE;
		}
	}
	
	@Override
	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		// Every message change, including the two made by each updateMessage call, rebuilds the
		// navigation status and notifies listeners.
		updateNavigationStatus();
	}

	@Override
	public void setMessage(String newMessage, int newType)
	{
		super.setMessage(newMessage, newType);
		updateNavigationStatus();
	}
	
	private IStatus getMostSevereStatus()
	{
		// Returns null when there are no statuses, so callers check the size first. For INFO(a),
		// ERROR(b), ERROR(c) the result is b.
		IStatus result = null;
		for (IStatus status : this.statuses.values())
		{
			// initialize result if needed
			if (result == null)
			{
				result = status;
				continue;
			}
			
			// only a strictly higher severity replaces the result, so the first of equal severity wins
			if (status.getSeverity() > result.getSeverity())
			{
				result = status;
			}
		}
		return result;
	}
	
	private void updateNavigationStatus()
	{
		// A page error message takes precedence over the stored statuses, and its text is bound
		// into the named-status message together with the page title.
		if (getErrorMessage() != null)
			navStatus = createStatus(NLS.bind(Messages.StatusManagedWizardPage_namedStatusMessage,getTitle(),getErrorMessage()),IStatus.ERROR);
		else 
		{
			if (this.statuses.size() > 0)
			{
				IStatus status = getMostSevereStatus();

				if (status==Status.OK_STATUS)
					navStatus = createStatus("",IStatus.OK);
				else
				{
					// A status with no message is passed on as it is, without the title prefix.
					if (status.getMessage() == null || status.getMessage().isEmpty())
						navStatus = status;
					else
						navStatus = createStatus(NLS.bind(Messages.StatusManagedWizardPage_namedStatusMessage,getTitle(),status.getMessage()),status.getSeverity());
				}
			}
			else // nothing to report
			{
				navStatus = createStatus("",IStatus.INFO);
			}
		}
		notifyStatusChanged();
	}
	
	protected void setNavigationStatus(IStatus status)
	{
		// Null means the navigation status is recomputed from the page state. A status set here
		// stays only until the next message change rebuilds it.
		if (status == null)
			updateNavigationStatus();
		else
		{
			this.navStatus = status;
			notifyStatusChanged();
		}
	}
	
	protected void setNavigationStatus(int severity, String message)
	{
		// The message is always bound with the page title, the same way updateNavigationStatus
		// formats it.
		this.navStatus = createStatus(NLS.bind(Messages.StatusManagedWizardPage_namedStatusMessage,getTitle(),message),severity);
		notifyStatusChanged();
	}
	
	@Override
	public IStatus getStatus()
	{
		return this.navStatus;
	}
	
	@Override
	public void addListener(IStatusListener listener)
	{
		this.statusListeners.add(listener);
	}
	
	@Override
	public void removeListener(IStatusListener listener)
	{
		this.statusListeners.remove(listener);
	}
	
	private void notifyStatusChanged()
	{
		StatusChangedEvent event = new StatusChangedEvent(this,getStatus());
		// getListeners returns an array copy, so a listener can remove itself during notification.
		for (Object listener : this.statusListeners.getListeners())
		{
			((IStatusListener)listener).statusChanged(event);	
		}
	}
}
